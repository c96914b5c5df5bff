/*
 * Tests the analysis screens from the database up. dosSesiones opens the main screen and then
 * writes rows into three sessions through MainActivity.BBDD. The tests open ListaSesiones and
 * ListaFicheros through Robolectric. They check session counts, the row order under each sort
 * button, the green highlight of marked files and the minimum-snores filter. File names are passed
 * around as Integers: assertOrden compares them with the adapter's items, and pulsaFila clicks a
 * row to follow the intent to the next screen.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalisisTest extends PruebaApp {

	/**
	 * S2 and S3 are one and two days (86400 seconds) after S1. For sessions 2 and 3 the same value
	 * is used as the session and as its only file name.
	 */
	static final int S1 = 1700000000, S2 = S1 + 86400, S3 = S1 + 2 * 86400;
	/**
	 * Session 1 files are ten minutes (600 seconds) apart, so sorting by date gives A, B, C, D.
	 */
	static final int A = S1, B = S1 + 600, C = S1 + 1200, D = S1 + 1800;

	/** A file written through AccesoSQLite's own methods. */
	static void guarda(int nom, int sesion, int ronquidos, int... muestras) {
		// The three values after the session are the same fixed numbers for every file. Samples
		// are numbered from 0, and oscillations are always one more than snores, so file A shows 3
		// oscillations and 2 snores.
		MainActivity.BBDD.guardaFicheroDB(nom, sesion, 100, 200, 250);
		for (int i = 0; i < muestras.length; i++) MainActivity.BBDD.guardaMuestraDB(i, nom, muestras[i]);
		MainActivity.BBDD.guardaOscilacionesDB(nom, ronquidos + 1);
		MainActivity.BBDD.guardaRonquidosDB(nom, ronquidos);
	}

	/** Session 1 holds A, B, C with snores and D without; session 2 one file; session 3 none with snores. */
	static MainActivity dosSesiones() {
		MainActivity main = abreMain();
		guarda(A, S1, 2, 100, 100, 100, 100);
		guarda(B, S1, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50);
		guarda(C, S1, 1, 300, 300);
		// D has 0 snores, below the minimum of 1 that reinicia sets, so it is expected to be left
		// out of session 1's list, just as S3's only file leaves session 3 out.
		guarda(D, S1, 0, 900, 900, 900, 900, 900, 900, 900, 900, 900, 900, 900, 900);
		guarda(S2, S2, 1, 200, 200);
		guarda(S3, S3, 0, 200, 200);
		return main;
	}

	static ActivityController<ListaFicheros> abreSesion(int sesion) {
		// The seconds are multiplied by 1000 for Date's milliseconds, and the result mirrors the
		// session text that ListaSesiones passes as "fecha". The "(3 ficheros)" suffix is fixed
		// even when fewer files qualify, as in the last test.
		String fecha = new SimpleDateFormat("E dd-MM-yyyy HH:mm:ss").format(new Date(sesion * 1000L));
		Intent in = new Intent().putExtra("fecha", fecha + "\n(3 ficheros)");
		return Robolectric.buildActivity(ListaFicheros.class, in).setup();
	}

	static void pulsaFila(ListView lista, int posicion) {
		// performItemClick needs a row view, so one is built from the adapter for that position,
		// along with the adapter's id.
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, lista.getItemIdAtPosition(posicion));
	}

	static void assertOrden(ListaFicheros pantalla, int... nombres) {
		ListAdapter adaptador = pantalla.getListAdapter();
		assertEquals(nombres.length, adaptador.getCount());
		// The int is boxed, so each adapter item must be an Integer equal to the file name.
		for (int i = 0; i < nombres.length; i++) assertEquals(nombres[i], adaptador.getItem(i));
	}

	@Test
	public void deLaPantallaPrincipalAlVisorDeUnFichero() {
		MainActivity main = dosSesiones();
		main.findViewById(R.id.bAnalisis).performClick();
		ListaSesiones sesiones = Robolectric.buildActivity(ListaSesiones.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lista = sesiones.getListView();
		assertEquals(2, lista.getAdapter().getCount());
		// Item 0 ends in one file (session 2) and item 1 in three (session 1), so sessions are
		// expected newest first.
		String textoS1 = (String) lista.getAdapter().getItem(1);
		assertTrue(((String) lista.getAdapter().getItem(0)).endsWith("(1 ficheros)"));
		assertTrue(textoS1.endsWith("(3 ficheros)"));

		pulsaFila(lista, 1);
		Intent in = shadowOf(sesiones).getNextStartedActivity();
		assertEquals(textoS1, in.getStringExtra("fecha"));
		ListaFicheros ficheros = Robolectric.buildActivity(ListaFicheros.class, in).setup().get();
		assertEquals(textoS1, ficheros.getTitle().toString());
		// The default order on opening is B, A, C, with D missing because it has no snores.
		assertOrden(ficheros, B, A, C);

		// Row 1 is A: its start time as HH:mm:ss, mean noise 100 from four samples of 100, then 3
		// oscillations and 2 snores.
		View fila = ficheros.getListAdapter().getView(1, null, ficheros.getListView());
		assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(A * 1000L)), ((TextView) fila.findViewById(R.id.tDesde)).getText().toString());
		assertEquals("100", ((TextView) fila.findViewById(R.id.tMediaRuido)).getText().toString());
		assertEquals("3", ((TextView) fila.findViewById(R.id.tOscilaciones)).getText().toString());
		assertEquals("2", ((TextView) fila.findViewById(R.id.tPosiblesRonquidos)).getText().toString());

		pulsaFila(ficheros.getListView(), 1);
		Intent visor = shadowOf(ficheros).getNextStartedActivity();
		assertEquals(VisorFichero.class.getName(), visor.getComponent().getClassName());
		// posFich carries the row position, 1, not the file name.
		assertEquals(1, visor.getIntExtra("posFich", -1));
	}

	@Test
	public void cadaBotonOrdenaYElOrdenSeConserva() {
		dosSesiones();
		ActivityController<ListaFicheros> control = abreSesion(S1);
		ListaFicheros pantalla = control.get();
		pantalla.findViewById(R.id.bOrdenarFecha).performClick();
		// By date A, B, C; by duration B, A, C from 10, 4 and 2 samples; by noise C, A, B from
		// means of 300, 100 and 50.
		assertOrden(pantalla, A, B, C);
		pantalla.findViewById(R.id.bOrdenarDuracion).performClick();
		assertOrden(pantalla, B, A, C);
		pantalla.findViewById(R.id.bOrdenarRuido).performClick();
		assertOrden(pantalla, C, A, B);
		// The chosen button's text turns white and the others gray.
		assertEquals(Color.WHITE, ((Button) pantalla.findViewById(R.id.bOrdenarRuido)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((Button) pantalla.findViewById(R.id.bOrdenarFecha)).getCurrentTextColor());

		// A full stop and restart must keep both the noise order and the button colour.
		control.pause().stop().restart().start().resume();
		assertOrden(pantalla, C, A, B);
		assertEquals(Color.WHITE, ((Button) pantalla.findViewById(R.id.bOrdenarRuido)).getCurrentTextColor());

		pantalla.findViewById(R.id.bOrdenarRonquidos).performClick();
		// By snores B, A, C from 5, 2 and 1.
		assertOrden(pantalla, B, A, C);
	}

	@Test
	public void losMarcadosVanPrimeroEnVerde() {
		dosSesiones();
		// Marking A puts it first in every order, and the rest follow the chosen sort: C before B
		// by noise, B before C by duration and by date.
		MainActivity.BBDD.marcarFicheroDB(A, 1);
		ListaFicheros pantalla = abreSesion(S1).get();
		assertOrden(pantalla, A, B, C);
		pantalla.findViewById(R.id.bOrdenarRuido).performClick();
		assertOrden(pantalla, A, C, B);
		pantalla.findViewById(R.id.bOrdenarDuracion).performClick();
		assertOrden(pantalla, A, B, C);
		pantalla.findViewById(R.id.bOrdenarFecha).performClick();
		assertOrden(pantalla, A, B, C);

		int verde = pantalla.getResources().getColor(R.color.verde_oscuro);
		View marcada = pantalla.getListAdapter().getView(0, null, pantalla.getListView());
		// A marked row gets a verde_oscuro ColorDrawable background, and an unmarked row has none.
		assertEquals(verde, ((ColorDrawable) marcada.findViewById(R.id.RelativeLayout).getBackground()).getColor());
		assertNull(pantalla.getListAdapter().getView(1, null, pantalla.getListView()).findViewById(R.id.RelativeLayout).getBackground());
	}

	@Test
	public void soloCuentanLosFicherosConRonquidosSuficientes() {
		dosSesiones();
		// With a minimum of 2, C and session 2's file (1 snore each) drop out, so only session 1
		// is left, with B and A.
		MainActivity.NumMinRonquidos = 2;
		assertEquals(1, MainActivity.BBDD.listaSesionesDB().size());
		assertTrue(MainActivity.BBDD.listaSesionesDB().get(0).endsWith("(2 ficheros)"));
		ListaFicheros pantalla = abreSesion(S1).get();
		assertOrden(pantalla, B, A);
	}
}
