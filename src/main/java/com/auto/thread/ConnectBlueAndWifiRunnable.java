/*
 * Runs on a worker thread to connect to an OBD adapter over Wi-Fi or Bluetooth, then works out
 * which protocol the adapter answers on. run picks the transport from ObdType. Each connect loop
 * acts only while BluetoothService reports no connection or a failure and
 * BaseActivity.isStopConnectBluetooth is false. It tries the target passed to the constructor
 * first, then the last address stored in table t_obd, then scanned, discovered or bonded devices.
 * Once BluetoothService reaches the protocoling state, readTreaty sends setup commands, records
 * the device in t_obd, reads a few values into SensorsService and broadcasts ACTION_START_SSS2.
 * context, ObdType, currentDeviceAddress and Obdname are static, so the static helpers see
 * whatever the latest instance and connect attempt wrote.
 */
package com.auto.thread;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.base.DbBase;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.ClsUtils;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 连接蓝牙或WIFI OBD
 * 
 */
public class ConnectBlueAndWifiRunnable extends DbBase implements Runnable {
	/**
	 * Static and reassigned by every constructor to "override " plus the simple class name; log
	 * writes under it.
	 */
	static String TAG = "override";
	BluetoothService bluetoothService = null;
	WifiManager wifiMag; 
	/**
	 * Set by each constructor and read by the static helpers mySendBroadcast, readTreaty and
	 * insertTableObd, so those need an instance to have been built first.
	 */
	private static Context context;
	/**
	 * Bonded-device count at the last copy into bondedOBDList; findAndConnectOBD rebuilds the list
	 * when the adapter reports a different count.
	 */
	private int boodedDevicesSize;
	/**
	 * When non-empty, connectBlue tries this address before the stored and discovered devices.
	 */
	private String BlueDeviceStr;
	/**
	 * Overwritten by the connect loops and saved into t_obd's ObdType column by insertTableObd.
	 */
	private static String ObdType;//连接方式：WIFI 或 BLUETOOTH
	ScanResult  myScanResult  ;//wifi 方式时确定要连接的列表中选项
	/**
	 * Order in which checkAllTreaty tries protocols; it is replaced by the comma-separated list
	 * saved under key ASTP in the treatyConfig preferences, whose first entry is the protocol that
	 * last worked.
	 */
	public static String[] treatyArr = { "ATSP6",   //CAN(11bit 500k)
								 "ATSP7",	//CAN(29bit 500k)
								 "ATSP5",	//KWP_FAST
								 "ATSP1",
								 "ATSP2",
								 "ATSP3",
								 "ATSP4",
								 "ATSP8", 	//CAN(11 bit,250k)
								 "ATSP9",
								 "ATSP10",
								 "ATSP11",
								 "ATSP12",
								 "ATSP13"};
	/**
	 * Holds the name of the device being tried; insertTableObd stores it with the address.
	 */
	public static String Obdname ="";//obd名
	/* obd list */
	ArrayList<BluetoothDevice> bondedOBDList = new ArrayList<BluetoothDevice>();
	/* obd adapter */
	public BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	/* current Device Address */
	public static String currentDeviceAddress;

	/**
	 * 实始化
	 * 
	 * @param context
	 */
	public ConnectBlueAndWifiRunnable(final Context context, String ObdType,String address,ScanResult wifiScanResult) {
		ConnectBlueAndWifiRunnable.context = context;
		BlueDeviceStr = address;
		ConnectBlueAndWifiRunnable.ObdType = ObdType;
		myScanResult = wifiScanResult;
		TAG = "override " + getClass().getSimpleName();
	}

	/**
	 * Any ObdType other than "WIFI", null included, takes the Bluetooth path; exceptions escaping
	 * either path go to DbUtils.exceptionHandler and the thread ends.
	 */
	@Override
	public void run() {
		try {
			if (ObdType != null && ObdType.equals("WIFI")) {
				connectWifi();
			}else {
				connectBlue();
			}

		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}
	/**
	 * Tries the scan result passed in, then each scan result whose SSID contains V-LINK or OBD
	 * ignoring case, or whose BSSID equals the last stored Wi-Fi address, and returns as soon as a
	 * connection and protocol check both succeed.
	 */
	private void connectWifi(){
		try {
			bluetoothService = new BluetoothService();
			if (wifiMag == null) {
				wifiMag = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			}
			// disConnectOBD at the end of a pass sets the stop flag, so the loop repeats only
			// through the continue taken while Wi-Fi is being switched on.
			while (!BaseActivity.isStopConnectBluetooth) {// 退出连接
				if (BaseActivity.isStopConnectBluetooth)
					return;
				if (BluetoothService.getState() == BluetoothService.STATE_NONE
						|| (BluetoothService.getState() == BluetoothService.STATE_FAILED)) {
					try {
						ObdType = "WIFI";
						if (!wifiMag.isWifiEnabled()) {
							mySendBroadcast("WIFI未开启,开启中...");
							wifiMag.setWifiEnabled(true);
							if (BaseActivity.isStopConnectBluetooth)
								return;
							// continue skips the sleeps and disConnectOBD, so passes follow one
							// another with no wait until isWifiEnabled reports true.
							continue;
						} else {
							mySendBroadcast("WIFI已开启");
							if (BaseActivity.isStopConnectBluetooth)
								return;
						}
						if (wifiMag.isWifiEnabled()) {
							// 开始扫描
							wifiMag.startScan();
							mySendBroadcast("正在搜索OBD设备...");
							if (BluetoothService.isConnectNoneOrFailed()) {
								// The last row the query returns supplies the address used in the
								// BSSID match below.
								Cursor c = DbUtils.getDb(context).rawQuery("select Address from t_obd where ObdType is 'WIFI'", null);
								if (c.getCount() > 0) {
									c.moveToLast();
									currentDeviceAddress = c.getString(c.getColumnIndex("Address"));
								}
								DbUtils.close(c);
								if(myScanResult !=null){//从搜索列表点入的，直接连接
									// Both steps must succeed: addWifiNetwork opens the link and
									// readTreaty confirms a protocol; otherwise the scan list is
									// walked.
									if(addWifiNetwork(myScanResult))//能连接上并检测到协议,说明是OBD设备,否则继续遍历走后边流程
									if (readTreaty()) {
										return;
									}
								}
								if (BaseActivity.isStopConnectBluetooth)
									return;
								List<ScanResult> wifiResult = wifiMag.getScanResults();
								Iterator<ScanResult> it = wifiResult.iterator();
								while (it.hasNext()) {
									ScanResult sr = it.next();
									// For example an SSID of "my obd" matches once upper-cased,
									// and so does any network whose BSSID equals
									// currentDeviceAddress.
									if (sr.SSID.toUpperCase().contains("V-LINK")|| sr.SSID.toUpperCase().contains("OBD")|| sr.BSSID.equals(currentDeviceAddress)) {
										if (BaseActivity.isStopConnectBluetooth)
											return;
										mySendBroadcast("正在尝试连接OBD...");
										if(addWifiNetwork(sr)) {//能连接上并检测到协议,说明是OBD设备,否则继续遍历走后边流程
											if (readTreaty()) {
												return;
											}
										}
									}
								}
							}
							log("尝试WIFI连接OBD----------5");
							Thread.sleep(1000);
							if (BaseActivity.isStopConnectBluetooth)
								return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when a pass ends without success or when the state was not none or
				// failed; disConnectOBD then sets the stop flag and reports the outcome.
				Thread.sleep(500);
				disConnectOBD();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * WIFI连接
	 * @param sr
	 * @return
	 * @throws Exception
	 */
	private boolean addWifiNetwork(ScanResult sr) throws Exception{
		// Up to three attempts 300 ms apart, each run only while BluetoothService reports none or
		// failed. An attempt adds an open network (no key management) for the SSID and BSSID,
		// enables it, waits 200 ms and returns connectWifi_v2's result, so the first attempt that
		// reaches that call decides the answer. currentDeviceAddress and Obdname are set before
		// the link is known to work.
		for (int i = 0; i < 3; i++) {
			if (BluetoothService.isConnectNoneOrFailed()) {
				mySendBroadcast("正在连接 WIFI OBD...");
				currentDeviceAddress = sr.BSSID;
				Obdname = sr.SSID;
				WifiConfiguration wificong = new WifiConfiguration();
				wificong.SSID = "\"" + sr.SSID + "\"";// 注意，这里的SSID是被双引号包着的
				wificong.BSSID = sr.BSSID;
				wificong.status = WifiConfiguration.Status.ENABLED;
				wificong.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);// 设置加密方式：不加密
				int netID = wifiMag.addNetwork(wificong); // 将配置好的
				// WIFI信息
				// 添加入 Network
				// 列表中
				log("添加wifi Network: " + wificong.SSID+ ",地址是："+currentDeviceAddress);
				if (wifiMag.enableNetwork(netID, true)) {
					log("开始连接wifi: true" + "\n");
				}
				Thread.sleep(200);
				if (BluetoothService.isConnectNoneOrFailed()) {
					return bluetoothService.connectWifi_v2();
				}
			}
			Thread.sleep(300);
		}
		return  false;

	}
	/**
	 * 连接蓝牙
	 * @throws Exception
	 */
	private void connectBlue() throws Exception {
		// Never changed in this method, so the discovery fallback is always allowed.
		boolean isSearchBluetooth = true;

		if (bluetoothService == null) {
			bluetoothService = new BluetoothService();
		}
		// Builds bondedOBDList and records the bonded count before the loop, giving
		// findAndConnectOBD a baseline to compare against.
		addBonded2List();
		if (bluetoothAdapter != null) {
			boodedDevicesSize = bluetoothAdapter.getBondedDevices().size();
		}

		log("连接蓝牙线程启动...BaseActivity.isStopConnectBluetooth：" + BaseActivity.isStopConnectBluetooth);
		while (!BaseActivity.isStopConnectBluetooth) {// 退出连接
			if (BaseActivity.isStopConnectBluetooth)
				return;
			if (BluetoothService.getState() == BluetoothService.STATE_NONE
					|| (BluetoothService.getState() == BluetoothService.STATE_FAILED)) {
				try {

						ObdType = "BLUETOOTH";
					if (bluetoothAdapter == null) {
						Thread.sleep(500);
						// With no adapter, break leaves the loop without calling disConnectOBD, so
						// no failure status is broadcast.
						break;
					}
					if (BaseActivity.isStopConnectBluetooth)
						return;
					if (!bluetoothAdapter.isEnabled()) {
						mySendBroadcast("蓝牙未开启，开启中...");
						// 蓝牙开启
						bluetoothAdapter.enable();
						Thread.sleep(800);
						// continue skips the trailing sleep and disConnectOBD, so after the 800 ms
						// wait the next pass checks the adapter again.
						continue;
					}
					if (BaseActivity.isStopConnectBluetooth)
						return;
					// Order of attempts: the address given to the constructor, the last non-WIFI
					// address in t_obd, then discovered and bonded devices.
					if (BluetoothService.getState() == BluetoothService.STATE_NONE
							|| (BluetoothService.getState() == BluetoothService.STATE_FAILED)) {
						/* 如果不为空 */
						if(BlueDeviceStr!=null && BlueDeviceStr.length()>0){
							currentDeviceAddress = BlueDeviceStr;
							mySendBroadcast("正在连接指定OBD...");
							log("正在连接指定OBD...");
							if (connectBlueByAddress(currentDeviceAddress))
								return;
						}
						Cursor c = DbUtils.getDb(context).rawQuery(
								"select Address from t_obd where ObdType is not 'WIFI'",
								null);
						/* 数据库获取obd蓝牙地址 再 连接 蓝牙 */
						mySendBroadcast("正在连接默认OBD(如首次连接或更换OBD,连接时间会稍长)...");
						log("正在连接默认OBD...");
						if (c.getCount() > 0) {
							if (BaseActivity.isStopConnectBluetooth)
								return;
							c.moveToLast();
							currentDeviceAddress = c.getString(c
									.getColumnIndex("Address"));
							if (connectBlueByAddress(currentDeviceAddress))
								return;
						}

						DbUtils.close(c);
						if (BaseActivity.isStopConnectBluetooth)
							return;/*
									 * 如果没有退出连接
									 * 那搜索蓝牙设备,并且配对连接,或直接连接蓝牙设备！
									 */
						if (BluetoothService.isConnectNoneOrFailed()) {
							if (isSearchBluetooth) {
								boolean  result  = findAndConnectOBD(BaseActivity.isStopConnectBluetooth);// 只用在连接
																			// 不成功
																			// 的情
																			// 况下
																			// 搜索蓝牙设备
								if(result){
									return;
								}
							}

						}
					}
					// Together with the sleep after the try block, a failed pass waits about two
					// seconds before disConnectOBD ends the loop.
					Thread.sleep(1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Thread.sleep(1000);
			disConnectOBD();
		}
		log("退出蓝牙连接线程！！！BaseActivity.isStopConnectBluetooth：" + BaseActivity.isStopConnectBluetooth);
	}

	/**
	 * 通过蓝牙地址连接
	 * 
	 * @param address
	 * @return
	 */
	private boolean connectBlueByAddress(String address) {
		// Null or empty addresses return false at once; a malformed address makes getRemoteDevice
		// throw, which the caller's try block catches.
		if(address!=null && address.length()>0){
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			Obdname = device.getName();
			// A connect_v2 result of 4 is the only one treated as connected, and readTreaty then
			// decides overall success.
			if (bluetoothService.connect_v2(device) == 4){
				return readTreaty();
			}
		}

		return false;
	}
	/**
	 * 蓝牙,WIFI方式退出连接
	 * @throws Exception
	 */
	public void disConnectOBD() throws Exception {
		// Setting the stop flag first makes every loop that polls it here or in the protocol
		// search stop at its next check. When a link is connected or protocoling nothing else
		// happens. Otherwise status 9 is broadcast if no devices were detected and getObdType() is
		// 1; in every other case status 0 goes out with a long toast.
		BaseActivity.isStopConnectBluetooth = true;
		log("蓝牙,WIFI退出线程.");
		if (!BluetoothService.isConnectedOrProtocoling()) {
			if ((BaseActivity.detectedOBDList == null || BaseActivity.detectedOBDList.size() == 0)
					&& BluetoothService.getObdType() ==  1) {
				mySendBroadcast("未搜索到设备,请重插下OBD试试或检查设备是否与设置-OBD类型一致");
				Thread.sleep(1000);
				BluetoothService.setState(BluetoothService.STATE_NONE);
				context.sendBroadcast(new Intent(
						BaseActivity.ACTION_UPDATE_CONNECT_STATUS_UI).putExtra(
						"Status", 9));
			} else {
				mySendBroadcast("连接未成功，将自动退出自动连接！");
				Thread.sleep(1000);
				BluetoothService.setState(BluetoothService.STATE_NONE);
				context.sendBroadcast(new Intent(
						BaseActivity.ACTION_UPDATE_CONNECT_STATUS_UI).putExtra(
						"Status", 0));
				context.sendBroadcast(new Intent(
						BaseActivity.ACTION_TOAST_LONG).putExtra("Msg",
						"点击主页标题栏 连接图标 可重新连接..."));
			}
		}
	}
	/**
	 * 搜索、连接 蓝牙 设备：<br>
	 * 1.开始搜索蓝牙设备；<br>
	 * 2.已配对设备有变化时重新整理已配对OBD列表；<br>
	 * 3.先连接搜索到的OBD设备，不成功再连接已配对的OBD设备。<br>
	 * 
	 * @param isStopConnectBluetooth 是否停止连接
	 * @return 是否连接成功
	 * @throws Exception
	 */
	public boolean findAndConnectOBD(boolean isStopConnectBluetooth) throws Exception {
		// Acts only when the state is none or failed. The stop checks use the value passed in, a
		// snapshot taken by the caller, not the live flag. Detected devices are tried first, then
		// bonded OBD devices, whose result is returned directly.
		if (BluetoothService.getState() == BluetoothService.STATE_FAILED || BluetoothService.getState() == BluetoothService.STATE_NONE) {
			if (!bluetoothAdapter.isDiscovering()) {// 找蓝牙外围设备，如果正在找就不找了
				// 开始找设备
				bluetoothAdapter.startDiscovery();
				mySendBroadcast("正在搜索设备...");
			}
			// 是否中途停止
			if (isStopConnectBluetooth)
				return false;
			// 如果配对的设备状态有所改变，要重新复制到配对设备里面去
			if (boodedDevicesSize != bluetoothAdapter.getBondedDevices()
					.size()) {
				boodedDevicesSize = bluetoothAdapter.getBondedDevices().size();
				addBonded2List();
			}
			// 是否中途停止
			if (isStopConnectBluetooth)
				return false;

			// 重新连接
			if (BaseActivity.detectedOBDList != null && BaseActivity.detectedOBDList.size() > 0) {
				mySendBroadcast("搜索到可用OBD的设备");
				boolean result  =  connectOBDInList(BaseActivity.detectedOBDList, 0);
				if(result){
					return result;
				}

			}
			if (isStopConnectBluetooth)
				return false;
			/** 搜索蓝牙设备为空的重新连接我们配对的OBD */
			if (bondedOBDList != null && bondedOBDList.size() > 0) {
				return  connectOBDInList(bondedOBDList, 0);
			}

		}
		return false;
	}

	/**
	 * 连接预连接的list列表！<br>
	 * 
	 * 连接预连接的list列表<br>
	 * 1.得到connectList<br>
	 * 2.判断当前连接是否可连接<br>
	 * 3.遍历list列表中的设备配对连接<br>
	 * 4.判断是否连接成功！ 成功则退出方法；不成功则下一步<br>
	 * 5.如果返回 Host is down，则从列表中删除该设备，继续连接下一个设备<br>
	 * 
	 * @param devicesList
	 *            列表
	 * @param count
	 * @throws Exception
	 */
	public synchronized boolean connectOBDInList(
			ArrayList<BluetoothDevice> devicesList, int count) throws Exception {
		log("目前连接的设备有：devicesList:" + devicesList.toString() + ",count:"
				+ count);
		// Walks a clone so that removing a "Host is down" device from devicesList does not shift
		// the index i. Each device gets count + 1 attempts (count 0 gives one). The first
		// connect_v2 result of 4 ends the method with readTreaty's answer, even when that answer
		// is false, so later devices are not tried.
		if (BluetoothService.isConnectNoneOrFailed()) {
			ArrayList<BluetoothDevice> tempDevicesList = (ArrayList<BluetoothDevice>) devicesList
					.clone();
			for (int i = 0; i < tempDevicesList.size(); i++) {
				if (BaseActivity.isStopConnectBluetooth)
					return false;
				currentDeviceAddress = tempDevicesList.get(i).getAddress();
				BluetoothDevice device = null;
				if (currentDeviceAddress == null || currentDeviceAddress == "") {
					continue;// 防止地址为空
				}
				mySendBroadcast("尝试连接OBD设备...");

				for (int h = 0; h <= count; h++) {
					log("h:" + h);
					if (BaseActivity.isStopConnectBluetooth)
						return false;
					device = bluetoothAdapter
							.getRemoteDevice(currentDeviceAddress);
					// Once a link is connected or protocoling, the remaining attempts for this
					// device are skipped.
					if (BluetoothService.isConnectedOrProtocoling())
						continue;
					Obdname = device.getName();
					/* 判断是否已配对 */
					if (!bluetoothAdapter.getBondedDevices().contains(device)) {
						if (BaseActivity.isStopConnectBluetooth)
							return false;
						log("进行配对2" + currentDeviceAddress);
						mySendBroadcast("正在配对OBD设备...");
						// Devices not yet bonded are paired with PIN "1234" through ClsUtils, then
						// given 500 ms before connecting.
						ClsUtils.pair(currentDeviceAddress, "1234");
						Thread.sleep(500);
					}
					if (BaseActivity.isStopConnectBluetooth)
						return false;
					/* 判断当前设备是否可用 进行配对通信 连接 */
					log("进行连接2:" + currentDeviceAddress);
					mySendBroadcast("正在连接OBD设备(如首次连接或更换OBD,连接时间会稍长)...");

					if (bluetoothService.connect_v2(device) == 4){
						return  readTreaty();

					}
					if (!BluetoothService.isConnectedOrProtocoling()) {
						mySendBroadcast("OBD连接异常!");
					}
					// 重连接
					if ("Host is down"
							.equals(BluetoothService.returnConnectBluetoothExceptionStr)) {
						// 在设备列表里面删除DeviceHostDown设备,然后继续连接
						for (int j = 0; j < devicesList.size(); j++) {
							if (devicesList.get(j).getAddress()
									.endsWith(currentDeviceAddress)) {
								devicesList.remove(j);
								break;
							}
						}
						break;
					}

				} // end for h = 0
				if (BaseActivity.isStopConnectBluetooth)
					return false; // if stop
			} // end for i = 0
		}
		return false;
	}

	/**
	 * 添加配对设备给已配对设备列表
	 */
	private void addBonded2List() {
		// 把已经配对的OBD添加到配对OBD列表中
		Set<BluetoothDevice> boodedDevices = bluetoothAdapter.getBondedDevices();
		// When the adapter reports no bonded devices the list is left as it was rather than
		// cleared.
		if (boodedDevices != null && boodedDevices.size() > 0) {
			if (bondedOBDList.size() > 0)
				bondedOBDList.clear();
			for (BluetoothDevice bluetoothDevice : boodedDevices) {
				// Only bonded devices whose name contains "OBD", ignoring case, are kept. Devices
				// that report no name are skipped.
				if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toUpperCase().contains("OBD"))
					bondedOBDList.add(bluetoothDevice);
			}
		}
	}

	/**
	 * Progress text reaches listeners through the SHOW_MAIN_BLUETOOTH_CONNECT_INFO action with
	 * extra myInfo.
	 */
	public static void mySendBroadcast(String str) {
		Intent it = new Intent("SHOW_MAIN_BLUETOOTH_CONNECT_INFO");
		it.putExtra("myInfo", str);
		context.sendBroadcast(it);

	}

	/**
	 * Acts only in the protocoling state. It sets isSuspendedConnectThread to true and
	 * isTreatyUsable to false, and sends ATZ, ATE0 and ATS0. An address already in t_obd then gets
	 * up to three 0100 queries on the adapter's current protocol before checkAllTreaty searches
	 * all protocols. Any exception yields false.
	 */
	public static boolean readTreaty(){
		try {
			if (BluetoothService.getState() == BluetoothService.STATE_PROTOCOLING) {// 连上OBD适配器
				try {
					BaseActivity.isSuspendedConnectThread = true;
					BaseActivity.isTreatyUsable = false;
					log("readCarInfoRunnable线程::");
					mySendBroadcast("正在检测协议...");
					BluetoothService.getData("ATZ");
					BluetoothService.getData("ATE0");
					BluetoothService.getData("ATS0");
					// 已保存过的设备先直接检测协议
					Cursor cursor = DbUtils.getDb(context).rawQuery(
							"select Id from t_obd where Address is ?",
							new String[] { String.valueOf(currentDeviceAddress) });
					// A device with no t_obd row goes straight to the full protocol search.
					if (cursor.getCount() > 0) {
						for (int i = 0; i < 3; i++) {
							String data = BluetoothService.getData("0100");
							// Any reply containing "41" anywhere passes; a reply that also
							// contains BUS INIT gets one more 0100 before the device is recorded.
							if (data.contains("4100") || data.contains("41")) {
								if (data.contains("BUS INIT"))
									BluetoothService.getData("0100");
								Log.i("override readCarInfoRunnable线程:",
										": 检测协议正常，isTreatyUsable：");
								insertTableObd(context);
								checkTreatySuccess(context);
								return  true;
							}
						}
					}
					return checkAllTreaty(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("override", "readCarInfoRunnable线程:: 连接OBD适配器失败");
		}
		return  false;
	}



	/**
	 * 依次尝试各协议，成功后把该协议排到首位保存<br>
	 *
	 * @throws Exception
	 */
	public static boolean checkAllTreaty(Context context) throws Exception {

		// Stops and returns false as soon as the stop flag is seen. Otherwise it tries each
		// protocol in saved order: a reply containing OK, ignoring case, leads to a 0100 query 100
		// ms later. A reply containing 41 sets SensorsService.SPValue, records the device and
		// reads the startup values.
		mySendBroadcast("正在设置协议中...");
		if (!BaseActivity.isStopConnectBluetooth) {
			SharedPreferences treatyCon = context.getSharedPreferences("treatyConfig", android.content.Context.MODE_PRIVATE);
			String treatyStr = treatyCon.getString("ASTP", "");
			if (treatyStr != "") {
				// Replacing the static treatyArr means later calls in this process use the saved
				// order even when nothing was saved this time.
				treatyArr = treatyStr.split(",");
			}
			for (int i = 0; i < treatyArr.length ; i++) {
				if (BaseActivity.isStopConnectBluetooth)
					break;
				/* 设置协议 */
				String data = BluetoothService.getData(treatyArr[i]);
				Log.i("override", "readCarInfoRunnable线程:: 检查所有协议值data：" + data);
				/* 协议设置成功 */
				if (data.toUpperCase().contains("OK")) {
					/* 如果退出连接了 跳出 */
					if (BaseActivity.isStopConnectBluetooth)
						return false;
					/*
					 * 测试返回数据有没有4100 or 41！ 有则连接OBD成功，没有则检测下一个协议
					 */
					Thread.sleep(100);
					data = BluetoothService.getData("0100");
					Log.i("override", "readCarInfoRunnable线程:: 0100：" + treatyArr[i]
							+ "返回" + data);

					/* 判断连接 状态 是否是连接OBD */
					if (data.contains("4100") || data.contains("41")) {
						if (BaseActivity.isStopConnectBluetooth)
							break;
						if (data.contains("BUS INIT")) {
							BluetoothService.getData("0100");
						}
						SensorsService.SPValue = treatyArr[i];
						insertTableObd(context);
						checkTreatySuccess(context);
						if (BaseActivity.isStopConnectBluetooth)
							break;
						/*
						 * 把连接成功的协议写入treatyArr[]
						 */
						String buf = "";
						// The winner moves to the front, the rest keep their order: with a saved
						// list "ATSP6,ATSP7,ATSP5" and ATSP5 working, the list becomes
						// "ATSP5,ATSP6,ATSP7". When this condition fails the method still returns
						// true without saving.
						if (treatyStr != ""&&!treatyStr.substring(0, 6).contains(treatyArr[i])) {
							for (int j = 0; j < treatyArr.length; j++) {
								if (BaseActivity.isStopConnectBluetooth) {
									return false;
								}
								if (j != i) {
									if (j == treatyArr.length - 1) {
										buf += treatyArr[j];
									} else {
										buf += treatyArr[j] + ",";
									}
								}
							}
							buf = treatyArr[i] + "," + buf;
							treatyCon.edit().putString("ASTP", buf)
									.commit();
							return true;
						}
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Queries six PIDs in order, handing each reply with its PID to SensorsService.setAccelerator,
	 * then broadcasts ACTION_START_SSS2.
	 */
	private static  void checkTreatySuccess(Context context){
		String[] pidArr =  {"015A","0145","0148","0149","014A","014B"};
		for(String obdPidData:pidArr){
			String tmpData = BluetoothService.getData(obdPidData);
			SensorsService.setAccelerator(tmpData,obdPidData);
		}
		log(" 连接成功，发送广播，启动连接线程");
		context.sendBroadcast(new Intent(BaseActivity.ACTION_START_SSS2));
	}
	/**
	 * 插如obd信息
	 *
	 */
	public static void insertTableObd(Context context) {
		// Keeps one row per address: an existing CustomName is read, every row with the address is
		// deleted, and a fresh row with user id, name, type, time and the kept custom name is
		// inserted. A new device gets an empty custom name.
		Cursor cursor = DbUtils.getDb(context).rawQuery(
				"select * from t_obd where Address is ?",
				new String[] { String.valueOf(currentDeviceAddress) });// 设备里有不有这地
		// 址：有则删除！
		String customName = "";
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			// 有找到这个地址的设备! 记住位置；
			log(cursor.getPosition() + "");
			customName = cursor.getString(cursor.getColumnIndex("CustomName"));
			DbUtils.getDb(context).delete(
					"t_obd",
					new String("Address is ?"),
					new String[] { currentDeviceAddress });
		}

		ContentValues cv = new ContentValues();
		cv.put("UserId", User.getInstance().getId());// 用户
		cv.put("Address", currentDeviceAddress);// 地址
		cv.put("Obdname", Obdname);// 设备名
		cv.put("ObdType", ObdType);// 设备类型
		cv.put("Time", DateTime.getTimeString());// 时间
		cv.put("CustomName", customName);// 备注名字
		DbUtils.getDb(context).insert("t_obd", null, cv);
		DbUtils.close(cursor);
	}

	/**
	 * Uses the static TAG, so messages carry the class name set by the latest constructor.
	 */
	private static void log(String str) {
		Log.i(TAG, ":" + str);
	}

}
