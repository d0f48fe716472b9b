/*
 * Adapter that gives a gallery one vertical cell per entry in a list of file paths: a FIT_XY image
 * sized 4:3 from imageHeight, above a 1-based position label in orange. Each item and its id are
 * just the position. The constructor sets sourceMode to 1, so the count and the images come from
 * filePaths; any other mode reads the images resource array.
 */
package com.bradevex.remotepresenter.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class ImageAdapter extends BaseAdapter {
	private Integer[] images;
	private Context context;
	private int sourceMode = 0;
	/**
	 * Cell height in pixels; the width is derived as height * 4 / 3, so 150 gives 200.
	 */
	private int imageHeight = 150;

	/**
	 * Background resource for each image; while it is 0, setBackgroundResource sets no background.
	 */
	int backgroundRes;
	List filePaths = null;

	public ImageAdapter(Context c, List files) {
		context = c;
		filePaths = files;
		sourceMode = 1;
	}

	/**
	 * Only cells built after this call use the new height.
	 */
	public final void setImageHeight(int h) {
		imageHeight = h;
	}

	@Override
	public final int getCount() {
		int count = 0;

		// A null list or array is logged and counted as 0.
		try {
			if (sourceMode == 1)
				count = filePaths.size();
			else 
				count = images.length;
		} catch (Exception e) {
			Log.e("RemotePresenter", "BasicImageAdapter::getCount():e=" + e.toString());
		}

		return count;
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call builds a new cell and decodes its bitmap
		// again.
		LinearLayout llLayout = new LinearLayout(context);
		llLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(context);
		int imageWidth = (int)(imageHeight * 4 / 3);

		try {
			imageView.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(backgroundRes);

			if (sourceMode == 1) {
				String filePath = (String)filePaths.get(position);			
				// The file is decoded at full size; if decoding fails, the image stays empty but
				// the cell is still returned with its label.
				imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
			} else {
				imageView.setImageResource(images[position]);
			}
		} catch (Exception e) {
			Log.e("RemotePresenter", "BasicImageAdapter::getView():e=" + e.toString());
		}
		
		llLayout.addView(imageView, new LinearLayout.LayoutParams(imageWidth, imageHeight));
		
		TextView tv = new TextView(context);
		tv.setText("" + (position + 1));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextColor(0xffffaa56);
		llLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return llLayout;
	}
}
