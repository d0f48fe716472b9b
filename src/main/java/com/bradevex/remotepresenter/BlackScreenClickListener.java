/*
 * Sends the one-letter command "B" through the presenter whenever its view is clicked. It keeps
 * only the presenter reference and holds no state of its own.
 */
package com.bradevex.remotepresenter;

import android.view.View;

/**
 * Black screen button's click listener..
 */
final class BlackScreenClickListener implements View.OnClickListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>BlackScreenClickListener</code>..
	 * 
	 * @param rp	The <code>Activity</code> object.
	 */
	BlackScreenClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}


	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View view) {
		presenter.SendPptCommand("B");
	}
}
