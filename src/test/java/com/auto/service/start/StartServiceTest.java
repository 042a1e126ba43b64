package com.auto.service.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.auto.activity.BaseActivity;
import com.auto.activity.MainActivity;
import com.auto.utils.PreferUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.server.ServerStandIn;

/** The background sync StartService runs for a signed-in user, as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartServiceTest {

	/**
	 * The app's own database, so rows inserted here are what the service reads.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		// Started before every test, so the upload and download endpoints are there when the
		// service runs.
		ServerStandIn.start();
		// StartService keeps the first database it opens in a static; each test has its own database.
		Field f = StartService.class.getDeclaredField("db");
		f.setAccessible(true);
		// Null for the static field, so the service opens this test's database instead of reusing
		// an earlier one.
		f.set(null, null);
		db = BaseActivity.db;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the travel file is written to the SD card
	}

	@Test
	public void onWifiWaitingRowsGoUpAndServerDataComesDown() throws Exception {
		String vin = "LSVSYNC0000000001";
		// stat and log are data to download; edited (Id 490) matches the ServerId of a local row
		// changed after upload, and the test expects its dist to become 4000.
		JSONObject stat = obj("vinCode", vin, "carCheckCount", 4, "provinces", "江苏");
		JSONObject log = obj("Id", 500, "userName", "sync_user", "vinCode", vin, "CreateDate", "2015-05-01 09:00:00", "dist", 9000,
				"Expenses", 520, "Projects", "刹车油", "content", "", "DealerName", "南京4S店");
		JSONObject edited = obj("Id", 490, "userName", "sync_user", "vinCode", vin, "dist", 3000, "content", "");
		synchronized (ServerStandIn.class) {
			ServerStandIn.section("vinStatistics").add(stat);
			ServerStandIn.section("maintainLogs").add(log);
			ServerStandIn.section("maintainLogs").add(edited);
		}
		long error = seed("sync_user", vin);
		// An already uploaded maintenance row, modified afterwards, linked by ServerId 490 to the
		// server's edited entry; its UserId is the one seeded user.
		insert("t_car_maintain", "UserId", db.compileStatement("select Id from t_user").simpleQueryForLong(), "VinCode", vin, "Time", "2015-07-01 10:00:00",
				"Cost", 200, "Items", "机油", "Remark", "换了机滤", "Dist", 4000, "IsUpload", 1, "UploadTime", "2015-07-01 12:00:00", "IsModify", 1,
				"ModifyTime", "2015-07-02 09:00:00", "ServerId", 490);
		network(ConnectivityManager.TYPE_WIFI);

		start();
		// Each query must return exactly one row; "select 1 where not exists" turns "no travel row
		// left waiting" into one row.
		String[] done = {"select 1 where not exists (select * from t_travel_data where IsUp is null)",
				"select * from t_user where Integral is 11", // 10 + 1 point for the one trip of the travel file
				"select * from t_travel_data_summarize where IsUpload is 1", "select * from t_car_coordinate where IsUpload is 1",
				"select * from t_car_maintain where UserId is not null and IsUpload is 1 and ServerId > 500",
				"select * from t_car_sound where IsUpload is 1", "select * from t_profession_test where IsUpload is 1", "select * from t_error_data where isUpload is 1 and Id is " + error,
				"select * from t_medal where HadTime is not null", "select * from t_weibo where UpdateStatus is 2",
				// downloaded: the car's statistics and the maintenance log that the server holds
				"select * from t_vin_statics where VinCode is '" + vin + "' and StaticsType is 2 and CarCheckCount is 4 and Province is '江苏'",
				"select * from t_car_maintain where ServerId is 500 and Items is '刹车油' and Cost is 520"};
		// Polls until every query matches or 20 s pass, then asserts each with its own SQL as the
		// message, so a failure names the step that did not happen.
		await(() -> Arrays.stream(done).allMatch(q -> count(q) == 1), 20000);
		for (String q : done) assertEquals(q, 1, count(q));

		JSONObject travel = find("travelData", "vinCode", vin);
		assertEquals(true, travel.get("complete"));
		assertEquals("sync_user", travel.get("userName"));
		assertEquals("7", travel.getJSONArray("trips").getJSONObject(0).getString("OnlyFlag"));
		// records counts the two travel rows seeded for the trip with OnlyFlag 7.
		assertEquals(2, travel.getIntValue("records"));
		assertEquals("120.155123", find("mapPoints", "vinCode", vin).getJSONArray("mapPointVos").getJSONObject(0).getString("pointx"));
		// The seeded local row's MaintainShop is what the server receives as DealerName.
		assertEquals(vin, find("maintainLogs", "DealerName", "杭州修理厂").getString("vinCode"));
		assertEquals("sync_user", find("noiseTests", "vinCode", vin).getString("userName"));
		assertEquals("113.264871", find("noiseTests", "vinCode", vin).getString("pointx")); // the GPS's six decimals, not 113.265
		assertEquals("23.130412", find("professionTests", "pointx", "113.264871").getString("pointy")); // x is the longitude
		// edited is the very object in the server section, so the upload of the changed row is
		// seen by waiting on it directly.
		await(() -> edited.getIntValue("dist") == 4000, 20000); // a record changed after its upload
		assertEquals("换了机滤 4000", edited.getString("content") + " " + edited.getIntValue("dist"));
		assertEquals(vin, find("errorData", "userName", "sync_user").getJSONArray("errors").getJSONObject(0).getString("vinCode"));
		// The medal's Notch "12.5" arrives as mvalues.
		assertEquals("12.5", find("medals", "userName", "sync_user").getString("mvalues"));
		assertEquals("token-sync", find("weibos", "userName", "sync_user").getString("accessToken"));
	}

	@Test
	public void trialUserOrNoWifiWithWifiOnlyUploadsNothing() throws Exception {
		String vin = "LSVNOUP0000000002";
		// A trial user on wifi with wifi-only off must still upload nothing.
		seed("试用", vin);
		network(ConnectivityManager.TYPE_WIFI);
		PreferUtils.getSP(RuntimeEnvironment.getApplication()).edit().putBoolean("CONFIGURE_ONLY_WIFI_UPLOAD", false).commit();
		start();

		ContentValues user = new ContentValues();
		user.put("UserName", "nowifi_user");
		// No where clause renames every user; the seed made only one.
		db.update("t_user", user, null, null);
		// Mobile data with wifi-only on must also upload nothing.
		network(ConnectivityManager.TYPE_MOBILE);
		PreferUtils.getSP(RuntimeEnvironment.getApplication()).edit().putBoolean("CONFIGURE_ONLY_WIFI_UPLOAD", true).commit();
		start();

		// The condition is never true, so this always waits the full 3 s while idling the main
		// looper.
		await(() -> false, 3000); // time for any upload to happen
		assertEquals(2, count("select * from t_travel_data where IsUp is null"));
		assertEquals(0, count("select * from t_travel_data_summarize where IsUpload is 1")
				+ count("select * from t_car_coordinate where IsUpload is 1") + count("select * from t_car_maintain where IsUpload is 1")
				+ count("select * from t_car_sound where IsUpload is 1") + count("select * from t_error_data where isUpload is 1")
				+ count("select * from t_medal where HadTime is not null") + count("select * from t_weibo where UpdateStatus is not 1"));
		synchronized (ServerStandIn.class) {
			// Neither the VIN nor the user name appears anywhere in the server's state.
			assertFalse(ServerStandIn.state().toJSONString().contains(vin));
			assertFalse(ServerStandIn.state().toJSONString().contains("nowifi_user"));
		}
	}

	/** A signed-in user with a car, and one waiting row of each kind; returns the id of the error row. */
	private long seed(String userName, String vin) {
		// Integral starts at 10, which a sync that uploads the single trip raises to 11.
		long user = insert("t_user", "UserName", userName, "Password", "pw", "Integral", 10, "IsLogin", 0);
		long car = insert("t_vin", "VinCode", vin, "CarNumber", "苏A54321", "TotalMileage", "1000");
		insert("t_user_join_vin", "UserId", user, "VinId", car);
		long trip = insert("t_travel_data_summarize", "VinId", car, "UserId", user, "OnlyFlag", 7, "LiterAvg", 8.0, "StartDate", "2015-09-01 08:00:00",
				"EndDate", "2015-09-01 08:30:00", "Dist", 12.5, "CountSecond", 1800, "StopSecond", 60);
		// Two travel rows for the trip, with Dist 0.5 and 1.0 at 08:01 and 08:02.
		for (int i = 1; i <= 2; i++) {
			insert("t_travel_data", "VinId", car, "UserId", user, "OnlyFlag", 7, "EngineRpm", 2000, "VehicleSpeed", 60, "Dist", 0.5 * i,
					"DistSubtotal", 0.5 * i, "CreateDate", "2015-09-01 08:0" + i + ":00");
		}
		insert("t_car_coordinate", "TravelSummarizeId", trip, "Longitude", 120.155123, "Latitude", 30.274102, "Time", "2015-09-01 08:00:05");
		insert("t_car_maintain", "UserId", user, "VinCode", vin, "Time", "2015-08-01 10:00:00", "Cost", 300, "MaintainShop", "杭州修理厂",
				"Items", "机油", "Remark", "换油", "Dist", 5000);
		insert("t_profession_test", "UserId", user, "UserName", userName, "VinCode", vin, "TestTypeId", 1, "TestTime", "2015-09-02 11:00:00",
				"TestTotalTime", 6.02, "TestMileage", 100, "Longitude", 113.264871, "Latitude", 23.130412);
		insert("t_car_sound", "UserId", user, "VinCode", vin, "MinVal", 40, "MaxVal", 70, "AvgVal", 55, "CheckTime", "2015-09-02 10:00:00",
				"Longitude", 113.264871, "Latitude", 23.130412);
		long error = insert("t_error_data", "VinId", car, "ErrorData", "java.lang.IllegalStateException: test", "CreateDate", "2015-09-02 10:00:00");
		insert("t_medal", "UserId", user, "Type", 10, "Notch", "12.5");
		insert("t_weibo", "UserId", user, "WeiboType", 1, "AccessToken", "token-sync", "AccessTokenSecret", "secret", "TempContent", "tpl",
				"UpdateStatus", 1, "EndUpdateDate", "2015-09-01 08:00:00");
		return error;
	}

	/** MainActivity with the user signed in: it asks for StartService, which runs here until its first decision is made. */
	private void start() throws Exception {
		// MainActivity asks for StartService; the intent it started is used to build the service,
		// with flags 0 and start id 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		StartService service = Robolectric.buildService(StartService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
		assertNotNull(service.doFirstThread);
		// Waits up to 20 s for the service's first thread; uploads may still continue in other
		// threads afterwards.
		service.doFirstThread.join(20000);
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a connected network of the given type the active one for the service's checks.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		// Arguments come in key, value pairs; an odd count fails on the missing value.
		for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
		return o;
	}

	private long insert(String table, Object... keyValues) {
		ContentValues cv = new ContentValues();
		// Every value is stored in its String.valueOf form; insert returns the new row id, or -1
		// if the insert fails.
		for (int i = 0; i < keyValues.length; i += 2) cv.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
		return db.insert(table, null, cv);
	}

	private int count(String sql) {
		Cursor c = db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static JSONObject find(String section, String key, String value) {
		synchronized (ServerStandIn.class) {
			for (Object o : ServerStandIn.section(section)) {
				// Returns the first entry whose field, read as a string, equals value; otherwise
				// the AssertionError below names what was missing.
				if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
			}
		}
		throw new AssertionError("server has no " + section + " with " + key + " " + value);
	}

	/** Waits (the sync threads run in the background) until done or the time is up, idling the main looper. */
	private static void await(Callable<Boolean> done, long millis) throws Exception {
		// Returns on timeout without failing, so callers assert the outcome themselves.
		long end = System.currentTimeMillis() + millis;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
