/*
 * Go-to-page button handler: each click vibrates the phone, then passes the presenter it was built
 * with to a static helper that shows the page dialog.
 */
package com.bradevex.remotepresenter;

import android.view.View;

/**
 * Go to page button's click listener..
 */
final class GotoPageClickListener implements View.OnClickListener {

	/**
	 * Reference to main <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Constructor of <code>GotoPageClickListener</code>..
	 * 
	 * @param rp		The <code>Activity</code> object.
	 */
	GotoPageClickListener(RemotePresenter rp) {
		this.presenter = rp;
	}


	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View v) {
		// Vibrate mobile to feedback user control.
		presenter.vibrate();

		// The helper is static, so the presenter whose dialog should open is passed in rather than
		// called on.
		RemotePresenter.showGotoPageDialog(presenter);
	}
}
