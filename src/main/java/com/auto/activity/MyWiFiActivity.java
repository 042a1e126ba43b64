/*
 * Connects to a device over TCP on the Wi-Fi network and sends it text commands. At start-up it
 * logs the phone's Wi-Fi and DHCP addresses, then opens a socket on a background thread and stores
 * its streams in static fields. The send button takes the typed command and passes it to getData
 * on a worker thread. getData writes the command with a trailing carriage return, collects the
 * reply until a '>' appears, and posts it to the text view. getTurnIntToString formats the integer
 * addresses that Android returns for logging.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.auto.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class MyWiFiActivity extends Activity
{
	/**
	 * Of these constants the shown code reads only PORT: connectBySocket uses it with its own
	 * literal address.
	 */
	private static String WIFI_IP = "192.168.0.12";
	private static String WIFI_GATEWAP = "192.168.0.10";
	private static int PORT = 35000;
	private static String ATZ = "ATZ";

	InetAddress inetAddress = null;
	IntentFilter mIntentFilter;
	Activity context;
	WifiInfo wifiInfo;
	DhcpInfo dhcpInfo;

	static Thread myThread = new Thread(new Runnable()
	{
		public void run()
		{

		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_activity);
		context = this;
		log("启动成功！");
		wifi_et_command = (EditText) findViewById(R.id.wifi_et_command);
		wifi_tv_show = (TextView) findViewById(R.id.wifi_tv_show);
		wifi_btn_send = (Button) findViewById(R.id.wifi_btn_send);
		wifi_btn_send.setOnClickListener(myClickListener);

		WifiManager manager;

		manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = manager.getConnectionInfo();
		dhcpInfo = manager.getDhcpInfo();
		// Android returns these addresses as ints, so getTurnIntToString converts them before they
		// are logged.
		log("wifi getIpAddress：" + getTurnIntToString(wifiInfo.getIpAddress()) + "，getSSID：" + wifiInfo.getSSID());

		log("dhcpInfo::gateway:" + (getTurnIntToString(dhcpInfo.gateway)) + ",,ipAddress:"
				+ getTurnIntToString(dhcpInfo.ipAddress) + ",netmask:" + getTurnIntToString(dhcpInfo.netmask) + ",服务地址："
				+ getTurnIntToString(dhcpInfo.serverAddress) + "内容：" + (dhcpInfo.describeContents()));

		// The socket connect blocks, and network calls are not allowed on the UI thread, so the
		// connect runs on its own thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					connectBySocket();
				} catch (Exception e)
				{
					BaseActivity.exceptionHandler(e);
				}
			}
		}).start();
	}

	/**
	 * Shared by every caller of getData and set only by connectBySocket. They remain null until a
	 * connection succeeds.
	 */
	static InputStream mmInStream;
	static OutputStream mmOutStream;

	/**
	 * Opens a blocking TCP connection, so it runs off the UI thread. A failure is only logged,
	 * which leaves the streams null.
	 */
	public static void connectBySocket() throws Exception
	{
		String serverIp = "192.168.0.10";
		try
		{
			log("当前IP：" + serverIp);

			Socket socket = new Socket(serverIp, PORT);
			log(serverIp + "连接成功----------------");
			// Only the streams are kept. The Socket object itself is not stored.
			mmOutStream = socket.getOutputStream();
			mmInStream = socket.getInputStream();

		} catch (Exception e)
		{
			log(serverIp + "连接失败！");
			e.printStackTrace();

		}
	}

	public String getTurnIntToString(int data)
	{
		String ipString = String.format("%d.%d.%d.%d", (data & 0xff), (data >> 8 & 0xff), (data >> 16 & 0xff),
				(data >> 24 & 0xff));
		return ipString;
	}

	/**
	 * Synchronized, so commands from several send threads do not interleave on the shared streams.
	 * If no stream exists yet, it connects first. Replies are read in blocks of up to 1024 bytes
	 * until the accumulated text contains '>'. An IOException is logged and any other Throwable is
	 * silently dropped, so the result can be partial or empty.
	 */
	public static synchronized String getData(String pid)
	{
		StringBuffer tmpValue = new StringBuffer();
		try
		{

			if (mmOutStream == null)
				connectBySocket();

			// The carriage return ends the command.
			mmOutStream.write((pid + "\r").getBytes());
			int len;
			byte[] buffer = new byte[1024];
			do
			{
				len = mmInStream.read(buffer, 0, 1024);
				String revMsg = new String(buffer, 0, len);
				tmpValue.append(revMsg);
			} while (!tmpValue.toString().contains(">"));

		} catch (IOException e)
		{
			GeneralUtils.w("get data error.");
		} catch (Throwable e)
		{
		}

		return tmpValue.toString();
	}

	Button wifi_btn_send;
	TextView wifi_tv_show;
	EditText wifi_et_command;
	View.OnClickListener myClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.wifi_btn_send:
					// The text is read on the UI thread before the worker starts, and the worker
					// captures it as a final value.
					final String pid = wifi_et_command.getText().toString();
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								final String data = getData(pid);
								// post hands the reply back to the UI thread, since views may only
								// be changed there.
								wifi_tv_show.post(new Runnable()
								{
									public void run()
									{
										wifi_tv_show.setText(data);
									}
								});
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}).start();
					break;
				default:
					break;
			}
		}
	};

	class SocketThread extends Thread
	{
		// 接收数据的输入流
		InputStream in;
		// 负责通讯的socket
		Socket socket;

		// 构造器
		public SocketThread(Socket socket)
		{
			this.socket = socket;
		}

		// 读取数据直到收到提示符">"
		public void run()
		{
			super.run();
			try
			{
				in = socket.getInputStream();

				StringBuffer tmpValue = new StringBuffer();
				int len;
				byte[] buffer = new byte[1024];
				do
				{
					len = in.read(buffer, 0, 1024);
					String revMsg = new String(buffer, 0, len);
					tmpValue.append(revMsg);
				} while (!tmpValue.toString().contains(">"));

				log("线程收到数据：" + tmpValue.toString());
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	private static void log(String str)
	{
		Log.i("override " + "MyWiFiActivity", ":" + str);
	}

}
