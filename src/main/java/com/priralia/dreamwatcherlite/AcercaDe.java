package com.priralia.dreamwatcherlite;

import android.app.Activity;
import android.os.Bundle;

// Muestra la información de la aplicación
public class AcercaDe extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
	}
}
