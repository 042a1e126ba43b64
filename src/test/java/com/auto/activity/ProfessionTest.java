package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.setting.ProfessionalTestActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.obd.Elm327;
import stub.server.ServerStandIn;

/** The 0-100 km/h, 100 m and braking tests from the hub, against the OBD stand-in's car, and the hub's refusals. */
@RunWith(RobolectricTestRunner.class)
public class ProfessionTest {

	@Rule
	public final ObdRig rig = new ObdRig(new FastCar());

	/** The stand-in's car at twice its speed: its cycle tops out at 64 km/h, short of the 100 a 0-100 run and the 80 a braking test need. */
	static final class FastCar extends Elm327 {
		/**
		 * Matches a speed reply with or without spaces, as 410D20 or 41 0D 20; group 1 is the
		 * speed byte.
		 */
		private static final Pattern SPEED = Pattern.compile("41 ?0D ?([0-9A-F]{2})");

		@Override
		public synchronized String reply(String command) {
			String r = super.reply(command);
			Matcher m = SPEED.matcher(r);
			// Only replies to 010D, ignoring spaces and case, are changed; any other command or a
			// reply without a speed byte passes through unchanged.
			if (command == null || !command.replaceAll("\\s", "").equalsIgnoreCase("010D") || !m.find()) return r;
			// The byte is doubled in place, keeping the reply's spacing: 41 0D 20 (32 km/h)
			// becomes 41 0D 40 (64 km/h); the cycle's top of 64 becomes 128, still two hex digits.
			return r.substring(0, m.start(1)) + String.format("%02X", 2 * Integer.parseInt(m.group(1), 16)) + r.substring(m.end(1));
		}
	}

	// drive times (ms) of the doubled cycle: standing, 60 km/h, 102 km/h, 120 km/h, braking through 90 km/h
	private static final long STILL = 5000, AT_60 = 20000, AT_102 = 25000, AT_120 = 30000, AT_90 = 75000, STOPPED = 90000;

	@Test
	public void eachTestMeasuresTheRunSavesItsCurveGetsItsRankAndChargesThePoints() throws Exception {
		// 350 points: three tests at 100 each leave the 50 asserted at the end.
		points(350);
		car();
		rig.connectedHome();
		// The app must have read 0 km/h before a test screen opens, so the run starts from a stop.
		standStill();

		ActivityController<Test_Gl_JsActivity_v2> gl = start(0, Test_Gl_Js_mainActivity.class, Test_Gl_JsActivity_v2.class);
		rig.elm.setClock(AT_60);
		waitFor(() -> time(gl.get(), R.id.bgl_tv_profession_time) >= 3.05); // under 3 s would be refused as a cheat
		rig.elm.setClock(AT_102);
		ranked(gl.get(), R.id.bgl_tv_profession_rank, R.id.bgl_tv_profession_rank_descr);
		// Type 4 with a top of 102 km/h, and its curve points at 60 km/h, the speed held while the
		// timer ran.
		long id = saved(4, 102, 60, gl.get(), R.id.bgl_tv_profession_time);
		// The row also carries the VIN and the series car() stored for it.
		assertEquals(1, count("select * from t_profession_test where Id is " + id + " and VinCode is '" + rig.elm.vin() + "' and CarSeries is '朗逸'"));
		// Destroyed so its work stops before the next screen opens.
		gl.pause().stop().destroy();

		standStill();
		ActivityController<Test_JS_JsActivity_v2> js = start(2, Test_Js_mainActivity.class, Test_JS_JsActivity_v2.class);
		rig.elm.setClock(AT_60); // 100 m at 60 km/h: 6 s
		ranked(js.get(), R.id.js_tv_profession_rank, R.id.js_tv_profession_rank_descr);
		saved(1, 60, 60, js.get(), R.id.js_tv_profession_time);
		// 100 m at 60 km/h (16.67 m/s) takes 6 s, checked between 5.99 and 6.03 s and 100 to 100.3
		// m.
		assertEquals(1, count("select * from t_profession_test where TestTypeId is 1 and TestTotalTime between 5.99 and 6.03 and TestMileage between 100 and 100.3"));
		assertEquals("60", text(js.get(), R.id.js_tv_profession_maxspeed));
		js.pause().stop().destroy();

		ActivityController<Test_SC_JsActivity_v2> sc = start(1, Test_Sc_mainActivity.class, Test_SC_JsActivity_v2.class);
		rig.elm.setClock(AT_120);
		// Braking is timed from 90 km/h, so 120 must be read first, or the fall to 90 would not
		// look like braking.
		waitFor(() -> SensorsService.vehicleSpeed() == 120);
		rig.elm.setClock(AT_90); // braking: timed from here to the stop
		waitFor(() -> time(sc.get(), R.id.brake_tv_profession_time) >= 1.5);
		rig.elm.setClock(STOPPED);
		ranked(sc.get(), R.id.brake_tv_profession_rank, R.id.brake_tv_profession_rank_descr);
		// Type 5 with a top of 120 km/h and its curve at 90 km/h.
		saved(5, 120, 90, sc.get(), R.id.brake_tv_profession_time);

		// 350 − 3 × 100 = 50.
		assertEquals(50, DatabaseUtils.longForQuery(BaseActivity.db, "select Integral from t_user where UserName is 'driver'", null));
		// Had the server's points answer not been read, an error containing this text would have
		// been logged.
		assertEquals(0, count("select * from t_error_data where ErrorData like '%No value for model%'")); // the server's points were read
	}

	@Test
	public void withoutTheAdapterOrEnoughPointsTheHubRefusesWithItsMessage() throws Exception {
		points(50);
		car();
		rig.wifiAdapterInRange();
		rig.startHome();
		// The adapter is not listening, so the status settles to not connected.
		waitFor(() -> "未连接OBD".equals(rig.status()));
		ProfessionalTestActivity hub = Robolectric.buildActivity(ProfessionalTestActivity.class).setup().get();
		// 0-100 is left out here because it checks points before the adapter.
		for (int item : new int[] {1, 2}) { // braking and 100 m ask for the adapter first, 0-100 for the points
			tap(hub, item);
			assertEquals("还没有连接适配器，请先连接适配器在进行体检！", ShadowToast.getTextOfLatestToast());
		}
		rig.adapter.start();
		rig.typeWifiAddress();
		click(rig.home, R.id.m_tv_bluetooth_retry);
		// Also waits for the VIN to be read, so the hub's next checks run with the car known.
		waitFor(() -> "已连接OBD".equals(rig.status()) && rig.elm.vin().equals(SensorsService.vinCode()));
		for (int item = 0; item < 3; item++) {
			// Cleared so getLatestAlertDialog returns this tap's dialog, not an earlier one.
			ShadowAlertDialog.reset();
			tap(hub, item);
			assertEquals("您的当前积分为“50”，该功能需要“100”积分才能使用！您可以上传行车记录来赚取积分！",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// Drains every intent the hub started; none may name a screen whose short class name
		// starts with .Test_.
		for (Intent i; (i = shadowOf(hub).getNextStartedActivity()) != null;) { // no test screen opened
			assertFalse(i.getComponent() != null && i.getComponent().getShortClassName().startsWith(".Test_"));
		}
		// A refusal charges nothing.
		assertEquals(50, DatabaseUtils.longForQuery(BaseActivity.db, "select Integral from t_user where UserName is 'driver'", null));
	}

	/** The user's points, in the app and on the server. */
	private static void points(int integral) {
		BaseActivity.db.execSQL("update t_user set Integral = " + integral + " where UserName is 'driver'");
		// Any earlier entry for driver is removed first, so the section holds just one.
		ServerStandIn.section("users").removeIf(u -> "driver".equals(((JSONObject) u).getString("userName")));
		ServerStandIn.section("users").add(new JSONObject().fluentPut("userName", "driver").fluentPut("integral", integral));
	}

	/** The car behind the adapter, with its brand, series and type chosen. */
	private void car() {
		ContentValues car = new ContentValues();
		car.put("VinCode", rig.elm.vin());
		car.put("Brand", "上海大众");
		car.put("CarSeries", "朗逸");
		car.put("CarType", "朗逸 1.6L 手动");
		BaseActivity.db.insert("t_vin", null, car);
	}

	/** The car stands and the app has read its speed (0). */
	private void standStill() {
		rig.elm.setClock(STILL);
		// Reading 010D once stores the speed of 0 in SensorsService.
		SensorsService.SensorsDataHandler(BluetoothService.getData("010D"), "010D");
	}

	/** Taps the hub's item. */
	private static void tap(ProfessionalTestActivity hub, int item) {
		shadowOf(hub.getListView()).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the hub, the item's entry screen (agreeing to stop monitoring) and its start button: the test screen it opens. */
	private static <T extends Activity> ActivityController<T> start(int item, Class<? extends Activity> entry, Class<T> screen) throws Exception {
		// A new hub for every start, so taps and dialogs from an earlier run do not mix in.
		ProfessionalTestActivity hub = Robolectric.buildActivity(ProfessionalTestActivity.class).setup().get();
		tap(hub, item);
		// The tap's dialog must be the latest one; its positive button opens the entry screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity begin = Robolectric.buildActivity(entry, started(hub, entry)).setup().get();
		click(begin, R.id.began_btn);
		// The controller is returned so the caller can pause, stop and destroy the screen.
		return Robolectric.buildActivity(screen, started(begin, screen)).setup();
	}

	private static double time(Activity screen, int id) {
		// The shown time must parse as a number, such as 3.05.
		return Double.parseDouble(text(screen, id));
	}

	/** The server stand-in's rank shows: first of one car of its kind. */
	private static void ranked(Activity screen, int rank, int descr) throws Exception {
		// The rank view becomes visible once the rank has arrived.
		waitFor(() -> screen.findViewById(rank).getVisibility() == View.VISIBLE);
		assertEquals("当前排名:1", text(screen, rank));
		assertEquals("有1辆同类型车参与测试", text(screen, descr));
	}

	/**
	 * The run's row: its top speed, its time as the screen shows it, its distance that time at the measured speed, its rank;
	 * and its curve: points at that speed, each at the distance of its time. Returns its id.
	 */
	private static long saved(int type, double top, double speed, Activity screen, int timeId) {
		Cursor c = BaseActivity.db.rawQuery("select * from t_profession_test where TestTypeId is " + type, null);
		// Exactly one run of this type may have been saved.
		assertEquals(1, c.getCount());
		c.moveToNext();
		long id = c.getLong(c.getColumnIndexOrThrow("Id"));
		double t = c.getDouble(c.getColumnIndexOrThrow("TestTotalTime"));
		assertEquals(top, c.getDouble(c.getColumnIndexOrThrow("MaxVehicleSpeed")), 0);
		// The screen shows the stored time with two decimals; Locale.US keeps a point as the
		// separator.
		assertEquals(String.format(Locale.US, "%.2f", t), text(screen, timeId));
		// Distance is time × speed / 3.6: 6 s at 60 km/h gives 100 m, allowed 0.6 m either way.
		assertEquals(t * speed / 3.6, c.getDouble(c.getColumnIndexOrThrow("TestMileage")), 0.6); // a step's reading may change as it is taken
		assertEquals("1", c.getString(c.getColumnIndexOrThrow("Rank")));
		c.close();
		// At least two curve points at the measured speed, each with Dist within 1 m of Second ×
		// speed / 3.6.
		assertTrue(count("select * from t_profession_test_detail where ProfessionId is " + id + " and TypeId is " + type
				+ " and Speed is " + speed + " and Second > 0 and abs(Dist - Second * " + speed + " / 3.6) < 1") >= 2);
		// The run must also have saved at least one image row.
		assertNotEquals(0, count("select * from t_profession_his_image where ProfessionId is " + id));
		return id;
	}
}
