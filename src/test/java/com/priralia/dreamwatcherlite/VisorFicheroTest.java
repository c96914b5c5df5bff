/*
 * Robolectric tests for the VisorFichero screen, each opening it as a user would: seed two
 * sessions, create an empty .3gp file for A, B and C under MainActivity.ruta, open session S1's
 * file list and tap a row. The tests then press the viewer's buttons, move its seek bar and answer
 * its delete dialog. They check the outcome in the Ficheros and Muestras tables, on disk, in
 * toasts and started intents, and in the static mPlayer and layoutGrafica fields. Because those
 * fields and the list data are static, later viewers in a test build on what earlier ones left.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jjoe64.graphview.LineGraphView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class VisorFicheroTest extends PruebaApp {

	/**
	 * The same file names AnalisisTest seeds, so database rows and the files created below match.
	 */
	static final int A = AnalisisTest.A, B = AnalisisTest.B, C = AnalisisTest.C;

	/** The viewer opened from session 1's file list (sorted by snores: B, A, C) at a position. */
	static ActivityController<VisorFichero> abreVisor(int posicion) throws Exception {
		AnalisisTest.dosSesiones();
		new File(MainActivity.ruta).mkdirs();
		// The files are empty; they exist so that deletion can be checked with File.exists.
		for (int nom : new int[] {A, B, C}) new File(MainActivity.ruta + nom + ".3gp").createNewFile();
		ListaFicheros lista = AnalisisTest.abreSesion(AnalisisTest.S1).get();
		AnalisisTest.pulsaFila(lista.getListView(), posicion);
		// The viewer is built from the intent the list actually started, so it gets the list's own
		// extras; setup runs create, start and resume.
		return Robolectric.buildActivity(VisorFichero.class, shadowOf(lista).getNextStartedActivity()).setup();
	}

	static String texto(VisorFichero visor, int id) {
		return ((TextView) visor.findViewById(id)).getText().toString();
	}

	/**
	 * The cursor is left on the first row and not closed; for a deleted file getCount is 0 and
	 * there is no row, so callers then only read getCount.
	 */
	static Cursor fila(int nom) {
		Cursor c = MainActivity.BBDD.getReadableDatabase().rawQuery(
				"SELECT marcado, comentario FROM Ficheros WHERE nomFich = " + nom, null);
		c.moveToFirst();
		return c;
	}

	@Test
	public void muestraElFicheroYLoReproduce() throws Exception {
		// Position 1 in the order B, A, C is file A.
		VisorFichero visor = abreVisor(1).get();
		assertTrue(visor.getTitle().toString().endsWith(" " + A + ".3gp"));
		assertTrue(VisorFichero.layoutGrafica.getChildAt(0) instanceof LineGraphView);
		// A is in seconds; times 1000 gives the milliseconds Date expects, formatted in the
		// default time zone.
		assertEquals(new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(A * 1000L)), texto(visor, R.id.tDesde));
		assertEquals("200", texto(visor, R.id.tMediaRuido));
		assertEquals("3", texto(visor, R.id.tOscilaciones));
		assertEquals("2", texto(visor, R.id.tPosiblesRonquidos));
		assertFalse(((ToggleButton) visor.findViewById(R.id.bMarcar)).isChecked());

		visor.findViewById(R.id.bPlay01).performClick();
		assertTrue(VisorFichero.mPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// After advancing the clock 400 ms, posting to hActualiza updates the bar directly instead
		// of waiting for the viewer's own thread.
		visor.hActualiza.sendMessage(visor.hActualiza.obtainMessage());
		idle();
		SeekBar barra = visor.findViewById(R.id.seekBar01);
		assertEquals(400, barra.getProgress());
		barra.setProgress(700);
		// A programmatic setProgress does not end a drag, so the listener's stop-tracking call is
		// made by hand; that is where the viewer seeks the player.
		shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
		idle();
		assertEquals(700, VisorFichero.mPlayer.getCurrentPosition());

		visor.findViewById(R.id.bStop).performClick();
		assertNull(VisorFichero.mPlayer);
	}

	@Test
	public void marcaYComentarioQuedanEnLaBaseDeDatos() throws Exception {
		VisorFichero visor = abreVisor(1).get();
		visor.findViewById(R.id.bMarcar).performClick();
		assertEquals(1, fila(A).getInt(0));
		visor.findViewById(R.id.bMarcar).performClick();
		// Each click flips marcado and writes it at once; the row is read straight after with no
		// other step.
		assertEquals(0, fila(A).getInt(0));

		((TextView) visor.findViewById(R.id.tComentario)).setText("tose, no ronca");
		assertEquals("tose, no ronca", fila(A).getString(1));
	}

	@Test
	public void previoYSiguienteEnLosExtremos() throws Exception {
		// Position 0 is B, the first file, so there is no previous one.
		VisorFichero visor = abreVisor(0).get();
		visor.findViewById(R.id.bPrevio).performClick();
		assertEquals(visor.getString(R.string.noHayMasFicherosPrevios), ShadowToast.getTextOfLatestToast());
		assertTrue(visor.isFinishing());

		// Started directly by position, relying on the list data the first viewer left static;
		// position 2 is the last of three.
		visor = Robolectric.buildActivity(VisorFichero.class, new Intent().putExtra("posFich", 1)).setup().get();
		visor.findViewById(R.id.bSiguiente).performClick();
		assertEquals(2, shadowOf(visor).getNextStartedActivity().getIntExtra("posFich", -1));

		visor = Robolectric.buildActivity(VisorFichero.class, new Intent().putExtra("posFich", 2)).setup().get();
		visor.findViewById(R.id.bSiguiente).performClick();
		assertEquals(visor.getString(R.string.noHayMasFicherosDelante), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(visor).getNextStartedActivity());
		assertTrue(visor.isFinishing());
	}

	/**
	 * Counts live threads whose class is nested in VisorFichero, so threads of the test runner are
	 * ignored.
	 */
	static long hilosVivos() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(h -> h.getClass().getEnclosingClass() == VisorFichero.class && h.isAlive()).count();
	}

	@Test
	public void laBarraSigueTrasPausarYSoloElVisorAbiertoTieneHilo() throws Exception {
		ActivityController<VisorFichero> control = abreVisor(0);
		VisorFichero visor = control.get();
		// The screen turned off and on: the bar follows playback again.
		control.pause();
		// A real sleep, since the viewer's update thread runs on a real thread and not on the
		// paused looper.
		Thread.sleep(400);
		control.resume();
		visor.findViewById(R.id.bPlay01).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Thread.sleep(400);
		idle();
		assertEquals(400, ((SeekBar) visor.findViewById(R.id.seekBar01)).getProgress());

		// Moving to the next file and back ends the old viewer's thread each time.
		for (int id : new int[] {R.id.bSiguiente, R.id.bPrevio, R.id.bSiguiente}) {
			control.get().findViewById(id).performClick();
			// The steps follow Android's order for a new activity: old one paused, new one set up,
			// old one stopped and destroyed; the three moves go B to A, back to B, then to A.
			ActivityController<VisorFichero> nuevo = Robolectric.buildActivity(VisorFichero.class, shadowOf(control.get()).getNextStartedActivity());
			control.pause();
			nuevo.setup();
			control.stop().destroy();
			control = nuevo;
		}
		// Gives the stopped viewers' threads time to end, leaving only the open viewer's.
		Thread.sleep(600);
		assertEquals(1, hilosVivos());
	}

	static void responde(int boton) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(boton).performClick();
		idle();
	}

	@Test
	public void lasTresRespuestasAlBorrado() throws Exception {
		VisorFichero visor = abreVisor(0).get();
		visor.findViewById(R.id.bBorrar).performClick();
		// Negative keeps both the row and the screen.
		responde(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, fila(B).getCount());
		assertFalse(visor.isFinishing());

		// Sí y siguiente on B opens A, the file that followed, with A's own duration.
		visor.findViewById(R.id.bBorrar).performClick();
		// Neutral deletes B and opens the next file; with B gone the list is A, C, so A's duration
		// 3 now sits at index 0.
		responde(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, fila(B).getCount());
		assertFalse(new File(MainActivity.ruta + B + ".3gp").exists());
		Intent siguiente = shadowOf(visor).getNextStartedActivity();
		visor = Robolectric.buildActivity(VisorFichero.class, siguiente).setup().get();
		assertTrue(visor.getTitle().toString().endsWith(" " + A + ".3gp"));
		assertEquals(3, (int) ListaFicheros.datosListaFichero.getDuracionFicheros().get(0));

		visor.findViewById(R.id.bBorrar).performClick();
		// Positive deletes A's row, its samples and its file, then closes the viewer.
		responde(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, fila(A).getCount());
		assertEquals(0, MonitorizacionTest.cuenta("SELECT COUNT(*) FROM Muestras WHERE nomFich = " + A));
		assertFalse(new File(MainActivity.ruta + A + ".3gp").exists());
		assertTrue(visor.isFinishing());
	}
}
