/*
 * Keeps the page label and the preview gallery in step with the go-to-page seek bar. Each progress
 * change rewrites the label as "page/pageCount" and scrolls the preview gallery to that page.
 * Starting and stopping a touch are only logged.
 */
package com.bradevex.remotepresenter;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * <code>Seekbar</code> listener..
 */
final class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;

	/**
	 * Text view to display current page number..
	 */
	private final TextView pageLabel;


	/**
	 * Constructor of <code>PageSeekBarListener</code>..
	 * 
	 * @param rp	The <code>RemotePresenter</code> object.
	 * @param pl	The text view.
	 */
	PageSeekBarListener(RemotePresenter rp, TextView pl) {
		this.presenter = rp;
		this.pageLabel = pl;
	}


	/**
	 * <code>Seekbar</code> progress changed..
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.v("RemotePresenter", "SeekBar onProgressChanged, progress: " +
				progress + ", fromUser: " + fromUser);
		pageLabel.setText(progress + "/" + presenter.pageCount);
		// Progress is a 1-based page and gallery positions are 0-based, so progress 5 selects item
		// 4. The change is handled the same way whether it came from the user or from code.
		presenter.pagePreviewGallery.setSelection(progress-1, true);
	}

	/**
	 * When start tracking SeekBar..
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		Log.v("RemotePresenter", "SeekBar onStartTrackingTouch");
	}

	/**
	 * When stop tracking SeekBar..
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		Log.v("RemotePresenter", "SeekBar onStopTrackingTouch");
	}

}
