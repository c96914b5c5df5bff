/*
 * Feeds a ListView with one row per recording, built from six parallel Integer vectors that must
 * share indexes, with every vector at least as long as NomFicheros, since getCount uses only its
 * size. getView reads each vector at the same position and turns the start value into a local
 * clock time. It turns the duration value into an HH:mm:ss span and writes both, with the three
 * counts, into a freshly inflated row. Rows whose mark value is positive get a dark green
 * background.
 */
package com.priralia.dreamwatcherlite;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class AdaptadorListaFicheros extends BaseAdapter{
	
    /**
     * Supplies the layout inflater and the resources used for every row.
     */
    public Activity Actividad;
    /**
     * The constructor stores the caller's vectors by reference and does not copy them.
     */
    public Vector<Integer> NomFicheros,
                            DuracionFicheros,
                            RuidoFicheros,
                            Oscilaciones,
                            PosiblesRonquidos,
                            FicherosMarcados;
    
    
    public AdaptadorListaFicheros(Activity actividad,
	    Vector<Integer> nomFicheros,
	    Vector<Integer> duracionFicheros,
	    Vector<Integer> ruidoFicheros,
	    Vector<Integer> oscilaciones,
	    Vector<Integer> posiblesRonquidos,
	    Vector<Integer> ficherosMarcados) {
        super();
        Actividad = actividad;
        NomFicheros = nomFicheros;
        DuracionFicheros = duracionFicheros;
        RuidoFicheros = ruidoFicheros;
        Oscilaciones = oscilaciones;
        PosiblesRonquidos = posiblesRonquidos;
        FicherosMarcados = ficherosMarcados;
    }
    
    
    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
        
	// Formato de hora para los datos del listado
        SimpleDateFormat formato = new SimpleDateFormat("HH:mm:ss");
        
	// Calculamos la hora de inicio del fichero
	long milisegundos = (long) NomFicheros.elementAt(posicion).intValue() * 1000;
        Date fecha = new Date(milisegundos);
        String InicioFichero = formato.format(fecha);
        
	// Calculamos la duración del fichero
	milisegundos=(long) DuracionFicheros.elementAt(posicion).intValue()/4*1000;
	// Compensamos la zona horaria para mostrar la duración como hora
	milisegundos=milisegundos-TimeZone.getDefault().getRawOffset();
        fecha = new Date(milisegundos);
        String FinFichero = formato.format(fecha);
        
	// Generamos el resto de parametros para el listado
	int Ruido = RuidoFicheros.elementAt(posicion).intValue(),
	    Osci = Oscilaciones.elementAt(posicion).intValue(),
	    Ronquidos = PosiblesRonquidos.elementAt(posicion).intValue(),
	    Marcado = FicherosMarcados.elementAt(posicion).intValue();
	
	// Generamos el formato para cada uno de los datos
        LayoutInflater inflater = Actividad.getLayoutInflater();
        View view = inflater.inflate(R.layout.elementos_lista_ficheros, null, true);
        
        TextView NomFichero = (TextView)view.findViewById(R.id.tDesde),
        	  DurFichero = (TextView)view.findViewById(R.id.tHasta),
        	  MediaRuido = (TextView)view.findViewById(R.id.tMediaRuido),
        	  tOscilaciones = (TextView)view.findViewById(R.id.tOscilaciones),
        	  PosiblesRonquidos = (TextView)view.findViewById(R.id.tPosiblesRonquidos);
        
        RelativeLayout Layout = (RelativeLayout)view.findViewById(R.id.RelativeLayout);
        
        // Every row is inflated anew, so unmarked rows keep the layout's own background and need
        // no reset.
        if(Marcado>0){
            Layout.setBackgroundColor(Actividad.getApplicationContext().getResources().getColor(R.color.verde_oscuro));
        }
        
	// Escribimos cada uno de los datos en el formato definido
        NomFichero.setText(InicioFichero);
        DurFichero.setText(FinFichero);
        MediaRuido.setText(String.valueOf(Ruido));
        tOscilaciones.setText(String.valueOf(Osci));
        PosiblesRonquidos.setText(String.valueOf(Ronquidos));
        
	return view;
    }
	
    @Override
    public int getCount() {
        return NomFicheros.size();
    }

    @Override
    public Object getItem(int posicion) {
        return NomFicheros.elementAt(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // The row id is the start value itself, unboxed and widened to long.
        return NomFicheros.elementAt(posicion);
    }
}
