/*
 * Shows a full-screen house ad and reports each step as an analytics event. When launched with the
 * extra isBackPressed set, it replays the ad saved in preferences as an exit ad. Otherwise it asks
 * init_db for an uninstalled FULL ad, saves it for the later exit run and raises its use count.
 * Both paths then share the close button, the image and the click handler, which read ad_details
 * and InterORExit.
 */
package com.tellerel.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.adsservices_final.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class HouseAds extends Activity {

	init_db db;
	String[] ad_details;
	String InterORExit="";
	EasyTracker easyTracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_ads);
		 easyTracker = EasyTracker.getInstance(this);
		SharedPreferences pref = getSharedPreferences("HouseAds",MODE_PRIVATE);
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null && extras.getBoolean("isBackPressed"))
		{
			InterORExit="Exit";
			Log.v("House Ads","House Ads : show Exit");
			// The saved value holds the eight fields joined with "#" by the other branch; when
			// nothing is saved, splitting "" gives one empty element, so the length check below
			// skips it.
			ad_details = pref.getString("ad_details","").split("#");
			if(ad_details!=null && ad_details.length>2)
			{
				// Closes the exit screen when the saved ad's app has since been installed.
				if(HelperTools.isPackageInstalled(this,ad_details[1],false))
				{
					finish();
				}
				else{
					easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),
							"House Ads",
							"Full Exit Show",
							null).build());
				}
			}
			easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),
					"House Ads",
					"Full Exit Request",
					null).build());
		}
		else
		{
			InterORExit="Inter";
			Log.v("House Ads","House Ads : show Enter");

			// getAd may call finish() and leave ad_details null; the null checks below keep this
			// run from indexing it.
			getAd();
			if(ad_details!=null)
			{
				// Keeps init_db's column order (id, package, type, used, priority, two titles,
				// image), so the exit branch can read the same positions after splitting.
				String tmpAdsDetails = ad_details[0]+"#"+ad_details[1]+"#"+ad_details[2]+"#"+ad_details[3]+"#"+ad_details[4]+
						"#"+ad_details[5]+"#"+ad_details[6]+"#"+ad_details[7];
				pref.edit().putString("ad_details", tmpAdsDetails).commit();

				// Raises the count in the table and in aldata.txt, then reloads every count from
				// that file into the table.
				db.update_Ads_Used(ad_details[0]);
				db.update_Ads_Used_FromSDcard();
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),
						"House Ads",
						"Full Inter Show",
						null).build());
			}
			easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),
					"House Ads",
					"Full Inter Request",
					null).build());
		}

		ImageButton close = (ImageButton)findViewById(R.id.house_ads_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),
						"House Ads",
						"Full "+InterORExit+" close",
						null).build());
			}
		});



		ImageView ad = (ImageView)findViewById(R.id.house_ads);
		try
		{
			if(ad_details!=null && ad_details.length>7)
			{
				// Index 7 is the image file name under ConstValues.path; a null bitmap or an
				// OutOfMemoryError leaves the view empty.
				Bitmap bm = BitmapFactory.decodeFile(ConstValues.path+"/"+ad_details[7]);
				if(bm!=null)

					ad.setImageBitmap(bm);
			}
		}
		catch(OutOfMemoryError e)
		{

		}
		
		ad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ad_details!=null)
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id="+ad_details[1]));
						startActivity(intent);
						finish();
						easyTracker.send(MapBuilder.createEvent(getResources().getString(R.string.package_name),
								"House Ads",
								"Full "+InterORExit+" Clicked",
								null).build());
						final Handler handler = new Handler();
						// Waits 10*60*1000 = 600000 ms (ten minutes) on this thread's Looper, then
						// rechecks the promoted package with the flag true, after the activity has
						// already been finished.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								HelperTools.isPackageInstalled(HouseAds.this,ad_details[1],true);

							}
						}, 10*60*1000);
					}
					catch(Exception e)
					{
						finish();
					}
				}
				else
					finish();
			}
		});

	}
	
	private void getAd()
	{
		db = new init_db(this);
		ad_details = db.getAd_ByType("FULL");
		if(ad_details==null)
			finish();
	}


}
