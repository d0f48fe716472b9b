/*
 * Gallery that passes gestures to optional callback objects. A fling becomes a swipe direction, a
 * long press on the selected item becomes percentage coordinates inside it, and each size change
 * reports the view id and the new size. Each listener is a plain field set by its setter and may
 * stay null, and then that event is only handled locally.
 */
package com.bradevex.remotepresenter.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class BradevexGallery extends Gallery {
	/**
	 * Last size seen by onSizeChanged; both stay 0 until the first layout.
	 */
	int viewWidth = 0, viewHeight = 0;

	boolean longPressHandled = false;

	SizeChangedListener sizeChangedListener = null;
	LongPressListener longPressListener = null;
	FlingListener flingListener = null;

	public BradevexGallery(Context context) {
		super(context);
	}

	public BradevexGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BradevexGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void setFlingListener(final FlingListener l) {
		flingListener = l;
	}

	public final void setLongPressListener(final LongPressListener l) {
		longPressListener = l;
	}

	public final void setSizeChangedListener(final SizeChangedListener l) {
		sizeChangedListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.i("RemotePresenter", "BradevexGallery::onFling()");

		if (flingListener != null) {
			// Direction is 1 when the finger ends right of where it started, and 2 otherwise,
			// including when there is no horizontal movement.
			if (e2.getX() > e1.getX())
				flingListener.onSwipe(1);
			else
				flingListener.onSwipe(2);
		}

		// super.onFling is never called, so a fling does not scroll the gallery.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		try {
			int action = ev.getAction();
			if (longPressListener != null) {
				if (action == MotionEvent.ACTION_DOWN) {
					View view = getSelectedView();
	
					if (view != null) {
						int left = view.getLeft(); 
						int top = view.getTop(); 
						int width = view.getRight() - view.getLeft();
						// Height is taken as three quarters of the width, so the percentages
						// assume a 4:3 item such as the cells ImageAdapter builds.
						int height = width * 3 / 4;
	
						float x = ev.getX(); 
						float y = ev.getY();
	
			    		if (y > top && x > left) {			    			
			    			// Offsets from the item's top-left corner are scaled to percent: a
			    			// width of 400 gives a height of 300, and a touch 100 right of and 150
			    			// below the corner reports 25, 50.
			    			longPressListener.onPressAt((int)((x - left) * 100 / width), (int)((y - top) * 100 / height));
			    			longPressHandled = true;
			    		}
					}
				}
			}
		} catch (Exception e) {
			Log.e("RemotePresenter", "BradevexGallery().onLongPress():e=" + e.toString());
		}
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w; viewHeight = h; 

		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged(getId(), w, h);
		}
	}
}
