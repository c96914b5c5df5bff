package com.priralia.dreamwatcherlite;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** Shared set-up: the app's statics outlive a test in the sandbox, so each test starts them anew. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PruebaApp.Microfono.class)
public abstract class PruebaApp {

	/** The microphone: getMaxAmplitude gives the fed peaks in order, then the steady level. */
	@Implements(MediaRecorder.class)
	public static class Microfono extends ShadowMediaRecorder {
		static final Deque<Integer> picos = new ArrayDeque<Integer>();
		static int nivel = 0;
		static boolean sinAlmacen = false;

		@Implementation
		protected int getMaxAmplitude() {
			return picos.isEmpty() ? nivel : picos.poll();
		}

		/** With no storage, prepare fails with the IOException that the device's recorder throws. */
		@Implementation
		protected void prepare() {
			if (sinAlmacen) Microfono.<RuntimeException>lanza(new java.io.IOException("sin almacenamiento"));
			super.prepare();
		}

		@SuppressWarnings("unchecked")
		static <E extends Throwable> void lanza(Throwable e) throws E {
			throw (E) e;
		}
	}

	@Before
	public void reinicia() {
		MainActivity.PrimeraVez = true;
		MainActivity.MonitorizacionActiva = false;
		MainActivity.mRecorder1 = null;
		MainActivity.mPlayer = null;
		MainActivity.AlarmaActiva = false;
		MainActivity.NumAlarmaActual = 0;
		MainActivity.CancionActual = "";
		MainActivity.Bloqueado = false;
		MainActivity.ValLog = "";
		MainActivity.NumMinRonquidos = 1;
		MusicaDormir.PrimeraVez = true;
		MusicaDormir.mPlayer = null;
		MusicaDormir.NumMinutos = 30;
		MusicaDormir.MinutosRestaVolumen = 2;
		MusicaDormir.ActualizaThread = false;
		MusicaDormir.CancionActual = "";
		Microfono.picos.clear();
		Microfono.nivel = 0;
		Microfono.sinAlmacen = false;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The app's worker threads never end by themselves: stop them so the next test's ticks are its own. */
	@After
	@SuppressWarnings("removal")
	public void paraHilos() {
		List<Class<?>> pantallas = Arrays.asList(MainActivity.class, MusicaDormir.class, VisorFichero.class);
		for (Thread hilo : Thread.getAllStackTraces().keySet()) {
			if (pantallas.contains(hilo.getClass().getEnclosingClass())) hilo.stop();
		}
	}

	static MainActivity abreMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One tick of the monitor, sent to the handler that the Actualiza thread posts to. */
	static void ticks(MainActivity main, int n) {
		for (int i = 0; i < n; i++) {
			main.hMonitoriza.sendMessage(main.hMonitoriza.obtainMessage());
			idle();
		}
	}
}
