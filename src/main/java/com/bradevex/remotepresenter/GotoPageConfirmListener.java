/*
 * Confirms the go-to-page dialog. It reads the seek bar inside the presenter's dialog, sends a
 * "G:<page>" command, and only then dismisses the dialog.
 */
package com.bradevex.remotepresenter;

import android.view.View;
import android.widget.SeekBar;

/**
 * <code>GotoPage</code>'s confirm listener..
 */
final class GotoPageConfirmListener implements View.OnClickListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;


	/**
	 * Constructor of <code>GotoPageConfirmListener</code>..
	 * 
	 * @param rp		The <code>RemotePresenter</code> object.
	 */
	GotoPageConfirmListener(RemotePresenter rp) {
		this.presenter = rp;
	}



	/**
	 * Button listener..
	 */
	@Override
	public final void onClick(View v) {
		SeekBar sb = (SeekBar)presenter.gotoPageDialog.findViewById(R.id.sbGotoPage);
		// Send goto page command.
		int pageNum = sb.getProgress();
		// Progress 0 is raised to 1 because pages count from 1. For example, progress 0 sends
		// "G:1" and progress 7 sends "G:7".
		pageNum = (pageNum == 0) ? 1 : pageNum;
		String command = "G:" + pageNum;
		presenter.SendPptCommand(command);

		// Close the dlg.
		presenter.gotoPageDialog.dismiss();
	} // End of onClick().
}
