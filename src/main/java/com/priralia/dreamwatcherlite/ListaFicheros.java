/*
 * Shows the recordings of one session, whose title string arrives in the "fecha" extra and is
 * parsed into epoch seconds kept in Sesion. The list is built by one of four Listar methods. Each
 * highlights its button, asks MainActivity.BBDD for the rows in its order, stores the result in
 * the static datosListaFichero and sets a new AdaptadorListaFicheros. The chosen order (TipoOrden)
 * and the scroll position are static, so they survive opening VisorFichero and coming back, where
 * onResume rebuilds the list in the saved order and scrolls back. Tapping a row opens VisorFichero
 * with only the row position.
 */
package com.priralia.dreamwatcherlite;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ListaFicheros extends ListActivity implements View.OnClickListener {

    Button bOrdenarFecha,bOrdenarRuido,bOrdenarDuracion,bOrdenarRonquidos;
    LinearLayout LinearLayout01;
    /**
     * Replaced on each Listar call, so it always holds the data behind the list currently shown.
     */
    public static MainActivity.DatosListaFichero datosListaFichero;
    /**
     * onResume lists by date for any value other than "Duracion", "Ruido" and "Ronquidos".
     */
    static public String TipoOrden="Ronquidos";
    /**
     * Index of the first visible row, saved on pause and reset to 0 by ListaSesiones when it
     * resumes.
     */
    static public int posicionScrollLista=0;
    
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_lista_ficheros);
	
	// Recogemos la info de la nueva actividad
	Bundle extras = getIntent().getExtras();
	// Both the title and the session key come from this string, so it has to match the pattern
	// parsed below.
	String fecha = extras.getString("fecha");
	
	bOrdenarFecha=(Button)findViewById(R.id.bOrdenarFecha);
        bOrdenarRuido=(Button)findViewById(R.id.bOrdenarRuido);
        bOrdenarDuracion=(Button)findViewById(R.id.bOrdenarDuracion);
        bOrdenarRonquidos=(Button)findViewById(R.id.bOrdenarRonquidos);
        LinearLayout01=(LinearLayout)findViewById(R.id.LinearLayout01);
        
        
        bOrdenarFecha.setOnClickListener(this);
        bOrdenarRuido.setOnClickListener(this);
        bOrdenarDuracion.setOnClickListener(this);
        bOrdenarRonquidos.setOnClickListener(this);
        
        setTitle(fecha);
        
        // Calculo el numero de segundos desde la fecha de la sesion
        SimpleDateFormat formato = new SimpleDateFormat("E dd-MM-yyyy HH:mm:ss");
        Date fechaDate;
        // If parsing fails the exception is dropped and Sesion keeps its default of 0. The weekday
        // name is read in the default locale.
        try {fechaDate = formato.parse(fecha);Sesion=(int) (fechaDate.getTime()/1000);} catch (ParseException e) {}
    }
    
    /**
     * Session start in seconds since the epoch; it stays 0 when the title cannot be parsed.
     */
    int Sesion;

    @Override
    public void onResume(){
		// The list is rebuilt on every resume, so the rows show current database contents in the
		// last chosen order.
		if(TipoOrden.equals("Duracion")){
		    ListarPorDuracion();
		}else if(TipoOrden.equals("Ruido")){
		    ListarPorRuido();
		}else if(TipoOrden.equals("Ronquidos")){
		    ListarPorRonquidos();
		}else{
		    ListarPorFecha();
		}
		
		// Scrolling runs after the adapter is set, so the saved index refers to rows of the
		// rebuilt list.
		getListView().setSelectionFromTop(posicionScrollLista, 0);
		    
		super.onResume();
    }
    
   @Override
    protected void onPause() {
        // Kept in the static field so the next resume, in this or a new instance, returns to the
        // same row.
        posicionScrollLista=getListView().getFirstVisiblePosition();
        super.onPause();
    }
   
   @Override
   public void onClick(View v) {
	   // Each button records its order before listing, so that onResume can reapply it later.
	   switch(v.getId())
       {
           case R.id.bOrdenarDuracion:
	    		TipoOrden="Duracion";
               ListarPorDuracion();
	       break;
           
           case R.id.bOrdenarFecha:
	    		TipoOrden="Fecha";
               ListarPorFecha();
	       break;
           
           case R.id.bOrdenarRuido:
	    		TipoOrden="Ruido";
               ListarPorRuido();
	       break;
           
           case R.id.bOrdenarRonquidos:
	    		TipoOrden="Ronquidos";
               ListarPorRonquidos();
	       break;
       }
	}
   
    /**
     * The four Listar methods differ only in the highlighted button and the query, and each
     * replaces the adapter wholesale.
     */
    public void ListarPorFecha() {
	destacaBoton(bOrdenarFecha);
	
	datosListaFichero = MainActivity.BBDD.listaFicherosPorFechaDB(Sesion);
	
        AdaptadorListaFicheros adapter = new AdaptadorListaFicheros(
                this,
                datosListaFichero.getNomFicheros(),
                datosListaFichero.getDuracionFicheros(),
                datosListaFichero.getRuidoFicheros(),
                datosListaFichero.getOscilaciones(),
                datosListaFichero.getPosiblesRonquidos(),
                datosListaFichero.getFicherosMarcados()
        );
        
        setListAdapter(adapter);
    }
	    
    public void ListarPorRuido() {
	destacaBoton(bOrdenarRuido);
	
	datosListaFichero = MainActivity.BBDD.listaFicherosPorRuidoDB(Sesion);
	
        AdaptadorListaFicheros adapter = new AdaptadorListaFicheros(
                this,
                datosListaFichero.getNomFicheros(),
                datosListaFichero.getDuracionFicheros(),
                datosListaFichero.getRuidoFicheros(),
                datosListaFichero.getOscilaciones(),
                datosListaFichero.getPosiblesRonquidos(),
                datosListaFichero.getFicherosMarcados()
        );
        
        setListAdapter(adapter);
    }
	
    public void ListarPorDuracion() {
	destacaBoton(bOrdenarDuracion);
	
	datosListaFichero = MainActivity.BBDD.listaFicherosPorDuracionDB(Sesion);
	
        AdaptadorListaFicheros adapter = new AdaptadorListaFicheros(
                this,
                datosListaFichero.getNomFicheros(),
                datosListaFichero.getDuracionFicheros(),
                datosListaFichero.getRuidoFicheros(),
                datosListaFichero.getOscilaciones(),
                datosListaFichero.getPosiblesRonquidos(),
                datosListaFichero.getFicherosMarcados()
        );
        
        setListAdapter(adapter);
    }
	    
    public void ListarPorRonquidos() {
	destacaBoton(bOrdenarRonquidos);
	
	datosListaFichero = MainActivity.BBDD.listaFicherosPorRonquidosDB(Sesion);
	
        AdaptadorListaFicheros adapter = new AdaptadorListaFicheros(
                this,
                datosListaFichero.getNomFicheros(),
                datosListaFichero.getDuracionFicheros(),
                datosListaFichero.getRuidoFicheros(),
                datosListaFichero.getOscilaciones(),
                datosListaFichero.getPosiblesRonquidos(),
                datosListaFichero.getFicherosMarcados()
        );
        
        setListAdapter(adapter);
    }
    
    /**
     * All four buttons are reset to gray before the chosen one is marked, so exactly one appears
     * selected.
     */
    public void destacaBoton(Button boton){
	bOrdenarFecha.setBackgroundColor(Color.DKGRAY);
	bOrdenarRuido.setBackgroundColor(Color.DKGRAY);
	bOrdenarDuracion.setBackgroundColor(Color.DKGRAY);
    bOrdenarRonquidos.setBackgroundColor(Color.DKGRAY);
	
	bOrdenarFecha.setTextColor(Color.GRAY);
	bOrdenarRuido.setTextColor(Color.GRAY);
	bOrdenarDuracion.setTextColor(Color.GRAY);
    bOrdenarRonquidos.setTextColor(Color.GRAY);
	
	boton.setBackgroundColor(Color.TRANSPARENT);
	boton.setTextColor(Color.WHITE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	
        Intent in = new Intent(this, VisorFichero.class);
        // The position counts rows in the order currently shown, the same order held in
        // datosListaFichero.
        in.putExtra("posFich", position);
                    
        startActivity(in);
    }
}
