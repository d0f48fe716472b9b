/*
 * Note button handler: each click vibrates the phone, then passes the presenter it was built with
 * to a static helper that shows the note dialog.
 */
package com.bradevex.remotepresenter;

import android.view.View;

/**
 * Note button's click listener..
 */
final class NoteClickListener implements View.OnClickListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>NoteClickListener</code>..
	 * 
	 * @param rp	The <code>Activity</code> object.
	 */
	NoteClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}


	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View view) {
		// Vibrate mobile to feedback user control.
		presenter.vibrate();

		// The helper is static, so the presenter owning the note dialog is passed in rather than
		// called on.
		RemotePresenter.showNoteDialog(presenter);
	}
}
