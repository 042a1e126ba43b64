/*
 * Two Robolectric tests of the app start. The first seeds a user, a car and its statistics, checks
 * the home's texts, lets the splash sync the server's ads, and then starts the splash again so the
 * cached ad can open its link. The second adds an ad missing from the server's list after one
 * start, and checks that the next start still closes the splash and deletes that ad. Both begin by
 * starting ServerStandIn and resetting the Vin in CarInfoMap.
 */
package com.auto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.auto.utils.DbUtils;
import com.auto.utils.XmlValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stub.server.ServerStandIn;

/** The start: the splash over the home, its ads from the server, and the home's figures. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsSplashThenHomeWithAdsSynced() throws Exception {
		ServerStandIn.start();
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL); // no car chosen yet, as in a new process (other tests leave theirs)
		// Rows go into the shared BaseActivity.db before MainActivity is built, so the home shows
		// them on setup.
		SQLiteDatabase db = BaseActivity.db;
		ContentValues user = new ContentValues();
		user.put("UserName", "张三");
		user.put("Integral", 120);
		user.put("IsLogin", 0);
		db.insert("t_user", null, user);
		ContentValues car = new ContentValues();
		car.put("VinCode", "LSVAU033512345678");
		car.put("CarNumber", "粤A12345");
		car.put("CarSeries", "朗逸");
		db.insert("t_vin", null, car);
		ContentValues statics = new ContentValues();
		statics.put("VinCode", "LSVAU033512345678");
		statics.put("StaticsType", 5);
		statics.put("DistCount", 1234.56);
		statics.put("AccelerCount", 7);
		db.insert("t_vin_statics", null, statics);

		// setup drives the activity through create, start and resume.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Intent splash = shadowOf(home.get()).getNextStartedActivity();
		while (!splash.getComponent().getClassName().equals(WelcomeActivity_v2.class.getName())) {
			splash = shadowOf(home.get()).getNextStartedActivity();// the update check may come first
		}
		assertEquals("张三", text(home.get(), R.id.tv_main_v3_user_name));
		assertEquals("120", text(home.get(), R.id.tv_main_v3_user_integral));
		assertEquals("朗逸", text(home.get(), R.id.tv_main_v3_car_series));
		assertEquals("粤A12345", text(home.get(), R.id.tv_main_v3_car_number));
		// 1234.56 is expected as 1234.6, so the home shows the mileage to one decimal.
		assertEquals("1234.6", text(home.get(), R.id.tv_main_v3_car_total_mile));
		assertEquals("7", text(home.get(), R.id.tv_main_v3_car_accel));

		// No ad cached: the splash fetches the valid ads and closes after its 3 s.
		WelcomeActivity_v2 first = Robolectric.buildActivity(WelcomeActivity_v2.class, splash).setup().get();
		// Polls for up to 10 s of wall time, idling the main looper every 100 ms so posted work
		// and the splash's timer can run.
		long end = System.currentTimeMillis() + 10000;
		while (!first.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(first.isFinishing());
		// Exactly one ad row, with AdId 1, shows the sync stored only the server's valid ad.
		assertEquals(1, DbUtils.getDb(first).rawQuery("select * from t_ad_info where AdId is 1", null).getCount());
		assertEquals(1, DbUtils.getDb(first).rawQuery("select * from t_ad_info", null).getCount());
		// The ad's image must be written to external storage as a non-empty file.
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/qcwp/ad/ad_1.jpg").length() > 0);

		// Next start: the cached ad shows, and a tap opens its link.
		WelcomeActivity_v2 second = Robolectric.buildActivity(WelcomeActivity_v2.class, splash).setup().get();
		ImageView ad = (ImageView) second.findViewById(R.id.iv_show_image_pic);
		// performClick returns true only when a click listener ran, so this also checks that the
		// ad has one.
		assertTrue(ad.performClick());
		Intent link = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.carportal.example/", link.getDataString());
	}

	@Test
	public void secondStartWithCachedAdClosesSplashAndSyncsAds() throws Exception {
		ServerStandIn.start();
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
		WelcomeActivity_v2 first = startSplash();// the first start caches the seed's valid ad
		assertTrue(first.isFinishing());
		ContentValues withdrawn = new ContentValues();// an ad cached while it ran, since off the server's list
		withdrawn.put("AdId", 2);
		withdrawn.put("Version", 3);
		withdrawn.put("StartDate", "2015-01-01 00:00:00");
		withdrawn.put("EndDate", "2016-01-01 00:00:00");
		DbUtils.getDb(first).insert("t_ad_info", null, withdrawn);

		// Second start: the cached ad shows, the splash still closes, and the ads sync (the withdrawn one goes).
		WelcomeActivity_v2 second = startSplash();
		// A click listener on the picture shows that the cached ad was set up to open its link.
		assertTrue(second.findViewById(R.id.iv_show_image_pic).hasOnClickListeners());
		assertTrue("the splash over a cached ad never closed", second.isFinishing());
		// AdId 2 being gone shows the sync deletes local ads the server no longer lists.
		assertEquals(0, DbUtils.getDb(second).rawQuery("select * from t_ad_info where AdId is 2", null).getCount());
	}

	/** Starts the app (the home, which opens the splash) and waits up to 10 s for the splash to close. */
	private static WelcomeActivity_v2 startSplash() throws InterruptedException {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Intent splash = shadowOf(home.get()).getNextStartedActivity();
		while (!splash.getComponent().getClassName().equals(WelcomeActivity_v2.class.getName())) {
			splash = shadowOf(home.get()).getNextStartedActivity();// the update check may come first
		}
		WelcomeActivity_v2 w = Robolectric.buildActivity(WelcomeActivity_v2.class, splash).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// The splash is returned even if it has not finished in time, so callers assert
		// isFinishing themselves.
		while (!w.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return w;
	}

	private static String text(MainActivity a, int id) {
		// The view is cast to TextView, so id must name one.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
