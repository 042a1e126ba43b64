/*
 * Pairs with a Bluetooth device by address. It checks the input, returns early if the device is
 * already bonded, stops discovery, sets the PIN and then starts bonding, making both of the last
 * two calls through reflection.
 */
package com.auto.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 蓝牙配对工具：BluetoothDevice的setPin/createBond在旧版SDK里是隐藏方法，用反射调用。
 */
public class ClsUtils {

	/**
	 * 用PIN码与指定地址的蓝牙设备配对。已配对时什么都不做。
	 * 先设好PIN，系统发起配对请求时就用它应答；配对是异步的，调用方要稍等再连接。
	 * 
	 * @param address 蓝牙地址
	 * @param pin PIN码，如"1234"
	 * @return 已配对或已发起配对返回true
	 */
	public static boolean pair(String address, String pin) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			return true;
		}
		// 正在搜索时配对容易失败
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		Class<? extends BluetoothDevice> cls = device.getClass();
		try {
			Method setPin = cls.getMethod("setPin", byte[].class);
			// getBytes uses the platform default charset; a null pin throws here, is caught below
			// and is only logged.
			setPin.invoke(device, pin.getBytes());
		} catch (Exception e) {
			// 没有setPin时由用户在系统对话框里输入
			Log.i("override ClsUtils", ":setPin失败：" + e);
		}
		if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
			return true;
		}
		// Unlike setPin, a failure to find or invoke createBond is not caught and reaches the
		// caller through throws Exception; a null result counts as false.
		Method createBond = cls.getMethod("createBond");
		Boolean started = (Boolean) createBond.invoke(device);
		return started != null && started.booleanValue();
	}
}
