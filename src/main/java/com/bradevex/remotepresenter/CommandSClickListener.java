/*
 * Click listener that sends the command string "S" to the presenter through SendPptCommand.
 */
package com.bradevex.remotepresenter;

import android.view.View;

final class CommandSClickListener implements View.OnClickListener {
	final RemotePresenter presenter;
	
	CommandSClickListener(RemotePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onClick(View v) {
		presenter.SendPptCommand("S");
	}
}
