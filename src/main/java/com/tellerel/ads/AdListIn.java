/*
 * Keeps a local copy of a house-ad campaign up to date, off the main thread. When a network is
 * present and either this is the first launch or more than seven days have passed since the last
 * full update, it fetches the ad list, replaces the ads rows in the db and reads the campaign
 * version from the list. If that version differs from the one saved in v.txt, it downloads and
 * unzips the campaign archive into ConstValues.path, then records countries, version, first-launch
 * flag and download day. Otherwise it reloads countries from the existing co.txt. storeItems sets
 * comp_v, and isCompIsNew and storeVersion then read it, so storeItems has to run first.
 */
package com.tellerel.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdListIn extends AsyncTask<String, String, Void>
{
	Context context;
	SharedPreferences settings;
	String[] images;
	Bitmap[] bmps;
	init_db db;
	/**
	 * Day of year (1 to 366) taken once when the task is built; all day comparisons use this
	 * value.
	 */
	int currentDay = 0;
	/**
	 * Campaign version parsed from the first line of the ad list; stays 0 until storeItems
	 * succeeds.
	 */
	int comp_v = 0;
	public AdListIn(Context context,init_db db) 
	{
		this.context = context;
		// This preferences file holds f_launch and down_data as strings, plus comp_version and
		// comp_txt written by storeItems.
		settings = context.getSharedPreferences("Ads_Services", Context.MODE_PRIVATE);
		currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		this.db = db;
	}
	@Override  
    protected void onPreExecute() 
	{
	}
	@Override  
	protected Void doInBackground(String... params) 
	{
		try {
			// A missing key defaults to "1", so a fresh install counts as a first launch; a
			// non-numeric value throws and ends the task through the catch below.
			int first_launch = Integer.parseInt(settings.getString("f_launch", "1"));
			if(HelperTools.isNetworkConnected(context))
			{
				// On first launch the week check is bypassed, because isWeekHasPassed returns
				// false until down_data holds a nonzero day.
				if(isWeekHasPassed() || first_launch == 1)
				{
					// Must precede isCompIsNew, which compares v.txt against the comp_v this call
					// sets.
					storeItems();
					if(isCompIsNew())
					{
						Boolean downloaded = downloadZip();
						// Because of the short-circuit, extraction is only tried after a
						// successful download.
						Boolean extracted = downloaded && extractZip(ConstValues.path+"/"+ConstValues.fileName, ConstValues.path);
						// The preferences only change after a good extract, so a failed download
						// keeps f_launch at 1 or down_data unchanged, and the next run tries
						// again.
						if(extracted)
						{
							// Store Countries
							storeCountries();
							// Store Current Version
							storeVersion(comp_v);
							// Store First Launch
							settings.edit().putString("f_launch", "0").commit();
							// Store Current Day
							settings.edit().putString("down_data", ""+currentDay).commit();
						}
						else
							// storeItems emptied the countries; with no new zip, the last one's co.txt refills them
							storeCountries();
					}
					else
						storeCountries();
				}
			}
		} catch (Exception e) {
			// Any exception stops the update at that point; the task still returns null.
			e.printStackTrace();
		}
		return null;  
	}
	@Override  
    protected void onProgressUpdate(String... values) 
	{
	}
	protected void onPostExecute(Void unused) 
	{
	}
	/*
	 * download the ad images listed in al.txt and save them to external storage.
	 */
	public void getItems()
	{
		// Only the first line of al.txt is read, so every entry must be on that one line,
		// separated by "####".
		String listText = new String();
		  try {
			FileInputStream  fis = new FileInputStream(ConstValues.path+"/al.txt");
		    DataInputStream in = new DataInputStream(fis); 
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    String strLine;
		    strLine = br.readLine();
	        if(strLine != null)
	        {
	        	listText += strLine;
	        }
	        String[] entries = listText.split("####");
	        images = new String[entries.length - 1];
	        bmps = new Bitmap[entries.length - 1];
	        for(int i = 1; i < entries.length; i++)
	        {
	    		String[] tmpLine = entries[i].split("#");
	    		// Field 5 of a "#"-separated entry is the image URL; an entry with fewer than six
	    		// fields throws and stops the remaining downloads.
	    		images[i - 1] = tmpLine[5];
	        	HttpGet httpRequest = new HttpGet(images[i - 1]);
         	    HttpClient httpclient = new DefaultHttpClient();
	            HttpResponse response = httpclient.execute(httpRequest);
	    	    HttpEntity entity = response.getEntity();
	    	    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	    	    // decodeStream returns null for data it cannot decode, and saveBitmap then fails
	    	    // inside its own catch and only logs.
	    	    Bitmap bmp = BitmapFactory.decodeStream(bufHttpEntity.getContent());		
      		    saveBitmap(bmp, images[i - 1]);
	        }
		  } catch (Exception e) {
			e.printStackTrace();
		  }
	}
	/*
	 * save a bitmap as PNG in the ads folder, named after the last part of its URL.
	 */
	public void saveBitmap(Bitmap bm,String fileN)
	{
	    try 
	    {
	        final String baseFolderPath = ConstValues.path;
	        File adsFolder = new File(baseFolderPath);
          	  if (!adsFolder.exists()) {
    	            adsFolder.mkdirs();
    	        }
	           String filePath = baseFolderPath+fileN.substring(fileN.lastIndexOf('/'), fileN.length());
	           FileOutputStream stream = new FileOutputStream(filePath);
	           // PNG is lossless, so the quality argument 100 has no effect.
	           bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
	           stream.flush();
	           stream.close();
	    }
	    catch (Exception e) 
	    {
	        Log.e("Could not save", e.toString());
	    }
	}
	/*
	 * delete old items from db.
	 */
	private void deleteOldItems()
	{
		db.delete_data();	
    }
	/*
	 * store new ads list in db.
	 */
	private void storeItems()
	{
		String[] entries = new String[1];
		entries[0] = ""; 
		String listText = "";
		  try {
			HttpGet httpRequest = new HttpGet(ConstValues.alURL);
     	    HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpRequest);
    	    HttpEntity entity = response.getEntity();
    	    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream is = bufHttpEntity.getContent();
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                // Each response line becomes a "####"-terminated segment, the same layout getItems
                // parses.
                total.append(line + "####");
            }
 		    // The version is the first line minus its first character, so a first line "x12" gives
 		    // comp_v 12; a non-number throws before any row is deleted.
 		    comp_v = Integer.parseInt(total.substring(1,total.indexOf("####")).trim());
		    settings.edit().putInt("comp_version", comp_v).commit();
		    settings.edit().putString("comp_txt",total.toString()).commit();
		    listText = total.toString();
	        String[] lines = listText.split("####");
	        // All arrays leave out lines[0], the version line.
	        String[] urls = new String[lines.length - 1];
	        String[] ads_type = new String[lines.length - 1];
	        String[] priority = new String[lines.length - 1];
	        String[] titles = new String[lines.length - 1];
	        String[] titlesAr = new String[lines.length - 1];
	        String[] images = new String[lines.length - 1];
	        entries = new String[lines.length - 1];
	        for(int i = 1; i < lines.length; i++)
	        {
	        	entries[i - 1] = lines[i];
	        }
	        // Delete old items, and store the new items in DB
	    	deleteOldItems();
	        // The old rows are deleted only after the list downloaded and its version parsed. A
	        // malformed entry still throws mid-loop, and the rows inserted before it remain.
	        for(int i = 0; i < entries.length; i++)
	        {
	    		String[] tmpLine = entries[i].split("#");
	    		urls[i] = tmpLine[0];
	    		ads_type[i] = tmpLine[1];
	    		priority[i] = tmpLine[2];
	    		titles[i] = tmpLine[3];
	    		titlesAr[i] = tmpLine[4];
	    		images[i] = tmpLine[5];
	    		// Every new ad is stored with used set to "0".
	    		db.insert_Ads_T(urls[i],ads_type[i],"0",priority[i],titles[i],titlesAr[i],images[i]);
	        }
		  } catch (Exception e) {
			e.printStackTrace();
		  }
	}
	/**
	 * Reads only the first line of co.txt and inserts each "#"-separated field after the first, so
	 * "x#US#EG" inserts US and EG. A missing file inserts nothing.
	 */
	private void storeCountries()
	{
		String countriesText = new String();
	      try {
	  			FileInputStream  fis = new FileInputStream(ConstValues.path+"/co.txt");
	  		    DataInputStream in = new DataInputStream(fis); 
	  		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
	  		    String strLine;
	  		    strLine = br.readLine();
	  		    br.close();
	  	        if(strLine != null)
	  	        {
	  	        	countriesText += strLine;
	  	        }
		        String[] fields = countriesText.split("#");
		        String[] countries = new String[fields.length - 1];
		        for(int i = 1; i < fields.length; i++)
		        {
		        	countries[i - 1] = fields[i];
		    		db.insert_Countries_T(countries[i - 1]);
		        }
			  } catch (Exception e) {
				e.printStackTrace();
			  }
	  }
	private boolean downloadZip()
	{
		Boolean downloaded = false;
		// Without mounted external storage no request is made and the result is false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				URL url = new URL(ConstValues.zipURL);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoInput(true);
				c.connect();
				// The length is only logged; it is -1 when the server sends none.
				int lengthOfFile = c.getContentLength();
				Log.d("Downloading Updates", "Length of file: " + lengthOfFile);
				File file = new File(ConstValues.path);
				if(!file.exists()){
					file.mkdirs();
				}
				File outputFile = new File(file, ConstValues.fileName);
				// Overwrites any previous ads.zip. A failure part-way leaves a partial file and
				// the method returns false.
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = c.getInputStream();
				int len1 = 0;
				byte[] buffer = new byte[1024];
				long total = 0;
				while ((len1 = is.read(buffer)) != -1) {
					total += len1;
					fos.write(buffer, 0, len1);
				}
				fos.flush();
				fos.close();
				is.close();
				downloaded = true;
			} catch (Exception e) {
				e.printStackTrace();
				downloaded = false;
			}
		}
		return downloaded;
	}
	/*
	 * Extract zip file that has images.
	 */
	private boolean extractZip(String pathOfZip,String pathToExtract) {
    	final int BUFFER_SIZE = 1024;
		byte[] buffer = new byte[BUFFER_SIZE];
		int size;
		try {
			//First create a new directory to store images
			File f = new File(pathToExtract);
			if(!f.isDirectory())
			{
			    f.mkdirs();
			}
		    ZipEntry ze=null;
		    
		    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(pathOfZip),BUFFER_SIZE));
		    try {
		    	while ((ze = zin.getNextEntry()) != null) {
			    	String path = pathToExtract + "/" + ze.getName();
			    	// Entry names containing ".." or similar that resolve outside the target
			    	// folder are skipped rather than written.
			    	if (!isInsideFolder(f, new File(path))) {
			    		Log.w("unzip", "skipping entry outside target folder : "+ze.getName());
			    		zin.closeEntry();
			    		continue;
			    	}
			    	Log.v("unzip", "unzip image : "+ze.getName());
			    	if (ze.isDirectory()) {
			    		File unzipFile = new File(path);
			    		if(!unzipFile.exists() && !unzipFile.isDirectory())
			    		{
			    			unzipFile.mkdirs();
			    		}
			    	} 
			    	else
			    	{
				        // The second argument false overwrites files left by an earlier
				        // extraction.
				        FileOutputStream out = new FileOutputStream(path, false); 
				        BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
						try
						{
							 while ( (size = zin.read(buffer, 0, BUFFER_SIZE)) != -1 )
		                     {
		                             fout.write(buffer, 0, size);
		                     }
						zin.closeEntry();
						}
						catch (Exception e)
						{
							Log.e("Exception", "Unzip exception 1:" + e.toString());
							// The rethrow reaches the outer catch, which returns false; the
							// finally still closes the output file first.
							throw e;
						}
						finally
						{
							fout.flush();
							fout.close();
						}
			          }
					}
		    		}
					catch (Exception e)
					{
						Log.e("Exception", "Unzip exception2 :" + e.toString());
						return false;
					}
					finally
					{
						// The zip stream is closed on success and on failure.
						zin.close();
					}
				return true;
			    }
				catch (Exception e) 
				{
					Log.e("Exception", "Unzip exception :" + e.toString());
					return false;
				}
				
	}
	/*
	 * Check that target resolves to base or a location below it.
	 */
	private boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator keeps a sibling such as "/data/ads2" from matching the base
		// "/data/ads"; canonical paths also resolve ".." and symlinks.
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	/*
	 * shuffle the list
	 */
	private String[] shuffleArray(String[] array) {
	    List<String> list = new ArrayList<String>();
	    for (String s : array) list.add(s);
	    Collections.shuffle(list);
	    for (int i = 0; i < list.size(); i++) {
	        array[i] = list.get(i);
	    }
	    return array;
	}
	private Boolean isWeekHasPassed()
	{
		// 0 (the default) means no completed download, and yields false.
		int SavedDay = Integer.parseInt(settings.getString("down_data", "0"));
		if(SavedDay != 0)
		{
			if(currentDay >= SavedDay)
			{
				if((currentDay - SavedDay) > 7)
					return true;
			}
			else
			{
				// This branch covers the year wrap: saved 360 and current 3 give (365 - 360) + 3 =
				// 8 > 7, so true. In the same year, 100 and 107 give 7 (false) and 108 gives true.
				if(((365 - SavedDay) + (currentDay)) > 7)
					return true;
			}
		}
		return false;
	}
	/*
	 * Check if time to download a new campaign
	 */
	private Boolean isTimeToDownloadNewCampaign(){
		String day = new String();
	      try {
			FileInputStream  fis = new FileInputStream(ConstValues.path+"/day.txt");
		    DataInputStream in = new DataInputStream(fis); 
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    String strLine;
		    strLine = br.readLine();
	        if(strLine != null)
	        	day += strLine;
	        // A missing day.txt or a non-number falls to the catch and gives false; no year wrap
	        // is handled here.
	        if((currentDay - Integer.valueOf(day.trim())) > 7){
	        	return true;
	        }
	      }
	        catch (Exception e){
				e.printStackTrace();
		  }
		return false;
	}
	/*
	 * Store the current campaign version in v.txt
	 */
	private void storeVersion(int version)
	{
        try
	    {
	        File file = new File(ConstValues.path + "/v.txt");
	        FileWriter out = new FileWriter(file);
	        out.write(String.valueOf(version));
	        out.flush();
	        out.close();
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
	}
	/*
	 * True when the version stored in v.txt differs from comp_v, or when v.txt can't be read.
	 */
	private Boolean isCompIsNew()
	{
		String comp_version = new String();
	      try {
			FileInputStream  fis = new FileInputStream(ConstValues.path+"/v.txt");
		    DataInputStream in = new DataInputStream(fis); 
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    String strLine;
		    strLine = br.readLine();
		    br.close();
	        if(strLine != null)
	        	comp_version += strLine;
	        // Comparing Integer with int unboxes, so this is a numeric comparison. An empty or
	        // non-numeric v.txt throws and yields true, so the first run always downloads.
	        if(Integer.valueOf(comp_version) != comp_v)
	        	return true;
	        else
	        	return false;
	      }
	        catch (Exception e){
	    		return true;	
	    		  }
	}
}
