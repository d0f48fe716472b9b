/*
 * Robolectric tests of the Bluetooth connection mode. Before each test the shadow adapter is on
 * and the connection type preference is "2", which the settings screen labels Bluetooth. The tests
 * cover server discovery in Setting, where found devices are probed off the main thread before
 * listing, and requests to enable Bluetooth. They also cover commands exchanged with a
 * PresentationServer over a shadow RFCOMM socket, and lookup of a saved name among bonded devices.
 * Servers and activities are closed in teardown because their threads outlive a test.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import com.bradevex.remotepresenter.util.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import presentationserver.PresentationServer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * The service UUID the probe socket is made for here. A device whose socket is made for
	 * another UUID is not listed.
	 */
	private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private PresentationServer server;

	@Before
	public void setUp() {
		shadowOf(adapter).setEnabled(true);
		prefs().edit().putString("connection_type_value", "2").commit();
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
		if (server != null) server.close();
	}

	/**
	 * getRemoteDevice with the fixed address yields a device whose shadow name is overwritten on
	 * each call.
	 */
	private BluetoothDevice device(String name) {
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Opens Setting, starts a search and waits until the adapter reports discovery, so later
	 * broadcasts reach a listening receiver.
	 */
	private Setting searching() {
		Setting setting = SettingTest.setting(new Intent());
		setting.findViewById(R.id.btnSearchServer).performClick();
		idleUntil("discovery", () -> adapter.isDiscovering());
		return setting;
	}

	private static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		// The condition is always true, so this drains the main looper once and the registered
		// receiver handles the broadcast.
		idleUntil("the broadcast", () -> true);
	}

	@Test
	public void searchListsDevicesThatTakeRfcommAndStoresTheChosenOne() throws Exception {
		Setting setting = searching();
		BluetoothDevice device = device("PC");
		ShadowBluetoothSocket probe = shadowOf(device.createRfcommSocketToServiceRecord(SERIAL));
		// The probe's connect blocks until a daemon thread unblocks it 1.5 s later. Daemon status
		// keeps that thread from holding the JVM open.
		probe.blockConnect();
		Thread unblock = new Thread(() -> {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				// unblocks at once
			}
			probe.unblockConnect();
		});
		unblock.setDaemon(true);
		unblock.start();
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Right after ACTION_FOUND the list is still empty while the probe waits, which shows the
		// probe runs on its own thread.
		assertEquals("the probe blocks its own thread, not the main thread", 0, setting.newServers.size());
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ListView list = setting.serverListView;
		// The device shows up only once its probe has connected and discovery has finished. No
		// header row is added.
		idleUntil("the probed device", () -> list.getCount() == 1);
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals(setting.getString(R.string.INFO_SELECT_SERVER), setting.serverTipView.getText().toString());

		// Choosing the first row stores the device's name and address, shows the name as summary
		// and closes the server dialog.
		list.performItemClick(null, 0, 0);
		assertEquals("PC", prefs().getString("bt_server_name", ""));
		assertEquals(ADDRESS, prefs().getString("bt_server_address", ""));
		assertEquals("PC", setting.findPreference("bt_server_name").getSummary());
		assertFalse(setting.serverDialog.isShowing());
	}

	@Test
	public void aDeviceWithoutRfcommIsNotListed() throws Exception {
		Setting setting = searching();
		BluetoothDevice device = device("Headset");
		device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// A missing entry has no event to wait for, so a fixed pause and one idle give the failed
		// probe time to finish.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, setting.serverListView.getCount());
		assertEquals(setting.getString(R.string.INFO_NO_SERVER_FOUND), setting.serverTipView.getText().toString());
	}

	@Test
	public void choosingBluetoothWhileItIsOffAsksToEnableIt() {
		prefs().edit().putString("connection_type_value", "1").commit();
		shadowOf(adapter).setEnabled(false);
		Setting setting = SettingTest.setting(new Intent());
		ListPreference type = (ListPreference) setting.findPreference("connection_type_value");
		// The type preference is clicked before its change listener is fed "2", as a user would
		// open the list before picking.
		setting.onPreferenceTreeClick(setting.getPreferenceScreen(), type);
		type.getOnPreferenceChangeListener().onPreferenceChange(type, "2");
		assertEquals("Bluetooth", type.getSummary());
		IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// Switching to Bluetooth while the adapter is off sets the summary and asks to enable it
		// with request code 3.
		assertEquals(3, request.requestCode);
	}

	@Test
	public void compactEditionSettingTakesTheEnabledBluetooth() {
		shadowOf(adapter).setEnabled(false);
		// Flags.compactEdition is static, so finally resets it even when an assertion fails.
		Flags.compactEdition = true;
		try {
			Setting setting = SettingTest.setting(new Intent());
			assertNull(setting.findPreference("bt_server_name"));
			// In the compact edition the server-name preference is absent, and the enable request
			// is sent as soon as Setting is created.
			IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
			shadowOf(adapter).setEnabled(true);
			shadowOf(setting).receiveResult(request.intent, Activity.RESULT_OK, null);
			assertFalse(setting.isFinishing());
		} finally {
			Flags.compactEdition = false;
		}
	}

	@Test
	public void commandsAndRepliesGoOverRfcomm() throws Exception {
		// A saved name and address let the launched main screen open the RFCOMM socket directly.
		prefs().edit().putString("bt_server_name", "PC").putString("bt_server_address", ADDRESS).commit();
		server = PresentationServer.withPages("127.0.0.1", 0, 3);
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		assertEquals("PC", text(presenter, R.id.txtServerInfo));
		ShadowBluetoothSocket socket = shadowOf(presenter.btSocket);
		Thread serving = new Thread(() -> {
			try {
				// The server reads what the app writes through the socket's output sink and
				// replies through its input feeder. An IOException means the app closed the
				// socket, so the thread just ends.
				server.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
			} catch (IOException e) {
				// the app closed the socket
			}
		});
		serving.setDaemon(true);
		serving.start();
		presenter.findViewById(R.id.btnGotoLast).performClick();
		// The last-page button sends "L". nextCommand waits up to 5000 ms for it.
		assertEquals("L", server.nextCommand(5000));
		// The server's reply shows "Page 3" as the note and sets currentPage to 3.
		idleUntil("the last page", () -> presenter.noteText.getText().toString().equals("Page 3\n"));
		assertEquals(3, presenter.currentPage);
	}

	@Test
	public void savedNameIsLookedUpAmongBondedDevices() {
		// The saved "pc" matches the bonded "PC" despite the case difference. The preferences are
		// then rewritten with the device's own name and address.
		prefs().edit().putString("bt_server_name", "pc").commit();
		shadowOf(adapter).setBondedDevices(Collections.singleton(device("PC")));
		RemotePresenter presenter = mainScreen();
		assertEquals("PC", text(presenter, R.id.txtServerInfo));
		assertEquals("PC", prefs().getString("bt_server_name", ""));
		assertEquals(ADDRESS, prefs().getString("bt_server_address", ""));
		awaitConnected(presenter);
	}

	@Test
	public void noMatchingBondedDeviceNoNameOrBluetoothOffSayWhy() {
		prefs().edit().putString("bt_server_name", "Laptop").commit();
		shadowOf(adapter).setBondedDevices(Collections.singleton(device("PC")));
		RemotePresenter presenter = mainScreen();
		// With no bonded device of that name, the info line ends with the saved name and no socket
		// task is started.
		assertEquals(presenter.getString(R.string.INFO_NO_BLUETOOTH_DEVICE_FOUND) + "Laptop", text(presenter, R.id.txtServerInfo));
		assertNull(presenter.socketTask);

		prefs().edit().putString("bt_server_name", "").commit();
		presenter.startAsyncTasks();
		// An empty name gives its own message, but multicast listening still starts.
		assertEquals(presenter.getString(R.string.INFO_NO_BLUETOOTH_SERVER), text(presenter, R.id.txtServerInfo));
		assertTrue(presenter.multicastThread.isAlive());

		shadowOf(adapter).setEnabled(false);
		// With the adapter off, the socket is closed and tasks restarted. The screen says
		// Bluetooth is off and no multicast thread runs.
		presenter.closeSocket();
		presenter.startAsyncTasks();
		assertEquals(presenter.getString(R.string.INFO_NO_BLUETOOTH), text(presenter, R.id.txtServerInfo));
		assertNull(presenter.multicastThread);
	}
}
