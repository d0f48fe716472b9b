/*
 * Launch tests: Splash, started from the manifest's launcher intent, shows the app name, opens the
 * main screen and finishes itself. It stores the default port only when no port is saved. The main
 * screen it opens starts disconnected, with the red dot, as edition 0.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void splashStoresDefaultPortAndOpensMainScreen() {
		Splash splash = splash().get();
		assertEquals("Remote Presenter", ((TextView) splash.findViewById(R.id.softinfo)).getText().toString());
		Intent main = nextStarted(splash);
		assertEquals(RemotePresenter.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// With nothing stored, Splash writes "63729" as the server port.
		assertEquals("63729", prefs().getString("server_port", ""));

		RemotePresenter presenter = org.robolectric.Robolectric.buildActivity(RemotePresenter.class, main).setup().get();
		assertNotNull(presenter.findViewById(R.id.btnPlay));
		assertNotNull(presenter.findViewById(R.id.btnGotoPage));
		assertEquals(R.drawable.dot_red, shadowOf(presenter.serverStatusButton.getBackground()).getCreatedFromResId());
		assertEquals(0, ((RemotePresenterApp) presenter.getApplication()).getEdition());
	}

	@Test
	public void splashKeepsAStoredPort() {
		// An already stored port is left unchanged by Splash.
		prefs().edit().putString("server_port", "5000").commit();
		nextStarted(splash().get());
		assertEquals("5000", prefs().getString("server_port", ""));
	}
}
