package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.open;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import com.auto.utils.XmlValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.ServerStandIn;

/** The car-info screen: brand, series and type from the VIN or the catalogue, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoTest {

	/** The screen opens the catalogue by the device's path: here it leads to the app's database folder. */
	private static final Path APP = Paths.get("/data/data/com.auto.activity"), LINK = APP.resolve("databases");
	/**
	 * Folders created for APP, deepest first, so teardown removes children before their parents.
	 */
	private final List<Path> made = new ArrayList<>();
	/** Held while the path is this run's: other test runs on the machine wait for it. */
	private FileChannel lock;

	@Before
	public void catalogueAtTheDevicePath() throws Exception {
		ServerStandIn.start();
		// The current car lives in a static map, so it is reset here and in teardown to keep one
		// test's car out of the next.
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
		lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "com.auto.activity.databases.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		// Blocks until no other process holds the lock file; closing the channel in teardown
		// releases it.
		lock.lock();
		// Walks up from APP until a folder exists, recording each missing one. For example, with
		// only /data present, made holds /data/data/com.auto.activity and then /data/data.
		for (Path p = APP; !Files.exists(p); p = p.getParent()) made.add(p);
		Files.createDirectories(APP);
		// A link left by a run that stopped before teardown would make createSymbolicLink fail.
		Files.deleteIfExists(LINK);
		// getDatabasePath("x") only serves to find the folder the app's databases live in.
		Files.createSymbolicLink(LINK, RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile().toPath());
	}

	@After
	public void removeTheLink() throws Exception {
		Files.deleteIfExists(LINK);
		// In the recorded order, each folder is already empty when its turn comes, once the link
		// is gone.
		for (Path p : made) Files.deleteIfExists(p);
		lock.close();
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
	}

	@Test
	public void aVinTheServerKnowsFillsTheCarAndOneItDecodesOffersItsSeriesAndTypes() throws Exception {
		// Two cars: the later LastUseTime makes the first one current when the home starts.
		car("LSVAA4182E2123456", "2015-03-02 10:00:00");
		car("LSVAA4182E2000001", "2015-03-01 10:00:00");
		SetCarInfoActivity set = screen();
		// The brand comes from the server reply, so the test polls until it shows.
		waitFor(() -> "上海大众".equals(text(set, R.id.setcarinfo_tv_brand_value)));
		assertEquals("朗逸", text(set, R.id.setcarinfo_tv_carseries_value));
		assertEquals("朗逸 1.6L 手动", text(set, R.id.setcarinfo_tv_carType_value));
		assertEquals(1, count("select * from t_vin where VinCode is 'LSVAA4182E2123456' and Brand is '上海大众'"
				+ " and CarSeries is '朗逸' and CarType is '朗逸 1.6L 手动' and CarTypeId is 120 and CarNumber is '浙A12345'"));

		// the other car: the server has no record of it, but its VIN names the series and the type
		click(set, R.id.setcarinfo_btn_other_vin);
		pick("选择车辆", "LSVAA4182E2000001");
		// A decoded VIN offers just its own series and type, each list ending in the 更多 entry.
		assertEquals(Arrays.asList("朗逸", "更多"), pick("请选择相应的车系", "朗逸"));
		assertEquals(Arrays.asList("朗逸 1.6L 手动", "更多"), pick("请选择相应的车型", "朗逸 1.6L 手动"));
		assertEquals("朗逸 1.6L 手动", text(set, R.id.setcarinfo_tv_carType_value));
		assertEquals(1, count("select * from t_vin where VinCode is 'LSVAA4182E2000001' and Brand is '上海大众' and Mid is 3"
				+ " and CarSeriesId is 12 and CarTypeId is 120 and ProductiveYear is '2014' and ManufacturerAddress is '上海安亭'"));
	}

	@Test
	public void withoutAMatchTheUserPicksBrandSeriesAndTypeFromTheCatalogue() throws Exception {
		car("WDB00000000000001", "2015-03-01 10:00:00");
		SetCarInfoActivity set = screen();
		// The server has no record of this VIN, so the screen reports the failure in a 提示 dialog.
		waitFor(() -> dialogShowing("提示"));
		assertEquals("获取车辆信息失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(set, R.id.setcarinfo_btn_getAllBrand3);
		assertEquals(Arrays.asList("大众", "丰田", "本田", "宝马"), pick("请选择相应的品牌", "大众"));
		// Series are listed under each manufacturer, indented with five spaces, so the pick text
		// carries the same spaces.
		assertEquals(Arrays.asList("上海大众", "     桑塔纳", "     朗逸", "     帕萨特", "一汽-大众", "     捷达", "     速腾", "     迈腾"),
				pick("请选择相应的车系", "     朗逸"));
		pick("请选择相应的车型", "朗逸 1.4T 自动");
		assertEquals("朗逸", text(set, R.id.setcarinfo_tv_carseries_value));
		assertEquals("朗逸 1.4T 自动", text(set, R.id.setcarinfo_tv_carType_value));
		assertEquals(1, count("select * from t_vin where VinCode is 'WDB00000000000001' and Brand is '大众' and Bid is 1 and Mid is 3"
				+ " and CarSeries is '朗逸' and CarSeriesId is 12 and CarType is '朗逸 1.4T 自动' and CarTypeId is 121 and Displacement is '1.4T'"));
		// the type's maintenance interval and fuel from the server
		waitFor(() -> count("select * from t_vin where MaintenanceInterval is '7500km' and FuelOilType is '97号汽油'") == 1);
	}

	@Test
	public void plateMileageAndTheOtherRowsAreSaved() throws Exception {
		ContentValues known = new ContentValues();
		known.put("Brand", "上海大众");
		known.put("Manufacturer", "上海大众汽车有限公司");
		known.put("TotalMileage", XmlValue.NULL);
		known.put("MaintenanceInterval", "7500km");
		car("LSVAA4182E2123456", "2015-03-01 10:00:00", known);
		SetCarInfoActivity set = screen();
		assertEquals("请先设置保养间隔", text(set, R.id.setcarinfo_tv_nextMaintain_value)); // no mileage yet

		// One character too few for a plate, so it is refused with a toast. The accepted plate is
		// shown upper-cased.
		row(set, R.id.setcarinfo_ll_carNum, "浙a1234");
		assertTrue(ShadowToast.showedToast("请输入正确的车牌"));
		row(set, R.id.setcarinfo_ll_carNum, "浙b12345");
		assertEquals("浙B12345", text(set, R.id.setcarinfo_tv_carNum_value));
		row(set, R.id.setcarinfo_ll_totalMileage, "12x");
		assertTrue(ShadowToast.showedToast("请输入正确里程!"));
		// 23456.7 is shown with a thousands separator and KM: 23,456.7KM.
		row(set, R.id.setcarinfo_ll_totalMileage, "23456.7");
		assertEquals("23,456.7KM", text(set, R.id.setcarinfo_tv_totalMileage_value));

		click(set, R.id.setcarinfo_ll_maintain);
		pick("请选择保养间隔", "10000km");
		click(set, R.id.setcarinfo_ll_fuelType);
		pick("请选择燃油种类", "97号汽油");
		click(set, R.id.setcarinfo_ll_carColor);
		pick("请选择车辆颜色", "银色");
		click(set, R.id.setcarinfo_ll_buyTime);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May, shown as 2014-5-1 without zero padding.
		date.updateDate(2014, 4, 1);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm posted to the main looper before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-5-1", text(set, R.id.setcarinfo_tv_buyTime_value));
		assertEquals(1, count("select * from t_vin where CarNumber is '浙B12345' and TotalMileage is '23456.7' and MaintenanceInterval is '10000km'"
				+ " and FuelOilType is '97号汽油' and CarColor is '银色' and BuyDate is '2014-5-1'"));
	}

	/**
	 * A t_vin row with just a VIN and a last-use time. Cars must be inserted before screen(),
	 * since the home picks the current car when it starts.
	 */
	private static void car(String vin, String lastUse) {
		car(vin, lastUse, new ContentValues());
	}

	private static void car(String vin, String lastUse, ContentValues values) {
		values.put("VinCode", vin);
		values.put("LastUseTime", lastUse);
		BaseActivity.db.insert("t_vin", null, values);
	}

	/** The home (which makes the catalogue and takes the latest car), its 更多 and then the hub's car-info entry. */
	private static SetCarInfoActivity screen() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		return open(open(home, R.id.m_rl_item_more, SetActivity_v2.class).get(), R.id.set_car_info, SetCarInfoActivity.class).get();
	}

	/** Types in the row's dialog and confirms. */
	private static void row(SetCarInfoActivity set, int id, String value) {
		click(set, id);
		// The row's dialog view is the text field itself, so the value is typed straight into it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(d).getView()).setText(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the confirm's posted work run, so the toast or the new value is there to check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean dialogShowing(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still showing counts, so a dismissed one with the same title does not end
		// the wait.
		return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
	}

	/** Picks the item that contains the text in the list dialog with this title once it shows; its items. */
	private static List<String> pick(String title, String item) throws Exception {
		waitFor(() -> dialogShowing(title));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<>();
		for (CharSequence s : shadowOf(d).getItems()) items.add(s.toString());
		// The first item containing the text wins. With none, get runs past the end and the test
		// fails with IndexOutOfBoundsException.
		int i = 0;
		while (!items.get(i).contains(item)) i++;
		shadowOf(d).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}
}
