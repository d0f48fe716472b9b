/*
 * Tests of multicast server discovery on the main screen. A PresentationServer on loopback
 * announces itself repeatedly until the screen has saved and connected to it. The tests check that
 * announcements fill the IP and Bluetooth server lists without duplicating entries already stored,
 * that unrelated datagrams are ignored, and that Refresh drops the connection and listens again.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.bradevex.remotepresenter.net.MulticastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import presentationserver.PresentationServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	private PresentationServer server;

	@Before
	public void setUp() throws Exception {
		wifiOn();
		server = PresentationServer.withPages("127.0.0.1", 0, 3);
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
		server.close();
	}

	/** Announces until the main screen has connected to the announced server. */
	private void announceUntilConnected(RemotePresenter presenter) throws Exception {
		// Announcing on every poll round covers a receiver that starts listening after the first
		// datagrams were sent.
		idleUntil("the announced server", () -> {
			try {
				server.announce("127.0.0.1", "PC", "00:11:22:33:44:55");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return presenter.connected && presenter.writer != null && dot(presenter) == R.drawable.dot_green;
		});
	}

	@Test
	public void announcedServerIsSavedAndConnected() throws Exception {
		RemotePresenter presenter = launch();
		assertEquals(presenter.getString(R.string.INFO_NO_SERVER_IP), text(presenter, R.id.txtServerInfo));
		announceUntilConnected(presenter);
		assertEquals("127.0.0.1", prefs().getString("server_ip", ""));
		assertEquals("" + server.getPort(), prefs().getString("server_port", ""));
		assertEquals("PC", prefs().getString("bt_server_name", ""));
		assertEquals("00:11:22:33:44:55", prefs().getString("bt_server_address", ""));
		// New entries are appended with a trailing comma. The Bluetooth list joins name and
		// address with "||".
		assertEquals("127.0.0.1,", prefs().getString("server_list", ""));
		assertEquals("PC||00:11:22:33:44:55,", prefs().getString("bt_server_list", ""));
		assertEquals("127.0.0.1:" + server.getPort(), text(presenter, R.id.txtServerInfo));
	}

	@Test
	public void otherDatagramsAreIgnoredAndKnownServersNotAddedTwice() throws Exception {
		// Stored lists without a trailing comma stay exactly as they were, showing that known
		// servers are not appended again.
		prefs().edit().putString("server_list", "127.0.0.1").putString("bt_server_list", "PC||00:11:22:33:44:55").commit();
		RemotePresenter presenter = mainScreen();
		idleUntil("the receiver", () -> presenter.multicastReceiver != null);
		byte[] other = "NOTIFY * HTTP/1.1".getBytes();
		try (DatagramSocket socket = new DatagramSocket()) {
			// A datagram of another kind is sent to the group and port first. The receiver must
			// skip it and still accept the announcement after it.
			socket.send(new DatagramPacket(other, other.length, InetAddress.getByName("239.255.255.238"), 1900));
		}
		announceUntilConnected(presenter);
		assertEquals("127.0.0.1", prefs().getString("server_list", ""));
		assertEquals("PC||00:11:22:33:44:55", prefs().getString("bt_server_list", ""));
	}

	@Test
	public void refreshClosesTheConnectionAndListensAgain() throws Exception {
		RemotePresenter presenter = launch();
		announceUntilConnected(presenter);
		MulticastReceiver earlier = presenter.multicastReceiver;
		shadowOf(presenter).clickMenuItem(R.id.Refresh);
		// Refresh closes the earlier receiver's socket, so receive throws SocketException. A new
		// listening thread is already running.
		assertThrows(SocketException.class, earlier::receive);
		assertFalse(presenter.connected);
		assertEquals(R.drawable.dot_red, dot(presenter));
		assertTrue(presenter.multicastThread.isAlive());
		announceUntilConnected(presenter);
	}
}
