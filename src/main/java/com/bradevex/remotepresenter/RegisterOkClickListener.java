/*
 * Saves a serial number typed on the About screen and reports whether it registers. An empty entry
 * only shows a prompt. Otherwise the text is committed under "serial_no", DeviceUtils.checkSerial
 * is called, and its result both chooses the success or failure message and is passed to the
 * application as its edition.
 */
package com.bradevex.remotepresenter;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevex.remotepresenter.util.DeviceUtils;

/**
 * Register ok button click listener..
 */
final class RegisterOkClickListener implements View.OnClickListener {

	/**
	 * Reference to <code>About</code> object..
	 */
	final About about;

	/**
	 * Instance of <code>EditText</code> component..
	 */
	private final EditText input;

	/**
	 * Instance of <code>TextView</code> notify component..
	 */
	private final TextView message;

	/**
	 * Constructor of <code>RegisterOkClickListener</code>..
	 * 
	 * @param a
	 *            The <code>About</code> object.
	 * @param inputField
	 *            The input component.
	 * @param messageField
	 *            The notify component.
	 */
	RegisterOkClickListener(About a, EditText inputField, TextView messageField) {
		this.about = a;
		this.input = inputField;
		this.message = messageField;
	}

	/**
	 * Button click listener..
	 */
	@Override
	public final void onClick(View view) {
		String newSerial = input.getText().toString();

		if (newSerial.length() == 0) {
			// Ask for the serial.
			message.setText(R.string.About_Register_NEED_INPUT);
		}
		else {
			// With no preferences, nothing is saved and no message changes.
			if (about.preferences != null) {
				SharedPreferences.Editor editor = about.preferences.edit();
				editor.putString("serial_no", newSerial);
				// commit() writes synchronously, so the new serial is stored before checkSerial
				// runs just below.
				editor.commit();

				// Re-check serial.
				int result = DeviceUtils.checkSerial(about.getBaseContext());
				if (result == 1) {
					// Registration succeeded.
					message.setText(R.string.About_Register_SUCCESSFUL);
				}
				else {
					// Only a result of 1 counts as success. Any other value shows the failure text
					// but is still passed to setEdition below.
					message.setText(R.string.About_Register_FAILED);
				}

				((RemotePresenterApp)about.getApplication()).setEdition(result);
			}
		}
	} // End of OnClick().
}
