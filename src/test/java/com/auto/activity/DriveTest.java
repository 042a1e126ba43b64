package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.open;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.auto.bean.CarInfo;
import com.auto.service.MyLocationService;
import com.auto.service.SensorsService;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ServerStandIn;

/** Live readings on the monitor, a recorded drive on the trips, history and habits screens, the speed alert, and the trip upload. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

	@Rule
	public final ObdRig rig = new ObdRig();

	// drive times (ms) of the stand-in's cycle: cruising at 64 km/h (1664 rpm, fuel pressure 342 kPa), standing at its end
	private static final long CRUISE = 40000, STOPPED = 95000;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener and scanned by alerted while the drive runs. A copy-on-write
	 * list can be iterated while players are being added.
	 */
	private final List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<>();
	/**
	 * The car's t_vin row id as text, compared with the VinId columns of trip rows and of the
	 * upload.
	 */
	private String vinId;

	/** The state of a new app process: an earlier test's drive and speed reminder stay in these statics. */
	@Before
	public void newProcess() throws Exception {
		// Statics keep their values between tests in the same JVM, so the coordinates are zeroed.
		MainActivity.latitude = MainActivity.longitude = 0;
		for (Class<?> c : new Class<?>[] {CarInfo.class, SensorsService.class, SetActivity_v2.class}) {
			for (Field f : c.getDeclaredFields()) {
				// Only static, non-final primitive fields are touched, so object statics and
				// constants keep their values.
				if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !f.getType().isPrimitive()) continue;
				f.setAccessible(true);
				// Field.set unboxes the Integer 0 and widens it to match int, long, float or
				// double fields.
				f.set(null, f.getType() == boolean.class ? (Object) false : (Object) 0);
			}
		}
		// Every source prepares without delay and lasts 60 s, so a started sound is still STARTED
		// when alerted checks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		// the car behind the adapter, known from an earlier connection
		ContentValues car = new ContentValues();
		car.put("VinCode", rig.elm.vin());
		car.put("CarSeries", "朗逸");
		car.put("TotalMileage", "15000");
		// insert returns the new row id, and concatenating it turns the id into text for the
		// id-column comparisons.
		vinId = BaseActivity.db.insert("t_vin", null, car) + "";
		// With the clock already in the cruising phase, the first readings after connecting are 64
		// km/h at 1664 rpm.
		rig.elm.setClock(CRUISE);
	}

	@Test
	public void monitorShowsTheLiveReadingsAndItsShareAndHudButtonsOpenTheirScreens() throws Exception {
		MainActivity home = rig.connectedHome();
		ActivityController<MonitorActivity> monitor = open(home, R.id.rl_main_v3_car_monitor, MonitorActivity.class);
		MonitorActivity m = monitor.get();
		// These formats follow the screen: speed without decimals, rpm with a grouping separator
		// (1664 shows as 1,664) and fuel pressure as 342.
		waitFor(() -> text(m, R.id.monitor_tv_speed).equals(String.format("%.0f", rig.elm.speed()))
				&& text(m, R.id.monitor_tv_emp).equals(String.format("%,.0f", rig.elm.rpm())) && text(m, R.id.monitor_tv_fuel).equals("342"));
		assertEquals(View.GONE, m.findViewById(R.id.monitor_rl_connect_status).getVisibility());

		click(m, R.id.monitor_btn_share);
		// Share writes a file and passes its path in the path extra, and that file must exist on
		// disk.
		assertTrue(new File(started(m, HandwritingActivity.class).getStringExtra("path")).isFile());
		click(m, R.id.btn_jump_to_hud);
		started(m, HudActivity.class);
		monitor.pause().stop().destroy();
	}

	@Test
	public void aDriveIsRecordedWithItsRouteAlertsOverTheSetSpeedAndShowsOnTheTripsHistoryAndHabitsScreens() throws Exception {
		MainActivity home = rig.connectedHome();
		// Drains the services the home started until the location service comes up. If it never
		// starts, getNextStartedService returns null and the loop throws.
		Intent location;
		do location = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!location.getComponent().getClassName().equals(MyLocationService.class.getName()));
		// Robolectric only records started services, so the location service is built and created
		// here to receive the fixes sent by at.
		Robolectric.buildService(MyLocationService.class, location).create();
		at(30.274100, 120.155100);

		SetActivity_v2 set = open(home, R.id.m_rl_item_more, SetActivity_v2.class).get();
		click(set, R.id.iv_set_overspeed);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("50");
		// A limit of 50 sits below the cruising 64 km/h, so an alert must follow.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(this::alerted);
		// At least one warning row is required, carrying the speed at the time (64) and the limit
		// (50), and the exact number is not fixed.
		assertTrue(count("select * from t_overspeed_warning where VinCode is '" + rig.elm.vin() + "' and UserName is 'driver'"
				+ " and vehicleSpeed is 64 and RemindSpeed is 50") > 0);

		waitFor(() -> count("select * from t_car_coordinate") == 1);
		at(30.280100, 120.162100);
		waitFor(() -> count("select * from t_car_coordinate") == 2); // a point every 10 s
		// Moving to the standing phase drops the speed to 0, and the next lines wait for at least
		// two standing readings after the last moving row.
		rig.elm.setClock(STOPPED);
		// The highest row id before the stop, so only readings recorded afterwards count as
		// standing.
		long moving = DatabaseUtils.longForQuery(BaseActivity.db, "select max(Id) from t_travel_data", null);
		waitFor(() -> count("select * from t_travel_data where VehicleSpeed is 0 and Id > " + moving) >= 2);

		// the trip: its rows and its summary, the route's points linked to it
		Cursor trip = BaseActivity.db.rawQuery("select * from t_travel_data_summarize", null);
		assertEquals(1, trip.getCount());
		trip.moveToNext();
		String id = col(trip, "Id"), onlyFlag = col(trip, "OnlyFlag");
		double dist = Double.parseDouble(col(trip, "Dist"));
		assertEquals(vinId, col(trip, "VinId"));
		// At 64 km/h the distance must exceed the 10 s between the two fixes (64*10/3600 ≈ 0.178
		// km) and stay below the recorded seconds plus one.
		assertTrue(dist > 64 * 10 / 3600.0 && dist < 64 * (Double.parseDouble(col(trip, "CountSecond")) + 1) / 3600); // 10 s between the points
		assertEquals("64 64 1664", col(trip, "MaxVehicleSpeed") + " " + col(trip, "VehicleSpeedAve") + " " + col(trip, "MaxEngineRpm"));
		assertTrue(Double.parseDouble(col(trip, "LiterAvg")) > 0);
		trip.close();
		assertTrue(count("select * from t_travel_data where OnlyFlag is " + onlyFlag + " and VinId is " + vinId
				+ " and VehicleSpeed is 64 and EngineRpm is 1664") >= 10);
		assertEquals(2, count("select * from t_car_coordinate where TravelSummarizeId is " + id + " and VehicleSpeed is 64"));
		// The one-decimal distance that the trips, habits and history screens must show, for
		// example 0.2 for 0.178 km.
		String km = String.format("%.1f", dist);

		CarTravelActivity travel = open(home, R.id.m_rl_item_travel, CarTravelActivity.class).get();
		assertTrue(text(travel, R.id.m_pv_tv_currentTravel).startsWith("当前行程："));
		assertEquals(km + "KM", text(travel, R.id.m_pv_dist));
		assertEquals("64KM/H", text(travel, R.id.m_pv_speedAvg));
		MapView map = travel.findViewById(R.id.m_pagerview_baidu_view);
		RouteOverlay route = (RouteOverlay) map.getOverlays().get(0);
		// The route's span in micro-degrees: the fixes differ by 0.006° in latitude, giving 6000,
		// and by 0.007° in longitude, giving 7000, within 1.
		assertEquals(6000, route.getLatSpanE6(), 1);
		assertEquals(7000, route.getLonSpanE6(), 1);
		click(travel, R.id.m_pv_btn_history_log);
		// The history button starts the journey screen for a result, and the test reads that from
		// the shadow without opening the screen.
		assertEquals(JourneyActivity.class.getName(), shadowOf(travel).getNextStartedActivityForResult().intent.getComponent().getClassName());

		ActivityController<DrivingHabitsActivity_v2> habits = open(home, R.id.rl_main_v3_driving_habbits, DrivingHabitsActivity_v2.class);
		DrivingHabitsActivity_v2 h = habits.get();
		assertEquals("本次驾驶行为分析", text(h, R.id.tv_driving_habbit_last));
		assertEquals("行程：" + km + "公里", text(h, R.id.tv_driving_habbit_distLast));
		assertEquals("平均时速：64KM/H", text(h, R.id.tv_driving_habbit_speedAveLast));
		// Compared with the table as it stands, since the number of alerts is not fixed.
		assertEquals("超速预警提示次数：" + count("select * from t_overspeed_warning") + "次", text(h, R.id.tv_driving_habbit_overspeedWarningCount));
		DrivingHistoryActivity history = open(h, R.id.btn_driving_history, DrivingHistoryActivity.class).get();
		ViewGroup trips = history.findViewById(R.id.rl_driving_history);
		// One child per trip, so the single recorded drive gives one entry.
		assertEquals(1, trips.getChildCount());
		assertEquals(km + "KM", shown(trips.getChildAt(0), R.id.tv_item_driving_history_dist));
		assertEquals("64KM/H", shown(trips.getChildAt(0), R.id.tv_item_driving_history_maxspeed));
		habits.pause().stop().destroy();
	}

	@Test
	public void theHabitsScreenShowsTheStatisticsOfTheCarPickedInItsCarDialog() throws Exception {
		ContentValues car = new ContentValues();
		car.put("VinCode", "LFV2A21K5D3000002");
		car.put("CarSeries", "速腾");
		BaseActivity.db.insert("t_vin", null, car); // a second car, driven before
		// Different totals for the two cars, so the total shown tells which car is selected.
		statistics(rig.elm.vin(), 1500);
		statistics("LFV2A21K5D3000002", 3200);
		MainActivity home = rig.connectedHome();
		ActivityController<DrivingHabitsActivity_v2> habits = open(home, R.id.rl_main_v3_driving_habbits, DrivingHabitsActivity_v2.class);
		DrivingHabitsActivity_v2 h = habits.get();
		// The screen starts on the connected car, whose 1500 km total shows as 1500.0.
		assertEquals("累计行程：1500.0公里", text(h, R.id.tv_driving_habbit_distCount));

		click(h, R.id.tv_driving_habbit_carName);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] cars = shadowOf(pick).getItems();
		int second = 0;
		while (!cars[second].toString().endsWith("\nLFV2A21K5D3000002")) second++;
		shadowOf(pick).clickOnItem(second);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("累计行程：3200.0公里", text(h, R.id.tv_driving_habbit_distCount));
		assertTrue(text(h, R.id.tv_driving_habbit_carName).startsWith("速腾 "));
		habits.pause().stop().destroy();
	}

	@Test
	public void theUploadScreenEndsTheTripAndSendsTheChosenOneAndTheNextConnectionRecordsANewTrip() throws Exception {
		MainActivity home = rig.connectedHome();
		// Waits for a started trip with at least three readings, so there is something to upload.
		waitFor(() -> count("select * from t_travel_data_summarize") == 1 && count("select * from t_travel_data") >= 3);
		long recorded = count("select * from t_travel_data");
		String onlyFlag = DatabaseUtils.stringForQuery(BaseActivity.db, "select OnlyFlag from t_travel_data_summarize", null);
		// Reports mounted external storage and a connected Wi-Fi network before the upload screen
		// opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		SetActivity_v2 set = open(home, R.id.m_rl_item_more, SetActivity_v2.class).get();
		UploadTravelDataActivity upload = open(set, R.id.set_upload_data, UploadTravelDataActivity.class).get();
		ListView list = upload.findViewById(R.id.lv_upload_data_list);
		// Makes the ListView create its adapter rows, so getChildAt works without a real layout
		// pass.
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("朗逸", shown(list.getChildAt(0), R.id.tv_item_upload_data_car));
		list.getChildAt(0).findViewById(R.id.cb_item_upload_data_check).performClick();
		click(upload, R.id.tv_upload_data_upload);
		AlertDialog disconnect = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前OBD为连接状态，上传数据需断开连接OBD，当前行程记录也将结束\n是否断开连接？", shadowOf(disconnect).getMessage().toString());
		// Confirming disconnects the adapter, and the next wait expects the status to change and
		// the readings table to empty.
		disconnect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "未连接OBD".equals(rig.status()) && count("select * from t_travel_data") == 0);
		assertEquals("您暂无行程尚未上传", text(upload, R.id.tv_upload_data_promt));

		JSONObject sent = sent(onlyFlag);
		assertEquals("driver " + rig.elm.vin(), sent.getString("userName") + " " + sent.getString("vinCode"));
		JSONArray trips = sent.getJSONArray("trips");
		assertEquals(1, trips.size());
		// records must cover at least the readings counted before the disconnect, since more may
		// have arrived in between.
		assertTrue(sent.getIntValue("records") >= recorded);
		assertEquals(vinId, trips.getJSONObject(0).getString("VinId"));
		// After this single upload, the user's row holds an Integral of 1.
		assertEquals(1, count("select * from t_user where UserName is 'driver' and Integral is 1"));

		rig.elm.setVin("LFV2A21K5D3000002"); // another car, its mileage not typed yet: it does not take this one's
		// Marks the reconnect time, which bounds how far the new trip can have gone.
		long reconnected = System.currentTimeMillis();
		click(home, R.id.m_tv_bluetooth_retry);
		String next = "select Dist from t_travel_data_summarize where OnlyFlag is not " + onlyFlag;
		String mileage = "select TotalMileage from t_vin where VinCode is 'LFV2A21K5D3000002' and TotalMileage is not null";
		waitFor(() -> "已连接OBD".equals(rig.status()) && count(next) == 1 && count(mileage) == 1);
		// For example, 3 s after the reconnect the new trip can be at most 64*4/3600 ≈ 0.071 km.
		assertTrue(Double.parseDouble(DatabaseUtils.stringForQuery(BaseActivity.db, next, null)) <= 64 * ((System.currentTimeMillis() - reconnected) / 1000.0 + 1) / 3600);
		// Under 1 km, far below the first car's 15000.
		assertTrue(Double.parseDouble(DatabaseUtils.stringForQuery(BaseActivity.db, mileage, null)) < 1);
	}

	@Test
	public void aSpeedLimitSavedInAnEarlierRunAlertsOnTheNextDrive() throws Exception {
		// Writes both keys as an earlier run would have left them, with commit making the write
		// synchronous before the home starts.
		app.getSharedPreferences("set_configure", Context.MODE_PRIVATE).edit().putInt("REMIND_SPEED", 1).putInt("LAST_REMIND_SPEED", 50).commit();
		rig.connectedHome();
		waitFor(this::alerted);
	}

	private boolean alerted() {
		// True once a player created for the overspeed sound is in the STARTED state.
		return sounds.stream().anyMatch(s -> s.getSourceResId() == R.raw.overspeed && s.getState() == ShadowMediaPlayer.State.STARTED);
	}

	/** The car's driving statistics as the habits screen reads them (the merged row; its province known, so none is looked up). */
	private static void statistics(String vin, double km) {
		ContentValues row = new ContentValues();
		row.put("VinCode", vin);
		row.put("StaticsType", 5);
		row.put("DistCount", km);
		row.put("Province", "浙江");
		BaseActivity.db.insert("t_vin_statics", null, row);
	}

	/** The phone's GPS reports this place. */
	private void at(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(System.nanoTime()); // the host drops a fix that comes sooner than the 1 s asked for after the last
		// The shadow delivers the fix to registered listeners, and idling runs whatever they post
		// to the main looper.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The trip file with this trip that the server stand-in has kept whole. */
	private static JSONObject sent(String onlyFlag) throws Exception {
		// A one-element array, because the lambda cannot assign to a local variable and must store
		// its result somewhere.
		JSONObject[] found = new JSONObject[1];
		waitFor(() -> {
			// Iterates under the ServerStandIn class monitor, so code holding that monitor cannot
			// change the section mid-read.
			synchronized (ServerStandIn.class) {
				for (Object o : ServerStandIn.section("travelData")) {
					JSONObject file = (JSONObject) o;
					// Only complete files count, and when several match, the last matching file
					// wins.
					if (file.getBooleanValue("complete") && file.getJSONArray("trips").toJSONString().contains("\"OnlyFlag\":\"" + onlyFlag + "\"")) found[0] = file;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String shown(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String col(Cursor c, String column) {
		// Throws on a misspelt column instead of reading index -1.
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
