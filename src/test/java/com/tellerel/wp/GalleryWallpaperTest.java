/*
 * Drives GalleryWallpaper's engine under Robolectric to check three things: a double tap and the
 * timer each advance the picture index, and the interval and transition settings set when that
 * happens. It also checks that the settings activity lists its preferences. Shared preferences are
 * written before the engine is created and changed mid-test, because the engine is expected to
 * pick up new values when it next acts.
 */
package com.tellerel.wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryWallpaperTest {
	SharedPreferences prefs;
	GalleryWallpaper.GalleryEngine engine;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so these values are in place before the engine is built.
		// "none" keeps fade frames out of the timing, and "5" gives the five-second interval
		// traced in the timing test.
		prefs.edit().putString("transition_pref", "none").putString("time_between_pictures", "5").commit();
		engine = (GalleryWallpaper.GalleryEngine) Robolectric.setupService(GalleryWallpaper.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
	}

	/**
	 * Sends four events at one point, 60 ms apart: down at 0, up at 60, down at 120, up at 180.
	 * The gaps are short enough that the engine should read them as a double tap.
	 */
	void doubleTap() {
		long time = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++)
			engine.onTouchEvent(MotionEvent.obtain(time, time + 60 * i, actions[i], 100, 100, 0));
	}

	@Test
	public void doubleTapShowsTheNextPictureWhenClickToChangeIsOn() {
		assertEquals(0, engine.current);
		doubleTap();
		assertEquals(1, engine.current);
		// Once this preference is off, the same gesture must leave the index where it was.
		prefs.edit().putBoolean("click_to_change_pref", false).commit();
		doubleTap();
		assertEquals(1, engine.current);
	}

	@Test
	public void theTimeSettingDecidesWhenTheNextPictureComes() {
		// At 4900 ms the interval has not yet passed; the next 200 ms carry the clock to 5100 ms,
		// past the five-second mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(0, engine.current);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, engine.current);

		// fading in takes its frames before the next picture's time starts
		prefs.edit().putString("transition_pref", "fade").putString("time_between_pictures", "10").commit();
		engine.showNewImage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(2, engine.current);
		// After the 10000 ms interval the fade still needs FADE_STEPS * FADE_FRAME ms, plus 100 ms
		// of margin. The index is expected to wrap from 2 back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GalleryWallpaper.FADE_STEPS * GalleryWallpaper.FADE_FRAME + 100));
		assertEquals(0, engine.current);
	}

	@Test
	public void settingsScreenOpensWithItsPreferences() {
		GalleryWallpaperSettings settings = Robolectric.buildActivity(GalleryWallpaperSettings.class).setup().get();
		ListPreference time = (ListPreference) settings.findPreference("time_between_pictures");
		assertEquals("1 minute", time.getEntries()[3]);
		assertTrue(settings.findPreference("transition_pref") instanceof ListPreference);
		assertTrue(settings.findPreference("click_to_change_pref") instanceof CheckBoxPreference);
		// Four in all, so one preference on the screen is counted but not checked by key or type.
		assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
	}
}
