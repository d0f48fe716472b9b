/*
 * Sends the one-letter command "F" through the presenter on each click of its view. It only picks
 * the command and leaves delivery to SendPptCommand.
 */
package com.bradevex.remotepresenter;

import android.view.View;

/**
 * Firstpage button's click listener.
 */
final class FirstPageClickListener implements View.OnClickListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>FirstPageClickListener</code>..
	 * 
	 * @param rp	The <code>Activity</code> object.
	 */
	FirstPageClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}


	/**
	 * Firstpage button listener.
	 */
	@Override
	public final void onClick(View view) {
		presenter.SendPptCommand("F");
	}
}
