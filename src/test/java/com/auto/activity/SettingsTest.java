/*
 * Drives the settings screens, the old settings hub, the data screens and the tab menu under
 * Robolectric, and checks what each one shows, stores and sends. Each test seeds rows through the
 * private helpers car, useCar and trip, builds an activity and clicks its views. It then reads
 * back toasts, started intents, SharedPreferences, resources.xml or database rows through count.
 * Dialog flows go through answer and pick, which click and then idle the main looper so posted
 * work runs before the next step. Tests that call rig.startHome first do so because the screen
 * under test reads what the home sets up.
 */
package com.auto.activity;

import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.row;
import static com.auto.activity.ObdRig.softwareSettings;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.auto.service.NetrafficService;
import com.auto.service.SensorsService;
import com.auto.setting.DataUploadActivity;
import com.auto.setting.NetTrafficActivity;
import com.auto.setting.PrivacySetActivity;
import com.auto.setting.SoftwareSetActivity;
import com.auto.setting.SystemChoiceActivity;
import com.auto.utils.CreateXml;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GetXmlValue;
import com.auto.utils.XmlValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.TimeZone;

/** The screens the settings open (their hub is SetActivity_v2), the old settings and the tab menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Two VIN codes: the first is the current car, and the second is another car that must stay
	 * out of the current car's figures or be picked instead of it.
	 */
	private static final String VIN = "LSVAB4187C2000001", OTHER = "LFV2A21K5D3000002";

	/**
	 * The rule runs around every test; its startHome and home are used where a screen depends on
	 * the home having started.
	 */
	@Rule
	public final ObdRig rig = new ObdRig();

	/**
	 * Application context used for broadcasts, SharedPreferences, the files directory and the
	 * current user's id.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The about screen's logo and version texts are compared with fixed strings once setup has run
	 * create, start and resume.
	 */
	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("车载助手", text(about, R.id.about_tv_logo));
		assertEquals("版本：1", text(about, R.id.about_tv_version));
	}

	/**
	 * A commit with an empty editor must only toast and keep the screen open; once text is typed,
	 * the commit hands it to a chooser and the screen finishes.
	 */
	@Test
	public void feedbackRefusesNothingWrittenAndHandsTheTextToASendingApp() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		click(feedback, R.id.btn_feedback_commit);
		assertEquals("请先写下您的意见！", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.et_feedback_msg)).setText("油耗显示偏高");
		click(feedback, R.id.btn_feedback_commit);
		// The started activity is the chooser wrapper, so the real ACTION_SEND intent is unwrapped
		// from its EXTRA_INTENT.
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("油耗显示偏高", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(feedback.isFinishing());
	}

	/**
	 * Covers the whole collision path: a refused switch-on without a phone, entering the phone
	 * through a dialog, saving a template, switching the reminder on, and the SMS sent when the
	 * collision broadcast arrives.
	 */
	@Test
	public void collisionContactIsSavedSwitchedOnAndTextedWhenACollisionArrives() throws Exception {
		useCar(car(VIN, "浙A12345"));
		rig.startHome();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.set_iv_collision); // no phone yet: refused, the contact screen opens
		// Zero rows of Type 1 with IsUse 1 shows the refused click did not switch the collision
		// reminder on.
		assertEquals(0, count("select * from t_remind where Type is 1 and IsUse is 1"));
		// started returns the intent the hub launched, so the contact screen is built exactly as
		// the click opened it.
		CollisionActivity collision = Robolectric.buildActivity(CollisionActivity.class, started(set, CollisionActivity.class)).setup().get();
		// Before anything is typed, the message editor holds the default template from
		// XmlValue.msg2.
		assertEquals(XmlValue.msg2, text(collision, R.id.collision_et_msg));
		click(collision, R.id.collision_btn_save);
		assertEquals("请先设置手机号码！", ShadowToast.getTextOfLatestToast());
		assertFalse(collision.isFinishing());
		click(collision, R.id.collision_btn_phone);
		// The phone button opens an AlertDialog whose view is a bare EditText; the number goes in
		// there and is confirmed with the positive button.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText("13800138000");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted before the message editor is rewritten and
		// saved.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) collision.findViewById(R.id.collision_et_msg)).setText("{车牌}由{时速1}降到{时速2}，请联系司机");
		click(collision, R.id.collision_btn_save);
		assertTrue(collision.isFinishing());

		// With a phone stored, the same click now switches the reminder on, and the row carries
		// that phone.
		click(set, R.id.set_iv_collision);
		assertEquals(1, count("select * from t_remind where Type is 1 and IsUse is 1 and Phone is '13800138000'"));
		phoneSendsSms();
		SensorsService.SensorsDataHandler("410D40", "010D"); // the adapter's speeds: 64, then at once 0 km/h
		SensorsService.SensorsDataHandler("410D00", "010D");
		BaseActivity.isSendSMS = true; // what the data poller (GetDataAsyncTask) sets once the car has not moved since
		// The receiver runs only once the main looper idles, so the SMS exists only after the next
		// line.
		app.sendBroadcast(new Intent(BaseActivity.ACTION_COLLISION));
		shadowOf(Looper.getMainLooper()).idle();
		// The text is read as multipart, so its parts are joined before comparing.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13800138000", sms.getDestinationAddress());
		// Worked example: in the saved template, {车牌} becomes 浙A12345, {时速1} becomes 64 and {时速2}
		// becomes 0, taken from the two speed readings fed in above.
		assertEquals("浙A12345由64降到0，请联系司机", String.join("", sms.getParts()));
	}

	@Test
	public void changingTheCarMakesThePickedVinCurrentAndKeepsIt() throws Exception {
		useCar(car(VIN, "浙A12345"));
		car(OTHER, "沪B54321");
		ChangeVinActivity change = Robolectric.buildActivity(ChangeVinActivity.class).setup().get();
		ListView list = change.findViewById(R.id.vin_list);
		// Row order is not assumed: the adapter's HashMap rows are scanned until the one whose
		// "vin" is OTHER is found.
		int row = 0;
		while (!((HashMap<?, ?>) list.getAdapter().getItem(row)).get("vin").equals(OTHER)) row++;
		// Picking the row must finish the screen and make OTHER current both in CarInfoMap and for
		// DbUtils.queryCarNumber.
		shadowOf(list).performItemClick(row);
		assertTrue(change.isFinishing());
		assertEquals(OTHER, XmlValue.CarInfoMap.get("Vin"));
		assertEquals("沪B54321", DbUtils.queryCarNumber());
		// The in-memory map is put back to the old VIN so that the reload can only return OTHER if
		// the pick was persisted.
		XmlValue.CarInfoMap.put("Vin", VIN);
		GetXmlValue.getXmlValueOrCreateXml(app); // the next start reads the current car back
		assertEquals(OTHER, XmlValue.CarInfoMap.get("Vin"));
	}

	/**
	 * Worked numbers: the shown mileage 120.0 is the server's DistCount 100 plus the 20 of the
	 * trip not yet uploaded. The uploaded 30 is not added again, and the other car's 500 is left
	 * out. The longest trip is 30.0 because 500 belongs to the other car.
	 */
	@Test
	public void analysisShowsTheCarsFiguresMergedWithTheServersAndNotOtherCars() {
		String car = car(VIN, "浙A12345");
		String other = car(OTHER, "沪B54321");
		useCar(car);
		trip(car, 30, 8, 1);
		trip(car, 20, 6, 0); // not uploaded yet
		trip(other, 500, 9, 0);
		// Two log rows of Type 1 and one of Type 2; the screen is expected to show 2 under
		// accelerate and 1 under brake.
		for (int type : new int[] {1, 1, 2}) {
			ContentValues log = new ContentValues();
			log.put("UserId", DbUtils.queryUserId(app));
			log.put("VinCode", VIN);
			log.put("Type", type);
			BaseActivity.db.insert("t_accelerate_log", null, log);
		}
		// The local 百米 time of 9.8 is expected as 9.80, two decimals.
		ContentValues test = new ContentValues(); // a 百米 test the server has no result of yet
		test.put("UserId", DbUtils.queryUserId(app));
		test.put("VinCode", VIN);
		test.put("TestTypeId", 1);
		test.put("TestTotalTime", 9.8);
		BaseActivity.db.insert("t_profession_test", null, test);
		ContentValues server = new ContentValues(); // what the server's statistics gave (StaticsType 2)
		server.put("VinCode", VIN);
		server.put("StaticsType", 2);
		server.put("DistCount", 100);
		server.put("AvgFuel", 7.5);
		server.put("AccelerCount", 1);
		BaseActivity.db.insert("t_vin_statics", null, server);

		AnalyseActivity analyse = Robolectric.buildActivity(AnalyseActivity.class).setup().get();
		assertEquals("120.0", text(analyse, R.id.tv_analyse_total_mileage)); // server's 100 + the 20 not uploaded
		assertEquals("7.5", text(analyse, R.id.tv_analyse_avg));
		assertEquals("2", text(analyse, R.id.tv_analyse_accelate)); // local 2 beats the server's 1
		assertEquals("1", text(analyse, R.id.tv_analyse_brake));
		assertEquals("30.0", text(analyse, R.id.tv_analyse_max_mileage));
		assertEquals("9.80", text(analyse, R.id.tv_analyse_baimi)); // the server's none does not wipe it
	}

	/**
	 * Each of three settings screens is changed as a user would, resources.xml is checked for the
	 * values written, and then the in-memory maps are overwritten and reloaded so the screens must
	 * show the file's values.
	 */
	@Test
	public void privacyUploadAndUnitSettingsSaveToResourcesXmlAndAreReadBack() throws Exception {
		SoftwareSetActivity software = softwareSettings(rig.startHome()); // the home reads (first time: writes) resources.xml
		// Row 2 of the software settings is the privacy screen; its first list setting gets its
		// first entry.
		pick(row(software, 2, PrivacySetActivity.class), 0, 0);
		// Clicking the first row of the upload screen toggles its checkbox, which the file then
		// shows as isUpload="0".
		shadowOf(row(software, 3, DataUploadActivity.class).getListView()).performItemClick(0);
		pick(row(software, 4, SystemChoiceActivity.class), 0, 1);
		String file = CreateXml.readFileByLines(app.getFilesDir() + "/data/resources.xml");
		// The file contents are the failure message, so a failing run prints what was written.
		assertTrue(file, file.contains("carNumber=\"0\"") && file.contains("isUpload=\"0\"") && file.contains("speedPerHour=\"1\""));

		// Different values are put into the three maps so that the reload below proves the file
		// wins over memory.
		XmlValue.privateSetMap.put("carNumber", "2");
		XmlValue.dataUpload.put("isUpload", "1");
		XmlValue.SYSMap.put("speedPerHour", "0");
		GetXmlValue.getXmlValueOrCreateXml(app);
		PreferenceActivity privacy = row(software, 2, PrivacySetActivity.class);
		assertEquals("0", ((ListPreference) privacy.findPreference("car_number_list")).getValue());
		assertEquals("2", ((ListPreference) privacy.findPreference("owner_name_list")).getValue());
		// Unchecked because the file holds isUpload="0".
		assertFalse(((CheckBoxPreference) row(software, 3, DataUploadActivity.class).findPreference("cbo_data_upload")).isChecked());
		assertEquals("1", ((ListPreference) row(software, 4, SystemChoiceActivity.class).findPreference("speedPerHour")).getValue());
	}

	/**
	 * Runs the real traffic service until it stores a row, then checks that the traffic screen
	 * shows that row for today and this month and nothing for last month.
	 */
	@Test
	public void trafficScreenShowsWhatTheServiceRecordedForTodayAndThisMonth() throws Exception {
		// Creates the service and starts it with flags 0 and start id 1.
		ServiceController<NetrafficService> service = Robolectric.buildService(NetrafficService.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 90000; // it saves once a minute
		// Polls every 500 ms and fails once the 90 s deadline passes with t_traffic still empty.
		while (count("select * from t_traffic") == 0) {
			assertTrue("nothing recorded", System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
		// The service is destroyed before the row is read.
		service.destroy();
		Cursor c = BaseActivity.db.rawQuery("select TotalData,WifiTotalData from t_traffic", null);
		c.moveToNext();
		// parseNetraffic turns the stored byte counts into the same text the screen shows, so the
		// strings can be compared directly.
		String mobile = GeneralHelper.parseNetraffic(c.getLong(0)), wifi = GeneralHelper.parseNetraffic(c.getLong(1));
		c.close();
		// Mobile traffic must have been counted, so its text is something other than 0B.
		assertTrue(mobile, !mobile.equals("0B"));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the screen's dates meet SQLite's (UTC) in its queries
		try {
			// Row 5 of the software settings opens NetTrafficActivity.
			ListView list = row(softwareSettings(rig.startHome()), 5, NetTrafficActivity.class).getListView();
			// The list's first row holds all six figures.
			View figures = list.getAdapter().getView(0, null, list);
			String[] shown = new String[6];
			int[] ids = {R.id.data_3g, R.id.data_wifi, R.id.mouth_3g, R.id.mouth_wifi, R.id.last_month_3g, R.id.last_month_wifi};
			for (int i = 0; i < 6; i++) shown[i] = ((TextView) figures.findViewById(ids[i])).getText().toString();
			// Today and this month both equal the single recorded row; last month had nothing, so
			// both of its figures read 0B.
			assertEquals(String.join(",", mobile, wifi, mobile, wifi, "0B", "0B"), String.join(",", shown));
		} finally {
			// The default zone is restored so the UTC setting does not leak into later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void databaseMovesToTheSdCardAndBackWithItsDataWhileBackupAndRestoreStopAtTheHiddenPassword() throws Exception {
		// The card must read as mounted, and both volumes get 100000 blocks each so any free-space
		// check the move makes passes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		car(VIN, "浙A12345");
		BackupDbActivity backup = Robolectric.buildActivity(BackupDbActivity.class).setup().get();
		// The store switch opens a chain of dialogs; each answer clicks one button and idles so
		// the next dialog appears.
		click(backup, R.id.btn_backup_change_db_store);
		answer(AlertDialog.BUTTON_NEGATIVE); // 外部存储
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		answer(AlertDialog.BUTTON_NEGATIVE); // keep the one in system storage
		// getSdDbPath gives the moved database's file, opened read-only below and checked for
		// deletion later.
		File sd = new File(GeneralHelper.getSdDbPath());
		car(OTHER, "沪B54321"); // saved after the move, as the screens save
		// The SD copy holds the car saved before the move and the one saved after it, so writes
		// after the move reach the card's database.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(sd.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The cross join over t_user and t_vin pairs the user with every car, and group_concat
		// collects both plates into one row.
		Cursor c = copy.rawQuery("select u.UserName,group_concat(v.CarNumber) from t_user u, t_vin v", null);
		assertTrue(c.moveToNext());
		assertEquals("driver 浙A12345,沪B54321", c.getString(0) + " " + c.getString(1));
		copy.close();
		// A CONFIGURE_DB_STORE of 2 marks the card as the store; after the move back it reads 1.
		assertEquals(2, app.getSharedPreferences("set_configure", 0).getInt("CONFIGURE_DB_STORE", 0));

		click(backup, R.id.btn_backup_change_db_store);
		answer(AlertDialog.BUTTON_POSITIVE); // 系统存储: there is one, overwrite it
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		answer(AlertDialog.BUTTON_POSITIVE); // delete the SD card's
		// The card's file is gone, and the car saved before the first move is still in the
		// database the app now uses.
		assertFalse(sd.exists());
		assertEquals(1, count("select * from t_vin where CarNumber is '浙A12345'"));
		assertEquals(1, app.getSharedPreferences("set_configure", 0).getInt("CONFIGURE_DB_STORE", 0));

		// DbPassword's library is not in the tree: encrypting the backup cannot start, nor can decrypting one
		assertThrows(LinkageError.class, () -> click(backup, R.id.btn_backup_backup_to_sd));
		// The backup attempt left no backup directory on the card.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "qcwp/auto_data_backup").exists());
		click(backup, R.id.btn_backup_leading_in);
		// The restore first asks for confirmation with a message that starts with the fixed
		// warning text.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("恢复会用SD卡上的备份替换本机现有的数据。"));
		answer(AlertDialog.BUTTON_POSITIVE); // no backup on the SD card: the data stays
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未找到备份文件"));
		assertEquals(1, count("select * from t_vin where CarNumber is '浙A12345'"));
	}

	/**
	 * The menu key opens the tab menu popup, and each of its five items must start its screen and
	 * close the popup. The mileage screen is then run with a non-number and with a number.
	 */
	@Test
	public void menuKeyShowsTheTabMenuWhoseItemsOpenTheirScreensAndTakeTheMileage() {
		useCar(car(VIN, "浙A12345"));
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The popup is taken from the application's shadow, which records the latest PopupWindow
		// shown.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The grid of items is the second child of the popup's content view.
		GridView items = (GridView) ((ViewGroup) menu.getContentView()).getChildAt(1);
		// The expected screens in item order, positions 0 to 4.
		Class<?>[] opened = {DeviceManagementActivity.class, MileageActivity.class, SetCarInfoActivity.class, CarCheckActivityNew.class, SetActivity.class};
		Intent[] started = new Intent[opened.length];
		for (int i = 0; i < opened.length; i++) {
			// Each click must close the popup and start one activity, whose class name is compared
			// in item order.
			items.performItemClick(null, i, i);
			assertFalse(menu.isShowing());
			started[i] = shadowOf(screen).getNextStartedActivity();
			assertEquals(opened[i].getName(), started[i].getComponent().getClassName());
		}
		// The mileage screen is built from the intent the second item started, so its result goes
		// back to the caller.
		MileageActivity mileage = Robolectric.buildActivity(MileageActivity.class, started[1]).setup().get();
		((EditText) mileage.findViewById(R.id.mileage_num)).setText(".");
		click(mileage, R.id.mileage_ok); // not a number: refused, the screen stays and returns nothing
		assertFalse(mileage.isFinishing());
		// A refused "." leaves the result at RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mileage).getResultCode());
		((EditText) mileage.findViewById(R.id.mileage_num)).setText("12345");
		click(mileage, R.id.mileage_ok);
		assertTrue(mileage.isFinishing());
		// The result is fed back to the screen that asked for it, and that is what writes
		// TotalMileage for the current car.
		shadowOf(screen).receiveResult(started[1], shadowOf(mileage).getResultCode(), shadowOf(mileage).getResultIntent());
		// The mileage is compared as the text '12345.0' against the current VIN's row.
		assertEquals(1, count("select * from t_vin where VinCode is '" + VIN + "' and TotalMileage is '12345.0'"));
	}

	/** The phone's SMS service, which the framework asks for the subscription to split a text by. */
	@SuppressWarnings("unchecked")
	private static void phoneSendsSms() throws Exception {
		// ISms is loaded by name and cast to an IInterface type so a dynamic proxy can implement
		// it.
		Class<IInterface> sms = (Class<IInterface>) Class.forName("com.android.internal.telephony.ISms");
		Binder binder = new Binder();
		// The proxy answers asBinder with the binder below, any int-returning method with 1, any
		// boolean-returning method with false, and everything else with null.
		IInterface service = sms.cast(Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms}, (proxy, method, args) ->
				method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? false : null));
		// attachInterface makes the binder hand back this proxy when the interface is looked up
		// locally.
		binder.attachInterface(service, sms.getName());
		// The service is registered under the name "isms".
		ShadowServiceManager.addBinderService("isms", sms, service);
	}

	/** A car in t_vin; its Id. */
	private static String car(String vin, String plate) {
		ContentValues v = new ContentValues();
		v.put("VinCode", vin);
		v.put("CarNumber", plate);
		v.put("LastUseTime", DateTime.getTimeString());
		// insert returns the new row's id as a long; appending "" turns it into the String the
		// helpers pass on, and a failed insert would give "-1".
		return BaseActivity.db.insert("t_vin", null, v) + "";
	}

	/** That car is the current one, as the home makes it. */
	private static void useCar(String id) {
		// Looks up the car's VinCode by its row Id, then sets that VIN both in CarInfoMap and
		// through DbUtils.setCarInfo2.
		Cursor c = BaseActivity.db.rawQuery("select VinCode from t_vin where Id is ?", new String[] {id});
		c.moveToNext();
		XmlValue.CarInfoMap.put("Vin", c.getString(0));
		DbUtils.setCarInfo2(c.getString(0));
		c.close();
	}

	/**
	 * One trip summary for the car's row Id (not its VIN), owned by the current user, with its
	 * distance, average litres and 0/1 upload flag.
	 */
	private void trip(String vinId, double dist, double literAvg, int uploaded) {
		ContentValues t = new ContentValues();
		t.put("UserId", DbUtils.queryUserId(app));
		t.put("VinId", vinId);
		t.put("Dist", dist);
		t.put("LiterAvg", literAvg);
		t.put("IsUpload", uploaded);
		BaseActivity.db.insert("t_travel_data_summarize", null, t);
	}

	/** Picks entry `entry` of the list setting in row `row`, as the user does. */
	private static void pick(PreferenceActivity screen, int row, int entry) {
		// Clicking the row opens the ListPreference's dialog; the entry is then clicked on the
		// latest dialog.
		shadowOf(screen.getListView()).performItemClick(row);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(list).clickOnItem(entry);
		list.dismiss(); // what the dismiss the list posts on its window does
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks one button of the latest dialog and idles the looper, so any dialog the click posts
	 * is the latest one for the next call.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
