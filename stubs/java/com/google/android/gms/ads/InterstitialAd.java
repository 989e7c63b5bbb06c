/*
 * Stand-in for the AdMob SDK's InterstitialAd (Play Services ads, not available here): a load
 * reports onAdLoaded later on the main thread, isLoaded() says so, show() reports onAdOpened.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private final AdLoader loader = new AdLoader();

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loader.load();
	}

	public boolean isLoaded() {
		return loader.loaded;
	}

	public void show() {
		if (loader.listener != null)
			loader.listener.onAdOpened();
	}
}
