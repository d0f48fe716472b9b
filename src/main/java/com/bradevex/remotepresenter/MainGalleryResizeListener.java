/*
 * Sizes the main gallery's thumbnails each time the gallery's size changes. On the first call it
 * creates the image adapter from the presenter's page paths, installs it and marks the preview
 * ready, so later calls only rescale. It then either shows the gallery with a computed image
 * height or hides it when the view is too short. Errors are logged, not thrown.
 */
package com.bradevex.remotepresenter;

import android.util.Log;
import android.view.View;

import com.bradevex.remotepresenter.util.ImageAdapter;
import com.bradevex.remotepresenter.util.SizeChangedListener;

/**
 * <code>MainGallery</code> resize listener..
 */
final class MainGalleryResizeListener extends SizeChangedListener {

	/**
	 * Reference to <code>RemotePresenter</code> object..
	 */
	final RemotePresenter presenter;


	/**
	 * Constructor of <code>MainGalleryResizeListener</code>..
	 * 
	 * @param rp
	 *            The <code>RemotePresenter</code> object.
	 */
	MainGalleryResizeListener(RemotePresenter rp) {
		this.presenter = rp;
	}

	/**
	 * <code>MainGallery</code> resize listener..
	 */
	@Override
	public final void onSizeChanged(int id, int w, int h) {
		// Set adjusted image height.
		Log.v("RemotePresenter", "MainGallery::OnResize(): id:" + id
				+ ", width: " + w + ", height: " + h);
		try {
			// The ready flag stops every resize from replacing the adapter and losing the
			// gallery's current contents.
			if (!presenter.mainPreviewReady) {
				// Just create new one.
				presenter.mainAdapter = new ImageAdapter(presenter, presenter.pagePaths);
				presenter.mainGallery.setAdapter(presenter.mainAdapter);
				// No selection callbacks while flinging.
				presenter.mainGallery.setCallbackDuringFling(false);
				RemotePresenter.markMainPreviewReady(presenter);
			}
			// Heights of 60 or less leave no room for thumbnails, so the gallery is hidden instead
			// of being given a tiny or negative image height.
			if (h > 60) {
				int zoomHeight = w * 3 / 4 - 20;
				// The image height is three quarters of the width minus 20, capped at the view
				// height minus 50. For example, w 480 and h 300 give 340, which is capped to 250.
				zoomHeight = (h - 50 <= zoomHeight) ? (h - 50) : zoomHeight;
				// Set image adapter's height.
				presenter.mainAdapter.setImageHeight(zoomHeight);
				presenter.mainAdapter.notifyDataSetChanged();
				presenter.mainGallery.setVisibility(View.VISIBLE);
			}
			else {
				presenter.mainGallery.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			Log.e("RemotePresenter", "InitMainGallery().OnResize():e="
					+ e.toString());
		}
	} // End of onSizeChanged().
}
