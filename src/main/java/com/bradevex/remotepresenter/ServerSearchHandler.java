/*
 * Handles search updates on the main thread for the Setting screen. Message 0 redraws the list
 * with newly found servers. Message 1 ends a search, showing a no-server tip if none were found
 * and removing the searching header. Message 2 shows the string resource carried in arg1.
 */
package com.bradevex.remotepresenter;

import android.os.Handler;
import android.os.Message;

/**
 * Server search handler..
 */
final class ServerSearchHandler extends Handler {

	/**
	 * Reference to <code>Setting</code> object..
	 */
	final Setting setting;

	/**
	 * Constructor of <code>ServerSearchHandler</code>..
	 * 
	 * @param s		The  <code>Setting</code> object..
	 */
	ServerSearchHandler(Setting s) {
		this.setting = s;
	}



	/**
	 * Server search handler..
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0: {
				setting.displayRemoteServers();
				break;
			}
			case 1: {
				// Search done.
				if (setting.newServers == null
						|| setting.newServers.size() == 0)
					setting.serverTipView.setText(R.string.INFO_NO_SERVER_FOUND);
				setting.serverListView.removeHeaderView(setting.searchingView);
				break;
			}
			case 2: {
				// A tip from the search thread, shown on the main thread.
				setting.serverTipView.setText(msg.arg1);
				break;
			}
		}
	} // End of handleMessage().
}
