/*
 * Base callback for BradevexGallery long presses, given as percentages inside the selected item.
 */
package com.bradevex.remotepresenter.util;

public class LongPressListener {
	public void onPressAt(int xPercent, int yPercent) {
	}
}
