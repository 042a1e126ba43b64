/*
 * Exercises the maintenance log, its add and edit screen and the dealer search under Robolectric,
 * with ServerStandIn answering the screens' requests. Each test starts from the same fixture: one
 * car row in t_vin at 15200 km, one earlier service at 7500 km costing 480, and a fixed position
 * on MainActivity. logWithSchedule opens the log from the home and waits until the car type's
 * schedule is stored, so anything that depends on the schedule must come after it. Records go
 * straight into BaseActivity.db through service, and the screens are read back through the small
 * view helpers at the end.
 */
package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.auto.utils.XmlValue;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.ServerStandIn;

/** The maintenance log (records, total, reminder from the car type's schedule) and the dealers near the car. */
@RunWith(RobolectricTestRunner.class)
public class MaintainTest {

	/**
	 * Every row the fixture writes uses this VIN, and logWithSchedule waits on a SharedPreferences
	 * file named after it.
	 */
	private static final String VIN = "LSVAA4182E2123456";// its type 120 is serviced every 7500 km

	@Before
	public void carServicedOnceInHangzhou() {
		// Started before any activity is built, so the schedule and dealer requests made by the
		// screens have a server to reach.
		ServerStandIn.start();
		// Resets the current car, as the @After does, so no car from an earlier test carries over
		// into this one.
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
		// The dealer search orders by distance from this point, and the navigation test expects
		// this latitude as the route's start.
		MainActivity.latitude = 30.27;
		MainActivity.longitude = 120.15;
		ContentValues car = new ContentValues();
		car.put("VinCode", VIN);
		car.put("CarSeries", "朗逸");
		car.put("CarTypeId", 120);
		car.put("Mid", 3);
		// 15200 km against the 7500 km record below gives the 7700 km since the last service that
		// makes the reminder due.
		car.put("TotalMileage", "15200");
		BaseActivity.db.insert("t_vin", null, car);
		// The first of the two services; its cost of 480 is in every total asserted later, for
		// example 480 + 380.5 = 860.5.
		service("2014-11-02", 7500, 480);
	}

	@After
	public void positionAndCarUnknownAgain() {
		// These fields are static and outlive the test, so they are put back for the tests that
		// follow.
		MainActivity.latitude = MainActivity.longitude = 0;
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
	}

	@Test
	public void addsARecordWithTheShopFromTheDealerSearchListsTheTotalEditsAndDeletes() throws Exception {
		ActivityController<MaintainActivity> log = logWithSchedule();
		click(log.get(), R.id.keep_main_btn_add);
		// Robolectric does not launch a started activity itself, so the add screen is built from
		// the intent the log started.
		MaintainAddActivity add = Robolectric.buildActivity(MaintainAddActivity.class, started(log.get(), MaintainAddActivity.class)).setup().get();
		// the second service's items are ticked from the schedule
		assertEquals(Arrays.asList(true, true, true, false), ticked(add, R.id.keep_item_cb_engine, R.id.keep_item_cb_oil, R.id.keep_item_cb_air, R.id.keep_item_cb_brak));
		assertEquals(Arrays.asList("制动液", "变速箱油(AT)", false), Arrays.asList(text(add, R.id.keep_item_cb_brak), text(add, R.id.keep_item_cb_at),
				add.findViewById(R.id.keep_item_cb_at).isShown())); // named as the items; the ones behind 更多 hidden
		// Brake fluid is ticked on top of the scheduled items, so the saved Items string lists
		// five codes.
		click(add, R.id.keep_item_cb_brak);
		click(add, R.id.keep_item_tv_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 5 here is the sixth month, which the stored
		// CreateDate reflects.
		date.updateDate(2015, 5, 20);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The next two saves each fail validation, first on the empty distance and then on the
		// empty fee, before valid values are entered.
		type(add, R.id.keep_item_tv_dist, "");
		click(add, R.id.keep_item_btn_save);
		assertTrue(ShadowToast.showedToast("请输入里程！"));
		type(add, R.id.keep_item_tv_dist, "15000");
		type(add, R.id.keep_item_tv_fee, "");
		click(add, R.id.keep_item_btn_save);
		assertTrue(ShadowToast.showedToast("请输入费用！"));
		type(add, R.id.keep_item_tv_fee, "380.5");

		click(add, R.id.btn_add_maintain_getshop);
		// The shop picker is started for a result, so its choice has to be handed back by hand
		// with receiveResult.
		ShadowActivity.IntentForResult toShop = shadowOf(add).getNextStartedActivityForResult();
		SearchShopActivity shops = Robolectric.buildActivity(SearchShopActivity.class, toShop.intent).setup().get();
		// Shop rows arrive asynchronously from the server, so the list is polled until it has a
		// row to tap.
		waitFor(() -> rows(shops).getChildCount() > 0);
		tap(rows(shops).getChildAt(0));
		assertTrue(shops.isFinishing());
		// Replays the finished picker's result code and intent into the add screen, as the
		// framework would on return.
		shadowOf(add).receiveResult(toShop.intent, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
		assertEquals("杭州大众4S店", text(add, R.id.keep_item_tv_shop));
		click(add, R.id.keep_item_btn_save);
		assertTrue(add.isFinishing());
		// A single row matching every field shows that one save wrote the date, distance, cost,
		// items and shop together.
		assertEquals(1, count("select * from t_car_maintain where VinCode is '" + VIN + "' and CreateDate is '2015-06-20' and Dist is 15000"
				+ " and Cost is 380.5 and Items is '1,2,3,7,8' and MaintainShop is '杭州大众4S店'"));
		// Re-runs the log's pause and resume so it reads the record just saved before its totals
		// are checked.
		log.pause().resume();
		assertEquals("共保养2次", text(log.get(), R.id.keep_main_tv_counts));
		assertEquals("共花费860.5元", text(log.get(), R.id.keep_main_tv_sum));
		// The new record is the second card (index 1); its fifth child holds the shop line.
		assertEquals("保养4S店：杭州大众4S店", ((TextView) ((ViewGroup) cards(log.get()).getChildAt(1)).getChildAt(4)).getText().toString());

		// a tap on the record opens it filled in; the changed cost is saved
		tap(cards(log.get()).getChildAt(1));
		// Tapping a card starts the same add screen, this time filled in from the record.
		MaintainAddActivity edit = Robolectric.buildActivity(MaintainAddActivity.class, started(log.get(), MaintainAddActivity.class)).setup().get();
		assertEquals(Arrays.asList("2015-06-20", "15000", "杭州大众4S店"), Arrays.asList(text(edit, R.id.keep_item_tv_date),
				text(edit, R.id.keep_item_tv_dist), text(edit, R.id.keep_item_tv_shop)));
		// All four boxes are ticked now because the saved record included brake fluid.
		assertEquals(Arrays.asList(true, true, true, true), ticked(edit, R.id.keep_item_cb_engine, R.id.keep_item_cb_oil, R.id.keep_item_cb_air, R.id.keep_item_cb_brak));
		type(edit, R.id.keep_item_tv_fee, "400");
		click(edit, R.id.keep_item_btn_save);
		log.pause().resume();
		assertEquals("共保养2次", text(log.get(), R.id.keep_main_tv_counts));
		// The edited cost replaces the old one rather than adding a record: 480 + 400 = 880.0,
		// still over two services.
		assertEquals("共花费880.0元", text(log.get(), R.id.keep_main_tv_sum));

		// a long press deletes it
		cards(log.get()).getChildAt(1).performLongClick();
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除当前保养?", shadowOf(delete).getTitle().toString());
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion and its toast run on the main looper, which is drained before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("删除成功！"));
		assertEquals("共保养1次", text(log.get(), R.id.keep_main_tv_counts));
		assertEquals("共花费480.0元", text(log.get(), R.id.keep_main_tv_sum));
		// Deleting only sets IsDelete on the row; the row stays, and the count and total above
		// leave it out.
		assertEquals(1, count("select * from t_car_maintain where Dist is 15000 and IsDelete is 1"));
	}

	@Test
	public void reminderProposesTheSchedulesNextServiceUntilItIsDone() throws Exception {
		// The controller is not needed; the call only makes sure the schedule is stored before the
		// reminder is checked.
		logWithSchedule();
		// 7700 km since the last service, more than the schedule's 7500 km less 500: its second service is due
		Dialog reminder = reminderOnOpening();
		assertEquals("当前车辆：朗逸", ((TextView) reminder.findViewById(R.id.keep_dialog_tv_carSeries)).getText().toString());
		ViewGroup items = reminder.findViewById(R.id.keep_dialog_ll_propose);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < items.getChildCount(); i++) lines.add(((TextView) items.getChildAt(i)).getText().toString());
		// One line can hold two items separated by full-width spaces.
		assertEquals(Arrays.asList("发动机机油　　　机油滤清器", "空气滤清器"), lines);

		// serviced again at 15000 km: 200 km since, nothing is due
		service("2015-06-20", 15000, 380);
		assertNull(reminderOnOpening());
	}

	@Test
	public void dealerSearchListsTheNearestFirstAndADealerOpensItsRouteAndNavigation() throws Exception {
		// Cleared so the assertions below see only the navigation this test starts.
		BaiduMapNavigation.lastPara = null;
		MaintainActivity log = logWithSchedule().get();
		click(log, R.id.keep_main_iv_search);
		SearchShopActivity shops = Robolectric.buildActivity(SearchShopActivity.class, started(log, SearchShopActivity.class)).setup().get();
		waitFor(() -> rows(shops).getChildCount() > 0);
		List<String> names = new ArrayList<>();
		// The second child of each row holds the dealer's name.
		for (int i = 0; i < rows(shops).getChildCount(); i++) names.add(((TextView) ((ViewGroup) rows(shops).getChildAt(i)).getChildAt(1)).getText().toString());
		// the dealers of the car's brand, nearest first
		assertEquals(Arrays.asList("杭州大众4S店", "杭州萧山上海大众4S店", "上海安亭大众4S店", "北京上海大众4S店"), names);

		tap(rows(shops).getChildAt(0));
		RouteToShopActivity route = Robolectric.buildActivity(RouteToShopActivity.class, started(shops, RouteToShopActivity.class)).setup().get();
		assertEquals("杭州大众4S店", text(route, R.id.shop_pv_title));
		// The route is computed asynchronously; the first overlay is a RouteOverlay with a
		// non-zero latitude span only once a route has been drawn.
		waitFor(() -> route.mMapView.getOverlays().get(0) instanceof RouteOverlay
				&& ((RouteOverlay) route.mMapView.getOverlays().get(0)).getLatSpanE6() > 0);
		assertTrue(ShadowToast.showedToast("查询路线成功！"));
		click(route, R.id.shop_btn_navi);
		NaviPara navi = BaiduMapNavigation.lastPara;
		assertEquals("目的地：杭州大众4S店", navi.endName);
		// GeoPoint coordinates are in microdegrees, so dividing by 1e6 gives degrees, compared to
		// within 1e-5.
		assertEquals(30.2795, navi.endPoint.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(120.1302, navi.endPoint.getLongitudeE6() / 1e6, 1e-5);
		// The start is the position set in the fixture.
		assertEquals(30.27, navi.startPoint.getLatitudeE6() / 1e6, 1e-5);
	}

	/**
	 * Writes a service record straight into t_car_maintain without going through the screens;
	 * every such record carries Items "1,2".
	 */
	private static void service(String date, int dist, int cost) {
		ContentValues record = new ContentValues();
		record.put("VinCode", VIN);
		record.put("CreateDate", date);
		record.put("Dist", dist);
		record.put("Cost", cost);
		record.put("Items", "1,2");
		BaseActivity.db.insert("t_car_maintain", null, record);
	}

	/** The log opened from the home, once the car type's maintenance schedule is downloaded. */
	private static ActivityController<MaintainActivity> logWithSchedule() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(home, R.id.m_rl_item_maintain);
		ActivityController<MaintainActivity> log = Robolectric.buildActivity(MaintainActivity.class, started(home, MaintainActivity.class)).setup();
		// The schedule counts as downloaded once the preferences file named after the VIN holds
		// key "1"; waitFor polls until it does.
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences(VIN, Context.MODE_PRIVATE).contains("1"));
		return log;
	}

	/** The reminder that the log shows on opening, null when none. */
	private static Dialog reminderOnOpening() {
		// Resetting first keeps getLatestDialog from returning a dialog left over from an earlier
		// screen.
		ShadowDialog.reset();
		Robolectric.buildActivity(MaintainActivity.class).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was shown and then dismissed also counts as no reminder.
		return d != null && d.isShowing() ? d : null;
	}

	private static ViewGroup rows(SearchShopActivity shops) {
		return shops.findViewById(R.id.search_rl_shoplist);
	}

	private static ViewGroup cards(MaintainActivity log) {
		return log.findViewById(R.id.keep_main_rl_Items);
	}

	private static List<Boolean> ticked(Activity a, int... ids) {
		List<Boolean> out = new ArrayList<>();
		for (int id : ids) out.add(((CheckBox) a.findViewById(id)).isChecked());
		return out;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void tap(android.view.View v) {
		v.performClick();
		// Drains the main looper so that work the click posted has finished before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
