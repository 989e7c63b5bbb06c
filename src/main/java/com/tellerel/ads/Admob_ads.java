/*
 * Requests Google Mobile Ads interstitials and banners and reports each ad lifecycle event to
 * Google Analytics under category "Ads". The entry interstitial shows itself as soon as it loads.
 * The exit interstitial is only preloaded by admob_interstitialAd_Exit, and
 * admob_interstitialAd_Exit_Show later shows it and finishes the activity, so the preload call
 * must come first. The banner builds an AdView, adds it to a caller-supplied ViewGroup and then
 * loads it.
 */
package com.tellerel.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.tellerel.designsamazing.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Admob_ads {
	/**
	 * One tracker is shared by every listener created here.
	 */
	EasyTracker easyTracker;
	Context context;
	public Admob_ads(Context context){
		easyTracker = EasyTracker.getInstance(context);
		this.context = context;
	}
	private InterstitialAd interstitial;
	/**
	 * Set only by admob_interstitialAd_Exit; null before that call.
	 */
	private InterstitialAd interstitial_Exit;
	
	public void admob_interstitialAd_Enter(final Activity activity){
		easyTracker.send(MapBuilder.createEvent("Ads",      	// Event category
	    "Interstitial",         							// Event action
	    "InterstitialNewRequest",   						    // Event label
	    null).build());											// Event value
		
		interstitial = new InterstitialAd(activity);
		// Both interstitials use the same ad unit string resource.
		interstitial.setAdUnitId(activity.getString(R.string.Interstitial_Mediations));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
         	   Log.d("Admob", "Admob onAdLoaded");	
            	// The isLoaded guard keeps show from running on an ad that is not ready; the
            	// onShow event is sent only when it actually shows.
            	if (interstitial.isLoaded()) {
                	interstitial.show();
            		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                    "Interstitial",         							// Event action
                    "onShow",   										// Event label
                    null).build());											// Event value
            	}
        		// onReceiveAd is reported on every load, whether or not the ad was shown.
        		easyTracker.send(MapBuilder.createEvent("Ads",      			// Event category
                "Interstitial",         									// Event action
                "onReceiveAd",   											// Event label
                null).build());												// Event value
                    super.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
     	   		Log.d("Admob", "Admob onAdFailedToLoad");
     	   		super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdOpened() {
         	   Log.d("Admob", "Admob onAdOpened");
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Interstitial",         							// Event action
                        "onPresentScreen",      							// Event label
                        null).build());					 					// Event value
                    super.onAdOpened();
            }
            @Override
            public void onAdClosed() {
         	   Log.d("Admob", "Admob onAdClosed");
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Interstitial",         							// Event action
                        "onDismissScreen",      							// Event label
                        null).build());					 					// Event value
                    super.onAdClosed();
            }
            @Override
            public void onAdLeftApplication() {
         	   Log.d("Admob", "Admob onAdLeftApplication");
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Interstitial",         							// Event action
                        "onLeaveApplication",      							// Event label
                        null).build());					 					// Event value
                    super.onAdLeftApplication();
            }
        });
	}
	/**
	 * Loads the exit ad without showing it, so it can be displayed at once when the user leaves.
	 */
	public void admob_interstitialAd_Exit(final Activity activity){
		easyTracker.send(MapBuilder.createEvent("Ads",      	// Event category
	    "Interstitial",         											// Event action
	    "InterstitialNewRequest",   										// Event label
	    null).build());														// Event value		
	
		interstitial_Exit = new InterstitialAd(activity);
		interstitial_Exit.setAdUnitId(activity.getString(R.string.Interstitial_Mediations));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial_Exit.loadAd(adRequest);
		interstitial_Exit.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
         	   // Unlike the entry listener, this one does not call show; display waits for
         	   // admob_interstitialAd_Exit_Show.
         	   Log.d("OK", "Received ad");
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Interstitial",         							// Event action
                        "onReceiveAd",   									// Event label
                        null).build());										// Event value
                    super.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
         	   // Exit load failures are neither logged nor tracked.
         	   super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdOpened() {
        		easyTracker.send(MapBuilder.createEvent("Ads",      				// Event category
                        "Interstitial",         									// Event action
                        "onPresentScreen",      									// Event label
                        null).build());					 							// Event value
                    super.onAdOpened();
            }
            @Override
            public void onAdClosed() {
         	   easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Interstitial",         							// Event action
                        "onDismissScreen",      							// Event label
                        null).build());					 					// Event value	
                    super.onAdClosed();
            }
            @Override
            public void onAdLeftApplication() {
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Interstitial",         							// Event action
                        "onLeaveApplication",      							// Event label
                        null).build());					 					// Event value
                    super.onAdLeftApplication();
            }
            
        });
	}
	/**
	 * Requires admob_interstitialAd_Exit to have run, since interstitial_Exit is dereferenced
	 * without a null check.
	 */
	public void admob_interstitialAd_Exit_Show(final Activity activity){
    	if (interstitial_Exit.isLoaded()) {
        	interstitial_Exit.show();
    		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
            "Interstitial",         									// Event action
            "onShow",   												// Event label
            null).build());												// Event value
    	}
    	// The activity finishes whether or not an ad was shown.
    	activity.finish();
	}
	public void admob_bannerAds(final Activity activity,ViewGroup view){
		easyTracker.send(MapBuilder.createEvent("Ads",      	// Event category
	    "Banner",         								// Event action
	    "BannerNewRequest",   						    // Event label
	    null).build());									// Event value
		
		// Built with the stored context, while the ad unit string comes from the activity.
		AdView adview = new AdView(context);
		adview.setAdUnitId(activity.getString(R.string.Banner_Mediations));
		adview.setAdSize(AdSize.SMART_BANNER);
		// The view is attached before loading so the smart banner can size itself to its parent.
		view.addView(adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The listener is set before loadAd below so events from this first request are tracked.
		adview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
         	   Log.d("OK", "Received ad");
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Banner",         									// Event action
                        "onReceiveAd",   									// Event label
                        null).build());										// Event value
                    super.onAdLoaded();
            }
            @Override
            public void onAdOpened() {
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Banner",         									// Event action
                        "onPresentScreen",     								// Event label
                        null).build());					 					// Event value
                    super.onAdOpened();
            }
            @Override
            public void onAdLeftApplication() {
        		easyTracker.send(MapBuilder.createEvent("Ads",      		// Event category
                        "Banner",         									// Event action
                        "onLeaveApplication",      							// Event label
                        null).build());					 					// Event value
                    super.onAdLeftApplication();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
        		// Failures are tracked for banners, whereas the interstitial listeners only log or
        		// ignore them.
        		easyTracker.send(MapBuilder.createEvent("Ads",       		// Event category
                        "Banner",         									// Event action
                        "onFailedToReceiveAd",      						// Event label
                        null).build());					 					// Event value
         	   super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdClosed() {
        		easyTracker.send(MapBuilder.createEvent("Ads",       		// Event category
                        "Banner",         									// Event action
                        "onDismissScreen",      						    // Event label
                        null).build());					 					// Event value
         	   super.onAdClosed();
            }
        });
		adview.loadAd(adRequest);
	}
}
