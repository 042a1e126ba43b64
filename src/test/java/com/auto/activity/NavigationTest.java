/*
 * Robolectric tests that walk from the home into its linked screens and check what each shows,
 * starts and writes to the database. Each test gets its database and fake OBD adapter from the
 * ObdRig rule and seeds rows in t_vin, t_user and other tables directly. It then drives screens by
 * clicking, building each started activity from the Intent that started it. notOpened taps a list
 * of entries and collects any that did not start their expected screen, while pick and results
 * read list dialogs and history rows. Points in t_user gate the violation query and the
 * performance tests, and each successful use costs 100.
 */
package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.auto.service.BluetoothService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens joined to the home: the catalogue, violation query, performance hub and history, my car, the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * The refusal toast for a user with 50 points where 100 are needed; the violation query and
	 * the performance hub both show it.
	 */
	private static final String POINTS_REFUSED = "您当前积分为50,该功能需要100积分才能使用，您可以通过微博分享或上传行车记录来赚取积分!";

	@Rule
	public final ObdRig rig = new ObdRig();

	@Test
	public void myCarShowsItsMaintenanceAndCheckSummaryAndItsCatalogueOpensEachScreen() throws Exception {
		ContentValues car = new ContentValues();
		car.put("VinCode", "LSGBL5345HF000009");
		car.put("CarSeries", "朗逸");
		car.put("TotalMileage", "15000");
		car.put("MaintenanceInterval", "5000km");
		car.put("LastUseTime", "2015-08-02 08:00:00");
		BaseActivity.db.insert("t_vin", null, car);
		MainActivity home = rig.startHome(); // the home makes the last used car current
		click(home, R.id.m_rl_item_mycar);
		// started checks that the click launched MyCarActivity and yields its Intent, from which
		// the screen is built.
		ActivityController<MyCarActivity> screen = Robolectric.buildActivity(MyCarActivity.class, started(home, MyCarActivity.class)).setup();
		MyCarActivity myCar = screen.get();
		// With no maintenance or check data, the four lines show zeros, with spacing that the
		// filled lines do not share.
		assertEquals(Arrays.asList("车辆已保养 0 次 ", "合计花费 0 元", "最近一次体检得分：0 分", "共检测发现  0 个故障码，已修复故障码 0 个"), summary(myCar));

		// Two maintenances costing 300 and 450 give the 750 total, and 2015/08/01 as the last
		// date, asserted below.
		maintain("2015-03-01", "9000", "300");
		maintain("2015-08-01", "12000", "450");
		ContentValues stat = new ContentValues(); // what the server's statistics gave for the car
		stat.put("VinCode", "LSGBL5345HF000009");
		stat.put("StaticsType", 5);
		stat.put("CarCheckCount", 3);
		stat.put("CarCheckAvg", 86);
		stat.put("LastCarCheck", 92);
		stat.put("FaultCodeCount", 2);
		stat.put("ClearCodeCount", 1);
		BaseActivity.db.insert("t_vin_statics", null, stat);
		// Pausing and resuming makes the screen show the rows added after it was set up.
		screen.pause().resume();
		assertEquals(Arrays.asList("车辆已保养2次", "合计花费 750 元(最后保养2015/08/01)", "最近一次体检得分：92 分", "共检测发现 2 个故障码，已修复故障码1个"),
				summary(myCar));
		// The last maintenance at 12000 plus the 5000 interval is due at 17000; at 15000 km that
		// leaves 2000.
		assertEquals("距离下次保养还剩2000公里", text(myCar, R.id.tv_my_car_next_time_maintian));
		assertEquals("共体检3次,平均得分:86分", text(myCar, R.id.tv_my_car_score));

		View menu = myCar.findViewById(R.id.nevigation_menu);
		click(myCar, R.id.btn_main_v3_catalogue);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(myCar, R.id.rl_homepage);
		// The home entry just finishes the screen; the entries below are still tapped on the same
		// activity.
		assertTrue(myCar.isFinishing());
		// An empty string means every catalogue entry started its screen; otherwise the string
		// lists each failing entry with what it started.
		assertEquals("", notOpened(myCar, new int[] {R.id.rl_user_info, R.id.rl_car, R.id.rl_travel, R.id.rl_check, R.id.rl_habbit, R.id.rl_fuel,
				R.id.rl_peccancy, R.id.rl_test, R.id.rl_news, R.id.rl_setting}, UserActivity.class, MyCarActivity.class, CarTravelActivity.class,
				CarCheckingActivity_v2.class, DrivingHabitsActivity_v2.class, MonitorActivity.class, PeccancyQueryActivity.class,
				ProfessionTestMainActivity_v2.class, CarNewsListActivity.class, SetActivity_v2.class));
	}

	@Test
	public void violationQueryRefusesFewPointsThenFetchesThePlatesRecordsAndRefusesTheTrialUser() throws Exception {
		// 50 points is below the 100 that the query needs.
		BaseActivity.db.execSQL("update t_user set Integral = 50");
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = start.get();
		click(home, R.id.rl_main_v3_peccancy);
		// The home's peccancy shortcut and its menu item both start the query screen.
		started(home, PeccancyQueryActivity.class);
		click(home, R.id.m_rl_item_paccency);
		PeccancyQueryActivity query = Robolectric.buildActivity(PeccancyQueryActivity.class, started(home, PeccancyQueryActivity.class)).setup().get();
		((TextView) query.findViewById(R.id.et_peccancy_carnumber)).setText("浙A12345");
		click(query, R.id.et_peccancy_province); // the cities come from the violation API
		// Provinces, then cities, each list waiting for its data to arrive.
		pick("浙江");
		pick("杭州");
		assertEquals("浙江 杭州", text(query, R.id.et_peccancy_city));
		// After the city is picked, the engine field asks for the last six digits.
		assertEquals("输入发动机号后6位(必填)", ((TextView) query.findViewById(R.id.et_peccancy_engine)).getHint().toString());
		click(query, R.id.et_peccancy_type); // and the plate types
		pick("小型汽车");
		((TextView) query.findViewById(R.id.et_peccancy_engine)).setText("CSR123456");

		click(query, R.id.btn_peccancy_query);
		// With 50 points, the query is refused with the points toast.
		assertEquals(POINTS_REFUSED, ShadowToast.getTextOfLatestToast());
		BaseActivity.db.execSQL("update t_user set Integral = 350");
		click(query, R.id.btn_peccancy_query);
		Intent open = started(query, PeccancyResultActivity.class);
		assertEquals("浙A12345", open.getStringExtra("CarNumber"));
		ViewGroup rows = Robolectric.buildActivity(PeccancyResultActivity.class, open).setup().get().findViewById(R.id.ll_peccancy_reult);
		assertEquals(2, rows.getChildCount());
		assertEquals(rows.getChildAt(0).getBottom(), rows.getChildAt(1).getTop()); // the second record below the first
		// The successful query cost 100 of the 350 points.
		assertEquals(250, DatabaseUtils.longForQuery(BaseActivity.db, "select Integral from t_user", null));

		BaseActivity.db.execSQL("update t_user set UserName = '试用'"); // a trial user signs in instead
		// Pausing and resuming the home makes it re-read the signed-in user.
		start.pause().resume();
		click(home, R.id.m_rl_item_paccency);
		PeccancyQueryActivity trial = Robolectric.buildActivity(PeccancyQueryActivity.class, started(home, PeccancyQueryActivity.class)).setup().get();
		click(trial, R.id.btn_peccancy_query);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前为试用用户，无法使用该功能.\n是否登陆成为正式用户？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 去登陆
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming 去登陆 closes the query screen, and the home then starts the login screen.
		assertTrue(trial.isFinishing());
		// Exactly one query row is stored across the three attempts.
		assertEquals(1, count("select * from t_peccancy_query"));
		started(home, LoginActivity.class);
	}

	@Test
	public void performanceHubStartsEachTestBehindItsGatesAndItsHistoryListsAndDeletesResults() throws Exception {
		MainActivity home = rig.connectedHome();
		BaseActivity.db.execSQL("update t_user set Integral = 50");
		click(home, R.id.m_rl_item_profession);
		ProfessionTestMainActivity_v2 hub = Robolectric.buildActivity(ProfessionTestMainActivity_v2.class,
				started(home, ProfessionTestMainActivity_v2.class)).setup().get();
		rig.elm.setClock(40000); // driving
		click(hub, R.id.tv_professeion_v2_hektometer_mine_val);
		assertEquals("该测试功能必须在时速等于0的时候才能使用！", ShadowToast.getTextOfLatestToast());
		rig.elm.setClock(5000); // standing
		click(hub, R.id.tv_professeion_v2_hektometer_mine_val);
		// Standing still, the remaining gate is points.
		assertEquals(POINTS_REFUSED, ShadowToast.getTextOfLatestToast());
		BaseActivity.db.execSQL("update t_user set Integral = 350");
		int[] tests = {R.id.tv_professeion_v2_hektometer_mine_val, R.id.tv_professeion_v2_kilometer_mine_val, R.id.tv_professeion_v2_brake_mine_val};
		Class<?>[] screens = {Test_JS_JsActivity_v2.class, Test_Gl_JsActivity_v2.class, Test_SC_JsActivity_v2.class};
		// Each test entry starts its own screen, in the order of the two arrays.
		for (int i = 0; i < 3; i++) {
			click(hub, tests[i]);
			started(hub, screens[i]);
		}
		assertEquals(50, DatabaseUtils.longForQuery(BaseActivity.db, "select Integral from t_user", null)); // 100 a test, none for the refusals
		BluetoothService.closeBluetooth(); // the adapter is gone
		click(hub, R.id.tv_professeion_v2_brake_mine_val);
		// With Bluetooth closed, the hub refuses to start a test.
		assertEquals("未连接OBD设备,无法测试!", ShadowToast.getTextOfLatestToast());

		File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
		// A real file for the first result's screenshot, so its deletion can be checked.
		assertTrue(shot.createNewFile());
		// Two results of type 4 and one of type 1; the history opened below lists only the two of
		// type 4.
		long first = run(4, "2015-08-01 09:30:15", "8.5312", shot.getPath());
		run(4, "2015-08-01 10:05:40", "9.1", "");
		run(1, "2015-08-01 11:00:00", "6.02", "");
		click(hub, R.id.tv_professeion_v2_kilometer_history);
		ProfessionHisActivity history = Robolectric.buildActivity(ProfessionHisActivity.class, started(hub, ProfessionHisActivity.class)).setup().get();
		ViewGroup list = history.findViewById(R.id.journey_history_rl);
		// 8.5312 is shown to two decimals as 8.53s, while 9.1 keeps its one decimal.
		assertEquals(Arrays.asList("百公里　8.53s", "百公里　9.1s"), results(list));
		list.getChildAt(0).findViewById(R.id.journey_templeate_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 删除
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("百公里　9.1s"), results(list));
		// Deleting removes the result row, its screenshot row and the file that row named, leaving
		// the other two results.
		assertEquals(0, count("select * from t_profession_test where Id is " + first));
		assertEquals(0, count("select * from t_profession_his_image where ProfessionId is " + first));
		assertFalse(shot.exists());
		assertEquals(2, count("select * from t_profession_test"));

		ContentValues trip = new ContentValues(); // a trip on the same day
		trip.put("StartDate", "2015-08-01 08:00:00");
		trip.put("IsHadRoute", 1);
		// A trip on 2015-08-01 with a route gives the date search a day to list.
		BaseActivity.db.insert("t_travel_data_summarize", null, trip);
		click(history, R.id.journery_iv_search);
		click(history, R.id.jou_btn_search_date);
		list.getChildAt(0).performClick(); // 2015-08-01: its tests of this kind
		assertEquals(Arrays.asList("百公里　9.1s"), results(list));
	}

	@Test
	public void settingsHubOpensItsScreensSwitchesTheObdTypeAndLogsOut() throws Exception {
		MainActivity home = rig.connectedHome(); // over Wi-Fi
		click(home, R.id.m_rl_item_more);
		SetActivity_v2 set = Robolectric.buildActivity(SetActivity_v2.class, started(home, SetActivity_v2.class)).setup().get();
		started(set, ShowImageActivity.class); // the guide, the first time
		// Collected here but asserted at the very end, so the OBD-type and logout checks run even
		// if some entries fail.
		String missing = notOpened(set, new int[] {R.id.set_user, R.id.set_medal, R.id.set_edit_vin, R.id.set_btn_collision, R.id.set_device_management,
				R.id.set_upload_data, R.id.set_bd_backup, R.id.set_weibo, R.id.set_push, R.id.set_driver_info, R.id.btn_set_sound_meter,
				R.id.btn_set_peccancy, R.id.set_help, R.id.set_about, R.id.set_propose}, UserActivity.class, MedalActivity.class, ChangeVinActivity.class,
				CollisionActivity.class, DeviceManagementActivity.class, UploadTravelDataActivity.class, BackupDbActivity.class, SetWeiboActivity.class,
				PushHistoryActivity.class, AnalyseActivity.class, SoundMeterActivity.class, PeccancyQueryActivity.class, HelpActivity.class,
				AboutActivity.class, FeedBackActivity.class);

		Context app = RuntimeEnvironment.getApplication();
		click(set, R.id.iv_set_connect_type); // connected: it asks first
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("切换OBD类型会中断当前连接，是否切换?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming while connected over Wi-Fi stores BLUETOOTH as the type and drops the
		// connection.
		assertEquals("BLUETOOTH", app.getSharedPreferences("set_configure", 0).getString("OBD_CONNECT_TYPE", null));
		assertFalse(BluetoothService.isConnected());
		waitFor(() -> "切换成功！".equals(ShadowToast.getTextOfLatestToast()));
		click(set, R.id.iv_set_connect_type); // not connected: at once
		// Not connected, a second tap switches back to WIFI without asking.
		assertEquals("WIFI", app.getSharedPreferences("set_configure", 0).getString("OBD_CONNECT_TYPE", null));

		click(set, R.id.set_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 退出
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		// Logging out leaves the driver row in t_user with IsLogin 1.
		assertEquals(1, count("select * from t_user where UserName is 'driver' and IsLogin is 1"));
		started(home, LoginActivity.class);
		assertEquals("", missing);
	}

	/** Taps each entry in turn: those that did not start their screen, with what they started. */
	private static String notOpened(Activity a, int[] entries, Class<?>... screens) {
		// Entries and screens are paired by index. Each failure reads entry → expected screen:
		// what started, followed by "; ".
		StringBuilder missing = new StringBuilder();
		for (int i = 0; i < entries.length; i++) {
			click(a, entries[i]);
			List<String> names = new ArrayList<>(); // with what others started meanwhile (the update check, a car's pop-up)
			// getNextStartedActivity removes each Intent it returns, so this drains everything the
			// tap started, and the next entry sees only its own starts.
			for (Intent s; (s = shadowOf(a).getNextStartedActivity()) != null;) names.add(s.getComponent().getClassName());
			// Matched by full class name, so other screens started alongside do not count against
			// the entry.
			if (!names.contains(screens[i].getName())) {
				missing.append(a.getResources().getResourceEntryName(entries[i])).append(" → ").append(screens[i].getSimpleName()).append(": ").append(names).append("; ");
			}
		}
		return missing.toString();
	}

	private static List<String> summary(MyCarActivity myCar) {
		List<String> out = new ArrayList<>();
		// Maintenance count, cost with last date, last check score, then fault codes, in the order
		// the asserts expect.
		for (int id : new int[] {R.id.tv_my_car_maintain_time, R.id.tv_my_car_last_time_maintian, R.id.tv_my_car_last_score, R.id.tv_my_car_next_fault_code}) {
			out.add(text(myCar, id));
		}
		return out;
	}

	/** A maintenance as the maintenance screen saves it, for the current car. */
	private static void maintain(String date, String dist, String cost) {
		ContentValues m = new ContentValues();
		m.put("VinCode", "LSGBL5345HF000009");
		m.put("CreateDate", date);
		m.put("Dist", dist);
		m.put("Cost", cost);
		m.put("Time", date + " 10:00:00");
		// Rows are tied to the car by VinCode, matching the car inserted in the my-car test.
		BaseActivity.db.insert("t_car_maintain", null, m);
	}

	/** Picks this item of the list dialog that the screen shows (once its data has come). */
	private static void pick(String item) throws Exception {
		// A one-element array, so the polling lambda can hand back the index it found.
		int[] at = {-1};
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Stays -1 while there is no dialog, or the latest one has no items or lacks the item,
			// so the wait goes on.
			at[0] = d == null || shadowOf(d).getItems() == null ? -1 : Arrays.asList(shadowOf(d).getItems()).indexOf(item);
			return at[0] >= 0;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A performance test's result as its screen saves it (with its screenshot); its Id. */
	private long run(int type, String time, String total, String image) {
		ContentValues t = new ContentValues();
		t.put("TestTypeId", type);
		// The VIN the fake adapter reports, so the result belongs to the connected car.
		t.put("VinCode", rig.elm.vin());
		t.put("CarSeries", "朗逸");
		t.put("TestTime", time);
		t.put("TestTotalTime", total);
		t.put("TestMileage", "402.37");
		t.put("Rank", "1");
		long id = BaseActivity.db.insert("t_profession_test", null, t);
		ContentValues i = new ContentValues();
		// The image row points at the test row through the id that insert returned.
		i.put("ProfessionId", id);
		i.put("ImagePath", image);
		i.put("Time", time);
		BaseActivity.db.insert("t_profession_his_image", null, i);
		return id;
	}

	private static List<String> results(ViewGroup list) {
		List<String> out = new ArrayList<>();
		// Each row's journey_templeate_dict text, top to bottom.
		for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.journey_templeate_dict)).getText().toString());
		return out;
	}
}
