/*
 * Handles a dialog button by calling the static BaseActivity.exitApp(), whatever button index is
 * passed.
 */
package com.bradevex.remotepresenter;

import android.content.DialogInterface;

/**
 * OK button's click listener..
 */
final class ExitYesClickListener implements DialogInterface.OnClickListener {

	/**
	 *  An instance of <code>BaseActivity</code>.
	 */
	final BaseActivity activity;

	/**
	 * Constructor of <code>ExitYesClickListener</code>..
	 * 
	 * @param a		The <code>Activity</code> object..
	 */
	ExitYesClickListener(BaseActivity a) {
		this.activity = a;
	}


	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Static call, so the result does not depend on which activity instance was stored at
		// construction.
		BaseActivity.exitApp();
	}
}
