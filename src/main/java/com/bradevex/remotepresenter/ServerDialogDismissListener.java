/*
 * When the server list dialog closes, stops any search still running. In Bluetooth mode, discovery
 * is cancelled if it is active, and the search thread is interrupted in every mode.
 */
package com.bradevex.remotepresenter;

import android.content.DialogInterface;

/**
 * Server dialog dismiss listener..
 */
final class ServerDialogDismissListener implements DialogInterface.OnDismissListener {

	/**
	 * Reference to <code>Setting</code> object..
	 */
	final Setting setting;

	/**
	 * Constructor of <code>ServerDialogDismissListener</code>..
	 * 
	 * @param s		The  <code>Setting</code> object..
	 */
	ServerDialogDismissListener(Setting s) {
		this.setting = s;
	}



	/**
	 * Server dismiss listener..
	 */
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Connection type 2 is Bluetooth.
		if (setting.connectionType == 2) {
			if (setting.bluetoothAdapter != null
					&& setting.bluetoothAdapter.isDiscovering())
				setting.bluetoothAdapter.cancelDiscovery();
		}
		// The interrupt makes the IP scan loop stop at its next check. searchThread must not be
		// null here, since it is used without a check.
		setting.searchThread.interrupt();
	} // End of onDismiss().
}
