/*
 * Selection listener whose two callbacks are both empty. Selecting an item or losing the selection
 * sends no command and changes no view. Page commands come from the gallery's click, fling and
 * long-press listeners instead.
 */
package com.bradevex.remotepresenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Gallery item selected listener..
 */
final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>GalleryItemSelectedListener</code>..
	 * 
	 * @param rp
	 *            The <code>Activity</code> object.
	 */
	GalleryItemSelectedListener(RemotePresenter rp) {
		this.presenter = rp;
	}

	/**
	 * Gallery item selected listener..
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * When nothing is selected..
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

}
