/*
 * Checks the first start of MainActivity: the four button labels, a disabled stop button, and a
 * popup whose WebView has loaded a URL and which closes on its negative button. It also checks
 * that the back key is consumed: onKeyDown returns true and the activity does not finish.
 */
package com.priralia.dreamwatcherlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends PruebaApp {

	@Test
	public void abreConSusBotonesYElPopup() {
		MainActivity main = abreMain();
		assertEquals("Iniciar", ((Button) main.findViewById(R.id.bMonitorizar)).getText().toString());
		assertEquals("Análisis", ((Button) main.findViewById(R.id.bAnalisis)).getText().toString());
		assertEquals("Música", ((Button) main.findViewById(R.id.bMusicaDormir)).getText().toString());
		assertEquals("Despertador", ((Button) main.findViewById(R.id.bDespertador)).getText().toString());
		assertFalse(main.findViewById(R.id.bPararAlarma).isEnabled());

		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup.isShowing());
		WebView web = (WebView) shadowOf(popup).getView();
		assertNotNull(shadowOf(web).getLastLoadedUrl());
		popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(popup.isShowing());

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
	}
}
