/*
 * Stand-in for the ad SDK's banner view: no ad service is reached; it shows a plain placeholder
 * banner and tells its AdViewInterface that an ad was displayed and, on a tap, clicked.
 */
package com.adview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdViewLayout extends TextView {
	private AdViewInterface adViewInterface = null;

	/**
	 * Ignores the key and shows a fixed banner; the SDK requests ads with that key.
	 */
	public AdViewLayout(Activity activity, String key) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
		setTextColor(Color.BLACK);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adViewInterface != null) adViewInterface.onClickAd();
			}
		});
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
		adViewInterface.onDisplayAd();
	}
}
