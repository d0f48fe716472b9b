/*
 * Turns a tap on a main gallery item into a "G:<page>" command, converting the 0-based position to
 * a 1-based page number.
 */
package com.bradevex.remotepresenter;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * <code>MainGallery</code> item click listener..
 */
final class MainGalleryItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>MainGalleryItemClickListener</code>..
	 * 
	 * @param rp
	 *            The <code>RemotePresenter</code> object.
	 */
	MainGalleryItemClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}



	/**
	 * Item click listener..
	 */
	@Override
	public final void onItemClick(AdapterView p, View v, int position, long id) {
		Log.v("RemotePresenter", "MainGallery::onItemClick(): " + (position+1));
		// Position 0 sends "G:1". Unlike the fling handler, the page comes from the tapped
		// position, not from the gallery's current selection.
		String command = "G:" + (position+1);
		presenter.SendPptCommand(command);
	}
}
