/*
 * Closes the feedback activity when its view is clicked. Any exception from finish() is caught and
 * only logged at info level, so the click callback never throws.
 */
package com.bradevex.remotepresenter;

import android.util.Log;
import android.view.View;

/**
 * Cancel send mail click listener..
 */
final class CancelFeedbackClickListener implements View.OnClickListener {

	/**
	 * Reference to <code>Feedback</code> object..
	 */
	final Feedback feedback;

	/**
	 * Constructor of <code>CancelFeedbackClickListener</code>..
	 * 
	 * @param f		The <code>Feedback</code> object.
	 */
	CancelFeedbackClickListener(Feedback f) {
		this.feedback = f;
	}



	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View v) {
		// Close current activity.
		try {
			feedback.finish();
		}
		catch (Exception e) {
			Log.i("RemotePresenter", "e=Feedback::OnClickListener2(): " + e.toString());
		}
	} // End of OnClick().
}
