/*
 * Exercises the Setting activity, both opened from the main screen for a result and built on its
 * own. Tests store preferences, read the summaries and lists built from them, and change values
 * through the listener path a user edit takes. They leave with the back key, which saves the
 * server history lists and returns RESULT_OK. The main screen reconnects on that result only when
 * the server preferences changed. The Wi-Fi search tests run the search dialog against a real
 * local server, a bare listener, or no server at all.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import presentationserver.PresentationServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private PresentationServer server;
	/**
	 * A second server on its own port; switching to it shows that the main screen reconnects to
	 * the new port.
	 */
	private PresentationServer other;

	@After
	public void tearDown() throws Exception {
		closeAll();
		if (server != null) server.close();
		if (other != null) other.close();
	}

	/**
	 * Tests pass either the intent the main screen started or an empty one.
	 */
	static Setting setting(Intent intent) {
		return started(Robolectric.buildActivity(Setting.class, intent).setup()).get();
	}

	/**
	 * Follows a user edit: the click comes first, then the change listener, and the text is stored
	 * only when the listener accepts it, as EditTextPreference itself does.
	 */
	static void change(Setting setting, String key, String value) {
		EditTextPreference preference = (EditTextPreference) setting.findPreference(key);
		setting.onPreferenceTreeClick(setting.getPreferenceScreen(), preference);
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) preference.setText(value);
	}

	/**
	 * Back must be handled, finish the activity and set RESULT_OK. The history lists are written
	 * to the preferences on this path, as backKeepsTenHistoryServersPerList shows.
	 */
	static void back(Setting setting) {
		assertTrue(setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
	}

	@Test
	public void settingsShowTheirValuesAndAChangedPortReconnects() throws Exception {
		server = serverInPrefs(1);
		// Port 0 lets the system pick a free port, which is read back with getPort().
		other = PresentationServer.withPages("127.0.0.1", 0, 1);
		// server_list holds IPs separated by commas, and bt_server_list holds name||address pairs.
		// They reappear below as wifiServers entry 1 and bluetoothServers entry 0.
		prefs().edit().putString("server_list", "127.0.0.2,127.0.0.3").putString("bt_server_list", "PC||00:11:22:33:44:55")
				.putString("bt_server_name", "PC").putString("bt_server_address", "00:11:22:33:44:55").commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		adapter.setName("Phone");
		RemotePresenter presenter = launch();
		awaitConnected(presenter);

		presenter.serverStatusButton.performClick();
		// Request code 1 is the code that onActivityResult is given in the other tests.
		IntentForResult opened = shadowOf(presenter).getNextStartedActivityForResult();
		assertEquals(1, opened.requestCode);
		Setting setting = setting(opened.intent);
		// With no connection type or quality stored, the summaries show the defaults, Wi-Fi and
		// Medium.
		assertEquals("Wi-Fi", setting.findPreference("connection_type_value").getSummary());
		assertEquals("Medium", setting.findPreference("preview_quality_value").getSummary());
		assertEquals("127.0.0.1", setting.findPreference("server_ip").getSummary());
		assertEquals("" + server.getPort(), setting.findPreference("server_port").getSummary());
		assertEquals("PC", setting.findPreference("bt_server_name").getSummary());
		assertEquals("Phone", text(setting, R.id.txtBluetoothName));
		assertEquals("127.0.0.3", ((Map) setting.wifiServers.get(1)).get("name"));
		assertEquals("00:11:22:33:44:55", ((Map) setting.bluetoothServers.get(0)).get("address"));

		// A new Bluetooth name empties the stored address, so the old address is not kept for the
		// new name.
		change(setting, "bt_server_name", "Laptop");
		assertEquals("Laptop", setting.findPreference("bt_server_name").getSummary());
		assertEquals("", prefs().getString("bt_server_address", null));
		ListPreference quality = (ListPreference) setting.findPreference("preview_quality_value");
		setting.onPreferenceTreeClick(setting.getPreferenceScreen(), quality);
		// The summary follows the value passed to the listener: "3" shows as High.
		quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "3");
		assertEquals("High", quality.getSummary());
		change(setting, "server_port", "" + other.getPort());
		assertEquals("" + other.getPort(), setting.findPreference("server_port").getSummary());
		back(setting);
		// Back saves the history as it was, without adding the current 127.0.0.1.
		assertEquals("127.0.0.2,127.0.0.3", prefs().getString("server_list", ""));

		// Delivering the result after the port change makes the main screen connect to the other
		// server and show its port.
		shadowOf(presenter).receiveResult(opened.intent, Activity.RESULT_OK, null);
		awaitConnected(presenter);
		assertEquals(other.getPort(), presenter.serverPort);
		assertEquals("127.0.0.1:" + other.getPort(), text(presenter, R.id.txtServerInfo));
	}

	@Test
	public void unchangedServerDoesNotReconnect() throws Exception {
		server = serverInPrefs(1);
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		// Kept to compare by identity: a result with an unchanged server must leave the running
		// socket task and the connection in place.
		SocketTask task = presenter.socketTask;
		presenter.onActivityResult(1, Activity.RESULT_OK, null);
		assertSame(task, presenter.socketTask);
		assertTrue(presenter.connected);
	}

	@Test
	public void backKeepsTenHistoryServersPerList() {
		Setting setting = setting(new Intent());
		// Twelve entries per list, to go past the ten that are kept.
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> wifi = new HashMap<>();
			wifi.put("name", "127.0.0." + i);
			setting.wifiServers.add(wifi);
			Map<String, Object> bluetooth = new HashMap<>();
			bluetooth.put("name", "PC" + i);
			bluetooth.put("address", "00:00:00:00:00:" + (10 + i));
			setting.bluetoothServers.add(bluetooth);
		}
		back(setting);
		// split with a limit of -1 keeps trailing empty strings, so a trailing comma would add an
		// element and fail the length check.
		String[] wifi = prefs().getString("server_list", "").split(",", -1);
		assertEquals(10, wifi.length);
		assertEquals("127.0.0.10", wifi[9]);
		String[] bluetooth = prefs().getString("bt_server_list", "").split(",", -1);
		assertEquals(10, bluetooth.length);
		// Bluetooth entries are stored as name||address; entry 10 gets the address suffix 10 + 10
		// = 20.
		assertEquals("PC10||00:00:00:00:00:20", bluetooth[9]);
	}

	private static ListView search(Setting setting) {
		// The search needs the phone's own address; without one it stops with INFO_NO_CLIENT_IP,
		// as a later test shows.
		setting.localIp = "127.0.0.1";
		setting.findViewById(R.id.btnSearchServer).performClick();
		assertTrue(setting.serverDialog.isShowing());
		// The search counts as over once the list has no header view left.
		idleUntil("the search to end", () -> setting.serverListView.getHeaderViewsCount() == 0);
		return setting.serverListView;
	}

	@Test
	public void wifiSearchListsFoundServersFirstAndStoresTheChosenOne() throws Exception {
		server = PresentationServer.withPages("127.0.0.1", 0, 1);
		wifiOn();
		prefs().edit().putString("server_port", "" + server.getPort()).putString("server_list", "127.0.0.9").commit();
		RemotePresenter presenter = launch();
		presenter.serverStatusButton.performClick();
		IntentForResult opened = shadowOf(presenter).getNextStartedActivityForResult();
		Setting setting = setting(opened.intent);
		ListView list = search(setting);
		assertEquals(setting.getString(R.string.INFO_SELECT_SERVER), setting.serverTipView.getText().toString());
		assertEquals(2, list.getCount());
		assertEquals("127.0.0.1", ((Map) list.getItemAtPosition(0)).get("name"));
		assertEquals("127.0.0.9", ((Map) list.getItemAtPosition(1)).get("name"));

		list.performItemClick(null, 0, 0);
		assertEquals("127.0.0.1", prefs().getString("server_ip", ""));
		assertEquals("127.0.0.1", setting.findPreference("server_ip").getSummary());
		assertFalse(setting.serverDialog.isShowing());

		// the main screen then reaches the chosen server
		back(setting);
		presenter.onActivityResult(opened.requestCode, Activity.RESULT_OK, null);
		awaitConnected(presenter);
		presenter.findViewById(R.id.btnNext).performClick();
		assertEquals("N", server.nextCommand(5000));
	}

	@Test
	public void noDeviceAddressShowsOfflineAndTheSearchSaysNoClientIp() throws Exception {
		Setting setting = setting(new Intent());
		assertEquals(setting.getString(R.string.STATUS_WIFI_OFFLINE), text(setting, R.id.txtDeviceIp));
		assertNull(setting.localIp);
		setting.findViewById(R.id.btnSearchServer).performClick();
		// join() ends the search thread, but the thread's view updates are still queued on the
		// main looper, so the tip changes only after idle().
		setting.searchThread.join();
		assertEquals("the search thread leaves the views to the main thread",
				setting.getString(R.string.INFO_SEARCHING_SERVER), setting.serverTipView.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(setting.getString(R.string.INFO_NO_CLIENT_IP), setting.serverTipView.getText().toString());
	}

	@Test
	public void wifiSearchClosesEachProbe() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			prefs().edit().putString("server_port", "" + listener.getLocalPort()).commit();
			search(setting(new Intent()));
			try (Socket probe = listener.accept()) {
				// The timeout turns a probe left open into a failure after 5 seconds instead of a
				// hang. A read of -1 means the app closed its side without sending anything.
				probe.setSoTimeout(5000);
				assertEquals(-1, probe.getInputStream().read());
			}
		}
	}

	@Test
	public void wifiSearchWithNoServerSaysSo() throws Exception {
		// No server is started on this port and no history is stored, so both the tip and the
		// empty list come from the search alone.
		prefs().edit().putString("server_port", "" + freePort()).commit();
		Setting setting = setting(new Intent());
		search(setting);
		assertEquals(setting.getString(R.string.INFO_NO_SERVER_FOUND), setting.serverTipView.getText().toString());
		assertEquals(0, setting.serverListView.getCount());
	}
}
