/*
 * Handles the button that applies for a registration code. When the edition flag checked first is
 * set, it only closes the dialog. Otherwise it opens the Feedback activity with feedback type 2
 * and the device serial, then closes the dialog.
 */
package com.bradevex.remotepresenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradevex.remotepresenter.util.DeviceUtils;
import com.bradevex.remotepresenter.util.Flags;

/**
 * Apply register code button's click listener..
 */
final class RegisterApplyClickListener implements View.OnClickListener {

	/**
	 * Reference to <code>About</code> object..
	 */
	final About about;

	/**
	 * Reference to <code>Dialog</code> object..
	 */
	private final Dialog dialog;

	/**
	 * Constructor of <code>RegisterApplyClickListener</code>..
	 * 
	 * @param a
	 *            Reference to <code>About</code> object.
	 * @param d
	 *            Reference to current <code>Dialog</code>.
	 */
	RegisterApplyClickListener(About a, Dialog d) {
		this.about = a;
		this.dialog = d;
	}

	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View view) {
		if (Flags.amazonEdition) {
			// Close the dialog directly.
			dialog.dismiss();
		}
		else {
			// Start the feedback activity with the device id.
			String devId = DeviceUtils.getDeviceSerial(about.getBaseContext());

			Intent i = new Intent().setClass(about, Feedback.class);
			Bundle b = new Bundle();
			// These extra keys must match the ones Feedback reads. 2 is the type value passed for
			// this request, and the serial comes from DeviceUtils.
			b.putInt("FeedbackType", 2);
			b.putString("DevId", devId);
			i.putExtras(b);
			about.startActivity(i);
			dialog.dismiss();
		}
	} // End of OnClick().
}
