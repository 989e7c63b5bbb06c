/*
 * Stand-in for the AdMob SDK's AdSize (Play Services ads, not available here): the one size the
 * app asks for.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
