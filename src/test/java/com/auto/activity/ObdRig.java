package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.auto.asyncTask.GetDataAsyncTask;
import com.auto.asyncTask.SaveCoodinateDataAsyncTask;
import com.auto.service.BluetoothService;
import com.auto.setting.SoftwareSetActivity;
import com.auto.setting.WifiSetActivity;
import com.auto.thread.ConnectBlueAndWifiRunnable;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import stub.obd.AdapterServer;
import stub.obd.Elm327;
import stub.server.ServerStandIn;

/**
 * The OBD adapter stand-in (not yet listening) for the home over Wi-Fi, a signed-in user, and the
 * app's static connection state reset around each test.
 */
class ObdRig extends ExternalResource {

	/**
	 * The BSSID of the only scan result wifiAdapterInRange installs; tests match it against
	 * t_obd's Address to confirm which network the app recorded.
	 */
	static final String WIFI_BSSID = "00:0e:c6:a1:b2:c3";
	/**
	 * Not listening until start() is called, by connectedHome or a test; after() always stops it.
	 */
	final AdapterServer adapter;
	final Elm327 elm;
	/**
	 * Set only by startHome (and so by connectedHome); status() and typeWifiAddress need it set
	 * first.
	 */
	MainActivity home;

	ObdRig() {
		this(new Elm327());
	}

	/** With this car behind the adapter. */
	ObdRig(Elm327 car) {
		// The adapter answers from the same car object kept in elm, so setVin or setClock on elm
		// changes what the app reads over the connection.
		adapter = new AdapterServer(AdapterServer.HOST, AdapterServer.PORT, car);
		elm = car;
	}

	@Override
	protected void before() throws Exception {
		ServerStandIn.start();
		// the app keeps the connection in statics: a connection attempt an earlier test left running ends first
		BaseActivity.isStopConnectBluetooth = true;
		// Each thread whose stack names ConnectBlueAndWifiRunnable is joined for up to 15 s, time
		// for it to see the stop flag set above and return; one still running after that is left
		// as it is.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains(ConnectBlueAndWifiRunnable.class.getName())) t.join(15000);
		}
		BluetoothService.closeBluetooth();
		// Statics outlive a test, so this flag starts false every time.
		BaseActivity.vin_Win_IsShow = false;
		ContentValues user = new ContentValues();
		user.put("UserName", "driver");
		user.put("IsLogin", 0);
		// The queries in the tests look for UserName 'driver'.
		BaseActivity.db.insert("t_user", null, user);
	}

	@Override
	protected void after() {
		// The stop flags go up before the socket closes, so a loop woken by the close finds them
		// already set.
		BaseActivity.isStopConnectBluetooth = true;
		BaseActivity.isSuspendAllThread = BaseActivity.isRun = false;
		BluetoothService.closeBluetooth();
		// the trip recorder ends its round (which may start its static save timer), then its timer and summary flag are reset;
		// the route sampler's 10 s sleep would run on into the next test's connection
		end(GetDataAsyncTask.class.getName() + ".doInBackground", false);
		// Cancelled and then nulled, so the next test starts with no timer and the null check
		// there still holds.
		if (GetDataAsyncTask.timer != null) GetDataAsyncTask.timer.cancel();
		GetDataAsyncTask.timer = null;
		GetDataAsyncTask.summarizeFlag = true;
		// Interrupted on every poll until no frame names the class, which also matches its inner
		// classes such as a name ending in $1.
		end(SaveCoodinateDataAsyncTask.class.getName(), true);
		// With the address back at XmlValue.NULL the next home has nothing to connect to until one
		// is typed, which is why connectedHome waits for the not-connected status first.
		XmlValue.wifiMap.put(XmlValue.ip, XmlValue.NULL);
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
		adapter.stop();
	}

	/** Waits (up to 5 s) until no thread runs code whose stack frames name this, interrupting such threads if asked. */
	private static void end(String frame, boolean interrupt) {
		// Polls every 20 ms (20,000,000 ns) and returns on the first pass that finds no matching
		// thread; after 5 s it returns without failing the test.
		for (long until = System.currentTimeMillis() + 5000; System.currentTimeMillis() < until; LockSupport.parkNanos(20000000)) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// The match is a substring of the whole stack's text, so a method-qualified name
				// like X.doInBackground matches only threads inside that method.
				if (!Arrays.toString(t.getStackTrace()).contains(frame)) continue;
				running = true;
				if (interrupt) t.interrupt();
			}
			if (!running) return;
		}
	}

	/** Connection over Wi-Fi, the adapter's network in the scan. */
	void wifiAdapterInRange() {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the WIFI type is stored before the home reads it when
		// it starts.
		app.getSharedPreferences("set_configure", Context.MODE_PRIVATE).edit()
				.putString(Val.CONFIGURE_OBD_CONNECT_TYPE, "WIFI").commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// One open network (capabilities [ESS]) at -40 dBm on 2412 MHz, named OBDII-WIFI.
		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("OBDII-WIFI", WIFI_BSSID, "[ESS]", -40, 2412)));
	}

	/** The adapter's address typed from the home, as the user does: 更多, 软件设置, WiFi设置. */
	void typeWifiAddress() throws Exception {
		// Rows are picked by position: row 6 of the software settings must open WifiSetActivity,
		// so reordering that list breaks this.
		WifiSetActivity set = row(softwareSettings(home), 6, WifiSetActivity.class);
		type(set, 0, "ip", AdapterServer.HOST);
		type(set, 1, "port", AdapterServer.PORT + "");
	}

	/** The software settings, from the home's 更多 and the hub's 软件设置. */
	static SoftwareSetActivity softwareSettings(MainActivity home) throws Exception {
		// Two hops, each waiting for its own intent: the home's more entry opens SetActivity_v2,
		// whose set_software entry opens SoftwareSetActivity.
		return open(open(home, R.id.m_rl_item_more, SetActivity_v2.class).get(), R.id.set_software, SoftwareSetActivity.class).get();
	}

	/** Taps the setting's row and types in its dialog, as the user does. */
	private static void type(WifiSetActivity set, int row, String key, String value) {
		// The click opens the preference's edit dialog; the text goes into its EditText and the
		// positive button stores it.
		shadowOf(set.getListView()).performItemClick(row);
		EditTextPreference field = (EditTextPreference) set.findPreference(key);
		field.getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirms the value was stored in the preference, not only typed into the field.
		assertEquals(value, field.getText());
	}

	MainActivity startHome() {
		// setup() takes the activity through create, start and resume, so the home begins its
		// first connection attempt here.
		return home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The adapter listening and the home started and, once its address is typed, connected to it over Wi-Fi. */
	MainActivity connectedHome() throws Exception {
		// Order matters: the adapter listens and the scan is set before the home starts, and the
		// address is typed only after the first attempt has given up.
		adapter.start();
		wifiAdapterInRange();
		startHome();
		waitFor(() -> "未连接OBD".equals(status())); // no address yet
		typeWifiAddress();
		// Retry starts a new attempt, which now uses the typed address.
		click(home, R.id.m_tv_bluetooth_retry);
		waitFor(() -> "已连接OBD".equals(status()));
		return home;
	}

	String status() {
		return text(home, R.id.m_tv_bluetooth_status);
	}

	/** The screen of this class that the activity started (skipping others it started before). */
	static Intent started(Activity from, Class<?> screen) throws Exception {
		// A one-element array carries the match out of the lambda.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each poll takes the next intent off the shadow's queue, so intents for other screens
			// are consumed and dropped; waitFor's own limit decides how long this waits.
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** The screen that this entry of the screen opens. */
	static <T extends Activity> ActivityController<T> open(Activity from, int entry, Class<T> screen) throws Exception {
		click(from, entry);
		// The captured intent is passed on, so its extras reach the new screen.
		return Robolectric.buildActivity(screen, started(from, screen)).setup();
	}

	/** The screen that this row of the settings list opens. */
	static <T extends Activity> T row(PreferenceActivity list, int row, Class<T> screen) throws Exception {
		shadowOf(list.getListView()).performItemClick(row);
		return Robolectric.buildActivity(screen, started(list, screen)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(String sql) {
		// Returns the number of rows the query yields, not a value from them; each cursor is
		// closed before returning.
		Cursor c = BaseActivity.db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
