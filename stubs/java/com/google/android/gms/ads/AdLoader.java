/*
 * Part of the AdMob stand-in (Play Services ads are not available here): no ad network is asked;
 * a load reports onAdLoaded later on the main thread, as the real SDK does, to the listener set by
 * then.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdLoader {
	AdListener listener;
	boolean loaded;

	void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}
}
