/*
 * Robolectric tests for Admob_ads that follow the banner and interstitial flows through the
 * analytics hits logged under the EasyTracker tag. Ads finish loading only when the main looper is
 * idled, so tests check before and after idling to tell a request apart from a delivered ad.
 */
package com.tellerel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {
	Activity activity;
	Admob_ads admob;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		admob = new Admob_ads(activity);
	}

	// The analytics hits logged so far, one "{category=.., action=.., label=..}" each.
	static String hits() {
		StringBuilder hits = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			hits.append(item.msg).append('\n');
		return hits.toString();
	}

	@Test
	public void bannerIsAddedAndReportsItsAd() {
		FrameLayout container = new FrameLayout(activity);
		admob.admob_bannerAds(activity, container);
		assertTrue(container.getChildAt(0) instanceof AdView);
		// Before the looper runs, the ad has been requested but not yet received.
		assertFalse(hits().contains("label=onReceiveAd"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hits().contains("action=Banner, label=onReceiveAd"));
	}

	@Test
	public void enterInterstitialIsShownOnceLoaded() {
		admob.admob_interstitialAd_Enter(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hits().contains("action=Interstitial, label=onShow"));
		assertTrue(hits().contains("action=Interstitial, label=onReceiveAd"));
	}

	@Test
	public void exitInterstitialIsShownWhenLoadedAndTheActivityFinishes() {
		admob.admob_interstitialAd_Exit(activity);
		// Showing before the load has finished logs no show, yet the activity still finishes.
		admob.admob_interstitialAd_Exit_Show(activity);
		assertFalse(hits().contains("label=onShow"));
		assertTrue(activity.isFinishing());

		// A second activity with its own interstitial, this time idled until loaded before
		// showing.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		admob.admob_interstitialAd_Exit(other);
		shadowOf(Looper.getMainLooper()).idle();
		admob.admob_interstitialAd_Exit_Show(other);
		// Counts the pieces left by split: exactly one onShow across both attempts.
		assertEquals(1, hits().split("label=onShow").length - 1);
		assertTrue(other.isFinishing());
	}
}
