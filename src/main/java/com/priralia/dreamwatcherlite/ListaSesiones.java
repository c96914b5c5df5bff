/*
 * Lists recorded sessions from MainActivity.BBDD.listaSesionesDB() and opens ListaFicheros for the
 * tapped one, passing its text as the "fecha" extra. Its own scroll position is kept in a static
 * field across pauses.
 */
package com.priralia.dreamwatcherlite;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListaSesiones extends ListActivity {

    static public int posicionScrollLista=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_sesiones);

	ArrayAdapter<String> adaptador = new ArrayAdapter<String>(
		this,
		R.layout.elementos_lista_sesiones,
		R.id.tNomSesion,
		MainActivity.BBDD.listaSesionesDB()
	);
	
	setListAdapter(adaptador);
    }

    @Override
    protected void onResume(){
	getListView().setSelectionFromTop(posicionScrollLista, 0);
	// Coming back here resets the recordings screen's static state, so the next session opens at
	// the top in Ronquidos order.
	ListaFicheros.posicionScrollLista=0;
        ListaFicheros.TipoOrden="Ronquidos";
	super.onResume();
    }
    
    @Override
    protected void onPause() {
	posicionScrollLista=getListView().getFirstVisiblePosition();
	super.onPause();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	
	// Reservamos el valor del elemento pulsado en la lista
	Object bTitulo = getListAdapter().getItem(position);
	
	Intent in = new Intent(this, ListaFicheros.class);
        in.putExtra("fecha", bTitulo.toString());
            
        startActivity(in);
    }
}
