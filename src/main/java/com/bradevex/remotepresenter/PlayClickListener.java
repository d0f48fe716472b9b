/*
 * Starts the show by sending "R:<quality>", where the quality is read from the
 * "preview_quality_value" preference on each click.
 */
package com.bradevex.remotepresenter;

import android.util.Log;
import android.view.View;

/**
 * Play button's click listener.
 */
final class PlayClickListener implements View.OnClickListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>PlayClickListener</code>..
	 * 
	 * @param rp
	 *            The <code>Activity</code> object.
	 */
	PlayClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}

	/**
	 * Button click listener.
	 */
	@Override
	public final void onClick(View view) {
		// Falls back to "2" when prefs is null or reading it throws, so a click always sends a
		// command, for example "R:2".
		String previewQuality = "2";
		try {
			if (presenter.prefs != null)
				previewQuality = presenter.prefs.getString(
						"preview_quality_value", "2");
		}
		catch (Exception e) {
			Log.e("RemotePresenter", "PlayListener():e=" + e.toString());
		}

		String command = "R:" + previewQuality;
		presenter.SendPptCommand(command);
	}
}
