/*
 * Sends the one-letter command "L" through the presenter on every click of its view. It keeps no
 * state beyond the presenter reference.
 */
package com.bradevex.remotepresenter;

import android.view.View;

/**
 * Lastpage button's click listener..
 */
final class LastPageClickListener implements View.OnClickListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>LastPageClickListener</code>..
	 * 
	 * @param rp	The <code>Activity</code> object.
	 */
	LastPageClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}


	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View view) {
		presenter.SendPptCommand("L");
	}
}
