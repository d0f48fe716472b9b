package com.bradevex.remotepresenter;

import android.view.View;

/**
 * Reset button's click listener..
 */
final class ResetClickListener implements View.OnClickListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>ResetClickListener</code>..
	 * 
	 * @param rp	The <code>Activity</code> object.
	 */
	ResetClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}


	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View view) {
		// Vibrate mobile to feedback user control.
		presenter.vibrate();

		RemotePresenter.showNoteDialog(presenter);
	}
}
