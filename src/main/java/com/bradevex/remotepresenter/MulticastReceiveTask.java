/*
 * Background task that waits for a server announcement over multicast, saves the announced details
 * into the presenter's shared preferences, and then posts message 1004 to the presenter's handler.
 * It keeps receiving until one packet contains "RPSERVERIP:" and splits into exactly two
 * ';'-separated parts; other packets are skipped. Any exception ends the loop and suppresses the
 * message.
 */
package com.bradevex.remotepresenter;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.bradevex.remotepresenter.net.MulticastReceiver;

import java.net.DatagramPacket;

/**
 * Multicast service task class..
 */
final class MulticastReceiveTask implements Runnable {

	/**
	 * Instance of <code>RemotePresenter</code>.
	 */
	final RemotePresenter presenter;


	/**
	 * Constructor of <code>MulticastReceiveTask</code>..
	 * 
	 * @param rp		The <code>RemotePresenter</code> object.
	 */
	MulticastReceiveTask(RemotePresenter rp) {
		this.presenter = rp;
	}



	/**
	 * Multicast listening task..
	 */
	@Override
	public final void run() {
		// Wait for the server info multicast, store it and notify the handler.
		boolean ok = true;
		try { // The big try.
			String messageStr = "";
			String[] messages = null;
			String[] messages2 = null;
			presenter.multicastReceiver = new MulticastReceiver();
			// Listen until a server info message arrives.
			while (true) {
				// Sleep between receives.
				Thread.sleep(50);
				DatagramPacket pack = presenter.multicastReceiver.receive();
				messageStr = new String(pack.getData());
				if (messageStr.contains("RPSERVERIP:")) {
					messages = messageStr.trim().split(";");
					if (messages != null && messages.length == 2) {
						// New PPT server IP info.
						SharedPreferences.Editor editor = presenter.prefs.edit();
						// Both parts lose their first 11 characters, which is the length of the
						// "RPSERVERIP:" prefix.
						String serverInfo1 = messages[0].substring(11);
						String serverInfo2 = messages[1].substring(11);
						messages2 = serverInfo1.split("\\|");
						if (messages2 != null && messages2.length == 2) {
							editor.putString("server_ip", messages2[0]);
							editor.putString("server_port", messages2[1]);
							String serverList = presenter.prefs.getString("server_list", "");
							if (!("," + serverList + ",").contains("," + messages2[0] + ","))
								editor.putString("server_list", messages2[0]+","+serverList);
						}
						// The second part is "name|address" for the Bluetooth server and is stored
						// the same way, with the same two-field check.
						messages2 = serverInfo2.split("\\|");
						if (messages2 != null && messages2.length == 2) {
							editor.putString("bt_server_name", messages2[0]);
							editor.putString("bt_server_address", messages2[1]);
							String serverList = presenter.prefs.getString("bt_server_list", "");
							// Bluetooth list entries have the form "name||address" and are comma
							// separated. A name already present, matched by the leading comma and
							// the "||" after it, is not added again.
							if (!("," + serverList).contains("," + messages2[0] + "||"))
								editor.putString("bt_server_list", messages2[0]+"||"+messages2[1]+","+serverList);
						}
						// Both groups of keys are written in one commit. The loop then ends even
						// if neither part had the expected '|' pair, because only the two-part
						// split is required to stop.
						editor.commit();
						break;
					}
				} // End of if(RPSERVERIP)...
			} // End of WHILE ...
		}
		catch (Exception e) {
			Log.e("RemotePresenter", "MulticastTask: e=" + e.toString());
			ok = false;
		}
		// Message 1004 is sent only when the loop ended by break, never after an exception.
		if (ok) { // Set async message source.
			Message m = new Message();
			m.what = 1004;
			presenter.messageHandler.sendMessage(m);
		}
	} // End of run().
}
