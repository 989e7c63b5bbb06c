/*
 * Stand-in for the AdMob SDK's AdRequest (Play Services ads, not available here): an empty request
 * made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
