/*
 * Base callback that receives a BradevexGallery's view id and its new width and height.
 */
package com.bradevex.remotepresenter.util;

public class SizeChangedListener {
	public void onSizeChanged(int id, int w, int h) {
	}
}
