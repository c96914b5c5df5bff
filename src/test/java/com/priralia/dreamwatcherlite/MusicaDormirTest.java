/*
 * Tests the sleep music screen. It is opened from the main button, plays a track with Play, and
 * counts down one minute each time hActualiza is posted. The tests cover stopping, what happens at
 * zero depending on bMonitorizarAlFinal, the volume stepping down, the track each tipo_musica
 * picks, and clamping of the minutes field. MusicaDormir's statics are shared with the tests, so
 * they are read and set directly.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MusicaDormirTest extends PruebaApp {

	static MusicaDormir abreMusica(MainActivity main) {
		main.findViewById(R.id.bMusicaDormir).performClick();
		return Robolectric.buildActivity(MusicaDormir.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static void minuto(MusicaDormir musica) {
		// Posts the message the screen's update thread would post each minute.
		musica.hActualiza.sendMessage(musica.hActualiza.obtainMessage());
		idle();
	}

	static String minutos(MusicaDormir musica) {
		return ((TextView) musica.findViewById(R.id.eMinutosMusica)).getText().toString();
	}

	@Test
	public void playMuestraElTituloCuentaUnMinutoYStopPara() {
		MainActivity main = abreMain();
		// Monitoring is started first so the test can check that Play stops it.
		main.findViewById(R.id.bMonitorizar).performClick();
		MusicaDormir musica = abreMusica(main);
		assertEquals("30", minutos(musica));

		musica.findViewById(R.id.bPlay01).performClick();
		String titulo = ((TextView) musica.findViewById(R.id.tInfo)).getText().toString();
		assertTrue(Arrays.asList(MusicaDormir.TitulosCanciones).contains(titulo));
		assertTrue(MainActivity.tLog.getText().toString().contains("Reproduciendo:\n" + titulo));
		assertTrue(MusicaDormir.mPlayer.isPlaying());
		assertFalse(MainActivity.MonitorizacionActiva);

		minuto(musica);
		// One minute takes the default of 30 down to 29.
		assertEquals("29", minutos(musica));
		// A field cleared without confirming leaves the countdown as it was.
		((TextView) musica.findViewById(R.id.eMinutosMusica)).setText("");
		minuto(musica);
		assertEquals("28", minutos(musica));

		musica.findViewById(R.id.bStop01).performClick();
		assertNull(MusicaDormir.mPlayer);
		assertEquals("Play", ((TextView) musica.findViewById(R.id.bPlay01)).getText().toString());
	}

	@Test
	public void alLlegarACeroMonitorizaYVuelveSoloSiEstaActivado() {
		MainActivity main = abreMain();
		MusicaDormir musica = abreMusica(main);
		musica.findViewById(R.id.bPlay01).performClick();
		// With 1 minute left, the next message ends the countdown: the player is released,
		// monitoring starts, and MainActivity is started again with FLAG_ACTIVITY_CLEAR_TOP.
		MusicaDormir.NumMinutos = 1;
		minuto(musica);
		assertNull(MusicaDormir.mPlayer);
		assertTrue(MainActivity.MonitorizacionActiva);
		Intent vuelta = shadowOf(musica).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), vuelta.getComponent().getClassName());
		assertTrue((vuelta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		MainActivity.iniciaMonitor();
		// After the toggle is clicked, Play again stops the monitoring started above. At zero
		// nothing restarts it, no screen is opened, and the field is expected back at 30.
		musica.findViewById(R.id.bMonitorizarAlFinal).performClick();
		musica.findViewById(R.id.bPlay01).performClick();
		MusicaDormir.NumMinutos = 1;
		minuto(musica);
		assertNull(MusicaDormir.mPlayer);
		assertFalse(MainActivity.MonitorizacionActiva);
		assertNull(shadowOf(musica).getNextStartedActivity());
		assertEquals("30", minutos(musica));
	}

	@Test
	public void elVolumenBajaCadaTresMinutosSinPasarDelMinimo() {
		MainActivity main = abreMain();
		MusicaDormir musica = abreMusica(main);
		AudioManager audio = (AudioManager) musica.getSystemService(Context.AUDIO_SERVICE);
		musica.findViewById(R.id.bPlay01).performClick();
		MusicaDormir.NumMinutos = 21;
		((EditText) musica.findViewById(R.id.eMinutosMusica)).setText("21");
		MusicaDormir.Volumen = 4;
		// With 20 to 16 minutes left the volume goes no lower than 4, then no lower than 3.
		for (int i = 0; i < 3; i++) minuto(musica);
		// Three minutes take 21 down to 18, and the volume stays at 4.
		assertEquals(18, MusicaDormir.NumMinutos);
		assertEquals(4, MusicaDormir.Volumen);
		for (int i = 0; i < 3; i++) minuto(musica);
		// Three more minutes lower it to 3 on the music stream and on the seek bar.
		assertEquals(3, MusicaDormir.Volumen);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, ((android.widget.SeekBar) musica.findViewById(R.id.sbVolumen)).getProgress());
	}

	@Test
	public void cadaTipoDeMusicaTieneSuPista() {
		MainActivity main = abreMain();
		MusicaDormir musica = abreMusica(main);
		String[][] tipos = {{"meditacion", "mantra01"}, {"ballenas", "ballenas01"}, {"agua", "agua01"}};
		for (String[] tipo : tipos) {
			// commit() writes at once, so ficheroAleatorio reads the new type. Each of these types
			// maps to one raw track, whose name is kept in CancionActual.
			PreferenceManager.getDefaultSharedPreferences(musica).edit().putString("tipo_musica", tipo[0]).commit();
			assertEquals(musica.getResources().getIdentifier(tipo[1], "raw", musica.getPackageName()), musica.ficheroAleatorio());
			assertEquals(tipo[1], MusicaDormir.CancionActual);
		}
		// The loop ends with "agua", which sets the SonidoAgua title.
		assertEquals(musica.getString(R.string.SonidoAgua), MusicaDormir.TituloCancion);

		PreferenceManager.getDefaultSharedPreferences(musica).edit().putString("tipo_musica", "clasica").commit();
		int pista = musica.ficheroAleatorio();
		assertNotEquals(0, pista);
		// For "clasica" the track name is "dormir" followed by a 1-based number that indexes
		// TitulosCanciones.
		int numero = Integer.parseInt(MusicaDormir.CancionActual.substring("dormir".length()));
		assertEquals(MusicaDormir.TitulosCanciones[numero - 1], MusicaDormir.TituloCancion);
	}

	@Test
	public void losMinutosQuedanEntre1Y99() {
		MainActivity main = abreMain();
		MusicaDormir musica = abreMusica(main);
		EditText campo = musica.findViewById(R.id.eMinutosMusica);
		// Each pair is input then expected value: 0 rises to 1, 150 falls to 99, empty becomes 30,
		// and 45 is kept.
		String[][] casos = {{"0", "1"}, {"150", "99"}, {"", "30"}, {"45", "45"}};
		for (String[] caso : casos) {
			campo.setText(caso[0]);
			// The Done action applies the value both to the field and to NumMinutos.
			campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals(caso[1], campo.getText().toString());
			assertEquals(Integer.parseInt(caso[1]), MusicaDormir.NumMinutos);
		}
	}
}
