package com.tellerel.wp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalsavan.wp.R;

/**
 * The live wallpaper's settings: transition, time between pictures, click to change, help.
 */
public class GalleryWallpaperSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wallpaper_settings);
	}
}
