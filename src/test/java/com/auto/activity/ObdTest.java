package com.auto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.auto.activity.LoginTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.setting.WifiSetActivity;
import com.auto.thread.ConnectBlueAndWifiRunnable;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import stub.obd.AdapterServer;
import stub.obd.AdapterStreams;
import stub.obd.Elm327;
import stub.server.ServerStandIn;

/** The OBD adapter from the home: Wi-Fi and Bluetooth connection, the VIN pop-ups, readings, retry, tools and devices. */
@RunWith(RobolectricTestRunner.class)
public class ObdTest {

	private static final String WIFI_BSSID = "00:0e:c6:a1:b2:c3";
	private final Context app = RuntimeEnvironment.getApplication();
	private final AdapterServer adapter = new AdapterServer();
	private final Elm327 elm = adapter.elm();
	private AdapterStreams link;
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		ServerStandIn.start();
		// the app keeps the connection in statics: a connection attempt an earlier test left running ends first
		BaseActivity.isStopConnectBluetooth = true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains(ConnectBlueAndWifiRunnable.class.getName())) t.join(15000);
		}
		BluetoothService.closeBluetooth();
		BaseActivity.vin_Win_IsShow = false;
		ContentValues user = new ContentValues();
		user.put("UserName", "driver");
		user.put("IsLogin", 0);
		BaseActivity.db.insert("t_user", null, user);
	}

	@After
	public void tearDown() {
		BaseActivity.isStopConnectBluetooth = true;
		BaseActivity.isSuspendAllThread = BaseActivity.isRun = false;
		BluetoothService.closeBluetooth();
		XmlValue.wifiMap.put(XmlValue.ip, XmlValue.NULL);
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
		adapter.stop();
		if (link != null) link.close();
	}

	@Test
	public void wifiConnectsAddsTheCarWithItsMileageAndReadsLiveValues() throws Exception {
		elm.setVin("LFVWA11K8D3000001");
		adapter.start();
		wifiAdapterInRange();
		startHome();
		waitFor(() -> "已连接OBD".equals(status()));
		assertEquals(1, count("select * from t_obd where ObdType is 'WIFI' and Address is '" + WIFI_BSSID + "'"));
		addsCarWithStartMileage("LFVWA11K8D3000001");

		elm.setClock(40000); // cruising: every reading differs from its idle value
		assertEquals(elm.speed(), read("010D", SensorsService::vehicleSpeed), 0);
		assertEquals(elm.rpm(), read("010C", SensorsService::engineRpm), 0);
		assertEquals(elm.coolant(), read("0105", SensorsService::engineCoolant), 0);
		assertEquals(elm.maf(), read("0110", SensorsService::airFlowRate), 1e-9);
	}

	@Test
	public void bluetoothConnectsToABondedObdAndAddsTheCar() throws Exception {
		elm.setVin("LSGBL5345HF000002");
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1D:A5:68:98:8B");
		shadowOf(device).setName("OBDII");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		link = AdapterStreams.serve(elm, socket.getOutputStreamSink(), replies(socket));
		startHome();
		waitFor(() -> "已连接OBD".equals(status()));
		assertEquals(1, count("select * from t_obd where ObdType is 'BLUETOOTH' and Address is '00:1D:A5:68:98:8B'"));
		addsCarWithStartMileage("LSGBL5345HF000002");
	}

	@Test
	public void unreachableAdapterIsReportedAndRetryConnectsOnceItIsUp() throws Exception {
		wifiAdapterInRange();
		startHome();
		waitFor(() -> "未连接OBD".equals(status()));
		adapter.start();
		click(home, R.id.m_tv_bluetooth_retry);
		waitFor(() -> "已连接OBD".equals(status()));
	}

	@Test
	public void toolsQueryAndTestPidsAndARenamedDeviceKeepsItsName() throws Exception {
		adapter.start();
		wifiAdapterInRange();
		startHome();
		waitFor(() -> "已连接OBD".equals(status()));
		elm.setClock(40000);

		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
		click(debug, R.id.debug_btn_query);
		QueryDbActivity query = Robolectric.buildActivity(QueryDbActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
		((TextView) query.findViewById(R.id.query_ed_sqlStr)).setText("select Address, ObdType from t_obd");
		click(query, R.id.query_btn_query);
		assertEquals("address=" + WIFI_BSSID + " obdtype=wifi \n", ((TextView) query.findViewById(R.id.query_tv_show)).getText().toString().toLowerCase());

		click(debug, R.id.debug_btn_test_pids);
		SensorServiceActivity pids = Robolectric.buildActivity(SensorServiceActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
		click(pids, R.id.s_btn_startAllPidsTest);
		ListView shown = (ListView) pids.findViewById(R.id.s_lv_showallpid);
		waitFor(() -> shown.getAdapter().getItem(shown.getAdapter().getCount() - 1).equals("第1轮测试结束"));
		String speed = String.format("410D%02X", (int) elm.speed());
		assertEquals("pid:010D,返回:" + speed, shown.getAdapter().getItem(9));
		assertEquals("pid:015A,返回:NO DATA", shown.getAdapter().getItem(22));
		assertEquals(1, count("select * from t_test_allPids where Pid010D is '" + speed + "'"));

		DeviceManagementActivity devices = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
		android.view.ViewGroup list = devices.findViewById(R.id.ll_device_management_list);
		assertEquals(1, list.getChildCount());
		list.getChildAt(0).performClick();
		Intent rename = shadowOf(devices).getNextStartedActivity();
		assertEquals(WIFI_BSSID, rename.getStringExtra("address"));
		EditDeviceNameDialogActivity dialog = Robolectric.buildActivity(EditDeviceNameDialogActivity.class, rename).setup().get();
		((TextView) dialog.findViewById(R.id.et_device_name)).setText("车上的盒子");
		click(dialog, R.id.btn_edit_device_name_positive);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());
		long id = DatabaseUtils.longForQuery(BaseActivity.db, "select Id from t_obd where CustomName is '车上的盒子'", null);

		BluetoothService.closeBluetooth();
		click(home, R.id.m_tv_bluetooth_retry);
		waitFor(() -> count("select * from t_obd where Id > " + id) == 1);
		assertEquals(1, count("select * from t_obd where CustomName is '车上的盒子'"));
		assertEquals(1, count("select * from t_obd"));
	}

	/**
	 * The socket's input side as a queue: the shadow's PipedInputStream refuses the adapter's replies
	 * ("Read end dead") once the thread that last read it has ended, and BluetoothService reads only
	 * what available() shows, so the next thread would never take over the pipe.
	 */
	private static OutputStream replies(ShadowBluetoothSocket socket) throws Exception {
		BlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
		Field input = ShadowBluetoothSocket.class.getDeclaredField("inputStream");
		input.setAccessible(true);
		input.set(socket, new InputStream() {
			public int read() throws IOException {
				try {
					return bytes.take();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}

			public int available() {
				return bytes.size();
			}
		});
		return new OutputStream() {
			public void write(int b) {
				bytes.add(b & 0xFF);
			}
		};
	}

	/** Connection over Wi-Fi, the adapter's address typed in the Wi-Fi setting, its network in the scan. */
	private void wifiAdapterInRange() {
		app.getSharedPreferences("set_configure", Context.MODE_PRIVATE).edit()
				.putString(Val.CONFIGURE_OBD_CONNECT_TYPE, "WIFI").commit();
		WifiSetActivity set = Robolectric.buildActivity(WifiSetActivity.class).setup().get();
		type(set, 0, "ip", AdapterServer.HOST);
		type(set, 1, "port", AdapterServer.PORT + "");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("OBDII-WIFI", WIFI_BSSID, "[ESS]", -40, 2412)));
	}

	/** Taps the setting's row and types in its dialog, as the user does. */
	private static void type(WifiSetActivity set, int row, String key, String value) {
		shadowOf(set.getListView()).performItemClick(row);
		EditTextPreference field = (EditTextPreference) set.findPreference(key);
		field.getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(value, field.getText());
	}

	private void startHome() {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The car the home read is new: it is in t_vin for the user, and the start mileage typed in its pop-up is kept. */
	private void addsCarWithStartMileage(String vin) throws Exception {
		Intent[] edit = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(home).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(EditCarMileActivity.class.getName())) edit[0] = i;
			return edit[0] != null;
		});
		String vinId = edit[0].getStringExtra("vinId");
		assertEquals(1, count("select * from t_vin v, t_user_join_vin j, t_user u where v.Id = j.VinId and j.UserId = u.Id"
				+ " and v.Id is " + vinId + " and v.VinCode is '" + vin + "' and u.UserName is 'driver'"));
		EditCarMileActivity mile = Robolectric.buildActivity(EditCarMileActivity.class, edit[0]).setup().get();
		((TextView) mile.findViewById(R.id.et_edit_number)).setText("15000");
		click(mile, R.id.btn_edit_number);
		assertTrue(mile.isFinishing());
		assertEquals(1, count("select * from t_vin where Id is " + vinId + " and TotalMileage is '15000'"));
	}

	private static double read(String pid, Callable<Double> value) throws Exception {
		SensorsService.SensorsDataHandler(BluetoothService.getData(pid), pid);
		return value.call();
	}

	private String status() {
		return ((TextView) home.findViewById(R.id.m_tv_bluetooth_status)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int count(String sql) {
		Cursor c = BaseActivity.db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

}
