/*
 * After a swipe on the main gallery, sends a "G:<page>" command for whichever item the gallery has
 * selected at that moment, so the remote show follows the gallery.
 */
package com.bradevex.remotepresenter;

import android.util.Log;

import com.bradevex.remotepresenter.util.FlingListener;

/**
 * <code>MainGallery</code> Fling listener..
 */
final class MainGalleryFlingListener extends FlingListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>MainGalleryFlingListener</code>..
	 * 
	 * @param rp		The <code>RemotePresenter</code> object.
	 */
	MainGalleryFlingListener(RemotePresenter rp) {
		this.presenter = rp;
	}


	/**
	 * Flip fling gesture..
	 */
	@Override
	public final void onSwipe(int flag) {
		String command = "";
		// The swipe direction flag is only logged. The page comes from the current selection
		// converted from 0-based to 1-based, so selected item 2 sends "G:3".
		int currentPos = presenter.mainGallery.getSelectedItemPosition() + 1;
		Log.v("RemotePresenter", "MainGallery::OnFling(): flag: " + flag + ", pos: " + currentPos);
		// Send "Goto pageNumber" command.
		command = "G:" + currentPos;
		presenter.SendPptCommand(command);
	}
}
