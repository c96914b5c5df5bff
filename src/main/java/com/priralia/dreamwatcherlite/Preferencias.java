package com.priralia.dreamwatcherlite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Pantalla de preferencias: tipo de música, sensibilidad del monitor y días de autolimpieza
public class Preferencias extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_config);
	}
}
