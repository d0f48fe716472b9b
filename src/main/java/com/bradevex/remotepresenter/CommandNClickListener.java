/*
 * Click listener that sends the command string "N" to the presenter through SendPptCommand.
 */
package com.bradevex.remotepresenter;

import android.view.View;

final class CommandNClickListener implements View.OnClickListener {
	final RemotePresenter presenter;
	
	CommandNClickListener(RemotePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onClick(View v) {
		presenter.SendPptCommand("N");
	}
}
