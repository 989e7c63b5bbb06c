/*
 * Robolectric tests for AdListIn, the background task that brings the ads campaign list and zip
 * into init_db and ConstValues.path. Each test copies stubs/promo into a temporary campaign
 * folder, serves it through a PromoServerProcess child process and stops that process afterwards.
 * run executes the task and blocks on its result, so every assertion sees finished work. The
 * weekly refresh is keyed on the down_data day in the Ads_Services preferences, and the tests
 * rewind that value to make a week pass.
 */
package com.tellerel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdListInTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app;
	init_db db;
	/**
	 * campaign is the served folder that the tests edit, and path is the local ads folder that the
	 * task writes into.
	 */
	File campaign, path;
	PromoServerProcess server;
	SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		campaign = folder.newFolder("campaign");
		path = folder.newFolder("ads");
		// Files.walk lists directories before their contents, so each folder is copied before the
		// files inside it.
		try (Stream<Path> files = Files.walk(Paths.get("stubs/promo"))) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, campaign.toPath().resolve(Paths.get("stubs/promo").relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
		}
		// Port 0 makes PromoServerProcess pick a free port, so the test doesn't depend on a fixed
		// one.
		server = new PromoServerProcess(campaign, 0);
		// ConstValues.path is static, so each test points it at its own fresh folder before the
		// task runs.
		ConstValues.path = path.getPath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		db = new init_db(app);
		settings = app.getSharedPreferences("Ads_Services", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void run() throws Exception {
		// get() waits for the background work to finish, so the effects of each run are complete
		// before the next assertion.
		new AdListIn(app, db).execute().get();
	}

	@Test
	public void firstRunStoresTheCampaignAndANewVersionIsFetchedAfterAWeek() throws Exception {
		run();
		String today = "" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// substring(2) drops a one-digit row id and its '#'; the rest is the stored FULL ad.
		assertEquals("com.tellerel.sample.full#FULL#0#1#Amazing Designs Pro#تصاميم رائعة#full.png",
				String.join("#", db.getAd_ByType("FULL")).substring(2));
		assertEquals("0", db.getAd_ByType("MRKT")[3]);
		assertTrue(new File(path, "full.png").isFile() && new File(path, "aldata.txt").isFile());
		assertTrue(db.isCountryExist("USA") && db.isCountryExist("ARE"));
		// v.txt holds the campaign version. The newer list written below starts with #2, and a
		// later successful run turns this into 2.
		assertEquals("1", HouseAdsTest.read(new File(path, "v.txt")));
		// f_launch set to 0 and down_data set to today mark the finished first download and start
		// the week count.
		assertEquals("0", settings.getString("f_launch", ""));
		assertEquals(today, settings.getString("down_data", ""));

		// a newer campaign on the server: nothing is fetched inside the week
		Files.write(campaign.toPath().resolve("al.txt"), "#2\ncom.new#FULL#1#New#جديد#new.png\n".getBytes("UTF-8"));
		Files.write(campaign.toPath().resolve("ads/co.txt"), "#GBR".getBytes());
		run();
		assertEquals("1", HouseAdsTest.read(new File(path, "v.txt")));
		// Index 7 is the image column, which still names the old image.
		assertEquals("full.png", db.getAd_ByType("FULL")[7]);

		// the week has passed but ads.zip can't be had: the new version is not recorded
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 8;
		String weekAgo = "" + (day > 0 ? day : day + 365);
		settings.edit().putString("down_data", weekAgo).commit();
		Files.move(campaign.toPath().resolve("ads"), campaign.toPath().resolve("off"));
		run();
		assertEquals("1", HouseAdsTest.read(new File(path, "v.txt")));
		// The failed refresh leaves the stored countries as they were.
		assertTrue(db.isCountryExist("USA"));

		// with ads.zip back, the new list and zip are fetched
		Files.move(campaign.toPath().resolve("off"), campaign.toPath().resolve("ads"));
		run();
		assertEquals("2", HouseAdsTest.read(new File(path, "v.txt")));
		assertEquals("new.png", db.getAd_ByType("FULL")[7]);
		assertTrue(db.isCountryExist("GBR"));
		// Countries are replaced, not merged: USA from the old campaign is gone.
		assertFalse(db.isCountryExist("USA"));
		assertEquals(today, settings.getString("down_data", ""));

		// another week with the same campaign: the list is stored again and the countries stay
		settings.edit().putString("down_data", weekAgo).commit();
		run();
		assertTrue(db.isCountryExist("GBR"));
	}

	@Test
	public void aZipThatBreaksOffIsNotRecordedAsInstalled() throws Exception {
		// Builds a one-entry zip in memory holding the stub market.png.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("market.png"));
			out.write(Files.readAllBytes(campaign.toPath().resolve("ads/market.png")));
		}
		// served as it is, cut off inside its first entry (market.png doesn't compress, so 200 bytes end in it)
		Files.write(campaign.toPath().resolve("ads.zip"), Arrays.copyOf(zip.toByteArray(), 200));
		run();
		// Neither v.txt nor f_launch is written when the zip is cut off.
		assertFalse(new File(path, "v.txt").exists());
		assertEquals("", settings.getString("f_launch", ""));
	}

	@Test
	public void withNoNetworkNothingIsFetched() throws Exception {
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		run();
		// The database stays empty.
		assertFalse(db.isDBFull());
		assertFalse(new File(path, "v.txt").exists());
		assertEquals("", settings.getString("f_launch", ""));
	}

	@Test
	public void getItemsSavesTheImagesNamedInAlTxt() throws Exception {
		// Writes a local al.txt whose image fields are full URLs on the test server, then calls
		// getItems directly, which skips the list download.
		Files.write(new File(path, "al.txt").toPath(), ("#1####a#FULL#1#A#A#" + server.url + "ads/full.png####b#PUSH#1#B#B#"
				+ server.url + "ads/push.png").getBytes());
		new AdListIn(app, db).getItems();
		// Each image is saved under the last part of its URL.
		assertTrue(new File(path, "full.png").length() > 0);
		assertTrue(new File(path, "push.png").length() > 0);
	}
}
