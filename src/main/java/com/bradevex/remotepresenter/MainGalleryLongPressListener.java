/*
 * Forwards a long press on the main gallery as a "Z:x,y" command built from the coordinates the
 * base listener passes in, after logging them.
 */
package com.bradevex.remotepresenter;

import android.util.Log;

import com.bradevex.remotepresenter.util.LongPressListener;

/**
 * <code>MainGallery</code> LongPress listener..
 */
final class MainGalleryLongPressListener extends LongPressListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>MainGalleryLongPressListener</code>..
	 * 
	 * @param rp
	 *            The <code>RemotePresenter</code> object.
	 */
	MainGalleryLongPressListener(RemotePresenter rp) {
		this.presenter = rp;
	}

	/**
	 * Flip longPress gesture..
	 */
	@Override
	public final void onPressAt(int xr, int yr) {
		Log.v("RemotePresenter", "MainGallery::OnLongPress(): xr: " + xr
				+ ", yr: " + yr);
		// Any exception while building or sending the command is logged and swallowed, so it never
		// leaves the gesture callback. For example, xr 120 and yr 45 give "Z:120,45".
		try {
			String command = "Z:" + xr + "," + yr;
			presenter.SendPptCommand(command);
		}
		catch (Exception e) {
			Log.e("RemotePresenter", "InitMainGallery().OnLongPress():e="
					+ e.toString());
		}
	}
}
