/*
 * Stand-in for the ad SDK's callback interface: an ad service can't be had here, so this only
 * names the two callbacks that BaseActivity implements.
 */
package com.adview;

public interface AdViewInterface {
	void onClickAd();

	void onDisplayAd();
}
