/*
 * Checks the TCP command channel end to end. The app connects to the server in its preferences,
 * and each button and volume key sends its command. The server's replies then drive the main
 * screen, and a CLOSE or a reset connection leaves it disconnected with discovery running again.
 * Other tests leave out the server IP, the port or Wi-Fi to see which message shows and which
 * background work starts. Commands are read back in sending order through nextCommand.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import presentationserver.PresentationServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class WifiChannelTest {
	private PresentationServer server;

	@After
	public void tearDown() throws Exception {
		closeAll();
		if (server != null) server.close();
	}

	/**
	 * Clicks a view and expects exactly that command as the next one the server took, waiting up
	 * to 5 seconds.
	 */
	private void click(RemotePresenter presenter, int id, String expected) throws Exception {
		presenter.findViewById(id).performClick();
		assertEquals(expected, server.nextCommand(5000));
	}

	@Test
	public void connectsToTheServerInThePreferences() throws Exception {
		server = serverInPrefs(3);
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		assertEquals("127.0.0.1:" + server.getPort(), text(presenter, R.id.txtServerInfo));
	}

	@Test
	public void buttonsAndVolumeKeysSendTheirCommands() throws Exception {
		server = serverInPrefs(8);
		// Quality 3 makes the play command R:3 instead of the default R:2.
		prefs().edit().putString("preview_quality_value", "3").commit();
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		click(presenter, R.id.btnPlay, "R:3");
		// With set_vibrator left unset, a command press vibrates for 40 ms.
		assertEquals(40, shadowOf((Vibrator) presenter.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		click(presenter, R.id.btnNext, "N");
		click(presenter, R.id.btnPrevious, "P");
		click(presenter, R.id.btnGotoLast, "L");
		click(presenter, R.id.btnGotoFirst, "F");
		click(presenter, R.id.btnBlackMode, "B");
		click(presenter, R.id.btnStop, "S");
		presenter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("N", server.nextCommand(5000));
		// The release is dispatched before the volume-up press on purpose. The server's queue is
		// first in, first out, so anything the release sent would come ahead of P and fail that
		// check.
		presenter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		presenter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("P", server.nextCommand(5000));
		// The short 300 ms poll keeps the test quick; null means nothing else arrived.
		assertNull("a key release sends nothing", server.nextCommand(300));
	}

	@Test
	public void noVibrationWhenItIsSetOff() throws Exception {
		server = serverInPrefs(3);
		prefs().edit().putBoolean("set_vibrator", false).commit();
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		click(presenter, R.id.btnGotoLast, "L");
		assertEquals(0, shadowOf((Vibrator) presenter.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void serverRepliesChangeTheMainScreen() throws Exception {
		server = serverInPrefs(4);
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		click(presenter, R.id.btnPlay, "R:2");
		// The server sends Re:R, FILENAME, TOTALPAGE, CURRENTPAGE and the note in that order. The
		// test waits for the note before checking the state the earlier lines set.
		idleUntil("Re:R and the first page", () -> presenter.noteText.getText().toString().equals("Page 1\n"));
		assertFalse(presenter.playButton.isEnabled());
		assertEquals(View.VISIBLE, presenter.stopButton.getVisibility());
		assertEquals(View.VISIBLE, presenter.pptInfoLayout.getVisibility());
		assertEquals("deck.ppt", text(presenter, R.id.txtFileName));
		assertEquals("1/4", text(presenter, R.id.txtPageInfo));
		// The pattern allows 2 to 9 seconds, so the wait ends once the timer has ticked at least
		// twice.
		idleUntil("the timer to tick", () -> presenter.timerText.getText().toString().matches("00:00:0[2-9]"));

		click(presenter, R.id.btnNext, "N");
		idleUntil("page 2", () -> text(presenter, R.id.txtPageInfo).equals("2/4"));
		idleUntil("its note", () -> presenter.noteText.getText().toString().equals("Page 2\n"));

		click(presenter, R.id.btnStop, "S");
		// Re:S re-enables play. By then the timer is cleared and the play-only buttons are hidden,
		// while the compact play button shows again.
		idleUntil("Re:S", () -> presenter.playButton.isEnabled());
		assertNull(presenter.timer);
		assertEquals(View.GONE, presenter.stopButton.getVisibility());
		assertEquals(View.GONE, presenter.blackModeButton.getVisibility());
		assertEquals(View.VISIBLE, presenter.compactPlayButton.getVisibility());

		// CLOSE goes to the connection that most recently opened a command channel, here the
		// app's.
		server.sendClose();
		idleUntil("CLOSE", () -> dot(presenter) == R.drawable.dot_yellow);
		assertFalse(presenter.connected);
		assertTrue("discovery listens again", presenter.multicastThread.isAlive());
	}

	@Test
	public void aBrokenConnectionIsHandledAsClose() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			wifiOn();
			prefs().edit().putString("server_ip", "127.0.0.1").putString("server_port", "" + listener.getLocalPort()).commit();
			RemotePresenter presenter = mainScreen();
			// A bare listener stands in for the server: an accepted connection is all the app
			// needs to count as connected.
			Socket accepted = listener.accept();
			awaitConnected(presenter);
			// a reset, not an orderly close: each read then fails
			accepted.setSoLinger(true, 0);
			accepted.close();
			idleUntil("the reset handled as CLOSE", () -> dot(presenter) == R.drawable.dot_yellow);
			assertFalse(presenter.connected);
		}
	}

	@Test
	public void timerShowsHoursMinutesAndSeconds() {
		RemotePresenter presenter = mainScreen();
		// After one message 1002, 3599 shows as 01:00:00. The count goes up by one before being
		// formatted as hours:minutes:seconds, in both timer views.
		presenter.elapsedSeconds = 3599;
		presenter.messageHandler.sendEmptyMessage(1002);
		idleUntil("a tick", () -> presenter.timerText.getText().toString().equals("01:00:00"));
		assertEquals("01:00:00", presenter.compactTimerText.getText().toString());
	}

	@Test
	public void noServerIpOrPortShowsItsTextAndStartsDiscovery() throws Exception {
		wifiOn();
		RemotePresenter presenter = mainScreen();
		assertEquals(presenter.getString(R.string.INFO_NO_SERVER_IP), text(presenter, R.id.txtServerInfo));
		assertTrue(presenter.multicastThread.isAlive());

		// Port 0 counts as no port. closeSocket and startAsyncTasks rerun the start-up checks with
		// the new preferences.
		prefs().edit().putString("server_ip", "127.0.0.1").putString("server_port", "0").commit();
		presenter.closeSocket();
		presenter.startAsyncTasks();
		assertEquals(presenter.getString(R.string.INFO_NO_SERVER_PORT), text(presenter, R.id.txtServerInfo));
		assertTrue(presenter.multicastThread.isAlive());
	}

	@Test
	public void wifiOffShowsNoClientIp() throws Exception {
		// Leaves a complete server IP and port in the preferences but closes the server, so Wi-Fi
		// being off is the only reason not to connect.
		serverInPrefs(1).close();
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		RemotePresenter presenter = mainScreen();
		assertEquals(presenter.getString(R.string.INFO_NO_CLIENT_IP), text(presenter, R.id.txtServerInfo));
		// With no client IP, neither discovery nor the socket task is started.
		assertNull(presenter.multicastThread);
		assertNull(presenter.socketTask);
	}

	@Test
	public void aCommandWhileDisconnectedReconnectsFirst() throws Exception {
		int port = freePort();
		wifiOn();
		prefs().edit().putString("server_ip", "127.0.0.1").putString("server_port", "" + port).commit();
		RemotePresenter presenter = mainScreen();
		// The first connection is refused, and the task ends without a connection.
		idleUntil("the refused connection", () -> presenter.socketTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertFalse(presenter.connected);

		// A one-page deck with an empty picture now listens on the same port. Pressing F must
		// connect first and then deliver the command.
		server = new PresentationServer("127.0.0.1", port, "deck.ppt", new String[] {"one"}, new byte[][] {{}});
		click(presenter, R.id.btnGotoFirst, "F");
		awaitConnected(presenter);
	}
}
