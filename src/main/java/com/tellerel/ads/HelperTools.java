/*
 * Static helpers: one reports whether any active network exists. The other checks through
 * PackageManager whether a package is installed and can send an analytics event when it is.
 */
package com.tellerel.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.adsservices_final.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class HelperTools {
	/*
	 * Check for connectivity.
	 */
	public static boolean isNetworkConnected(Context context) {
		  ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		  // Any non-null active network counts as connected; its connection state is not checked
		  // further.
		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  if (ni == null) {
		   // There are no active networks.
		   return false;
		  } else
			  return true;
	}
	/*
	 * Check for package installed.
	 */
	public static Boolean isPackageInstalled(Context context, String packagename,Boolean track) {
		PackageManager packageManager = context.getPackageManager();
	    Boolean to_return = false;
	    try {
			// Throws NameNotFoundException when the package is absent, which the catch turns into
			// false.
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			if(track)
			{
				EasyTracker easyTracker = EasyTracker.getInstance(context);
				// The event category comes from the package_name string resource, and the event is
				// sent only when the package exists and track is true.
				easyTracker.send(MapBuilder.createEvent(context.getResources().getString(R.string.package_name),
				"House Ads",   				// Action value
				"Full Installed : "+packagename,   			// Event label
				null).build());				// Event value
			}
			to_return = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	to_return = false;
	    }
	    return to_return;
	}
}
