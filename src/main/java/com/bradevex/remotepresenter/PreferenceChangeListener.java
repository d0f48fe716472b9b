/*
 * Rewrites each settings preference's summary as its value changes, choosing by key name, and
 * applies side effects. A new connection type is copied into the Setting and may prompt to turn
 * Bluetooth on. A new Bluetooth server name clears the stored address. It always returns true, so
 * every change is accepted.
 */
package com.bradevex.remotepresenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Preference change listener.
 */
final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	/**
	 * Reference to <code>Setting</code> object..
	 */
	final Setting setting;

	/**
	 * Constructor of <code>PreferenceChangeListener</code>..
	 * 
	 * @param s
	 *            Reference to <code>Setting</code> object.
	 */
	PreferenceChangeListener(Setting s) {
		this.setting = s;
	}

	/**
	 * When preference changes..
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object value) {
		String keyName = preference.getKey();
		if (keyName.equals("connection_type_value")) {
			setting.connectionType = Integer.parseInt((String)value);
			preference.setSummary(setting.getConnectionTypeName(setting.connectionType));
			// Connection type 2 is Bluetooth.
			if (setting.connectionType == 2) {
				// The user is asked to enable Bluetooth only when an adapter exists but is off.
				// Request code 3 marks the result when it comes back to the Setting activity.
				if (setting.bluetoothAdapter != null
						&& !setting.bluetoothAdapter.isEnabled()) {
					// If a BT isn't enabled, prompt to enable it.
					Intent enableBTIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					setting.startActivityForResult(enableBTIntent,
							3);
				}
			}
		}
		else if (keyName.equals("preview_quality_value")) {
			int previewQuality = Integer.parseInt((String)value);
			preference.setSummary(
					setting.getPreviewQualityName(previewQuality));
		}
		else if (keyName.equals("server_ip")) {
			preference.setSummary((String)value);
		}
		else if (keyName.equals("server_port")) {
			preference.setSummary((String)value);
		}
		else if (keyName.equals("bt_server_name")) {
			preference.setSummary((String)value);
			// A freshly typed name no longer matches the saved address, so the address is blanked.
			// Picking a server from the list stores the name and address together again.
			if (setting.preferences != null) {
				SharedPreferences.Editor editor = setting.preferences.edit();
				editor.putString("bt_server_address", "");
				editor.commit();
			}
		}
		return true;
	}
}
