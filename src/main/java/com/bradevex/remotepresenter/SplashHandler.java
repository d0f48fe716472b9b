/*
 * Drives the splash screen from its messages. Message 0 shows the initializing text and starts a
 * fresh loading thread that runs the Splash itself. Message 1 opens the main RemotePresenter
 * screen and finishes the splash.
 */
package com.bradevex.remotepresenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * <code>Splash</code> message handler.
 */
final class SplashHandler extends Handler {

	/**
	 * Reference to <code>Splash</code> object..
	 */
	final Splash splash;

	/**
	 * Constructor of <code>SplashHandler</code>..
	 * 
	 * @param sp		The <code>Splash</code> object.
	 */
	SplashHandler(Splash sp) {
		this.splash = sp;
	}


	/**
	 * Splash handler.
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0: {
				splash.dynamicInfoView.setText(R.string.System_Initialize);
				if (!splash.loadThread.isAlive())
					splash.loadThread.interrupt();
				// A Thread cannot be started twice, so each message 0 creates a new one.
				// startLoading runs before start(), so its work is done before the new thread
				// begins.
				splash.loadThread = new Thread(splash);
				Splash.startLoading(splash);
				splash.loadThread.start();
				break;
			}
			case 1: {
				// System loading done.
				Intent i = new Intent().setClass(splash, RemotePresenter.class);
				splash.startActivity(i);
				splash.finish();
				break;
			}
		}
	} // End of handleMessage().
}
