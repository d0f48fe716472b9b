/*
 * Searches for servers in the background for the Setting screen. In Bluetooth mode it only resets
 * the found list and starts adapter discovery, then returns. Otherwise it tries a TCP connect to
 * every host 1 to 255 in the local IP's last-octet range on the saved port, adds each responder to
 * newServers, posts message 0 for each one, and finally posts 1. Interrupting the thread ends the
 * scan early.
 */
package com.bradevex.remotepresenter;

import android.util.Log;

import com.bradevex.remotepresenter.util.Flags;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Server search task runnable.
 */
final class ServerSearchRunnable implements Runnable {

	/**
	 * Reference to <code>Setting</code> object..
	 */
	final Setting setting;

	/**
	 * Constructor of <code>ServerSearchRunnable</code>..
	 * 
	 * @param s		The  <code>Setting</code> object..
	 */
	ServerSearchRunnable(Setting s) {
		this.setting = s;
	}



	/**
	 * Main method: search available servers..
	 */
	@Override
	public final void run() {
		// Connection type 2 is Bluetooth.
		if (setting.connectionType == 2) {
			if (setting.bluetoothAdapter == null || !setting.bluetoothAdapter.isEnabled()) {
				// Message 2 carries a string resource id in arg1 for the handler to show. No done
				// message follows on this path.
				setting.searchHandler.obtainMessage(2, R.string.INFO_NO_BLUETOOTH, 0).sendToTarget();
				return;
			}

			// Create new arraylist for unpaired servers.
			setting.newServers = new ArrayList<Map<String, Object>>();

			setting.bluetoothAdapter.startDiscovery();
			return;
		}
		else {
			String local = setting.localIp;
			if (local == null) {
				setting.searchHandler.obtainMessage(2, R.string.INFO_NO_CLIENT_IP, 0).sendToTarget();
				return;
			}

			int i = 0;
			int port = 63729;
			int tryThreshold = 3;
			String addr = "";

			try {
				// Create new arraylist for unpaired servers.
				setting.newServers = new ArrayList<Map<String, Object>>();

				// Search in the local address segment.
				String segment1 = local.substring(0, local.lastIndexOf("."));

				if (setting.preferences != null) {
					String tmp = setting.preferences.getString(
							"server_port", "63729");
					// The saved port replaces the default 63729. A non-numeric value throws into
					// the outer catch, which skips the scan, but message 1 is still sent.
					port = Integer.parseInt(tmp);
				}

				boolean socketConnected = false;

				// Debug builds start at host 150, so only hosts 150 to 255 are probed.
				if (Flags.debug)
					i = 150;
				else
					i = 1;
				while (i <= 255) {
					// interrupted() clears the flag as it reads it. An interrupt from closing the
					// dialog or clicking an item is caught either here or by the sleep below.
					if (Thread.interrupted()) {
						Log.e("RemotePresenter", "The search thread is interrupted.");
						break;
					}

					try {
						Thread.sleep(10); // Pause 10ms between hosts.
					}
					catch (InterruptedException e) {
						Log.e("RemotePresenter", "searchRunnabler: e0=" + e.toString());
						break;
					}

					addr = segment1 + "." + i;
					socketConnected = false;
					tryThreshold = 3; // Retry 3 times if failed.
					// Each host gets at most 3 attempts with a 90 ms connect timeout. Any
					// exception costs one attempt, and a successful connection ends the retries.
					while (tryThreshold != 0 && !socketConnected) {
						Socket socket = new Socket();
						try {
							SocketAddress sa = new InetSocketAddress(addr, port);
							socket.connect(sa, 90);
							socketConnected = socket.isConnected();
							if (socketConnected) {
								// Set async message source.
								Map<String, Object> item = new HashMap<String, Object>();
								// The id carries on after wifiServers, so new rows are numbered
								// after the servers already listed.
								item.put("id", setting.wifiServers.size()+setting.newServers.size());
								item.put("icon", R.drawable.server);
								item.put("name", addr);
								setting.newServers.add(item);
								// Message 0 lets the handler redraw the list on the main thread
								// while the scan keeps running.
								setting.searchHandler.sendEmptyMessage(0);
							}
						}
						catch (SocketException e1) {
							tryThreshold--;
							Log.e("RemotePresenter", "searchRunnabler: e1=" + e1.toString() + ": " + addr);
						}
						catch (SocketTimeoutException e2) {
							tryThreshold--;
							Log.e("RemotePresenter", "searchRunnabler: e2=" + e2.toString() + ": " + addr);
						}
						catch (UnknownHostException e3) {
							tryThreshold--;
							Log.e("RemotePresenter", "searchRunnabler: e3=" + e3.toString() + ": " + addr);
						}
						catch (Exception e4) {
							tryThreshold--;
							Log.e("RemotePresenter", "searchRunnabler: e4=" + e4.toString() + ": " + addr);
						}
						finally {
							// Each probe is closed, whether it connected or not.
							socket.close();
						}
					} // End of WHILE of try test...

					// Progress is the share of the 255 hosts done. For example, host 128 gives
					// 128*100/255 = 50.
					int v = i*100/255;
					setting.progressBar.setProgress(v);
					i++;
				} // End of loop to search server.

				// Debug builds add one fixed entry after the scan, whether or not anything
				// answered.
				if (Flags.debug) {
					// Set async message source.
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("id", setting.wifiServers.size()+setting.newServers.size());
					item.put("icon", R.drawable.server);
					item.put("name", "192.168.5.255");
					setting.newServers.add(item);
				}

			} // End of try...
			catch (Exception e10) {
				Log.e("RemotePresenter", "searchRunnabler: e10=" + e10.toString());
			}

			// Set async message source.
			setting.searchHandler.sendEmptyMessage(1); // Search done.
		}
	} // End of run().
}
