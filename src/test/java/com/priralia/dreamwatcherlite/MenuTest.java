/*
 * Tests the options menu. One item opens Preferencias, with an intent marked "Main", and the other
 * opens AcercaDe. The second test sets the three list preferences and follows each into the app's
 * behaviour: auto-delete on starting the monitor, the noise threshold after calibration, and the
 * track title in the sleep music screen.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;


public class MenuTest extends PruebaApp {

	static Preferencias abrePreferencias(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.configMain);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals("Main", in.getStringExtra("nombreActividad"));
		return Robolectric.buildActivity(Preferencias.class, in).setup().get();
	}

	@Test
	public void elMenuAbrePreferenciasYAcercaDe() {
		MainActivity main = abreMain();
		Preferencias preferencias = abrePreferencias(main);
		// The screen holds three preferences, and tipo_musica defaults to "clasica" out of four
		// entries.
		assertEquals(3, preferencias.getPreferenceScreen().getPreferenceCount());
		ListPreference tipo = (ListPreference) preferencias.findPreference("tipo_musica");
		assertEquals("clasica", tipo.getValue());
		assertEquals(4, tipo.getEntries().length);

		shadowOf(main).clickMenuItem(R.id.acercaDe);
		Intent in = shadowOf(main).getNextStartedActivity();
		AcercaDe acercaDe = Robolectric.buildActivity(AcercaDe.class, in).setup().get();
		assertEquals(acercaDe.getString(R.string.acercade), ((TextView) acercaDe.findViewById(R.id.TextView01)).getText().toString());
	}

	@Test
	public void loElegidoEsLoQueLeeLaApp() throws Exception {
		MainActivity main = abreMain();
		Preferencias preferencias = abrePreferencias(main);
		((ListPreference) preferencias.findPreference("sensibilidad_monitor")).setValue("400");
		((ListPreference) preferencias.findPreference("tiempo_autoborrado")).setValue("1");
		((ListPreference) preferencias.findPreference("tipo_musica")).setValue("ballenas");

		// A file two days old with a one-day auto-delete age must be gone once monitoring starts.
		int dosDias = (int) (System.currentTimeMillis() / 1000) - 2 * 24 * 3600;
		MainActivity.BBDD.guardaFicheroDB(dosDias, dosDias, 100, 200, 250);
		main.findViewById(R.id.bMonitorizar).performClick();
		assertEquals(0, MonitorizacionTest.cuenta("SELECT COUNT(*) FROM Ficheros"));

		Microfono.nivel = 100;
		// At a steady level of 100, 72 ticks end calibration with a background of 100. The
		// threshold is then 500, the background plus the 400 sensitivity chosen above.
		ticks(main, 72);
		assertEquals(100, MainActivity.UmbralRuidoFondo);
		assertEquals(500, MainActivity.UmbralRuido);

		main.findViewById(R.id.bMusicaDormir).performClick();
		MusicaDormir musica = Robolectric.buildActivity(MusicaDormir.class, shadowOf(main).getNextStartedActivity()).setup().get();
		musica.findViewById(R.id.bPlay01).performClick();
		// The "ballenas" choice makes Play show the CantoBallenas title.
		assertEquals(musica.getString(R.string.CantoBallenas), ((TextView) musica.findViewById(R.id.tInfo)).getText().toString());
	}
}
