/*
 * Static helpers shared by the Robolectric tests: they start the app's activities, point
 * preferences at a local presentation server and wait for work the app does on its own threads.
 * Waiting works by repeatedly draining the main looper, where background results are posted, until
 * a condition holds. Every activity built through started() lands in one static list, so each test
 * class must call closeAll in teardown to destroy its activities and their sockets.
 */
package com.bradevex.remotepresenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import presentationserver.PresentationServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as its manifest declares and waits on its threads through the main looper. */
final class AppTestSupport {
	private AppTestSupport() {}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Wi-Fi on with an address, as the device would report it. */
	static void wifiOn() throws Exception {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The loopback address makes the Wi-Fi address the app reads point at the same machine the
		// test servers run on.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
	}

	/**
	 * Each round drains the main looper before checking, so a condition set by a posted message is
	 * seen at once. Rounds repeat every 20 ms until the condition holds or 15 s pass, when fail
	 * throws and ends the loop.
	 */
	static void idleUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// Robolectric's getNextStartedActivity removes the intent it returns, so the lambda keeps
		// it in a one-element array instead of polling twice.
		idleUntil("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	static ActivityController<Splash> splash() {
		// Taken from the package manager, so the test starts whatever activity the manifest
		// declares as launcher. Null means none is declared.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull(launcher);
		return Robolectric.buildActivity(Splash.class, launcher).setup();
	}

	/** From the launcher to the main screen, as Splash opens it. */
	static RemotePresenter launch() {
		Splash splash = splash().get();
		Intent main = nextStarted(splash);
		// The main screen is built from the very intent Splash started and registered for
		// teardown.
		return started(Robolectric.buildActivity(RemotePresenter.class, main).setup()).get();
	}

	/**
	 * Static, so it is shared across tests in one class loader. closeAll empties it after
	 * destroying each entry.
	 */
	private static final List<ActivityController<?>> controllers = new ArrayList<>();

	static <T extends ActivityController<?>> T started(T controller) {
		controllers.add(controller);
		return controller;
	}

	/** Destroys what the test started, so its sockets and discovery close. */
	static void closeAll() {
		for (ActivityController<?> controller : controllers) {
			// Activities already destroyed are skipped so none is taken through destroy twice.
			if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
		}
		controllers.clear();
	}

	/** A stand-in presentation server on 127.0.0.1 that the preferences point at, Wi-Fi on. */
	static PresentationServer serverInPrefs(int pages) throws Exception {
		// Port 0 lets the server pick a free port. It is read back with getPort and stored as a
		// string, the form the preferences hold it in.
		PresentationServer server = PresentationServer.withPages("127.0.0.1", 0, pages);
		wifiOn();
		prefs().edit().putString("server_ip", "127.0.0.1").putString("server_port", "" + server.getPort()).commit();
		return server;
	}

	/** A port on 127.0.0.1 where nothing listens. */
	static int freePort() throws IOException {
		// try-with-resources closes the socket before the port is returned, so nothing listens
		// there.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	static int dot(RemotePresenter presenter) {
		// Returns the resource id the status button's background was inflated from, so tests
		// compare it with R.drawable.dot_green or dot_red.
		return shadowOf(presenter.serverStatusButton.getBackground()).getCreatedFromResId();
	}

	static void awaitConnected(RemotePresenter presenter) {
		// Both the green dot and a non-null writer must hold before the wait ends.
		idleUntil("the dot to turn green", () -> dot(presenter) == R.drawable.dot_green && presenter.writer != null);
	}

	/** Hands server lines to the main screen as its read loop does. */
	static void feed(RemotePresenter presenter, String... lines) {
		// Each line goes to the main screen's handler as message 1001 with the line as its object.
		// One idle at the end delivers all of them in order.
		for (String line : lines) presenter.messageHandler.obtainMessage(1001, line).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RemotePresenter mainScreen() {
		// Built without an intent and without Splash, so Splash's port handling does not run
		// first.
		return started(Robolectric.buildActivity(RemotePresenter.class).setup()).get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
