/*
 * Applies a server picked from the search dialog's list. It first interrupts the search thread,
 * then reads the clicked row's map. In Bluetooth mode the "name" and "address" values go into the
 * Bluetooth server preference and stored keys; otherwise "name" holds an IP that becomes
 * server_ip. The dialog is then dismissed, and exceptions, including a failed cast, are logged.
 */
package com.bradevex.remotepresenter;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bradevex.remotepresenter.util.Flags;

import java.util.HashMap;

/**
 * Server list item click listener..
 */
final class ServerItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Reference to <code>Setting</code> object..
	 */
	final Setting setting;


	/**
	 * Constructor of <code>ServerItemClickListener</code>..
	 * 
	 * @param s		The  <code>Setting</code> object.
	 */
	ServerItemClickListener(Setting s) {
		this.setting = s;
	}


	/**
	 * Item click listener..
	 */
	@Override
	public final void onItemClick(AdapterView p, View v, int position, long id) {
		try {
			setting.searchThread.interrupt();
			HashMap<String, Object> itemValue = (HashMap<String, Object>)setting.serverListView.getItemAtPosition(position);
			// A null row changes nothing and leaves the dialog open.
			if (itemValue != null) {
				// Connection type 2 is Bluetooth.
				if (setting.connectionType == 2) {
					String serverName = (String)itemValue.get("name");
					String serverAddr = (String)itemValue.get("address");
					if (Flags.debug) {
						Toast.makeText(setting.getApplicationContext(), "你选择了第" + 
							position + "个Item.\nserver name: " + serverName + ", address: " + serverAddr, 
							Toast.LENGTH_SHORT).show();
					}
					if (setting.preferences != null
							&& setting.btServerNamePref != null) {
						// The preference widget's text and summary are set alongside the editor,
						// so the visible entry matches the stored name.
						setting.btServerNamePref.setText(serverName);
						setting.btServerNamePref.setSummary(serverName);
						// Store selected server address.
						SharedPreferences.Editor editor = setting.preferences.edit();
						editor.putString("bt_server_name", serverName);
						editor.putString("bt_server_address", serverAddr);
						editor.commit();
					}
				}
				else {
					// For network servers the IP is kept under "name", as the search runnable
					// stores it. The saved port is left unchanged.
					String serverIp = (String)itemValue.get("name");
					if (Flags.debug) {
						Toast.makeText(setting.getApplicationContext(), "你选择了第" + position + "个Item.\nserver ip: " + serverIp, 
								Toast.LENGTH_SHORT).show();
					}
					if (setting.preferences != null
							&& setting.serverIpPref != null) {
						setting.serverIpPref.setText(serverIp);
						setting.serverIpPref.setSummary(serverIp);
						// Store selected serverip in preferences.
						SharedPreferences.Editor editor = setting.preferences.edit();
						editor.putString("server_ip", serverIp);
						editor.commit();
					}
				}
				if (setting.serverDialog != null) {
					setting.serverDialog.dismiss();
				}
			}
		}
		catch (Exception e) {
			Log.e("RemotePresenter", "Setting::onItemClick():e=" + e.toString());
		}
	} // End of onItemClick().
}
