package com.auto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.WIFI_BSSID;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.open;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import stub.obd.AdapterServer;
import stub.obd.AdapterStreams;
import stub.obd.Elm327;

/** The OBD adapter from the home: Wi-Fi and Bluetooth connection, the VIN pop-ups, readings, retry, tools and devices. */
@RunWith(RobolectricTestRunner.class)
public class ObdTest {

	@Rule
	public final ObdRig rig = new ObdRig();
	/**
	 * Taken from the rule when the test object is built, before the rule's before() runs.
	 */
	private final AdapterServer adapter = rig.adapter;
	private final Elm327 elm = rig.elm;
	/**
	 * Only the Bluetooth test opens a link, hence the null check on closing.
	 */
	private AdapterStreams link;
	private MainActivity home;

	@After
	public void closeLink() {
		if (link != null) link.close();
	}

	@Test
	public void wifiConnectsAddsTheCarWithItsMileageAndReadsLiveValues() throws Exception {
		elm.setVin("LFVWA11K8D3000001");
		home = rig.connectedHome();
		// One WIFI row, keyed by the scanned BSSID rather than the typed IP address.
		assertEquals(1, count("select * from t_obd where ObdType is 'WIFI' and Address is '" + WIFI_BSSID + "'"));
		addsCarWithStartMileage("LFVWA11K8D3000001");
		// The 15000 typed in the pop-up is shown as a decimal number followed by KM.
		assertEquals("15000.0KM", text(open(home, R.id.m_rl_item_mycar, MyCarActivity.class).get(), R.id.tv_my_car_dist));

		// read sends the PID, feeds the raw reply to SensorsDataHandler and returns the value it
		// stored; speed, rpm and coolant must match exactly, MAF to within 1e-9 as a fractional
		// value.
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
		// Bluetooth is on with one bonded device named OBDII; unlike the Wi-Fi tests, no connect
		// type or scan is set.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		link = AdapterStreams.serve(elm, socket.getOutputStreamSink(), replies(socket));
		home = rig.startHome();
		// No retry click: the home connects over Bluetooth on its own when it starts.
		waitFor(() -> "已连接OBD".equals(rig.status()));
		assertEquals(1, count("select * from t_obd where ObdType is 'BLUETOOTH' and Address is '00:1D:A5:68:98:8B'"));
		addsCarWithStartMileage("LSGBL5345HF000002");
	}

	@Test
	public void unreachableOrLostAdapterIsReportedAndRetryConnectsOnceItIsUpWithANewTrip() throws Exception {
		rig.wifiAdapterInRange();
		home = rig.startHome();
		waitFor(() -> "未连接OBD".equals(rig.status())); // no address yet
		rig.typeWifiAddress();
		click(home, R.id.m_tv_bluetooth_retry);
		// Waits for the status to leave and then return to not-connected, so the check cannot pass
		// on the status from before the retry.
		waitFor(() -> !"未连接OBD".equals(rig.status()));
		waitFor(() -> "未连接OBD".equals(rig.status())); // the adapter is not up
		adapter.start();
		click(home, R.id.m_tv_bluetooth_retry);
		// The first successful connection starts a trip, seen as one summary row.
		waitFor(() -> "已连接OBD".equals(rig.status()) && count("select * from t_travel_data_summarize") == 1);

		adapter.stop(); // the adapter goes away: the trip ends
		// Also waits for isRun to drop, so the trip has ended before the next retry.
		waitFor(() -> "未连接OBD".equals(rig.status()) && !BaseActivity.isRun);
		adapter.start();
		click(home, R.id.m_tv_bluetooth_retry);
		// The second connection adds a second summary row: 1 then 2.
		waitFor(() -> "已连接OBD".equals(rig.status()) && count("select * from t_travel_data_summarize") == 2);
	}

	@Test
	public void toolsQueryAndTestPidsAndARenamedDeviceKeepsItsName() throws Exception {
		home = rig.connectedHome();
		elm.setClock(40000);

		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
		click(debug, R.id.debug_btn_query);
		// The next started intent is used without a class filter, so the query button's intent
		// must be the next one started.
		QueryDbActivity query = Robolectric.buildActivity(QueryDbActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
		((TextView) query.findViewById(R.id.query_ed_sqlStr)).setText("select Address, ObdType from t_obd");
		click(query, R.id.query_btn_query);
		// Lowercased so ObdType's case does not matter; each row prints as column=value pairs and
		// ends with a newline.
		assertEquals("address=" + WIFI_BSSID + " obdtype=wifi \n", ((TextView) query.findViewById(R.id.query_tv_show)).getText().toString().toLowerCase());

		click(debug, R.id.debug_btn_test_pids);
		SensorServiceActivity pids = Robolectric.buildActivity(SensorServiceActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
		click(pids, R.id.s_btn_startAllPidsTest);
		ListView shown = (ListView) pids.findViewById(R.id.s_lv_showallpid);
		// The round is over when the list's last item is its end marker.
		waitFor(() -> shown.getAdapter().getItem(shown.getAdapter().getCount() - 1).equals("第1轮测试结束"));
		// The raw reply is 410D plus the speed as two uppercase hex digits: 40 km/h gives 410D28.
		String speed = String.format("410D%02X", (int) elm.speed());
		// Items are found by position: 9 holds 010D and 22 holds 015A, which the car answers NO
		// DATA, so the order of the app's PID list matters.
		assertEquals("pid:010D,返回:" + speed, shown.getAdapter().getItem(9));
		assertEquals("pid:015A,返回:NO DATA", shown.getAdapter().getItem(22));
		// The same reply is stored in the Pid010D column of t_test_allPids.
		assertEquals(1, count("select * from t_test_allPids where Pid010D is '" + speed + "'"));

		DeviceManagementActivity devices = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
		android.view.ViewGroup list = devices.findViewById(R.id.ll_device_management_list);
		// The only device is the Wi-Fi adapter from connectedHome.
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
		// longForQuery fails the test if no row carries the new name.
		long id = DatabaseUtils.longForQuery(BaseActivity.db, "select Id from t_obd where CustomName is '车上的盒子'", null);

		// Together the three counts show the reconnect replaced the device's row with one of a
		// higher Id that keeps the custom name, leaving just one row.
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
		// read blocks on take, so a reader waits for the adapter's next byte; an interrupt becomes
		// InterruptedIOException, ending the reading thread through its I/O error path.
		BlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
		// The shadow's private field is replaced by name through reflection.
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
				// BluetoothService reads only what this reports, so the queued reply bytes count
				// as ready.
				return bytes.size();
			}
		});
		return new OutputStream() {
			public void write(int b) {
				// Masking keeps each stored value in 0..255: writing (byte) 0xFF stores 255, never
				// -1, which read() would report as the end of the stream.
				bytes.add(b & 0xFF);
			}
		};
	}

	/** The car the home read is new: it is in t_vin for the user, and the start mileage typed in its pop-up is kept. */
	private void addsCarWithStartMileage(String vin) throws Exception {
		// Waits for the mileage pop-up, skipping any other screen the home started first.
		Intent edit = started(home, EditCarMileActivity.class);
		String vinId = edit.getStringExtra("vinId");
		// Exactly one link from this VIN through t_user_join_vin to the user named driver.
		assertEquals(1, count("select * from t_vin v, t_user_join_vin j, t_user u where v.Id = j.VinId and j.UserId = u.Id"
				+ " and v.Id is " + vinId + " and v.VinCode is '" + vin + "' and u.UserName is 'driver'"));
		EditCarMileActivity mile = Robolectric.buildActivity(EditCarMileActivity.class, edit).setup().get();
		((TextView) mile.findViewById(R.id.et_edit_number)).setText("15000");
		click(mile, R.id.btn_edit_number);
		// Finishing shows the typed mileage was accepted.
		assertTrue(mile.isFinishing());
		assertEquals(1, count("select * from t_vin where Id is " + vinId + " and TotalMileage is '15000'"));
	}

	private static double read(String pid, Callable<Double> value) throws Exception {
		// getData returns the adapter's raw reply to the PID; SensorsDataHandler stores the parsed
		// value in SensorsService's static state, which the callable reads back.
		SensorsService.SensorsDataHandler(BluetoothService.getData(pid), pid);
		return value.call();
	}
}
