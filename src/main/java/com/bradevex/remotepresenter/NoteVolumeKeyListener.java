/*
 * Turns the hardware volume keys into slide commands while the note dialog listens for keys:
 * volume up sends "P" and volume down sends "N", each after closing the note dialog if it is still
 * showing. Any other key is left for the dialog's normal handling.
 */
package com.bradevex.remotepresenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Volume key listener of the note dialog..
 */
final class NoteVolumeKeyListener implements DialogInterface.OnKeyListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;


	/**
	 * Constructor of <code>NoteVolumeKeyListener</code>..
	 * 
	 * @param rp		The <code>RemotePresenter</code> object.
	 */
	NoteVolumeKeyListener(RemotePresenter rp) {
		this.presenter = rp;
	}



	/**
	 * Key listener..
	 */
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Starts true so both volume keys count as consumed on press and release alike. Only other
		// keys reach the branch that sets false and fall through to the dialog.
		boolean processed = true;
		int action = event.getAction();

		int keyCode2 = event.getKeyCode();
		if (keyCode2 == KeyEvent.KEYCODE_VOLUME_UP) {
			// Acting only on ACTION_DOWN makes one press send one command. The matching ACTION_UP
			// is swallowed without effect.
			if (action == KeyEvent.ACTION_DOWN) {
				if (presenter.noteDialog.isShowing())
					presenter.noteDialog.dismiss();
				presenter.SendPptCommand("P");
			}
		}
		else if (keyCode2 == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (action == KeyEvent.ACTION_DOWN) {
				if (presenter.noteDialog.isShowing())
					presenter.noteDialog.dismiss();
				presenter.SendPptCommand("N");
			}
		}
		else
			processed = false;

		return processed;
	} // End of onKey().
}
