/*
 * Owns the single link to the OBD adapter, over Bluetooth RFCOMM or TCP, and keeps it in static
 * fields so every part of the process talks through the same streams. A connect method closes any
 * old link and sets state 1. On success it stores the socket and streams under streamLock and sets
 * state 4. getData then sends one command at a time under dataLock and reads until the '>' prompt.
 * Repeated timeouts or a read error lead to lost(), which closes everything, sets state 0 and
 * broadcasts a not-connected status.
 */
package com.auto.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.UUID;

/**
 * 与OBD适配器的连接（蓝牙或WiFi）。连接状态是进程里共用的一份。
 * <p>
 * 状态：0 空闲，1 正在连接，2 已连接（协议可用，读取数据中），3 连接失败，4 适配器已连上、正在检测协议。
 * connect_v2 / connectWifi_v2 成功后是4；检测到协议后由收到ACTION_START_SSS2的一方设为2。
 */
public class BluetoothService {

	public static final int STATE_NONE = 0; // 空闲
	public static final int STATE_CONNECTING = 1; // 正在连接适配器
	public static final int STATE_CONNECTED = 2; // 已连接
	public static final int STATE_FAILED = 3; // 连接失败
	public static final int STATE_PROTOCOLING = 4; // 适配器已连上，正在检测协议

	// 串口服务(SPP)的UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// WiFi型OBD的默认端口（WifiSetActivity未设置时）
	private static final int WIFI_DEFAULT_PORT = 35000;
	private static final int WIFI_CONNECT_TIMEOUT = 3000; // ms
	private static final int READ_TIMEOUT = 8000; // 等待'>'的最长时间，ms
	public static final int LOST_LIMIT = 20; // 连续这么多次读不到回复，认为连接已断

	/**
	 * Read and written only through the synchronized getState and setState, which lock on the
	 * class.
	 */
	private static int mState = STATE_NONE;
	private static boolean wifiObd; // 连接的是WiFi型OBD

	// 当前连接的socket和流；getData一次只做一问一答
	private static final Object dataLock = new Object();
	/**
	 * dataLock makes each command and reply one unit; streamLock only guards swapping the socket
	 * and stream fields, so closeStreams can run while a getData call is waiting for a reply.
	 */
	private static final Object streamLock = new Object();
	private static BluetoothSocket btSocket;
	private static Socket wifiSocket;
	/**
	 * Volatile so the identity check in getData (in == mmInStream) sees a replacement made by
	 * another thread without taking streamLock.
	 */
	private static volatile InputStream mmInStream;
	private static volatile OutputStream mmOutStream;

	/** 连续读取失败的次数；到20表示连接已断（Graph1AsyncTask发现数据不变时也直接设为20） */
	public static int missedReplyCount = 0;
	/** 最近一次蓝牙连接失败的异常信息，如"Host is down" */
	public static String returnConnectBluetoothExceptionStr = "";

	public static synchronized int getState() {
		return mState;
	}

	public static synchronized void setState(int state) {
		mState = state;
	}

	public static boolean isConnected() {
		return getState() == STATE_CONNECTED;
	}

	/** 空闲或上次连接失败：可以开始新的连接 */
	public static boolean isConnectNoneOrFailed() {
		int state = getState();
		return state == STATE_NONE || state == STATE_FAILED;
	}

	/** 已连接，或适配器已连上正在检测协议 */
	public static boolean isConnectedOrProtocoling() {
		int state = getState();
		return state == STATE_CONNECTED || state == STATE_PROTOCOLING;
	}

	/** 当前（或最近一次）连接的是WiFi型OBD时返回true */
	public static boolean isWifiObdType() {
		return wifiObd;
	}

	/** 当前（或最近一次）连接方式：1蓝牙，2 WiFi（与BaseActivity.getObdType相同） */
	public static int getObdType() {
		return wifiObd ? 2 : 1;
	}

	/**
	 * 通过蓝牙串口(SPP)连接适配器
	 * 
	 * @return 连上返回4（正在检测协议），失败返回3
	 */
	public int connect_v2(BluetoothDevice device) {
		// Closes any previous link first, so a reconnect never leaves two sockets open.
		closeStreams();
		setState(STATE_CONNECTING);
		wifiObd = false;
		BluetoothSocket socket = null;
		try {
			// 搜索设备会让连接变慢甚至失败
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// connect() blocks until the link is up or throws, so this whole method blocks.
			socket.connect();
			// The socket and both streams are published together, so getData never takes streams
			// from two different sockets.
			synchronized (streamLock) {
				btSocket = socket;
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			}
			returnConnectBluetoothExceptionStr = "";
			missedReplyCount = 0;
			// The state stops at 4, not 2: the adapter answers, but no vehicle protocol is known
			// yet.
			setState(STATE_PROTOCOLING);
			log("蓝牙已连接：" + device.getAddress());
			return STATE_PROTOCOLING;
		} catch (Exception e) {
			// getMessage() can return null, so this field can become null as well as a text.
			returnConnectBluetoothExceptionStr = e.getMessage();
			log("蓝牙连接失败：" + e.getMessage());
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
			}
			// Resets any fields that were set before a later step threw.
			closeStreams();
			setState(STATE_FAILED);
			return STATE_FAILED;
		}
	}

	/**
	 * 通过TCP连接WiFi型OBD，地址取XmlValue.wifiMap的ip/port（WifiSetActivity设置；端口未设置时用35000）。
	 * 手机刚加入适配器的WiFi时可能还连不上，所以最多试3次。
	 * 
	 * @return 连上（状态4）返回true
	 */
	public boolean connectWifi_v2() {
		closeStreams();
		setState(STATE_CONNECTING);
		wifiObd = true;
		String ip = XmlValue.wifiMap.get(XmlValue.ip);
		// An address that is unset, blank or stored as XmlValue.NULL fails at once, without any
		// network attempt.
		if (ip == null || ip.trim().length() == 0 || XmlValue.NULL.equals(ip)) {
			log("WIFI OBD地址未设置");
			setState(STATE_FAILED);
			return false;
		}
		int port = WIFI_DEFAULT_PORT;
		try {
			// Any parse failure, including a null entry throwing on trim(), leaves the port at the
			// default.
			port = Integer.parseInt(XmlValue.wifiMap.get(XmlValue.port).trim());
		} catch (Exception e) {
			// "NULL"或空：用默认端口
		}
		// Three tries, each with a 3 s connect timeout and a 1 s pause, so the method gives up and
		// reaches state 3 within about 12 s.
		for (int i = 0; i < 3; i++) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(ip.trim(), port), WIFI_CONNECT_TIMEOUT);
				synchronized (streamLock) {
					wifiSocket = socket;
					mmInStream = socket.getInputStream();
					mmOutStream = socket.getOutputStream();
				}
				missedReplyCount = 0;
				setState(STATE_PROTOCOLING);
				log("WIFI OBD已连接：" + ip + ":" + port);
				return true;
			} catch (Exception e) {
				log("WIFI OBD连接失败：" + ip + ":" + port + "，" + e.getMessage());
				try {
					socket.close();
				} catch (IOException e1) {
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// An interrupt stops retrying and falls through to the failed state.
					break;
				}
			}
		}
		setState(STATE_FAILED);
		return false;
	}

	/**
	 * 发送一条命令（自动加"\r"），读回复直到提示符'>'。一次只做一问一答。
	 * 
	 * @return 去掉'>'和首尾空白的回复；未连接、超时或出错时返回""
	 */
	public static String getData(String command) {
		// The lock is held for the whole exchange, so commands and replies from two threads cannot
		// interleave.
		synchronized (dataLock) {
			InputStream in;
			OutputStream out;
			Socket tcp;
			// A snapshot of the current link; this exchange keeps using it even if a reconnect
			// replaces the fields in the meantime.
			synchronized (streamLock) {
				in = mmInStream;
				out = mmOutStream;
				tcp = wifiSocket;
			}
			// Not connected: returns "" without counting a miss.
			if (in == null || out == null) {
				return "";
			}
			StringBuilder reply = new StringBuilder();
			try {
				// 丢掉上一条超时命令迟到的回复
				while (in.available() > 0) {
					in.read(new byte[in.available()]);
				}
				out.write((command + "\r").getBytes());
				out.flush();
				byte[] buffer = new byte[1024];
				// One deadline covers the whole reply, so a slow trickle of bytes still stops
				// after 8 s in total.
				long deadline = System.currentTimeMillis() + READ_TIMEOUT;
				boolean prompt = false;
				while (!prompt) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						break;
					}
					int len;
					if (tcp != null) {
						// WiFi：阻塞读，带超时；对方断开时读到-1
						tcp.setSoTimeout((int) left);
						try {
							len = in.read(buffer);
						} catch (SocketTimeoutException e) {
							break;
						}
					} else if (in.available() > 0) {
						// 蓝牙流的read不能设超时，有数据才读
						len = in.read(buffer, 0, Math.min(buffer.length, in.available()));
					} else {
						// Polls every 10 ms until bytes arrive or the deadline passes.
						Thread.sleep(10);
						continue;
					}
					// -1 means the peer closed the connection; it is turned into an IOException so
					// the lost-link path below handles it.
					if (len < 0) {
						throw new IOException("stream closed");
					}
					String s = new String(buffer, 0, len, "US-ASCII");
					int p = s.indexOf('>');
					// Any text after '>' in the same read is dropped; the drain at the start of
					// the next call removes anything that arrives later.
					if (p >= 0) {
						s = s.substring(0, p);
						prompt = true;
					}
					reply.append(s);
				}
				if (!prompt) {
					log("读取超时：" + command);
					missedReplyCount++;
					// Only misses on the current stream end the link, so failures from a replaced
					// link cannot close a new one. Example: after 19 misses, the 20th timeout
					// calls lost().
					if (missedReplyCount >= LOST_LIMIT && in == mmInStream) {
						lost();
					}
					return "";
				}
				// Any answered command resets the miss streak to 0.
				missedReplyCount = 0;
				return reply.toString().replace("\0", "").trim();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the calling thread can still see it.
				Thread.currentThread().interrupt();
				return "";
			} catch (IOException e) {
				// 连接已断（或已被closeBluetooth关闭）
				log("读取失败：" + command + "，" + e.getMessage());
				// A read error counts as the full miss limit at once, so anyone checking
				// missedReplyCount treats the link as lost.
				missedReplyCount = LOST_LIMIT;
				if (in == mmInStream) {
					lost();
				}
				return "";
			}
		}
	}

	/** 关闭连接（蓝牙或WiFi），状态回到0 */
	public static void closeBluetooth() {
		closeStreams();
		setState(STATE_NONE);
	}

	/** 连接断了：关闭，并告诉首页（未连接OBD，结束行程） */
	private static void lost() {
		// This runs on the thread that found the loss, while it still holds dataLock inside
		// getData.
		closeBluetooth();
		MyApplication.getInstance().sendBroadcast(new Intent(BaseActivity.ACTION_UPDATE_CONNECT_STATUS_UI).putExtra("Status", 0));
	}

	private static void closeStreams() {
		// Each close has its own try, so one failure does not stop the rest, and all fields end up
		// null either way.
		synchronized (streamLock) {
			try {
				if (mmInStream != null)
					mmInStream.close();
			} catch (IOException e) {
			}
			try {
				if (mmOutStream != null)
					mmOutStream.close();
			} catch (IOException e) {
			}
			try {
				if (btSocket != null)
					btSocket.close();
			} catch (IOException e) {
			}
			try {
				if (wifiSocket != null)
					wifiSocket.close();
			} catch (IOException e) {
			}
			mmInStream = null;
			mmOutStream = null;
			btSocket = null;
			wifiSocket = null;
		}
	}

	private static void log(String str) {
		Log.i("override BluetoothService", ":" + str);
	}
}
