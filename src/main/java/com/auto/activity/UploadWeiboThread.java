/*
 * Uploads pending microblog share records from the local t_weibo table to the server and marks
 * each accepted one as uploaded. run returns without uploading if any t_user row with IsLogin '0'
 * belongs to the trial user, then loops with no exit condition of its own. On each pass, if the
 * network is available, it sends every row with UpdateStatus 1, then sleeps thirty minutes before
 * the next pass. Any exception leaves the loop and ends run.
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
import com.auto.utils.DbUtils;
import com.auto.utils.NetUtils;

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
import org.json.JSONObject;

/**
 * @Package com.auto.activity
 * @Description: 线程上传分享到微博
 */
public class UploadWeiboThread implements Runnable {
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	public int requestTimeOutCount = 0;
	private Context mContext;
	public static final String UPLOAD_URL = "http://www.carsync.example/json/doWeibo.action";//上传微博分享

	public UploadWeiboThread(Context context)
	{
		mContext = context;
	}
	@Override
	public void run() {
		db = DbUtils.getDb(mContext);
		String userName = "";
		// Every logged-in row is checked; userName keeps the last row's name and is sent with each
		// record.
		Cursor cursor = db.rawQuery("Select * from t_user where IsLogin is '0'",null);
		if(cursor.getCount() > 0)
		{
			 while(cursor.moveToNext())
			 {
				 userName = cursor.getString(cursor.getColumnIndex("UserName"));
				 if(userName.equals(User.tryUserName))
				 {
					 Log.i("override UploadVinThread","当前是试用用户不更新微博！");
					 return;
				 }
			 }
		}
		try {
			while (true) {
				// When the network is down the pass is skipped, but the thread still sleeps the
				// full interval.
				if (NetUtils.isNetAvailable(mContext)) {
					String sql ;
					sql = " UpdateStatus=?";
					final String uploadStatus = "1";
					cursor = db.query("t_weibo", new String[] {}, sql, new String[] { uploadStatus }, null,
							null, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							// Re-checked before each row; turning uploads off ends run, not just
							// the current pass.
							if (!StartService.isUpload(mContext))// 每循环判断一次是否继续上传
								return;
							String webioId = cursor.getString(cursor.getColumnIndex("Id"));
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("accessToken", cursor.getString(cursor
									.getColumnIndex("AccessToken"))));
							params.add(new BasicNameValuePair("accessTokenSecret", cursor.getString(cursor
									.getColumnIndex("AccessTokenSecret"))));
							params.add(new BasicNameValuePair("weiboType", cursor.getString(cursor
									.getColumnIndex("WeiboType"))));
							params.add(new BasicNameValuePair("tempContent", cursor.getString(cursor
									.getColumnIndex("TempContent"))));
							params.add(new BasicNameValuePair("mobile_endUpdateDate", cursor.getString(cursor
									.getColumnIndex("EndUpdateDate"))));
							// 增加用户名信息，以标识是哪个用户分享
							params.add(new BasicNameValuePair("userVo.userName", userName));
							// 手机端发现网络情况下，则准备好数据向服务端调用接口
							HttpPost request = new HttpPost(UPLOAD_URL);
							// par and action name the server operation, mobilephone_upload_weibo.
							params.add(new BasicNameValuePair("par", "request-post"));
							params.add(new BasicNameValuePair("action", "mobilephone_upload_weibo"));
							HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
							request.setEntity(entity);
							HttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(request);
							int code = response.getStatusLine().getStatusCode();
							if (code == 200)
							{
								String str = EntityUtils.toString(response.getEntity());
								// An empty body is ignored, leaving the row at status 1 for the
								// next pass.
								if (str != null && !str.equals("")) {
									JSONObject root_Json = new JSONObject(str);
									int status = Integer.parseInt(root_Json.getString("status").toString());
									// Only status 1 sets UpdateStatus to 2; any other value leaves
									// the row to be sent again thirty minutes later.
									if (status == 1) {
										ContentValues cv = new ContentValues();
										cv.put("UpdateStatus", "2");
										db.update("t_weibo", cv, "Id=?", new String[] { webioId });
									}
								}
							}
						}
					}
				}
				// 1800 * 1000 ms is 30 minutes. An interrupt here throws, leaves the loop through
				// the catch below, and run returns.
				Thread.sleep(1800*1000L);// 每次休眠30分钟轮询一下，看是否有分享数据需要上传
			}
		} catch (Exception e) {
		}

	}
}
