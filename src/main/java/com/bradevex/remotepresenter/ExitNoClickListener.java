/*
 * Handles a dialog button by doing nothing at all. Whatever button index arrives, no state changes
 * and no call is made, so any closing of the dialog is left to the dialog itself.
 */
package com.bradevex.remotepresenter;

import android.content.DialogInterface;

/**
 * Cancel button click listener..
 */
final class ExitNoClickListener implements DialogInterface.OnClickListener {

	/**
	 *  An instance of <code>BaseActivity</code>.
	 */
	final BaseActivity activity;

	/**
	 * Constructor of <code>ExitNoClickListener</code>..
	 * 
	 * @param a		The <code>Activity</code> object..
	 */
	ExitNoClickListener(BaseActivity a) {
		this.activity = a;
	}


	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Do nothing.
	}
}
