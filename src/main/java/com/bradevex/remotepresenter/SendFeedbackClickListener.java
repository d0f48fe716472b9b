/*
 * Sends the text typed on the Feedback screen by e-mail. It builds an ACTION_SEND intent with a
 * recipient chosen by the edition flag, the screen's subject and the content, then shows an app
 * chooser. Failures are logged at info level and ignored.
 */
package com.bradevex.remotepresenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.bradevex.remotepresenter.util.Flags;

/**
 * Send feedbacke mail click listener..
 */
final class SendFeedbackClickListener implements View.OnClickListener {

	/**
	 * Reference to <code>Feedback</code> object..
	 */
	final Feedback feedback;

	/**
	 * Constructor of <code>SendFeedbackClickListener</code>..
	 * 
	 * @param f		The <code>Feedback</code> object.
	 */
	SendFeedbackClickListener(Feedback f) {
		this.feedback = f;
	}



	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View v) {
		// Send the feedback via e-mail.
		String email = "";
		try {
			if (Flags.compactEdition)
				email = "feedback-alt@example.com";
			else
				email = "feedback@example.com";
			String content = feedback.contentField.getText().toString();

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
			i.putExtra(Intent.EXTRA_SUBJECT, feedback.subject);
			i.putExtra(Intent.EXTRA_TEXT, content);
			// The chooser title is a fixed string. Request code 2 comes back to the Feedback
			// activity's result callback.
			feedback.startActivityForResult(
					Intent.createChooser(i, "发送反馈..."), 2);
		}
		catch (Exception e) {
			Log.i("RemotePresenter", "e=Feedback::OnClickListener1(): " + e.toString());
		}
	} // End of OnClick().
}
