package com.auto.service;

/**
 * 与OBD适配器的连接（蓝牙或WiFi）。连接状态是进程里共用的一份。
 */
public class BluetoothService {

	public static final int STATE_NONE = 0; // 空闲
	public static final int STATE_CONNECTED = 2; // 已连接

	private static int mState = STATE_NONE;
	private static boolean wifiObd; // 连接的是WiFi型OBD

	public static synchronized int getState() {
		return mState;
	}

	public static synchronized void setState(int state) {
		mState = state;
	}

	public static boolean isConnected() {
		return getState() == STATE_CONNECTED;
	}

	/** 当前（或最近一次）连接的是WiFi型OBD时返回true */
	public static boolean isWifiObdType() {
		return wifiObd;
	}
}
