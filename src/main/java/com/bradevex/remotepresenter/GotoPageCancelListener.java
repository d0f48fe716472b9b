/*
 * Closes the presenter's go-to-page dialog without sending anything, so the seek bar choice is
 * dropped. gotoPageDialog must already be set on the presenter when the click arrives.
 */
package com.bradevex.remotepresenter;

import android.view.View;

/**
 * <code>GotoPage</code>'s Cancel listener..
 */
final class GotoPageCancelListener implements View.OnClickListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;


	/**
	 * Constructor of <code>GotoPageCancelListener</code>..
	 * 
	 * @param rp		The <code>RemotePresenter</code> object.
	 */
	GotoPageCancelListener(RemotePresenter rp) {
		this.presenter = rp;
	}



	/**
	 * Button listener..
	 */
	@Override
	public final void onClick(View v) {
		presenter.gotoPageDialog.dismiss();
	} // End of onClick().
}
