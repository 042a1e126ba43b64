/*
 * Polls a remote sync endpoint every five minutes on a background runnable and copies the returned
 * user password and per-user template content into the local SQLite tables. run() first asks
 * DbUtils and StartService whether the device is not in trial login and uploading is enabled. It
 * then reads the user name from the t_user row whose IsLogin is '0' and loops: it posts that name
 * as a form, parses the JSON reply, and updates t_user and then t_weibo. An exception makes the
 * loop wait five minutes and report it to BaseActivity.exceptionHandler before the next pass.
 */
package com.auto.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.auto.bean.User;
import com.auto.service.start.StartService;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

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

public class SynchroThread implements Runnable {
	private Context context;
	private Cursor cursor;
	private static DatabaseHelper dbHelper = null;
	/**
	 * Assigned from DbUtils.getDb on each run; being static, every instance shares and overwrites
	 * the same handle.
	 */
	private static SQLiteDatabase db = null;
	private String REQUEST_URL = "http://www.carsync.example/json/doSynchro.action";

	public SynchroThread(Context c) {
		context = c;
	}

	@Override
	public void run() {
		if (!DbUtils.isTryUserLogin(context) && StartService.isUpload(context)) {
			db = DbUtils.getDb(context);
			cursor = null;
			// Only the first matching row is read; if none matches, user stays empty and the loop
			// still posts an empty userName.
			cursor = db
					.rawQuery("Select * from t_user where IsLogin is '0'", null);
			String user = "";
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				user = cursor.getString(cursor.getColumnIndex("UserName"));
				// Stops the whole runnable for the trial account name, so no request is ever sent
				// for it.
				if (user.equals(com.auto.bean.User.tryUserName)) {
					Log.i("override UploadVinThread",
							"当前是试用用户不同步用户数据！");
					return;
				}
			}
			while (true) {
				try {
					// Rechecked on every pass, so turning uploads off ends the loop at the next
					// wake-up, at most five minutes later.
					if (StartService.isUpload(context)) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action",
								"get_synchro"));
						params.add(new BasicNameValuePair("userVo.userName",
								user));
						HttpEntity entity = new UrlEncodedFormEntity(params,
								"UTF-8");
						HttpPost request = new HttpPost(REQUEST_URL);
						request.setEntity(entity);
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() == 200) {
							String str = EntityUtils.toString(response
									.getEntity());
							JSONObject root_Json = new JSONObject(str);
							if (root_Json != null&&root_Json.has("userVo")) {
								JSONObject userVo = null;
								try {
									// A userVo value that is not an object leaves userVo null,
									// which skips both update blocks below.
									userVo = root_Json.getJSONObject("userVo");
								} catch (Exception e) {
								}
								String userId = "";
								// The password is written only when name and password are both
								// non-empty; getString throws on a missing key, which drops to the
								// outer catch and the five-minute retry.
								if (userVo != null && userVo.getString("userName")!=null &&!"".equals(userVo.getString("userName"))&&!"".equals(userVo.getString("password"))
										&&userVo.getString("password")!=null) {
									ContentValues uservalues = new ContentValues();
									uservalues.put("Password",
											userVo.getString("password"));
									db.update("t_user", uservalues,
											"UserName=?",
											new String[] { userVo
													.getString("userName") });
									// If several rows share the name, the last row's Id wins; with
									// no match userId stays empty.
									Cursor cursor = db.query("t_user",
											new String[] { "Id" },
											"UserName=?",
											new String[] { userVo
													.getString("userName") }, null,
											null, null);
									while (cursor.moveToNext()) {
										userId = cursor.getString(cursor
												.getColumnIndex("Id"));
									}
								}
								if (userVo != null&& userVo.has("weiboVos")) {
									JSONArray weiboVos = userVo.getJSONArray("weiboVos");
									if (weiboVos != null	&& weiboVos.length() > 0) {
										for (int i = 0; i < weiboVos.length(); i++) {
											JSONObject weibo_temp = weiboVos.getJSONObject(i);
											weibo_temp.getString("weiboType");
											ContentValues weibovalues = new ContentValues();
											weibovalues.put("TempContent",
													weibo_temp
															.getString("tempContent"));
											String web_endUpdateDate = weibo_temp
													.getString("endUpdateDate")
													.replace("T", " ");
											String endUpdateDate = "";
											// With no userId the stored date stays empty, so the
											// update below is always attempted, keyed on an empty
											// userId.
											if (userId != ""&& !"".equals(userId)) {
												Cursor cursor = db
														.query("t_weibo",
																new String[]{"Id, EndUpdateDate"},
																"WeiboType=? and userId = ?",
																new String[]{weibo_temp.getString("weiboType"),userId}, null,
																null, null);
												while (cursor.moveToNext()) {
													cursor.getString(cursor.getColumnIndex("Id"));
													endUpdateDate = cursor.getString(cursor.getColumnIndex("EndUpdateDate"));
												}
											}
											// Local content is overwritten only when the row has
											// no date or compare_date returns 1 for the server
											// date against the local one.
											if (endUpdateDate == null	|| "".equals(endUpdateDate)|| DateTime.compare_date(web_endUpdateDate,endUpdateDate) == 1) {
												db.update("t_weibo",weibovalues,"WeiboType = ? and userId = ?",
														new String[]{weibo_temp.getString("weiboType"),userId});
											}
										}
									}
								}
							}
						}
						// 5 * 60 * 1000 = 300000 ms, the poll interval, taken after every pass
						// whatever the response status was.
						Thread.sleep(5 * 60 * 1000);
					} else {
						return;
					}
				} catch (Exception e) {
					try {
						// Sleeping before reporting keeps a failing request on the same
						// five-minute pace instead of a tight loop; errors from the sleep or the
						// handler are swallowed so the loop goes on.
						Thread.sleep(5 * 60 * 1000);
						if (BaseActivity.class != null && e != null) {
							BaseActivity.exceptionHandler(e);
						}
					} catch (Exception es) {
					}
				}
			}
		}
	}

	private void log(String str) {
		Log.i("override Synchro", ":" + str);
	}
}
