/*
 * Robolectric tests for init_db over its ads, countries and statistics tables. Results are checked
 * both through init_db's own methods and through raw row counts read with AndroidOpenDbHelper.
 */
package com.tellerel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitDbTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app;
	init_db db;

	@Before
	public void setUp() {
		ConstValues.path = folder.getRoot().getPath();
		app = RuntimeEnvironment.getApplication();
		db = new init_db(app);
	}

	/**
	 * Opens its own connection for count(*). The table name is concatenated into the SQL, and only
	 * the fixed names used here are passed.
	 */
	int count(String table) {
		SQLiteDatabase sqlite = new AndroidOpenDbHelper(app).getReadableDatabase();
		Cursor cursor = sqlite.rawQuery("select count(*) from " + table, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		sqlite.close();
		return count;
	}

	@Test
	public void duplicateCountryIsSkipped() {
		// The second USA insert adds no row, so two countries remain.
		db.insert_Countries_T("USA");
		db.insert_Countries_T("USA");
		db.insert_Countries_T("EGY");
		assertEquals(2, count("countries"));
		assertTrue(db.isCountryExist("EGY"));
		assertFalse(db.isCountryExist("FRA"));
	}

	@Test
	public void picksLeastUsedUninstalledAdOfTheTypeWithItsOwnTitles() {
		db.insert_Ads_T("com.full", "FULL", "0", "1", "Full", "كامل", "full.png");
		db.insert_Ads_T("com.installed", "PUSH", "0", "1", "Installed", "مثبت", "installed.png");
		db.insert_Ads_T("com.often", "PUSH", "3", "1", "Often", "كثير", "often.png");
		// Row ids follow insertion order, so com.least is id 4. com.installed has a lower count
		// but is excluded because its app is installed.
		db.insert_Ads_T("com.least", "PUSH", "1", "2", "Least", "قليل", "least.png");
		HouseAdsTest.install("com.installed");

		String[] ad = db.getAd_ByType("PUSH");
		assertEquals("4#com.least#PUSH#1#2#Least#قليل#least.png", String.join("#", ad));
		// getAd here yields com.full's row; index 6 is its second title.
		assertEquals("كامل", db.getAd()[6]);
		// A type with no rows gives null, not an empty array.
		assertNull(db.getAd_ByType("MRKT"));
		assertTrue(db.isPackageExist("com.often", "PUSH"));
		assertFalse(db.isPackageExist("com.often", "FULL"));
	}

	@Test
	public void deletesEmptyWhatTheyShould() {
		db.insert_Ads_T("com.full", "FULL", "0", "1", "Full", "كامل", "full.png");
		db.insert_Countries_T("USA");
		assertTrue(db.isDBFull());
		// delete_Ads_T clears ads only, so the country remains.
		db.delete_Ads_T();
		assertEquals(0, count("ads"));
		assertEquals(1, count("countries"));

		db.insert_Ads_T("com.full", "FULL", "0", "1", "Full", "كامل", "full.png");
		SQLiteDatabase sqlite = new AndroidOpenDbHelper(app).getWritableDatabase();
		// statistics is filled with four values by raw SQL, so that delete_data can be seen
		// emptying it as well.
		sqlite.execSQL("insert into statistics values (1, '1', '0', '0')");
		sqlite.close();
		db.delete_data();
		assertEquals(0, count("ads") + count("statistics") + count("countries"));
	}
}
