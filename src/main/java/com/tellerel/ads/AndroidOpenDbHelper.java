/*
 * Creates and opens the SQLite database for the ad service, with three tables: ads, statistics and
 * countries. The public name constants let other classes build queries against these columns.
 * onCreate runs only when the database file does not exist yet. onUpgrade does nothing, so
 * changing a table definition here does not reach a database that already exists.
 */
package com.tellerel.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AndroidOpenDbHelper extends SQLiteOpenHelper {
	// DB Info: its name, and its version.
	public static final String DB_NAME = "ads_service_db";
	/**
	 * Raising this calls onUpgrade, which leaves the schema as it is.
	 */
	public static final int DB_VERSION = 1;

	// Ads Table name
	public static final String TABLE_NAME_ADS = "ads";
	
	// Ads Table columns names
	public static final String COLUMN_ADS_id = "id";
	public static final String COLUMN_ADS_package = "package";
	public static final String COLUMN_ADS_ads_type = "ads_type";
	/**
	 * Stored as a one-character text flag; AdListIn inserts "0".
	 */
	public static final String COLUMN_ADS_used = "used";
	/**
	 * Kept as text, so any ordering on it is by string rather than number.
	 */
	public static final String COLUMN_ADS_priority = "priority";
	public static final String COLUMN_ADS_title_en = "title_en";
	public static final String COLUMN_ADS_title_ar = "title_ar";
	public static final String COLUMN_ADS_image = "image";
	
	// Statistics Table name
	public static final String TABLE_NAME_STATISTICS = "statistics";
	
	// Statistics Table columns names
	public static final String COLUMN_STATISTICS_id = "id";
	/**
	 * This table has no primary key, so duplicate ids are accepted.
	 */
	public static final String COLUMN_STATISTICS_impression = "impression";
	public static final String COLUMN_STATISTICS_click = "click";
	public static final String COLUMN_STATISTICS_install = "install";
		
	// Countries Table name
	public static final String TABLE_NAME_countries = "countries";
	
	// Countries Table columns names
	public static final String COLUMN_countries_id = "id";
	/**
	 * SQLite does not enforce VARCHAR lengths, so longer country values are still stored.
	 */
	public static final String COLUMN_countries_country = "country";
	
	public AndroidOpenDbHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}
	@Override
	// Called when no ads db is in the disk and 
	// the getWritableDatabase() is called
	public void onCreate(SQLiteDatabase db) {
		// SQL to create Ads Table
		String sqlQueryToCreateAdsTable = "create table if not exists " + TABLE_NAME_ADS + " ( " +
	           COLUMN_ADS_id  + " integer primary key autoincrement, " +
	           COLUMN_ADS_package + " VARCHAR( 100 ) not null, " +
	           COLUMN_ADS_ads_type + " VARCHAR( 10 ) not null, " +
	           COLUMN_ADS_used + " VARCHAR( 1 ) not null, " +
	           COLUMN_ADS_priority + " VARCHAR( 5 ) not null, " +
	           COLUMN_ADS_title_en + " VARCHAR( 30 ) not null, " +
	           COLUMN_ADS_title_ar + " VARCHAR( 30 ) not null, " +
	           COLUMN_ADS_image + " TEXT " +
	           ");" ;
		// "if not exists" makes each create a no-op if the table is already present.
		db.execSQL(sqlQueryToCreateAdsTable);
		// SQL to create Statistics Table
		String sqlQueryToCreateStatisticsTable = "create table if not exists " + TABLE_NAME_STATISTICS + " ( " +
	           COLUMN_STATISTICS_id  + " integer , " +
	           COLUMN_STATISTICS_impression + " VARCHAR( 100 ) not null, " +
	           COLUMN_STATISTICS_click + " VARCHAR( 10 ) not null, " +
	           COLUMN_STATISTICS_install + " TEXT " +
	           ");" ;
		db.execSQL(sqlQueryToCreateStatisticsTable);		
		// SQL to create Countries Table
		String sqlQueryToCreateCountriesTable = "create table if not exists " + TABLE_NAME_countries + " ( " +
		           COLUMN_countries_id  + " integer primary key autoincrement, " +
		           COLUMN_countries_country + " VARCHAR( 3 ) not null " +
		           ");" ;
		db.execSQL(sqlQueryToCreateCountriesTable);
	}

	/**
	 * Empty, so a version change keeps existing tables and data unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No operation
	}

}
