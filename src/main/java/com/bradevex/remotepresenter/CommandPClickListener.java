/*
 * Button click handler that forwards every click to the presenter's command sender as "P", with
 * none of the vibration feedback the other button listeners give first.
 */
package com.bradevex.remotepresenter;

import android.view.View;
import android.view.View.OnClickListener;

final class CommandPClickListener implements OnClickListener {
	private final RemotePresenter presenter;

	CommandPClickListener(RemotePresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Each click sends the single-letter "P" command.
	 */
	@Override
	public final void onClick(View v) {
		presenter.SendPptCommand("P");			
	}
}
