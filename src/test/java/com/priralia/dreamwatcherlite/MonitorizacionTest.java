/*
 * Tests the monitoring cycle. Microfono is fed amplitudes, and ticks() posts hMonitoriza messages
 * in place of the Actualiza thread; the Ficheros and Muestras tables are then read directly
 * through cuenta. The cases covered are a full session, a recorder whose prepare fails,
 * paraMonitor's counting, discarding a silent file, auto-delete, and stopping when the screen
 * turns off.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class MonitorizacionTest extends PruebaApp {

	/**
	 * Returns the first column of the first row; each query here is a COUNT or selects a single
	 * value the test expects to exist.
	 */
	static int cuenta(String sql) {
		Cursor c = MainActivity.BBDD.getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int valor = c.getInt(0);
		c.close();
		return valor;
	}

	@Test
	public void unaSesionGuardaElFicheroConRuido() {
		MainActivity main = abreMain();
		main.findViewById(R.id.bMonitorizar).performClick();
		assertTrue(MainActivity.MonitorizacionActiva);
		assertEquals("Parar", MainActivity.bMonitorizar.getText().toString());

		// A steady background of 1000 for calibration, then a burst: a run of three and one of one.
		Microfono.nivel = 1000;
		// The first 50 readings stay at 1000 for calibration; the burst follows, and then the
		// steady level of 1000 for the remaining ticks.
		Microfono.picos.addAll(Collections.nCopies(50, 1000));
		Microfono.picos.addAll(Arrays.asList(3000, 3000, 3000, 1000, 3000));
		ticks(main, 200);
		main.findViewById(R.id.bMonitorizar).performClick();
		assertFalse(MainActivity.MonitorizacionActiva);

		assertEquals(1, cuenta("SELECT COUNT(*) FROM Ficheros"));
		Cursor f = MainActivity.BBDD.getReadableDatabase().rawQuery(
				"SELECT nomFich, ruidoFondo, umbralMinRuido, numOscilaciones, posiblesRonquidos FROM Ficheros", null);
		f.moveToFirst();
		// Background 1000 and threshold 2000. The runs of three and one give 2 oscillations, and
		// only the run of three counts as a snore.
		assertEquals(1000, f.getInt(1));
		assertEquals(2000, f.getInt(2));
		assertEquals(2, f.getInt(3));
		assertEquals(1, f.getInt(4));
		// The five burst samples, then the 79 quiet ones after which the file closes.
		assertEquals(84, cuenta("SELECT COUNT(*) FROM Muestras WHERE nomFich = " + f.getInt(0)));
		// Sequence 0 is the first burst sample, 3000.
		assertEquals(3000, cuenta("SELECT valMuestra FROM Muestras WHERE secuencia = 0"));

		String log = MainActivity.tLog.getText().toString();
		assertTrue(log.contains("Monitorización iniciada"));
		assertTrue(log.contains("Ruido de fondo: 1000\nUmbral de ruido: 2000"));
		assertTrue(log.contains("Nuevo archivo grabado\nPosibles ronquidos: 1"));
		assertTrue(log.contains("Monitorización parada"));
		assertTrue(MainActivity.AndroidParlante.isRunning());
	}

	@Test
	public void sinAlmacenamientoNoSeLeeUnGrabadorParadoYSeReintenta() {
		MainActivity main = abreMain();
		// Every prepare now throws, so after one tick the recorder stays null; once storage is
		// back, the next tick is expected to leave it recording.
		Microfono.sinAlmacen = true;
		main.findViewById(R.id.bMonitorizar).performClick();
		ticks(main, 1);
		assertNull(MainActivity.mRecorder1);
		Microfono.sinAlmacen = false;
		ticks(main, 1);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, ((ShadowMediaRecorder) Shadow.extract(MainActivity.mRecorder1)).getState());
	}

	@Test
	public void paraMonitorCuentaOscilacionesYRonquidos() {
		abreMain();
		MainActivity.NombreFichero = 1000;
		MainActivity.NumSesion = 1000;
		MainActivity.UmbralRuido = 100;
		// These are the statics paraMonitor reads: the file name, the session, a threshold of 100,
		// and the current sample marked noisy.
		MainActivity.MuestraConRuido = true;
		// Noisy runs of 1, 2, 7, 8 and 3 samples: five oscillations; runs of 2 to 7 are snores.
		int[] rachas = {1, 2, 7, 8, 3};
		for (int racha : rachas) {
			// The 0 after each run ends it, so 21 noisy samples plus 5 zeros make the 26 stored.
			MainActivity.ValorMuestras.addAll(Collections.nCopies(racha, 500));
			MainActivity.ValorMuestras.add(0);
		}
		MainActivity.paraMonitor();
		assertEquals(5, cuenta("SELECT numOscilaciones FROM Ficheros WHERE nomFich = 1000"));
		assertEquals(3, cuenta("SELECT posiblesRonquidos FROM Ficheros WHERE nomFich = 1000"));
		assertEquals(26, cuenta("SELECT COUNT(*) FROM Muestras WHERE nomFich = 1000"));
	}

	@Test
	public void unFicheroSilenciosoNoDejaFilaNiAudio() throws Exception {
		MainActivity main = abreMain();
		main.findViewById(R.id.bMonitorizar).performClick();
		Microfono.nivel = 1000;
		// After 72 ticks calibration has ended; the next tick opens the file whose path is in
		// MainActivity.fichero.
		ticks(main, 72);
		assertEquals(1000, MainActivity.UmbralRuidoFondo);
		ticks(main, 1);
		// The recorder's stand-in writes nothing: the test leaves the file that the device would.
		new File(MainActivity.ruta).mkdirs();
		File audio = new File(MainActivity.fichero);
		audio.createNewFile();
		// Twenty-two quiet ticks close the file, and since nothing in it passed the threshold,
		// both the audio and its row must be gone.
		ticks(main, 22);
		assertFalse(audio.exists());
		assertEquals(0, cuenta("SELECT COUNT(*) FROM Ficheros"));
	}

	@Test
	public void autolimpiezaBorraLosViejosNoMarcados() throws Exception {
		MainActivity main = abreMain();
		int ahora = (int) (System.currentTimeMillis() / 1000);
		// The old file is 8 days old, the marked one a second younger, and the recent one an hour
		// old; all three share the old session.
		int viejo = ahora - 8 * 24 * 3600, viejoMarcado = viejo + 1, reciente = ahora - 3600;
		for (int nom : new int[] {viejo, viejoMarcado, reciente}) {
			MainActivity.BBDD.guardaFicheroDB(nom, viejo, 100, 200, 250);
			MainActivity.BBDD.guardaMuestraDB(0, nom, 300);
			new File(MainActivity.ruta).mkdirs();
			new File(MainActivity.ruta + nom + ".3gp").createNewFile();
		}
		// Only the unmarked old file must lose its audio, its row and its sample under the default
		// auto-delete age.
		MainActivity.BBDD.marcarFicheroDB(viejoMarcado, 1);

		main.findViewById(R.id.bMonitorizar).performClick();

		assertFalse(new File(MainActivity.ruta + viejo + ".3gp").exists());
		assertTrue(new File(MainActivity.ruta + viejoMarcado + ".3gp").exists());
		assertTrue(new File(MainActivity.ruta + reciente + ".3gp").exists());
		assertEquals(0, cuenta("SELECT COUNT(*) FROM Ficheros WHERE nomFich = " + viejo));
		assertEquals(0, cuenta("SELECT COUNT(*) FROM Muestras WHERE nomFich = " + viejo));
		assertEquals(2, cuenta("SELECT COUNT(*) FROM Ficheros"));
		assertEquals(2, cuenta("SELECT COUNT(*) FROM Muestras"));
	}

	@Test
	public void pararSiBloqueaParaElMonitorUnaVezAlApagarLaPantalla() throws Exception {
		MainActivity main = abreMain();
		main.findViewById(R.id.bMonitorizar).performClick();
		PowerManager energia = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
		// The screen is made non-interactive, and the real Actualiza thread's ticks must notice
		// it. The loop polls up to 40 times, 100 ms apart, running posted messages each time.
		shadowOf(energia).setIsInteractive(false);

		// The Actualiza thread's own ticks run the check.
		for (int i = 0; i < 40 && MainActivity.MonitorizacionActiva; i++) {
			Thread.sleep(100);
			idle();
		}
		assertFalse(MainActivity.MonitorizacionActiva);
		// Another 600 ms of ticks must not log the warning again: its first and last positions
		// match, and it appears once.
		Thread.sleep(600);
		idle();
		String log = MainActivity.tLog.getText().toString();
		String aviso = main.getString(R.string.AvisoBloqueo);
		assertEquals(log.indexOf(aviso), log.lastIndexOf(aviso));
		assertTrue(log.contains(aviso));
		assertTrue(MainActivity.Bloqueado);
	}
}
