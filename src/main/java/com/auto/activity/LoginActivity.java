/*
 * Login screen that checks the typed user name and password against a server and copies the
 * returned account into the local SQLite database. A click starts loginRunnable on a new thread.
 * It posts the form with the password MD5-hashed, parses the JSON reply and, on status 1, updates
 * or inserts rows in t_user, t_vin, t_user_join_vin and t_weibo, downloads the portrait, then
 * finishes with RESULT_OK and starts follow-up runnables. The worker thread sends text to the
 * screen only through sendMsg and the handler. The static flag isLogin stops a second worker while
 * one runs. The try-use path builds a local trial user without the network.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.thread.DownloadMaintainRunnable;
import com.auto.thread.UploadPhoneInfoRunnable;
import com.auto.utils.CreateXml;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.Md5;
import com.auto.utils.MyApplication;
import com.auto.utils.NetUtils;
import com.auto.utils.XmlValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户登录类
 */
public class LoginActivity extends Activity
{
	private Button btn_login;

	private Button btn_exit;
	/**
	 * This activity, kept as the Context for the database, the network check, the XML helpers and
	 * the follow-up runnables.
	 */
	private Activity context;

	private TextView txt_userName;

	private TextView txt_password;
	private static DatabaseHelper dbHelper = null;
	/**
	 * Static and set once in onCreate. It is shared by the login worker thread and tryUsed, and
	 * tryUsed refuses to run while it is still null.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * The single endpoint for the login POST; the "action" form parameter picks the server-side
	 * operation.
	 */
	private final String httpUrl = "http://www.carservice.example/json/doUser.action";
	/**
	 * Set true as the first step of loginRunnable and cleared on every exit path. The click
	 * listener checks it so only one login worker runs at a time; because it is static it outlives
	 * any one instance of the activity.
	 */
	private static boolean isLogin = false;
	private Button btn_tryuse;
	private TextView tv_login_forget_password;
	private Button btn_register_2;
	/**
	 * True right after a back press has shown the exit tip; the timer task or exitSystem clears it
	 * again.
	 */
	private static Boolean isExit = false;
	/**
	 * Becomes true only after the timer task has run once. From then on, a back press calls
	 * exitSystem instead of scheduling the task again.
	 */
	private static Boolean hasTask = false;
	private Thread loginThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// super.onCreate and setContentView must run before findViewById, or every view lookup
			// below returns null.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login_2);

			context = this;
			MyApplication myApplication = MyApplication.getInstance();
			// Registers the activity with the application object; onDestroy removes it again so
			// the two calls stay paired.
			myApplication.addActivity(this);

			db = DbUtils.getDb(context);

			btn_tryuse = (Button) findViewById(R.id.btn_tryuse);
			btn_login = (Button) findViewById(R.id.btn_login_2);
			btn_register_2 = (Button) findViewById(R.id.btn_register_2);
			txt_userName = (TextView) findViewById(R.id.txt_userName_2);
			txt_password = (TextView) findViewById(R.id.txt_password_2);
			tv_login_forget_password = (TextView) findViewById(R.id.tv_login_forget_password);

			// Kept in a field so onActivityResult can run the same login check by hand after a
			// registration succeeds.
			loginOnClickListener = new loginBtnClickListener();
			btn_login.setOnClickListener(loginOnClickListener);
			btn_register_2.setOnClickListener(new registerBtnClickListener());
			// One listener serves both the try-use button and the forget-password text and
			// branches on the view id.
			btn_tryuse.setOnClickListener(tryUseBtnClickListener);
			tv_login_forget_password.setOnClickListener(tryUseBtnClickListener);

		} catch (Exception e)
		{
			// Any failure during setup is passed to the shared handler, and the screen may be left
			// with some listeners unbound.
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * Can be called from any thread. It puts the text in a Bundle under the key "msg" and posts it
	 * to handler, which runs on the main thread because the activity that creates it is built
	 * there.
	 */
	public void sendMsg(String msg)
	{
		Message sendMsg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("msg", msg);
		sendMsg.setData(data);
		handler.sendMessage(sendMsg);
	}

	/**
	 * handler处理登录信息显示
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Reads the "msg" key that sendMsg stored and shows it as a short toast.
			GeneralHelper.toastShort(LoginActivity.this, msg.getData().getString("msg"));
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * 登录按钮点击监听类
	 */
	class loginBtnClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			String userName = txt_userName.getText().toString();
			String password = txt_password.getText().toString();

			// The empty check runs on the UI thread first, so no thread is started for an empty
			// form.
			if (userName.equals("") || password.equals(""))
			{
				sendMsg("请先填写用户名和密码...");
			} else
			{
				// When the network check fails, nothing is started and no message is shown.
				if (isLogin == false)
				{
					if (NetUtils.isNetworkAvailable(context))
					{
						GeneralHelper.toastLong(LoginActivity.this, "正在登陆，请稍等...");
						// A new Thread is built for each attempt; loginRunnable reads the text
						// fields again itself rather than taking these values.
						loginThread = new Thread(loginRunnable);
						loginThread.start();
					}
				} else
				{
					GeneralHelper.toastLong(LoginActivity.this, "用户正在登陆，请稍等...");
				}
			}
		}
	}

	Runnable loginRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Set before any work so repeat clicks are turned away for the whole run. Each
				// branch below resets it.
				isLogin = true;
				String userName = txt_userName.getText().toString();
				String password = txt_password.getText().toString();

				// 如果输入的用户名和密码都不为空
				if (!(userName.equals("")) && !(password.equals("")) && !userName.equals("请输入账号：")
						&& !password.equals("请输入密码："))
				{
					// Besides emptiness, this branch also turns away the two hint strings, so an
					// untouched field counts as empty.
					sendMsg("正在登陆，请稍等...");
					// 验证用户是否可以登录
					// 创建请求执行HTTP请求方法
					HttpPost request = new HttpPost(httpUrl);
					// 存放请求参数
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 将请求参数写入
					params.add(new BasicNameValuePair("par", "request-post"));
					// 写入用户名
					params.add(new BasicNameValuePair("userName", userName));
					// 写入密码
					params.add(new BasicNameValuePair("password", Md5.toMd5(password)));
					// 写入行为
					params.add(new BasicNameValuePair("action", "mobilePhoneLogin"));
					// 将请求的实体对象存放在HttpPost对象中
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					// The four parameters par, userName, the MD5 of the password and action are
					// UTF-8 form-encoded into the POST body.
					request.setEntity(entity);
					// execute blocks, which is why this runs on the worker thread and not on the
					// UI thread.
					HttpClient client = new DefaultHttpClient();
					// 执行请求
					HttpResponse response = client.execute(request);
					// 取得响应代码
					int requestCode = response.getStatusLine().getStatusCode();
					// Any status other than 200 goes to the else branch, which only clears isLogin
					// and shows no message.
					if (requestCode == 200)
					{
						String str = EntityUtils.toString(response.getEntity());

						// 返回的JSON对象
						JSONObject root_Json = new JSONObject(str);
						// The reply must hold "status" as an integer string and a "msg". A missing
						// key or non-numeric status throws, and the outer catch shows the failure
						// message.
						int status = Integer.parseInt(root_Json.getString("status").toString());
						String msg = root_Json.getString("msg").toString();

						// 在app登录界面显示响应信息
						sendMsg(msg);

						// Only status 1 goes on to the sync; for any other status the server's msg
						// has already been shown.
						if (status == 1)
						{
							sendMsg("正在同步服务器数据，请耐心等候...");
							JSONObject user_Json = new JSONObject(root_Json.get("userVo").toString());

							ContentValues user_values = new ContentValues();
							// Each getString throws if its key is missing from userVo, which
							// aborts the whole sync into the outer catch.
							user_values.put("UserName", user_Json.getString("userName").toString());
							user_values.put("Password", user_Json.getString("password").toString());
							user_values.put("Integral", user_Json.getString("integral").toString());
							user_values.put("RealName", user_Json.getString("realName").toString());
							user_values.put("MobilePhone", user_Json.getString("mobilePhone").toString());
							user_values.put("Tel", user_Json.getString("tel").toString());
							user_values.put("Fax", user_Json.getString("fax").toString());
							user_values.put("Email", user_Json.getString("email").toString());
							user_values.put("Msn", user_Json.getString("msn").toString());
							user_values.put("Qq", user_Json.getString("qq").toString());
							user_values.put("Trade", user_Json.getString("trade").toString());
							user_values.put("PapersCode", user_Json.getString("papersCode").toString());
							user_values.put("PapersType", user_Json.getString("papersType").toString());
							user_values.put("City", user_Json.getString("city").toString());
							user_values.put("County", user_Json.getString("county").toString());
							user_values.put("Address", user_Json.getString("city").toString());
							user_values.put("Postcode", user_Json.getString("postcode").toString());
							user_values.put("Remark", user_Json.getString("remark").toString());
							user_values.put("Sex", user_Json.getString("sex").toString());
							user_values.put("Age", user_Json.getString("age").toString());
							user_values.put("State", user_Json.getString("city").toString());
							user_values.put("PortraitUrl", user_Json.getString("portraitUrl").toString());
							// The date-time separator "T" is replaced by a space. If either key is
							// missing, the exception is swallowed and the row is saved without
							// these columns.
							try
							{
								user_values.put("LastLoginDate", user_Json.getString("lastLoginDate").toString()
										.replace("T", " "));
								user_values.put("CreateDate", user_Json.getString("createDate").toString()
										.replace("T", " "));
							} catch (Exception e)
							{
							}
							user_values.put("LoginIp", user_Json.getString("loginIp").toString());
							user_values.put("IsLock", user_Json.getString("isLock").toString());
							user_values.put("LoginIp", user_Json.getString("loginIp").toString());
							user_values.put("LoginCount", user_Json.getString("loginCount").toString());
							user_values.put("IsLogin", 0);

							// Filled by one of three paths below: the existing row's Id, the trial
							// user's Id, or the rowid from a new insert.
							String userId = "";
							// 查询与网站上相同的用户
							Cursor user_cursor = db.query("t_user", new String[] {}, "userName=?",
									new String[] { user_Json.getString("userName").toString() }, null, null, null);
							// 如果与网站上相同的用户在本地不存在则向本地写入一条数据
							if (user_cursor.getCount() != 0)
							{
								// If several rows share the user name, the last one's Id wins and
								// only that row is updated.
								while (user_cursor.moveToNext())
								{
									userId = user_cursor.getString(user_cursor.getColumnIndex("Id"));
								}
								db.update("t_user", user_values, "Id=?", new String[] { userId });
							} else
							{
								// When this flag is set and a trial-user row exists, that row is
								// overwritten with the server account. Rows in other tables that
								// point to its Id, such as t_user_join_vin, then belong to the
								// real account.
								if (MainActivity.tryUserTurnToOfficialUser)
								{
									Cursor tryUser_cursor = db.query("t_user", new String[] {}, "userName=?",
											new String[] { User.tryUserName }, null, null, null);
									if (tryUser_cursor.getCount() > 0)
									{
										tryUser_cursor.moveToNext();
										userId = tryUser_cursor.getString(tryUser_cursor.getColumnIndex("Id"));
										db.update("t_user", user_values, "Id=?", new String[] { userId });
									} else
									{
										// insert returns the new rowid, or -1 on failure, and that
										// number becomes the userId string used for the link
										// tables.
										userId = String.valueOf(db.insert("t_user", null, user_values));
									}
								} else
								{
									userId = String.valueOf(db.insert("t_user", null, user_values));
								}

							}

							// 判断头像地址是否为空
							String portraitUrl = user_Json.getString("portraitUrl").toString();
							// The server may send the words "null" or "NULL" instead of an empty
							// value; every such form skips the download.
							if (portraitUrl != null && !portraitUrl.equals("") && !portraitUrl.equals("null")
									&& !portraitUrl.equals("NULL"))
							{
								// 下载头像
								try
								{
									// 头像文件路径
									String path = Environment.getExternalStorageDirectory() + "/qcwp/header/";
									// 头像文件名称
									String filename = user_Json.getString("userName").toString() + ".jpg";

									// The file goes under external storage at
									// qcwp/header/<userName>.jpg. The directory is created the
									// first time.
									File destDir = new File(path);
									if (!destDir.exists())
									{
										destDir.mkdirs();
									}
									File file = new File(path + filename);

									// A FileOutputStream opened on the file replaces any older
									// portrait of the same user.
									file.createNewFile();

									portraitUrl = portraitUrl.replace("\\", "");
									URL url = new URL(portraitUrl); // 初始化一个URL对象
									URLConnection openConnection = url.openConnection();
									InputStream is = openConnection.getInputStream();
									FileOutputStream fos = new FileOutputStream(file); // 初始化一个FileOutputStream对象
									byte[] buf = new byte[1024]; // new 一个缓存区
									int res; // 用来存储是否读取到文件末尾
									// Copies in blocks of up to 1024 bytes until read returns -1.
									while ((res = is.read(buf)) != -1)
									{
										fos.write(buf, 0, res); // 写入，将缓存的数据写入
										fos.flush();
									}
									Log.d("override", "下载头像完成");
									is.close();
									fos.close();
								} catch (IOException e)
								{
									// Only IOException is caught here, so a failed download is
									// logged and the login goes on. Any other exception reaches
									// the outer catch.
									e.printStackTrace();
								}
							}

							// 初始化用户信息
							DbUtils.initUser(context);

							// Each vehicle object is merged into t_vin, then linked to userId in
							// t_user_join_vin.
							JSONArray vins_Json = new JSONArray(user_Json.get("vinVos").toString());
							if (vins_Json != null && vins_Json.length() > 0)
							{
								for (int i = 0; i < vins_Json.length(); i++)
								{
									JSONObject vin_json = (JSONObject) vins_Json.getJSONObject(i);
									ContentValues vin_values = new ContentValues();

									// Matches on either the server id or the VIN code, so a
									// vehicle first saved locally without a server id is still
									// found by its code.
									Cursor cursor = db.query("t_vin",
											new String[] { "Id,VinCode,TotalMileage,CarNumber,EndUpdateDate, ServiceVinId" },
											"ServiceVinId=? Or VinCode=?",
											new String[] { vin_json.getString("id"),
													vin_json.getString("vinCode") }, null, null, null);

									String vinId = "";
									String endUpdateDate = "";
									String vinCode = "";
									String serviceVinId = "";

									// When both conditions match different rows, the values of the
									// last row read win.
									while (cursor.moveToNext())
									{
										vinId = cursor.getString(cursor.getColumnIndex("Id"));
										endUpdateDate = cursor.getString(cursor.getColumnIndex("EndUpdateDate"));
										vinCode = cursor.getString(cursor.getColumnIndex("VinCode"));
										// 服务器id
										serviceVinId = cursor.getString(cursor.getColumnIndex("ServiceVinId"));
									}
									vin_values.put("VinCode", vin_json.getString("vinCode"));
									vin_values.put("CarNumber", vin_json.getString("carNumber"));
									vin_values.put("VinCodeDataSource", vin_json.getString("vinCodeDataSource"));
									vin_values.put("CalibrationId", vin_json.getString("calibrationId"));
									vin_values.put("CalibrationIdDataSource",
											vin_json.getString("calibrationIdDataSource"));
									vin_values.put("SpValue",
											GeneralHelper.changeSpValue(vin_json.getString("spValue")));
									vin_values.put("TotalMileage", vin_json.getString("totalMileage"));
									vin_values.put("IsTestSteer", vin_json.getString("isTestSteer").toString());
									vin_values.put("OwnerName", vin_json.getString("ownerName"));
									vin_values.put("BuyDate", vin_json.getString("buyDate"));
									vin_values.put("ManufacturerAddress",
											vin_json.getString("manufacturerAddress"));
									vin_values.put("ProductiveYear", vin_json.getString("productiveYear"));
									vin_values.put("Country", vin_json.getString("country"));
									vin_values.put("LiterAvg", vin_json.getString("literAvg"));
									vin_values.put("MaintenanceInterval",
											vin_json.getString("maintenanceInterval"));
									vin_values.put("CarColor", vin_json.getString("carColor"));
									vin_values.put("FuelOilType", vin_json.getString("fuelOilType"));
									vin_values.put("CarPic", vin_json.getString("carPic"));
									vin_values.put("CarSeries", vin_json.getString("carSeries"));
									// Every vehicle and weibo row written from server data is
									// marked with UpdateStatus "2".
									vin_values.put("UpdateStatus", "2");

									vin_values.put("ManufacturerId", vin_json.getString("manufacturerId"));
									vin_values.put("Mid", vin_json.getString("mid"));
									vin_values.put("CarTypeId", vin_json.getString("carTypeId"));
									vin_values.put("CarSeriesId", vin_json.getString("carSeriesId"));
									vin_values.put("CarType", vin_json.getString("carType"));
									vin_values.put("CarSeries", vin_json.getString("carSeries"));
									vin_values.put("Brand", vin_json.getString("brand"));
									vin_values.put("Manufacturer", vin_json.getString("manufacturer"));
									vin_values.put("IsByHandInput", vin_json.getString("isByHandInput"));
									vin_values.put("EngineNo", vin_json.getString("engineno"));
									// org.json's getString returns the text "null" for a JSON
									// null, which is why each ratio is compared with the string
									// literal before its default is used.
									if (!"null".equals(vin_json.getString("formula1Ratio1")))
									{
										vin_values.put("Formula1Ratio1", vin_json.getString("formula1Ratio1"));
									} else
									{
										// 默认的平台系数3600
										vin_values.put("Formula1Ratio1", "3600");
									}
									if (!"null".equals(vin_json.getString("formula2Ratio1")))
									{
										vin_values.put("Formula2Ratio1", vin_json.getString("formula2Ratio1"));
									} else
									{
										// 默认的转速系数3000
										vin_values.put("Formula2Ratio1", "3000");
									}
									if (!"null".equals(vin_json.getString("idlingRatio1")))
									{
										vin_values.put("IdlingRatio1", vin_json.getString("idlingRatio1"));
									} else
									{
										// 默认的怠速系数20
										vin_values.put("IdlingRatio1", "20");
									}
									if (!"null".equals(vin_json.getString("idlingRatio2")))
									{
										vin_values.put("IdlingRatio2", vin_json.getString("idlingRatio2"));
									} else
									{
										// 默认的怠速系数40
										vin_values.put("IdlingRatio2", "40");
									}
									vin_values.put("Displacement", vin_json.getString("displacement"));

									vin_values.put("ServiceVinId", vin_json.getString("id"));

									// 不存在则添加一辆车到本地数据库
									if ("".equals(vinId))
									{
										// A new row is inserted without EndUpdateDate, so the next
										// login will always take the server copy for it.
										vinId = String.valueOf(db.insert("t_vin", null, vin_values));
									} else
									{
										// 修改车辆更新日期，车辆信息以最后更新时间为准
										// 对比数据库里的车辆信息，如果网站上和本地vin码
										// 相同则更新到本地数据库中
										// 取得最新更新时间
										String web_endUpdateDate = vin_json.getString("endUpdateDate").replace(
												"T", " ");
										// 本地更新时间为空或服务器时间较新时，以服务器数据为准
										if (endUpdateDate == null || endUpdateDate.equals("")
												|| DateTime.compare_date(web_endUpdateDate, endUpdateDate) == 1)
										{
											// The server copy, with its converted timestamp,
											// replaces the local row only when the local date is
											// empty or compare_date returns 1.
											vin_values.put("EndUpdateDate", web_endUpdateDate);
											db.update("t_vin", vin_values, "Id=?", new String[] { vinId });
											Map<String, String> map = new HashMap<String, String>();
											map.put("Vin", vin_json.getString("vinCode"));
											// Both branches write the chosen VIN under carInfo in
											// resources.xml in the files directory. The in-memory
											// map is changed only when that write returns true, so
											// the last vehicle handled ends up as the stored Vin.
											if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml",
													"carInfo", map))
												XmlValue.CarInfoMap.put("Vin", vin_json.getString("vinCode"));
										} else
										{
											Map<String, String> map = new HashMap<String, String>();
											map.put("Vin", vinCode);
											if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml",
													"carInfo", map))
												XmlValue.CarInfoMap.put("Vin", vinCode);
										}

										// 判断服务器id是否为空，并与对应
										if (serviceVinId == null || "".equals(serviceVinId)
												|| serviceVinId.equals("0"))
										{
											// Even when the local data is kept, the server id is
											// attached if the local row has none or has "0".
											ContentValues vin_ServiceVinId_values = new ContentValues();
											vin_ServiceVinId_values.put("ServiceVinId", vin_json.getString("id"));
											db.update("t_vin", vin_ServiceVinId_values, "Id=?",
													new String[] { vinId });
										}
									}

									// 先查询用户与vin码对应之间是否存在
									Cursor user_join_vin_cursor = db.query("t_user_join_vin", new String[] {},
											"UserId=? And VinId=?", new String[] { userId, vinId }, null, null,
											null);

									// The link row is inserted only when the pair is missing, so
									// repeat logins do not duplicate it.
									if (user_join_vin_cursor.getCount() == 0)
									{
										// 在用户与vin码对应表中添加一条数据
										ContentValues user_join_vin_values = new ContentValues();
										user_join_vin_values.put("UserId", userId);
										user_join_vin_values.put("VinId", vinId);
										db.insert("t_user_join_vin", null, user_join_vin_values);
									}
								}
							}

							// Weibo bindings are updated or inserted keyed on UserId and
							// WeiboType, so each type has one row per user.
							JSONArray weibos_Json = new JSONArray(user_Json.get("weiboVos").toString());
							if (weibos_Json != null && weibos_Json.length() > 0)
							{
								for (int i = 0; i < weibos_Json.length(); i++)
								{
									JSONObject weibo_json = (JSONObject) weibos_Json.getJSONObject(i);

									ContentValues weibo_values = new ContentValues();
									weibo_values.put("UserId", userId);
									weibo_values.put("AccessToken", weibo_json.getString("accessToken").toString());
									weibo_values.put("AccessTokenSecret", weibo_json.getString("accessTokenSecret")
											.toString());
									weibo_values.put("WeiboType", weibo_json.getString("weiboType").toString());
									weibo_values.put("TempContent", weibo_json.getString("tempContent".toString()));
									weibo_values.put("UpdateStatus", "2");

									// 查询用户绑定的分享微博是否存在
									Cursor weibo_cursor = db.query("t_weibo", new String[] {},
											"UserId=? and WeiboType=?",
											new String[] { userId, weibo_json.getString("weiboType") }, null, null,
											null);

									// 如果与网站上用户绑定的分享微博在本地不存在则向本地写入一条数据
									if (weibo_cursor.getCount() != 0)
									{
										// If several rows match, only the last one's Id is
										// updated.
										String weiboId = "";
										while (weibo_cursor.moveToNext())
										{
											weiboId = weibo_cursor.getString(weibo_cursor.getColumnIndex("Id"));
										}
										db.update("t_weibo", weibo_values, "Id=?", new String[] { weiboId });
									} else
									{
										db.insert("t_weibo", null, weibo_values);
									}
								}
							}
							// The caller receives RESULT_OK. finish only schedules the teardown,
							// so this thread carries on with the follow-up work below.
							sendMsg("已同步服务器数据，将跳转到主页面");
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();

							// The flag is cleared only after the sync, so a second login cannot
							// start while rows are still being written.
							isLogin = false;

							UploadPhoneInfoRunnable uploadPhoneInfoRunnable = new UploadPhoneInfoRunnable(context);
							new Thread(uploadPhoneInfoRunnable).start();
							Log.d("override", "登陆上传手机信息");
							MedalActivity.insertMetalType(context);
							UploadMedalThread uploadMedalThread = new UploadMedalThread(context);
							new Thread(uploadMedalThread).start();
							// 服务器里取得维修中心数据
							DownloadMaintainRunnable downloadMaintainRunnable = new DownloadMaintainRunnable(context);
							new Thread(downloadMaintainRunnable).start();
							// Only a positive userUseTimeId leads to updating that usage-time
							// record and inserting a new one.
							if (MainActivity.userUseTimeId > 0)
							{
								DbUtils.updateUserUseTime(context, MainActivity.userUseTimeId);
								DbUtils.insertUserUseTime(LoginActivity.this.context);
							}
						} else
						{
							// For a status other than 1, the server message was already shown and
							// only the flag is cleared.
							isLogin = false;
						}
					} else
					{
						isLogin = false;
					}
				} else
				{
					// Covers fields that still hold the hint texts; the click check only caught
					// empty strings.
					sendMsg("请先填写用户名和密码...");
					isLogin = false;
				}
			} catch (Exception e)
			{
				// JSON, network and SQLite failures all end here. Rows already written before the
				// failure stay in the database.
				BaseActivity.exceptionHandler(e);
				sendMsg("登录失败，请稍后在试...");
				isLogin = false;
			}
		}
	};

	View.OnClickListener loginOnClickListener;

	/**
	 * 注册按钮点击监听类
	 */
	class registerBtnClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
			// The request code is 1; onActivityResult also expects a result code of 1 from the
			// register screen.
			startActivityForResult(it, TO_REGISTER);
		}
	}

	View.OnClickListener tryUseBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the two ids wired up in onCreate are handled; any other view does nothing.
			int vid = v.getId();
			if (vid == R.id.btn_tryuse)
			{
				tryUsed();
			} else if (vid == R.id.tv_login_forget_password)
			{
				Intent it = new Intent(context, FindPwBySendEmailActivity.class);
				startActivity(it);
			}
		}
	};

	/**
	 * Finishes the screen as the trial user without any network call. An existing trial row
	 * supplies the id, password and integral for the User singleton; otherwise a row with integral
	 * 0 and the MD5 of a fixed password is inserted. Both paths set the default header bitmap and
	 * return RESULT_OK.
	 */
	private void tryUsed()
	{
		try
		{
			if (db == null)
			{
				GeneralHelper.toastLong(context, "程序运行异常，请重新启动汽车管家！");
				return;
			}
			// The trial name is joined into the SQL text and compared with "is", which for
			// non-null text acts as equality.
			Cursor cursor = db.rawQuery("Select * from t_user where UserName is '" + User.tryUserName + "'", null);

			if (cursor.getCount() > 0)
			{
				// Only the first matching row is used.
				cursor.moveToNext();
				int id = cursor.getInt(cursor.getColumnIndex("Id"));
				User user = User.getInstance();
				user.setUserName(User.tryUserName);
				user.setId(id);
				user.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
				user.setIntegral(cursor.getInt(cursor.getColumnIndex("Integral")));
				user.setHeader(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_header_default));
				ContentValues user_values = new ContentValues();
				user_values.put("IsLogin", 0);
				db.update("t_user", user_values, " Id = ? ", new String[] { "" + id });

			} else
			{
				ContentValues user_values = new ContentValues();
				user_values.put("UserName", User.tryUserName);
				user_values.put("Integral", (int) 0);
				user_values.put("Password", Md5.toMd5("123456"));
				user_values.put("IsLogin", 0);

				// insert returns -1 on failure, and that value would be stored as the singleton's
				// id.
				int userId = (int) db.insert("t_user", null, user_values);

				User user = User.getInstance();
				user.setUserName(User.tryUserName);
				user.setId(userId);
				user.setPassword(Md5.toMd5("123456"));
				user.setHeader(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_header_default));
				user.setIntegral(0);
			}

			isLogin = false;
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e)
		{
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * Clears isExit, cancels the notification with id 1 and hands shutdown to MyApplication.exit.
	 */
	private void exitSystem()
	{
		isExit = false;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
		MyApplication myApplication = MyApplication.getInstance();
		myApplication.exit();
	}

	/**
	 * A TimerTask can be scheduled only once; a second schedule throws IllegalStateException.
	 * hasTask makes sure it is never scheduled again.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask()
	{
		@Override
		public void run()
		{
			// Runs 150 ms after the first back press. It makes the next press call exitSystem.
			isExit = false;
			hasTask = true;
		}
	};

	int TO_REGISTER = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Runs only for the register request with result code 1. It fills both fields and
			// calls the stored listener as if the login button were pressed.
			if (requestCode == TO_REGISTER && resultCode == 1)
			{
				String userName = data.getStringExtra("userName");
				String password = data.getStringExtra("password");
				if (userName != null && password != null)
				{
					txt_userName.setText(userName);
					txt_password.setText(password);
					loginOnClickListener.onClick(btn_login);
				}
			}
		} catch (Exception e)
		{
			// Failures here go to DbUtils' handler, not BaseActivity's as in the other methods.
			DbUtils.exceptionHandler(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try
		{
			// First back press: isExit becomes true, the tip is shown and the task is scheduled
			// for 150 ms. The task then sets isExit false and hasTask true. The next press shows
			// the tip again and calls exitSystem. A press within those 150 ms is ignored because
			// isExit is still true.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (!isExit)
				{
					isExit = true;
					GeneralHelper.toastShort(LoginActivity.this, R.string.app_exit_tip);
					if (!hasTask)
					{
						tExit.schedule(task, 150);

					} else
					{

						exitSystem();
					}
				}

			}
		} catch (Exception e)
		{
			BaseActivity.exceptionHandler(e);
		}
		// Every key, back included, returns false, so the event is reported as not consumed.
		return false;

	}
}
