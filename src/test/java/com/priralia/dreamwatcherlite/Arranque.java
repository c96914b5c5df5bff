/*
 * Launches MainActivity from the launch intent that the package manager returns for the app's own
 * package, and fails if there is none. It then prints the title and walks the view tree depth
 * first. Each TextView, buttons included, is printed with its class, text and disabled state,
 * indented two spaces per level.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here: Robolectric opens MainActivity from the launcher's intent
 * and prints what the screen shows. Run with: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() {
		Context contexto = RuntimeEnvironment.getApplication();
		Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
		assertNotNull(lanzador);
		Activity pantalla = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
		System.out.println("== " + pantalla.getTitle() + " ==");
		muestra(pantalla.getWindow().getDecorView(), "");
	}

	private static void muestra(View vista, String sangria) {
		if (vista instanceof TextView) {
			System.out.println(sangria + vista.getClass().getSimpleName() + " \"" + ((TextView) vista).getText()
					+ "\"" + (vista.isEnabled() ? "" : " (disabled)"));
		}
		// A ViewGroup is walked after its own line is printed, so children appear under their
		// parent.
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				muestra(((ViewGroup) vista).getChildAt(i), sangria + "  ");
			}
		}
	}
}
