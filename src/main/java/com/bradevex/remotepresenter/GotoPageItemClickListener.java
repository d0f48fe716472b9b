/*
 * Reacts to a tap on a thumbnail in the go-to-page picker by vibrating, moving the shared seek bar
 * and rewriting the page label. It sends no command, which is left to the confirm button. Debug
 * builds also show a toast with the tapped page.
 */
package com.bradevex.remotepresenter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevex.remotepresenter.util.Flags;

/**
 * <code>GotoPage</code> select item listener..
 */
final class GotoPageItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Seek bar control..
	 */
	private final SeekBar seekBar;

	/**
	 * Text view to display current page number..
	 */
	private final TextView pageLabel;


	/**
	 * Constructor of <code>GotoPageItemClickListener</code>..
	 * 
	 * @param rp		The <code>RemotePresenter</code> object.
	 * @param sb		The seek bar.
	 * @param pl		The page label.
	 */
	GotoPageItemClickListener(RemotePresenter rp, SeekBar sb, TextView pl) {
		this.presenter = rp;
		this.seekBar = sb;
		this.pageLabel = pl;
	}



	/**
	 * Item click listener..
	 */
	@Override
	public final void onItemClick(AdapterView p, View v, int position, long id) {
		if (Flags.debug)
			Toast.makeText(presenter, "GotoPage gallery: " + (position+1), 
					Toast.LENGTH_SHORT).show();
		presenter.vibrate();
		// Gallery positions start at 0 but pages start at 1. Position 4 becomes progress 5, and
		// the label reads "5/" followed by the presenter's pageCount.
		seekBar.setProgress(position+1);
		pageLabel.setText((position+1) + "/" + presenter.pageCount);
	} // End of onItemClick().
}
