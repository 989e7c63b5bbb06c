package com.tellerel.ads;

import android.os.Environment;

public class ConstValues {

	  //Store Path for downloaded zip files.
	  public static String path = Environment.getExternalStorageDirectory()+"/Android/data/com.g.android.data/data";
	  // Store zip name
	  public static String fileName = "ads.zip";
	  
	  /*
	   * URLs that we need to work with.
	   */
	  public static String zipURL = "http://promo-host.example/android/promo/ads.zip";
	  public static String alURL = "http://promo-host.example/android/promo/al.txt";
	  public static String networkAds_URL = "http://promo-host.example/android/promo/networkads.txt";
}
