/*
 * Shows a splash screen for about three seconds and, during that time, keeps a local cache of ads
 * in sync with a server. onCreate scans table t_ad_info for the first row whose start and end
 * dates contain the current time, then shows its cached image or starts a background download of
 * it. A timer thread then posts message 1 to myHandler, which finishes the activity on the main
 * thread. When the network is available, a second thread posts to the ad server and passes each
 * returned ad to compareDb, which inserts or updates its row and records its id in adList.
 * deleteData then removes every row and image whose id is not in adList, so it must run only after
 * every compareDb call.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.MyApplication;
import com.auto.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class WelcomeActivity_v2 extends Activity {
	/**
	 * onCreate appends the class's simple name to this static tag, and each creation of the
	 * activity appends it again.
	 */
	static String TAG = "override";

 
	private SharedPreferences sharedPreferences;
 
	Context context;


	/*############################广告##################################*/
	private ImageView imageView;
	private String adLink;
	private String adCreateDate;
	private String adEndDate;
	private boolean adFlag;
	private int adId = 0;
	/**
	 * Holds the server's ad ids as strings so that deleteData can match them against AdId read as
	 * a string; it is filled only on the sync thread.
	 */
	private ArrayList<String> adList = new ArrayList<String>(); //广告列表
	
	/**
	 * Built with no Looper argument, this Handler binds to the main thread that constructs the
	 * activity, so finish() runs on the UI thread even though the message comes from a worker
	 * thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				finish();
			}
			switch (msg.what) {
			}
		}

	};

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.activity_welcome_v2);
 		context = this;
 		TAG = TAG + getClass().getSimpleName();
		MyApplication.getInstance().addActivity(this);

		/*######################################################################*/
		imageView = (ImageView) findViewById(R.id.iv_show_image_pic);
		// The loop stops at the first row inside its time window; setAd reads that row, so it must
		// be called before the cursor moves on.
		Cursor cursor = getCursorFromDb();
		if (cursor.getCount() > 0) {
			log("可能有播放的广告");
			while(cursor.moveToNext()){
				String tmpStartDate = cursor.getString(cursor.getColumnIndex("StartDate"));
				String tmpEndDate = cursor.getString(cursor.getColumnIndex("EndDate"));
				if(isAdTime(tmpStartDate, tmpEndDate)){
					setAd(cursor);
					break;
				}
			}

		} else {
			log("没有广告");
		}
		// This is safe to close here because setAd copies what it needs out of the cursor before
		// returning.
		DbUtils.close(cursor);

		// 计时3秒进入状态
		new Thread(new Runnable() {
			public void run() {
				try {
					// This waits 3000 ms off the main thread; if interrupted it only prints the
					// trace and still sends message 1, so the screen closes early.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(1);
			}
		}).start();
		
		//获取广告服务器信息，判断是否联网
		if(NetworkUtils.isNetworkAwailable(context)){
			// The sync only refreshes the table and image cache for later launches, because the ad
			// for this launch has already been chosen from the database.
			new Thread(new Runnable() {
				public void run() {
					WelcomeActivity_v2.log("有网，对比服务器信息");
					String serverUrl = "http://www.adserver.example/api/doAdApi.action";

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("s", "client"); // s值 client
					params.put("m", "get.valid.ads"); // m 值 get.valid.ads
					String response = HttpRequestProxy.doPost(serverUrl,
							params, "UTF-8");
					
					// Empty bodies and the literal strings "null" or "NULL" end the sync without
					// touching the table.
					if (response == null || response.equals("")
							|| response.equals("null")
							|| response.equals("NULL")) {
						return;
					}
					log(response);
					JSONObject rootJson = JSON.parseObject(response);
					int status = rootJson.getIntValue("status");
					// Only status 1 is processed; any other status leaves local ads unchanged,
					// including ones the server may have dropped.
					if (status == 1) {
						JSONArray jsonArray = rootJson.getJSONArray("phoneAds");
						for(int i = 0; i < jsonArray.size(); i++){
							//对比数据库中id的version ，
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							compareDb(jsonObject);
						}
						// For example, if local rows hold ids 3, 5 and 7 and the server returned 5
						// and 7, only row 3 and its file ad_3.jpg are removed.
						deleteData();
					}
				}
			}).start();
		}else{
			log("没网");
		}
		

	}

	private Cursor getCursorFromDb(){
    	String sql = "select * from t_ad_info";
    	
		Cursor cursor = DbUtils.getDb(context).rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * This returns true only when both second counts from cal_secBetween are greater than zero:
	 * the start lies before now and now lies before the end. A count of zero falls outside the
	 * window.
	 */
	private boolean isAdTime(String startDate,String endDate){
		boolean flag = false;
		Date sysDate = DateTime.toDate(DateTime.getTimeString(), "yyyy-MM-dd HH:mm:ss");// 系统当前时间
		Date startTime = DateTime.toDate(startDate, "yyyy-MM-dd HH:mm:ss");
		Date endTime = DateTime.toDate(endDate, "yyyy-MM-dd HH:mm:ss");
		int from = DateTime.cal_secBetween(startTime, sysDate);
		int over = DateTime.cal_secBetween(sysDate, endTime);
		if (from > 0 && over > 0) {
			flag = true;
		} 
		
		return flag;
	}
	
	/**
	 * The image is cached as ad_<AdId>.jpg under qcwp/ad on external storage. If it exists, it is
	 * shown and a tap opens Link with ACTION_VIEW. Otherwise it is only downloaded in the
	 * background; nothing redraws the view afterwards, so the ad appears on a later launch.
	 */
	private void setAd(Cursor cursor){
		log("广告时间");
		final int id = cursor.getInt(cursor.getColumnIndex("AdId"));
		final String link = cursor.getString(cursor.getColumnIndex("Link"));
		final String imgUrl = cursor.getString(cursor.getColumnIndex("ImageUrl"));
		String path = Environment.getExternalStorageDirectory() + "/qcwp/ad/";//获得外置SD路径
		File destDir = new File(path);
		// mkdirs creates the whole directory chain so that a later download has a place to write.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		String filename = "ad_" + id + ".jpg";
		File file = new File(path + filename);
		if (file.exists()) {
			log("有图有真相");
			Bitmap bm = BitmapFactory.decodeFile(path+filename);
			imageView.setImageBitmap(bm);
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {
 
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(link);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		} else {
			log("无图无真相");
			new Thread(new Runnable() {
				public void run() {
					downloadAd(id, imgUrl);
				}
			}).start();
		}
	}
 	
	/**
	 * This records the server id in adList before any database work, so deleteData keeps the row
	 * even if this call fails to insert it.
	 */
	private void compareDb(JSONObject jsonObject) {
		int serversionId = jsonObject.getIntValue("id");
		adList.add(serversionId+"");
		String sql = "select * from t_ad_info where AdId is "+ serversionId;
		Cursor cursor = DbUtils.getDb(context).rawQuery(sql, null);
		if(cursor.getCount() > 0){
			cursor.moveToNext();
			log("本地数据库有，对比");
			//本地数据库有此广告
			int versionDb = cursor.getInt(cursor.getColumnIndex("Version"));
			int versionSer = jsonObject.getIntValue("version");
			// When the versions differ, only columns whose values changed are written, and Version
			// is always written so the next sync skips this ad.
			if(versionDb != versionSer){//广告有修改，修改信息
				log("修改信息");
				String startDate = cursor.getString(cursor.getColumnIndex("StartDate"));
			    String link = cursor.getString(cursor.getColumnIndex("Link"));
				String endDate = cursor.getString(cursor.getColumnIndex("EndDate"));
				String createDate = cursor.getString(cursor.getColumnIndex("CreateDate"));
				String imgUrl = cursor.getString(cursor.getColumnIndex("ImageUrl"));
				
				String startDate1 = jsonObject.getString("startDate");
				String imageUrl1 = jsonObject.getString("imageUrl");
				String link1 = jsonObject.getString("link");
				String endDate1 = jsonObject.getString("endDate");
				String createDate1 = jsonObject.getString("createDate");
				
				ContentValues values = new ContentValues();
				if(!startDate.equals(startDate1) ){
					values.put("StartDate", startDate1);
				}
				if(!link.equals(link1)){
					values.put("Link", link1);
				}
				if(!endDate.equals(endDate1)){
					values.put("EndDate", endDate1);
				}
				if(!createDate.equals(createDate1)){
					values.put("CreateDate", createDate1);
				}
				// The image is fetched again on this sync thread before the update, and the row is
				// updated whatever downloadAd returns.
				if(!imgUrl.endsWith(imageUrl1)){
					values.put("ImageUrl", imageUrl1);
					downloadAd(serversionId, imageUrl1);
				}
				values.put("Version", versionSer);
				DbUtils.getDb(context).update("t_ad_info", values, "AdId is " + serversionId,null);
			}else{
				log("无需修改信息");
			}
		}else{//本地数据库没有，增加
			log("本地数据库没有，增加");
			
			String startDate = jsonObject.getString("startDate");
			String imageUrl = jsonObject.getString("imageUrl");
			String link = jsonObject.getString("link");
			String endDate = jsonObject.getString("endDate");
			String createDate = jsonObject.getString("createDate");
			int versionSer = jsonObject.getIntValue("version");
			// A new ad is inserted only after its image is downloaded, so every inserted row has a
			// cached file; if the download fails, no row is added and the next sync tries again.
			boolean flag = downloadAd(serversionId, imageUrl);
			if(flag){
				ContentValues values = new ContentValues();
				values.put("AdId", serversionId);
				values.put("Version", versionSer);
				values.put("CreateDate", createDate);
				values.put("StartDate", startDate);
				values.put("EndDate", endDate);
				values.put("ImageUrl", imageUrl);
				values.put("Link", link);
				DbUtils.getDb(context).insert("t_ad_info", null, values);
			}else{
				log("下载图片失败");
			}
		}
		
		DbUtils.close(cursor);
		
	}

	/**
	 * This walks every local row and deletes those whose AdId the server did not list in this
	 * response.
	 */
	private void deleteData() {
    	String sql = "select * from t_ad_info";
		Cursor cursor = DbUtils.getDb(context).rawQuery(sql, null);
		while(cursor.moveToNext()){
			String adId = cursor.getString(cursor.getColumnIndex("AdId"));
			
			if(!adList.contains(adId)){
				log("删除广告数据");
				deleteAd(adId);
			}
		}
		DbUtils.close(cursor);
		
	}

	/**
	 * This deletes the cached image first and then the row, so both are gone for an ad the server
	 * dropped.
	 */
	private void deleteAd(String adId){
		
		
		String path = Environment.getExternalStorageDirectory() + "/qcwp/ad/";//获得外置SD路径
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		//删除图
		String filename = "ad_" + adId + ".jpg";
		File file = new File(path + filename);
		if (file.exists()) {
			file.delete();
		}
		//删除库
    	DbUtils.getDb(context).delete("t_ad_info", "AdId is '"+ adId+"'", null);
	}
	
	/**
	 * This replaces any existing file with a new empty one, streams the response into it, and
	 * returns true only after both streams are closed. Any exception goes to
	 * DbUtils.exceptionHandler and returns false. It blocks on the network, so both callers run it
	 * off the main thread.
	 */
	private boolean downloadAd(int id,String imageUrl){
		boolean flag = false;
		String path = Environment.getExternalStorageDirectory() + "/qcwp/ad/";// 获得外置SD路径
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		String filename = "ad_" + id + ".jpg";
		File file = new File(path + filename);

		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			URL url = new URL(imageUrl);
			URLConnection conn = url.openConnection();

			InputStream in = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			// The body is copied in 1024-byte chunks until read returns -1.
			byte[] buf = new byte[1024];
			int n;
			n = in.read(buf);
			while (n != -1) {
				fos.write(buf, 0, n);
				fos.flush();
				n = in.read(buf);
			}
			in.close();
			fos.close();
			log("图片下载完成");
			flag = true;
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
			flag = false;
		}
		return  flag;
	}
	/**
	 * This applies the same window test as the two-argument overload, using the fields
	 * adCreateDate and adEndDate instead of parameters.
	 */
	private boolean isAdTime() {
		Date sysDate = DateTime.toDate(DateTime.getTimeString(), "yyyy-MM-dd HH:mm:ss");// 系统当前时间
		Date startTime = DateTime.toDate(adCreateDate, "yyyy-MM-dd HH:mm:ss");
		Date endTime = DateTime.toDate(adEndDate, "yyyy-MM-dd HH:mm:ss");
		int from = DateTime.cal_secBetween(startTime, sysDate);
		int over = DateTime.cal_secBetween(sysDate, endTime);
		if (from > 0 && over > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This shows the image named ad<adId>.jpg and links it to adLink, but only when adFlag is set.
	 */
	private void setAd(){
		if(adFlag){
			log("广告时间");
			String path = Environment.getExternalStorageDirectory() + "/qcwp/ad/";//获得外置SD路径
			File destDir = new File(path);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			String filename = "ad" + adId + ".jpg";
			File file = new File(path + filename);
			if (file.exists()) {
				log("有图有真相");
				Bitmap bm = BitmapFactory.decodeFile(path+filename);
				imageView.setImageBitmap(bm);
				imageView.setClickable(true);
				imageView.setOnClickListener(new View.OnClickListener() {
	 
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(adLink);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				});
			} else {
				log("无图无真相");
			}
		}else{
			log("不是广告时间");
		}
		
	}


	/**
	 * 手机自带的back键
	 */
	@Override
	public void onBackPressed() {
		// After the default back handling, this applies the slide-to-right transition for the
		// closing activity.
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.push_to_right_in,
				R.anim.push_to_right_out);
	}

	/***********************************************************************************************************************/
	private void initSetUI() {
	}

	/**
	 * This looks up a string resource by id through the activity's Resources.
	 */
	public String getStr(int resId) {
		return this.getResources().getString(resId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the activity from MyApplication's list, pairing with addActivity in
		// onCreate.
		MyApplication.getInstance().delActivity(this);
	}
	
	public static void log(String msg) {
		// Messages are logged at info level with a leading colon under the current TAG.
		Log.i(TAG,":" + msg);
	}
}
