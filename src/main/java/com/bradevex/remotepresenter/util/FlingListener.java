/*
 * Base callback for BradevexGallery swipes; onSwipe receives 1 or 2.
 */
package com.bradevex.remotepresenter.util;

public class FlingListener {
	public void onSwipe(int direction) {
	}
}
