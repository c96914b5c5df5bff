/*
 * Tests the alarm screen and alarm playback. Despertador is opened from the main button, and
 * alarms are set through its TimePickers and toggle buttons. Instead of waiting for the
 * minute-by-minute search, the tests post directly to MainActivity's hAlarma1Encontrada,
 * hAlarma2Encontrada and hSubirVolumen handlers and run them with idle(). Each test then checks
 * the shared player, the stop button, the log and the music stream volume.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

public class DespertadorTest extends PruebaApp {

	static ActivityController<Despertador> abreDespertador(MainActivity main) {
		main.findViewById(R.id.bDespertador).performClick();
		// setup() runs the activity through create, start and resume from the intent the button
		// started.
		return Robolectric.buildActivity(Despertador.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	static int volumenMusica(MainActivity main) {
		return ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void laAlarmaDeHoySuenaALaHoraYSeParaConStop() throws Exception {
		MainActivity main = abreMain();
		// If fewer than five seconds of the minute remain, the test waits six seconds, so the hour
		// and minute it sets are still the current minute when the alarm is searched.
		if (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(6000);
		Calendar ahora = Calendar.getInstance();
		ActivityController<Despertador> control = abreDespertador(main);
		Despertador despertador = control.get();
		assertTrue(despertador.getTitle().toString().startsWith(despertador.getString(R.string.programarDia) + " "));
		((TimePicker) despertador.findViewById(R.id.tpAlarma1)).setCurrentHour(ahora.get(Calendar.HOUR_OF_DAY));
		((TimePicker) despertador.findViewById(R.id.tpAlarma1)).setCurrentMinute(ahora.get(Calendar.MINUTE));
		despertador.findViewById(R.id.bActivarAlarma1).performClick();
		// The database search below relies on pausing having stored the alarm.
		control.pause();

		// What BuscaAlarma does each minute.
		MainActivity.DiaSemana = Despertador.diaSemanaActual();
		assertTrue(MainActivity.BBDD.buscaAlarma1DB());
		assertFalse(MainActivity.BBDD.buscaAlarma2DB());
		// Posts the message the search would post; idle() then runs it on the main looper.
		main.hAlarma1Encontrada.sendMessage(main.hAlarma1Encontrada.obtainMessage());
		idle();

		assertTrue(MainActivity.mPlayer.isPlaying());
		assertTrue(MainActivity.bPararAlarma.isEnabled());
		assertEquals("STOP", MainActivity.bPararAlarma.getText().toString());
		assertTrue(MainActivity.tLog.getText().toString().contains(
				main.getString(R.string.cancionDespertador) + "\n" + MainActivity.TitulosCanciones[0]));
		// Alarm 1 is expected to start with the music stream at volume 1.
		assertEquals(1, volumenMusica(main));

		MainActivity.bPararAlarma.performClick();
		assertNull(MainActivity.mPlayer);
		assertFalse(MainActivity.AlarmaActiva);
		assertFalse(MainActivity.bPararAlarma.isEnabled());
	}

	@Test
	public void cambiarDeDiaGuardaElAnteriorYCargaElNuevo() {
		MainActivity main = abreMain();
		Despertador despertador = abreDespertador(main).get();
		String hoy = Despertador.diaSemanaActual();
		ToggleButton bHoy = despertador.findViewById(idDe(hoy));
		// The other day is Monday unless today is Monday, in which case it is Tuesday, so it
		// always differs from today.
		ToggleButton bOtro = despertador.findViewById(hoy.equals("L") ? R.id.bM : R.id.bL);
		assertTrue(bHoy.isChecked());
		TimePicker tp2 = despertador.findViewById(R.id.tpAlarma2);
		tp2.setCurrentHour(6);
		tp2.setCurrentMinute(45);
		despertador.findViewById(R.id.bActivarAlarma2).performClick();

		// Switching day is expected to store today's alarm 2 (6:45, active) and load the other
		// day's defaults of 8:30, inactive.
		bOtro.performClick();
		assertTrue(bOtro.isChecked());
		assertFalse(bHoy.isChecked());
		assertEquals(8, (int) tp2.getCurrentHour());
		assertEquals(30, (int) tp2.getCurrentMinute());
		assertFalse(((ToggleButton) despertador.findViewById(R.id.bActivarAlarma2)).isChecked());

		android.database.Cursor guardado = MainActivity.BBDD.cargaAlarmasDB(hoy);
		guardado.moveToFirst();
		// The test reads columns 3, 4 and 6 of the day's row as alarm 2's hour, minute and active
		// flag.
		assertEquals(6, guardado.getInt(3));
		assertEquals(45, guardado.getInt(4));
		assertEquals(1, guardado.getInt(6));

		bHoy.performClick();
		assertEquals(6, (int) tp2.getCurrentHour());
		assertTrue(((ToggleButton) despertador.findViewById(R.id.bActivarAlarma2)).isChecked());
	}

	static int idDe(String dia) {
		// The day letter's position in "LMXJVSD" picks its button; a letter not in the string
		// gives -1 and an ArrayIndexOutOfBoundsException.
		return new int[] {R.id.bL, R.id.bM, R.id.bX, R.id.bJ, R.id.bV, R.id.bS, R.id.bD}["LMXJVSD".indexOf(dia)];
	}

	@Test
	public void laAlarma2SubeElVolumenDeLaMusica() {
		MainActivity main = abreMain();
		main.hAlarma2Encontrada.sendMessage(main.hAlarma2Encontrada.obtainMessage());
		idle();
		assertEquals(2, MainActivity.NumAlarmaActual);
		int inicial = volumenMusica(main);
		// Alarm 2 starts at a third of MaxVolumen with integer division, and each hSubirVolumen
		// message raises it by one.
		assertEquals(MainActivity.MaxVolumen / 3, inicial);
		main.hSubirVolumen.sendMessage(main.hSubirVolumen.obtainMessage());
		idle();
		assertEquals(inicial + 1, volumenMusica(main));
	}

	@Test
	public void laAlarma1SigueSonandoCuandoAcabaSuCancion() {
		MainActivity main = abreMain();
		main.activarAlarma1();
		// reinicia gives every track a 1000 ms duration, so the song ends within these 1.5
		// seconds, and alarm 1 must still be active and playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(MainActivity.AlarmaActiva);
		assertEquals(1, MainActivity.NumAlarmaActual);
		assertTrue(MainActivity.mPlayer.isPlaying());
	}
}
