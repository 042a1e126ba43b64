package com.auto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.utils.DbUtils;
import com.auto.utils.FileUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.NetworkUtils;
import com.auto.vo.VinVo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UploadTravelDataActivity extends Activity implements View.OnClickListener{
	private Context context;
	private Button backButton;
	private RelativeLayout promptBar;
	private TextView promptText;
	private ListView dataListView;
	private TextView selectAllText;
	private TextView selectNoneText;
	private TextView deleteText;
	private TextView upLoadText;
	private DataListAdapter adapter;
	private int userId;
	private String userName;
	private boolean needDisconnectFlag = false;
	private int selectFlag;
	private static final int SELECT_ALL_FLAG = 1;
	private static final int SELECT_NONE_FLAG = 0;
	private static final int CLOSE_PROMPT_BAR = 1;
	private static final int NOTIFY_ADAPTER = 2;
	private static final int SHOW_UPLOADING = 3;
	private static final int GONE_UPLOADING = 4;
	private static final int SHOW_SD_WARNING_TOAST = 5;
	private static final String DIR = "qcwp"; //指定SDCard目录
	private RelativeLayout uploadingLayout;
	
	/**
	 * 每项数据项，段落时间，段落行程，是否选中标志
	 */
	private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	private int dataCount; //数据总数 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_data);
		context = this;
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
		adapter = new DataListAdapter();
		dataListView.setAdapter(adapter);
		showPrompt(dataCount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
	
	/**
	 * 与页面详细内容相关
	 */
	private void initView(){
		backButton = (Button) this.findViewById(R.id.btn_upload_data_back);
		promptBar = (RelativeLayout) this.findViewById(R.id.rl_upload_data_prompt_bar);
		promptText = (TextView) this.findViewById(R.id.tv_upload_data_promt);
		dataListView = (ListView) this.findViewById(R.id.lv_upload_data_list);
		selectAllText = (TextView) this.findViewById(R.id.tv_upload_data_select_all);
		selectNoneText = (TextView) this.findViewById(R.id.tv_upload_data_select_none);
		deleteText = (TextView) this.findViewById(R.id.tv_upload_data_del);
		upLoadText = (TextView) this.findViewById(R.id.tv_upload_data_upload);
		uploadingLayout = (RelativeLayout) this.findViewById(R.id.rl_upload_data_uploading);
		
		backButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		selectNoneText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		upLoadText.setOnClickListener(this);
	}
	
	/**
	 * 获取数据并将数据装入data，实现与适配器对接
	 * 通过userId查询t_travel_data和t_travel_data_summarize
	 * 获取用户名、车底盘号、段落时间、段落行程
	 */
	@SuppressLint("UseSparseArrays")
	private void initData(){
		data.clear();
		userId = DbUtils.queryUserId2(context);
		userName = DbUtils.queryUserName(context);
		SQLiteDatabase db = DbUtils.getDb(context);
		Cursor cursor = db.rawQuery("select distinct VinId, OnlyFlag from t_travel_data " 
									+ "where UserId is " + userId, null);
		//插入数据时，应该遵循每个数据项相同的构成方式，便于显示
		dataCount = cursor.getCount();
		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				int vinId = cursor.getInt(cursor.getColumnIndex("VinId"));
				int onlyFlag = cursor.getInt(cursor.getColumnIndex("OnlyFlag"));
				getListData(vinId,onlyFlag); //参数
			}
		}
		else{
			if(data != null)
				data.clear();
		}
		DbUtils.close(cursor); //关闭游标
	}
	
	/**
	 * 智能显示提示条，如果有数据提示条显示“您有以下行程尚未上传,如果无数据提示条显示“您暂无行程尚未上传”，提示条2s后消失
	 */
	private void showPrompt(int n){
		if(n > 0)
			promptText.setText("您有以下行程尚未上传");
		else
			promptText.setText("您暂无行程尚未上传");
		promptBar.setVisibility(View.VISIBLE);
		sleepAndGone(2000);
	}
	
	/**
	 * 休眠线程，某段时间后使提示条不可见
	 */
	private void sleepAndGone(final long time){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					handler.sendEmptyMessage(CLOSE_PROMPT_BAR);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 显示获取个数据项的具体内容并将数据存在list中
	 * @param vinId 车底盘id
	 * @param onlyFlag 唯一标识符
	 */
	@SuppressLint("UseSparseArrays")
	private void getListData(int vinId,int onlyFlag){
		String car; //车名称
		double dist; //段落行程
		SQLiteDatabase db = DbUtils.getDb(context);
		Cursor carCursor = db.rawQuery("select * from t_vin where Id is " + vinId, null);
		carCursor.moveToNext();
		car = carCursor.getString(carCursor.getColumnIndex("CarSeries"));
		DbUtils.close(carCursor);
		Cursor cursor = db.rawQuery("select * from t_travel_data_summarize "
									+ "where UserId is " + userId + " and VinId is " + vinId + " and OnlyFlag is " + onlyFlag, null);
		cursor.moveToNext();
		dist = cursor.getDouble(cursor.getColumnIndex("Dist"));
		String startTime = cursor.getString(cursor.getColumnIndex("StartDate"));
		int startIndex = startTime.indexOf("-"); //"-"的下标，+1后为 月-日 的开始位置
		int endIndex = startTime.lastIndexOf(":"); //最后一个":"的下标，为"秒"的开始位置
		startTime = startTime.substring(startIndex + 1, endIndex);
		String endTime = cursor.getString(cursor.getColumnIndex("EndDate"));
		startIndex = endTime.indexOf("-");
		endIndex = endTime.lastIndexOf(":");
		endTime = endTime.substring(startIndex + 1, endIndex);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("car", car);
		map.put("dist", "里程：" + FormatUtils.format_2fra(dist) + "KM");
		map.put("select", false);
		map.put("time", startTime + "至" + endTime);
		map.put("vinId", vinId);
		map.put("onlyFlag", onlyFlag);
		data.add(map);
	}
	
	/**
	 * 改变列表中数据项的选择状态（全选/全不选）
	 */
	private void changeSelected(){
		for(int i = 0; i < data.size(); i++){
			Map<String, Object> map = data.get(i);
			map.remove("select");
			if(selectFlag == SELECT_ALL_FLAG){
				map.put("select", true);
			}
			else if(selectFlag == SELECT_NONE_FLAG){
				map.put("select", false);
			}
		}
	}
	
	/**
	 * 删除选中处的数据
	 */
	private void delete(){
		Iterator<Map<String,Object>> it = data.iterator();
		while(it.hasNext()){
			Map<String,Object> map = it.next();
			if((Boolean) map.get("select")){
				int vinId = (Integer) map.get("vinId");
				int onlyFlag = (Integer) map.get("onlyFlag");
				deleteDbData(vinId,onlyFlag);
				it.remove(); //移除数据源中的数据
				dataCount--;
			}
		}
		adapter.notifyDataSetChanged(); //更新数据
	}
	
	/**
	 * 删除对应于选中的Adapter中的dbData
	 * @param vinId 车底盘id
	 * @param onlyFlag 唯一标识符
	 */
	private void deleteDbData(int vinId,int onlyFlag){
		SQLiteDatabase db = DbUtils.getDb(context);
		db.delete("t_travel_data", "VinId is " + vinId + " and OnlyFlag is " + onlyFlag + " and UserId is " + userId, null);
		db.delete("t_travel_data_summarize", "VinId is " + vinId + " and OnlyFlag is " + onlyFlag + " and UserId is " + userId, null);
	}
	
	/**
	 * 判断当前是否登陆
	 */
	private void showJudgementOfOBDDialog(final int index){
		if(DbUtils.isTryUserLogin(context)){
			new AlertDialog.Builder(context).setTitle("提示")
			.setMessage("当前用户为试用用户，行车等数据无法上传至服务器\n是否登陆成为正式用户？")
			.setPositiveButton("去登陆", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseActivity.isStopConnectBluetooth = true;
					ContentValues v = new ContentValues();
					v.put("IsLogin", "1");
					BaseActivity.db.update("t_user", v, "IsLogin=?", new String[]{"0"});
					sendBroadcast(new Intent("INTENT_ACTION_LOGOUT_NORMAL"));
					SetActivity_v2.activityInstance.finish();
					UploadTravelDataActivity.this.finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
		}
		else {
			if(BluetoothService.isConnected()){
				new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("当前OBD为连接状态，上传数据需断开连接OBD，当前行程记录也将结束\n是否断开连接？")
				.setPositiveButton("断开连接", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shortToast("正在断开连接");
						disconnectObd();
						dialog.cancel();
						showJudgementOfNetDialog(index);
					}
								
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{ 
						dialog.cancel();
					}
				}).create().show();
			}
			else{
				showJudgementOfNetDialog(index);
			}
		}
	}
	
	/**
	 * 判断当前是否登陆及OBD连接状态，再上传选中的数据
	 */
	private void showJudgementOfOBDDialog(){
		if(DbUtils.isTryUserLogin(context)){
			new AlertDialog.Builder(context).setTitle("提示")
			.setMessage("当前用户为试用用户，行车等数据无法上传至服务器\n是否登陆成为正式用户？")
			.setPositiveButton("去登陆", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseActivity.isStopConnectBluetooth = true;
					ContentValues v = new ContentValues();
					v.put("IsLogin", "1");
					BaseActivity.db.update("t_user", v, "IsLogin=?", new String[]{"0"});
					sendBroadcast(new Intent("INTENT_ACTION_LOGOUT_NORMAL"));
					SetActivity_v2.activityInstance.finish();
					UploadTravelDataActivity.this.finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
		}
		else {
			if(BluetoothService.isConnected()){
				new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("当前OBD为连接状态，上传数据需断开连接OBD，当前行程记录也将结束\n是否断开连接？")
				.setPositiveButton("断开连接", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shortToast("正在断开连接");
						disconnectObd();
						dialog.cancel();
						showJudgementOfNetDialog();
					}
								
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				}).create().show();
			}
			else{
				showJudgementOfNetDialog();
			}
		}
	}
	
	/**
	 * 判断网络情况，进行分类上传
	 * @param index 被选中的行数
	 */
	private void showJudgementOfNetDialog(int index){
		int vinId = (Integer) data.get(index).get("vinId");
		int onlyFlag = (Integer) data.get(index).get("onlyFlag");
		if(NetworkUtils.isNetworkAwailable(context)){ //网络可用
			if(NetworkUtils.isWifiAwailable(context)){ //WiFi情况
				handler.sendEmptyMessage(SHOW_UPLOADING);
				new Thread(new UploadSingleData(vinId,onlyFlag)).start();
			}
			else{ //非WiFi情况
				new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("你当前处于2G\u0003G\u0004G环境下，上传数据会产生一定的流量和资费\n是否继续上传？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	 	public void onClick(DialogInterface dialog, int which) {
		    	 		handler.sendEmptyMessage(SHOW_UPLOADING);
						new Thread(new UploadSingleData(vinId,onlyFlag)).start();
		    	 		dialog.cancel();
		    	 	}
	    	 	})
	    	 	.setNegativeButton("取消", new DialogInterface.OnClickListener()
	    	 	{
	    	 		public void onClick(DialogInterface dialog, int which)
	    	 		{
	    	 			dialog.cancel();
	    	 		}
	    	 	}).create().show();
			}
		}
		else{ //网络不可用
			new AlertDialog.Builder(context).setTitle("提示")
	    	 	.setMessage("当前网络连接不可用，请检查网络连接")
	    	 	.setNeutralButton("确定", new DialogInterface.OnClickListener() { 
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		dialog.cancel();
	            	  }
	             })
	            .create()
	            .show();
		}
	}
	
	/**
	 * 判断网络情况，上传所有选中的数据
	 */
	private void showJudgementOfNetDialog(){
		if(NetworkUtils.isNetworkAwailable(context)){ //网络可用
			if(NetworkUtils.isWifiAwailable(context)){ //WiFi情况
				handler.sendEmptyMessage(SHOW_UPLOADING);
				new Thread(new UploadData()).start();
			}
			else{ //非WiFi情况
				new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("你当前处于2G\u0003G\u0004G环境下，上传数据会产生一定的流量和资费\n是否继续上传？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	 	public void onClick(DialogInterface dialog, int which) {
		    	 		handler.sendEmptyMessage(SHOW_UPLOADING);
						new Thread(new UploadData()).start();
		    	 		dialog.cancel();
		    	 	}
	    	 	})
	    	 	.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	    	 		public void onClick(DialogInterface dialog, int which) {
	    	 			dialog.cancel();
	    	 		}
	    	 	}).create().show();
			}
		}
		else{ //网络不可用
			new AlertDialog.Builder(context).setTitle("提示")
	    	 	.setMessage("当前网络连接不可用，请检查网络连接")
	    	 	.setNeutralButton("确定", new DialogInterface.OnClickListener() { 
	            	public void onClick(DialogInterface dialog, int whichButton){
	            		dialog.cancel();
	            	}
	             }).create().show();
		}
	}
	
	/**
	 * 与断开OBD相关，关闭蓝牙Socket，改变连接状态，禁用自动连接
	 */
	private void disconnectObd(){
		MainActivity.isStopConnectBluetooth = true;
		SharedPreferences preferences = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("CONFIGURE_AUTO_CONNECT_BLUE", false);
		editor.commit();
		SetActivity_v2.isBlueAutoConnect = false;
		BluetoothService.setState(BluetoothService.STATE_NONE);
		BluetoothService.closeBluetooth();
		sendBroadcast(new Intent("ACTION_UPDATE_CONNECT_STATUS_UI").putExtra("Status",0)); //发送广播改变连接状态
	}
	
	/**
	 * 显示较短时间的Toast提示条
	 * @param message Toast内容
	 */
	private void shortToast(String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 获取类简单名称，实现自定义Log
	 * @param message 输出内容
	 */
	private void log(String message){
		String Tag = "override " + getClass().getSimpleName();
		Log.i(Tag, ":" + message);
	}
	
	/**
	 * 监听事件，当被点击时，判断id，处理对应内容
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_upload_data_back:
			finish();
			break;
		case R.id.tv_upload_data_select_all:
			selectFlag = SELECT_ALL_FLAG;
			changeSelected();
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_upload_data_select_none:
			selectFlag = SELECT_NONE_FLAG;
			changeSelected();
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_upload_data_del:
			delete();
			break;
		case R.id.tv_upload_data_upload:
			showJudgementOfOBDDialog();
			break;
		}
	}
	
	/**
	 * 在主线程中处理界面更新消息
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == CLOSE_PROMPT_BAR){
				promptBar.setVisibility(View.GONE);
			}
			if(msg.what == NOTIFY_ADAPTER){
				adapter.notifyDataSetChanged();
			}
			if(msg.what == SHOW_UPLOADING){
				uploadingLayout.setVisibility(View.VISIBLE);
			}
			if(msg.what == GONE_UPLOADING){
				log("handler");
				initData();
				adapter = new DataListAdapter();
				dataListView.setAdapter(adapter);
				showPrompt(dataCount);
				uploadingLayout.setVisibility(View.GONE);
				log("gone");
			}
			if(msg.what == SHOW_SD_WARNING_TOAST){
				shortToast("检测到手机没有SD卡，无法进行上传");
			}
		}
	};
	
	/**
	 * 自定义Adapter
	 */
	private class DataListAdapter extends BaseAdapter{
		private ViewHolder holder;
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_data, null);
				initAdapterView(convertView,holder);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			bindAdapterViewData(position,holder);
			setListener(position,holder);
			return convertView;
		}
		
		class ViewHolder{
			CheckBox checkBox;
			TextView carText; //标注是哪辆车的
			TextView timeText;
			TextView distText;
			ImageButton delButton;
			ImageButton downloadButton;
		}
		
		/**
		 * 控制item中的view
		 * @param tmpHolder Holder
		 */
		private void initAdapterView(View convertView,ViewHolder tmpHolder){
			tmpHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_upload_data_check);
			tmpHolder.carText = (TextView) convertView.findViewById(R.id.tv_item_upload_data_car);
			tmpHolder.timeText = (TextView) convertView.findViewById(R.id.tv_item_upload_data_time);
			tmpHolder.distText = (TextView) convertView.findViewById(R.id.tv_item_upload_data_dist);
			tmpHolder.delButton = (ImageButton) convertView.findViewById(R.id.btn_tem_upload_data_del);
			tmpHolder.downloadButton = (ImageButton) convertView.findViewById(R.id.btn_tem_upload_data_download);
		}
		
		/**
		 * 设置item数据视图的内容
		 * @param position 行数
		 * @param tmpHolder Holder
		 */
		private void bindAdapterViewData(int position,ViewHolder tmpHolder){
			Map<String,Object> map = data.get(position);
			boolean isChecked = (Boolean) map.get("select");
			String time = (String) map.get("time");
			String dist = (String) map.get("dist");
			String car = (String) map.get("car");
			tmpHolder.carText.setText(car);
			tmpHolder.checkBox.setOnCheckedChangeListener(null);
			tmpHolder.checkBox.setChecked(isChecked);
			tmpHolder.timeText.setText(time);
			tmpHolder.distText.setText(dist);
		}
		
		/**
		 * 设置item数据视图的监听器
		 * @param index 该行行数
		 * @param tmpHolder Holder
		 */
		private void setListener(final int index, ViewHolder tmpHolder){
			tmpHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Map<String,Object> map = data.get(index);
					map.remove("select");
					if(isChecked == true){
						map.put("select", true);
						if(BluetoothService.isConnected()){ //WiFiOBD不需要断开连接
							if(!BluetoothService.isWifiObdType()){
								//若为最后一个，则将需断开连接标志设为true
								if(index == dataCount - 1){
									needDisconnectFlag = true;
								}
							}
						}
					}
					else if(isChecked == false){
						if(index == dataCount - 1)
							needDisconnectFlag = false;
						map.put("select", false);
					}
				}
			});
			tmpHolder.delButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
	        		Map<String,Object> map = data.get(index);
	        		int vinId = (Integer) map.get("vinId");
	        		int onlyFlag = (Integer) map.get("onlyFlag");
	        		deleteDbData(vinId,onlyFlag);
	        		data.remove(index);
					DataListAdapter.this.notifyDataSetChanged();
	        	}
	        });
	        tmpHolder.downloadButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					showJudgementOfOBDDialog(index);
				}
	        });
		}
	}
	
	/**
	 * 子线程，实现数据上传
	 */
	class UploadData implements Runnable{
		private String BASE_URL = "http://www.travel-upload.example/json/doTravelData.action"; // 访问URL
		private String UPLOAD_URL = BASE_URL + "?action=upload";
		
		public UploadData(){
		}
		
		public void run(){
			//根据数据库实现数据上传
			log("UploadData() run");
			for(int i = 0; i < data.size();i++){
				if((Boolean) data.get(i).get("select")){
					if(FileUtils.isSDCardAvailable()){
						int vinId = (Integer) data.get(i).get("vinId");
						int onlyFlag = (Integer) data.get(i).get("onlyFlag");
						HttpClient httpclient = new DefaultHttpClient();
				    	HttpPost httppost=new HttpPost();
				    	HttpPost httppost_upload=new HttpPost(UPLOAD_URL);
						VinVo vinVo = getVinVoFromDb(vinId);
						if(vinVo != null){
							File file = getFileFromDb(vinVo,vinId,onlyFlag);
							if(file != null){
								boolean uploadStatus = false; //判断是否上传完成
								while(uploadStatus == false){
									if(file.exists()){
										try {
											long LocfileLength = file.length(); //获取本地文件size
											httppost.setURI(new URI(BASE_URL));
										    List<NameValuePair> params = new ArrayList<NameValuePair>();
										    params.add(new BasicNameValuePair("action","search_file"));
										    params.add(new BasicNameValuePair("filename", file.getName()));
										    params.add(new BasicNameValuePair("fileLength", file.length() + ""));
										    HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
										    httppost.setEntity(entity);
										    HttpResponse response = httpclient.execute(httppost);
										    String reslutStr = "-1"; //作为返回结果的变量
										    if(response.getStatusLine().getStatusCode()==200)//返回成功取字符串
										    	reslutStr = EntityUtils.toString(response.getEntity());
										    else
										    	break;
										    com.alibaba.fastjson.JSONObject json = JSON.parseObject(reslutStr);
										    if(json == null || json.getLong("fileLength") == null)
										    	break;
											long Service_filelength = json.getLong("fileLength"); //获取服务器文件size
											//重新实例化一个httpclient，用于文件上传
											httpclient = null;
											httpclient = new DefaultHttpClient();
										    //设置超时时长
											httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20*1000);
											FileInputStream fileInputStream = new FileInputStream(file);
											//判断是否存在断点续传
											if(Service_filelength > 0 && Service_filelength <= LocfileLength){ //存在断点续传
												GeneralHelper.d("断点续传");
												//跳转至断点处
												fileInputStream.skip(Service_filelength);
												InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream, LocfileLength - Service_filelength);
												httppost_upload.setHeader("fileName", file.getName());
												httppost_upload.setHeader("fileLength", LocfileLength + "");
												httppost_upload.setEntity(reqEntity);
												reqEntity.setContentType("binary/octet-stream");
												response = httpclient.execute(httppost_upload);
												//取出回应字串
												GeneralHelper.d("请求完毕");
												reslutStr = "";
												if(response.getStatusLine().getStatusCode()==200)//返回成功取字符串
													reslutStr = EntityUtils.toString(response.getEntity());
											}
											else if(Service_filelength == 0){ //无断点续传则直接整体上传
												GeneralHelper.d("完整上传");
												httppost_upload.setHeader("fileName", file.getName());
												httppost_upload.setHeader("fileLength", file.length() + "");
												InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream,file.length());
												httppost_upload.setEntity(reqEntity);
												reqEntity.setContentType("binary/octet-stream");
												response = httpclient.execute(httppost_upload);
												//取出回应字串
												reslutStr = "";
												//返回成功取字符串
												if(response.getStatusLine().getStatusCode()==200)
													reslutStr = EntityUtils.toString(response.getEntity());
											}
											fileInputStream.close(); //关闭输入流
											JSONObject json_obj2 = JSON.parseObject(reslutStr); //将字符串解析为JSON对象
											if(json_obj2 == null || json_obj2.getLong("fileLength") == null)
												break;
											long service_filelength2 = json_obj2.getLong("fileLength");
											//上传积分
											int add_integral = json_obj2.getIntValue("integral");
											if(add_integral > 0){
											 	Cursor cursor_user = DbUtils.getDb(context).rawQuery("select * from t_user where Id is "
											 														+ userId,null);
											 	int integral = 0;
											 	if(cursor_user.getCount() > 0){
											 		while(cursor_user.moveToNext()){
											 			integral = cursor_user.getInt(cursor_user.getColumnIndex("Integral"));
											 		}
											 	}
											 	GeneralHelper.d("获取上传积分:" + add_integral);
											 	integral += add_integral;
											 	ContentValues contentVlaues = new ContentValues();
											 	contentVlaues.put("Integral", integral);
											 	DbUtils.getDb(context).update("t_user", contentVlaues, "Id is " + userId, null);
											}
											if(service_filelength2 == file.length()){
												uploadStatus = true; //跳出循环
												FileUtils.delFile(file); //删除文件
											}
										} catch (URISyntaxException e) {
											e.printStackTrace();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (ClientProtocolException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									else{
										break;
									}
								}
							}
						} //if  vinVo非空
					}
					else{
						handler.sendEmptyMessage(SHOW_SD_WARNING_TOAST);
					}
				} //判断是否被选中
				log("上传结束");
			} //外部for
			deleteUploadedData();
			log("取消正在上传，测试");
			handler.sendEmptyMessage(GONE_UPLOADING);
		}
	}
	
	/**
	 * 独立上传子线程
	 */
	class UploadSingleData implements Runnable{
		private int vinId;
		private int onlyFlag;
		private String BASE_URL = "http://www.travel-upload.example/json/doTravelData.action"; // 访问URL
		private String UPLOAD_URL = BASE_URL + "?action=upload";
		public UploadSingleData(int vinId,int onlyFlag){
			this.vinId = vinId;
			this.onlyFlag = onlyFlag;
		}
		
		public void run(){
			HttpClient httpclient = new DefaultHttpClient();
	    	HttpPost httppost=new HttpPost();
	    	HttpPost httppost_upload=new HttpPost(UPLOAD_URL);
			if(FileUtils.isSDCardAvailable()){
				VinVo vinVo = getVinVoFromDb(vinId);
				if(vinVo != null){
					File file = getFileFromDb(vinVo,vinId,onlyFlag);
					if(file != null){
						boolean uploadStatus = false; //判断是否上传完成
						while(uploadStatus == false){
							if(file.exists()){
								try {
									long LocfileLength = file.length(); //获取本地文件size
									httppost.setURI(new URI(BASE_URL));
								    List<NameValuePair> params = new ArrayList<NameValuePair>();
								    params.add(new BasicNameValuePair("action","search_file"));
								    params.add(new BasicNameValuePair("filename", file.getName()));
								    params.add(new BasicNameValuePair("fileLength", file.length() + ""));
								    HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
								    httppost.setEntity(entity);
								    HttpResponse response = httpclient.execute(httppost);
								    String reslutStr = "-1"; //作为返回结果的变量
								    if(response.getStatusLine().getStatusCode()==200)//返回成功取字符串
								    	reslutStr = EntityUtils.toString(response.getEntity());
								    else
								    	break;
								    com.alibaba.fastjson.JSONObject json = JSON.parseObject(reslutStr);
								    if(json == null || json.getLong("fileLength") == null)
								    	break;
									long Service_filelength = json.getLong("fileLength"); //获取服务器文件size
									//重新实例化一个httpclient，用于文件上传
									httpclient = null;
									httpclient = new DefaultHttpClient();
								    //设置超时时长
									httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20*1000);
									FileInputStream fileInputStream = new FileInputStream(file);
									//判断是否存在断点续传
									if(Service_filelength > 0 && Service_filelength <= LocfileLength){ //存在断点续传
										GeneralHelper.d("断点续传");
										//跳转至断点处
										fileInputStream.skip(Service_filelength);
										InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream, LocfileLength - Service_filelength);
										httppost_upload.setHeader("fileName", file.getName());
										httppost_upload.setHeader("fileLength", LocfileLength + "");
										httppost_upload.setEntity(reqEntity);
										reqEntity.setContentType("binary/octet-stream");
										response = httpclient.execute(httppost_upload);
										//取出回应字串
										GeneralHelper.d("请求完毕");
										reslutStr = "";
										if(response.getStatusLine().getStatusCode()==200)//返回成功取字符串
											reslutStr = EntityUtils.toString(response.getEntity());
									}
									else if(Service_filelength == 0){ //无断点续传则直接整体上传
										GeneralHelper.d("完整上传");
										httppost_upload.setHeader("fileName", file.getName());
										httppost_upload.setHeader("fileLength", file.length() + "");
										InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream,file.length());
										httppost_upload.setEntity(reqEntity);
										reqEntity.setContentType("binary/octet-stream");
										response = httpclient.execute(httppost_upload);
										//取出回应字串
										reslutStr = "";
										//返回成功取字符串
										if(response.getStatusLine().getStatusCode()==200)
											reslutStr = EntityUtils.toString(response.getEntity());
									}
									fileInputStream.close(); //关闭输入流
									JSONObject json_obj2 = JSON.parseObject(reslutStr); //将字符串解析为JSON对象
									if(json_obj2 == null || json_obj2.getLong("fileLength") == null)
										break;
									long service_filelength2 = json_obj2.getLong("fileLength");
									//上传积分
									int add_integral = json_obj2.getIntValue("integral");
									if(add_integral > 0){
									 	Cursor cursor_user = DbUtils.getDb(context).rawQuery("select * from t_user where Id is "
									 														+ userId,null);
									 	int integral = 0;
									 	if(cursor_user.getCount() > 0){
									 		while(cursor_user.moveToNext()){
									 			integral = cursor_user.getInt(cursor_user.getColumnIndex("Integral"));
									 		}
									 	}
									 	GeneralHelper.d("获取上传积分:" + add_integral);
									 	integral += add_integral;
									 	ContentValues contentVlaues = new ContentValues();
									 	contentVlaues.put("Integral", integral);
									 	DbUtils.getDb(context).update("t_user", contentVlaues, "Id is " + userId, null);
									}
									if(service_filelength2 == file.length()){
										uploadStatus = true; //跳出循环
										FileUtils.delFile(file); //删除文件
									}
								} catch (URISyntaxException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							else{
								break;
							}
						}
					}
				}
				log("上传结束");
			}
			else{
				handler.sendEmptyMessage(SHOW_SD_WARNING_TOAST);
			}
			deleteUploadedData();
			handler.sendEmptyMessage(GONE_UPLOADING);
		}
	}
	
	/**
	 * 通过vinId从表t_vin中获取数据并保存在vinVo中
	 * @param vinId
	 * @return vinVo
	 */
	private VinVo getVinVoFromDb(int vinId){
		VinVo vinVo = new VinVo();
		SQLiteDatabase db = DbUtils.getDb(context);
		Cursor cursor = db.rawQuery("select * from t_vin where id is " + vinId, null);
		if(cursor.getCount() > 0){
			cursor.moveToNext();
			vinVo.setId(cursor.getInt(cursor.getColumnIndex("Id")));
			vinVo.setVinCode(cursor.getString(cursor.getColumnIndex("VinCode")));
			vinVo.setCarNumber(cursor.getString(cursor.getColumnIndex("CarNumber")));
			vinVo.setCalibrationId(cursor.getString(cursor.getColumnIndex("CalibrationId")));
			vinVo.setCalibrationIdDataSource(cursor.getString(cursor.getColumnIndex("CalibrationIdDataSource")));
			vinVo.setTotalMileage(cursor.getString(cursor.getColumnIndex("TotalMileage")));
			vinVo.setSpValue(GeneralHelper.changeSpValue(cursor.getString(cursor.getColumnIndex("SpValue"))));
			vinVo.setVinCodeDataSource(cursor.getString(cursor.getColumnIndex("VinCodeDataSource")));
			vinVo.setIsTestSteer(cursor.getString(cursor.getColumnIndex("IsTestSteer")));
			vinVo.setOwnerName(cursor.getString(cursor.getColumnIndex("OwnerName")));
			vinVo.setBuyDate(cursor.getString(cursor.getColumnIndex("BuyDate")));
			vinVo.setCarTypeId(cursor.getInt(cursor.getColumnIndex("CarTypeId")));
			vinVo.setManufacturerAddress(cursor.getString(cursor.getColumnIndex("ManufacturerAddress")));
			vinVo.setCarSeriesId(cursor.getInt(cursor.getColumnIndex("CarSeriesId")));
			vinVo.setProductiveYear(cursor.getString(cursor.getColumnIndex("ProductiveYear")));
			vinVo.setCountry(cursor.getString(cursor.getColumnIndex("Country")));
			vinVo.setLiterAvg(cursor.getString(cursor.getColumnIndex("LiterAvg")));
			vinVo.setMaintenanceInterval(cursor.getString(cursor.getColumnIndex("MaintenanceInterval")));
			vinVo.setCarColor(cursor.getString(cursor.getColumnIndex("CarColor")));
			vinVo.setFuelOilType(cursor.getString(cursor.getColumnIndex("FuelOilType")));
			vinVo.setCarPic(cursor.getString(cursor.getColumnIndex("CarPic")));
			vinVo.setMid(cursor.getInt(cursor.getColumnIndex("Mid")));
			vinVo.setManufacturerId(cursor.getInt(cursor.getColumnIndex("ManufacturerId")));
			vinVo.setNick(cursor.getString(cursor.getColumnIndex("Nick")));
		}
		DbUtils.close(cursor);
		return vinVo;
	}
	
	/**
	 * 通过VinVo、vinId、onlyFlag从数据库中获取对应数据生成文件，并在文件中写入数据
	 * @param vinVo 车指示值
	 * @param vinId 车指示Id
	 * @param onlyFlag 唯一标识符
	 * @return file
	 */
	private File getFileFromDb(VinVo vinVo,int vinId,int onlyFlag){
		File file = null;
		String fileName;
		try {
			File dir_files = FileUtils.creatSDDir(DIR + File.separator + userName);
			File[] files = dir_files.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String temp_filename = files[i].getName();
						// 如果文件后缀是txt,ext文件名是车底盘号
						int point = temp_filename.lastIndexOf(".");
						String ext, names;
						if (point > 0) {
							ext = temp_filename.substring(point + 1,
									temp_filename.length());
							names = temp_filename.substring(0, point);
							String[] name_params = names.split("_");
						
							if ("txt".equals(ext)&& name_params[0].equals(vinVo.getVinCode())) {
								file = files[i];
								GeneralHelper.d("存在未上传完成文件");
							}
						}
					}
				}
			}
			// 判断文件是否已经存入,最后内容是否有"/*over*/"的标示
			if (file != null && isWriterOver(file)) {
				GeneralHelper.d("文件已写入完成");
			} else {
				// 如果上次文件删除失败可能会造成数据存入两份,此删除操作为确保存在删除成功
				if (file != null) {
					/* 删除已写入前面但未写入后面的不完整的数据文件 */
					file.delete();
					GeneralHelper.d("文件未写入完成，删除文件重新写入");
				}
				// 生成新的文件
				Date date = new Date();
				fileName = vinVo.getVinCode() + "_" + date.getTime() + ".txt";
				file = FileUtils.creatSDFile(fileName, DIR + File.separator + userName);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file, true)));
				// 基础信息
				int integral = User.getInstance().getIntegral(); //android端共享用户积分
				//进一步，查询总上传行程数，然后发给服务器做校验
				Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_travel_data_summarize "
						+ "where UserId is " + userId + " and VinId is " + vinId + " and OnlyFlag is " + onlyFlag, null);
				cursor.moveToNext();
				int uploadDist = cursor.getInt(cursor.getColumnIndex("Dist"));
				String carBaseInfo = "#" + "u=" + userName; // 登陆后的用户名,取缓存
				carBaseInfo += "&0=" + vinVo.getVinCode(); // 车底盘号
				carBaseInfo += "&1=" + vinVo.getCarNumber();// 车牌号
				carBaseInfo += "&2=" + vinVo.getTotalMileage(); // 总里程
				carBaseInfo += "&3=" + GeneralHelper.changeSpValue(vinVo.getSpValue()); // SP值
				carBaseInfo += "&4=" + vinVo.getIsTestSteer(); // 转向开关
				carBaseInfo += "&5=" + vinVo.getOwnerName(); // 车主姓名
				carBaseInfo += "&6=" + vinVo.getBuyDate(); // 购车日期
				carBaseInfo += "&7=" + vinVo.getCarTypeId(); // 车类型ID
				carBaseInfo += "&8=" + vinVo.getManufacturerAddress(); // 厂商地址
				carBaseInfo += "&9=" + vinVo.getCarSeriesId(); // 车系ID
			    carBaseInfo += "&10=" + vinVo.getProductiveYear(); // 生产年份
			    carBaseInfo += "&11=" + vinVo.getCountry(); // 国家
			    carBaseInfo += "&12=" + vinVo.getLiterAvg(); // 平均油耗
			    carBaseInfo += "&13=" + vinVo.getMaintenanceInterval(); // 保养间隔
			    carBaseInfo += "&14=" + vinVo.getCarColor(); // 车辆颜色
			    carBaseInfo += "&15=" + vinVo.getFuelOilType(); // 燃油类型
			    carBaseInfo += "&16=" + vinVo.getCarPic(); //照片名
				carBaseInfo += "&17=" + vinVo.getMid(); //车型
				carBaseInfo += "&18=" + vinVo.getManufacturerId(); //厂商Id
				carBaseInfo += "&19=" + vinVo.getNick(); //昵称
				carBaseInfo += "&20=" + integral; //用户积分
				carBaseInfo += "&21=" + uploadDist + "\n"; //累计上传总里程
				writer.write(carBaseInfo);
					// 段落信息
				StringBuffer summarizeTemp = new StringBuffer();
				summarizeTemp.append("@OnlyFlag=").append(cursor.getString(cursor.getColumnIndex("OnlyFlag")));
				summarizeTemp.append("&VinId=").append(cursor.getString(cursor.getColumnIndex("VinId")));
				summarizeTemp.append("&UserId=").append(cursor.getString(cursor.getColumnIndex("UserId"))); 
				summarizeTemp.append("&LiterAvg=").append(cursor.getString(cursor.getColumnIndex("LiterAvg"))); 
				summarizeTemp.append("&MaxVehicleSpeed=").append(cursor.getString(cursor.getColumnIndex("MaxVehicleSpeed"))); 
				summarizeTemp.append("&VehicleSpeedAve=").append(cursor.getString(cursor.getColumnIndex("VehicleSpeedAve"))); 
				summarizeTemp.append("&MaxEngineRpm=").append(cursor.getString(cursor.getColumnIndex("MaxEngineRpm"))); 
				summarizeTemp.append("&EngineRpmAve=").append(cursor.getString(cursor.getColumnIndex("EngineRpmAve")));
				summarizeTemp.append("&MaxAcceleratorPedalPosition=").append(cursor.getString(cursor.getColumnIndex("MaxAcceleratorPedalPosition"))); 
				summarizeTemp.append("&AcceleratorPedalPositionAve=").append(cursor.getString(cursor.getColumnIndex("AcceleratorPedalPositionAve"))); 
				summarizeTemp.append("&StartDate=").append(cursor.getString(cursor.getColumnIndex("StartDate"))); 
				summarizeTemp.append("&EndDate=").append(cursor.getString(cursor.getColumnIndex("EndDate"))); 
				summarizeTemp.append("&CarDist=").append(cursor.getString(cursor.getColumnIndex("CarDist"))); 
				summarizeTemp.append("&Dist=").append(cursor.getString(cursor.getColumnIndex("Dist"))); 
				summarizeTemp.append("&CountSecond=").append(cursor.getString(cursor.getColumnIndex("CountSecond"))); 
				summarizeTemp.append("&StopSecond=").append(cursor.getString(cursor.getColumnIndex("StopSecond"))).append("\n");
				writer.write(summarizeTemp.toString());
				writer.flush();
				DbUtils.close(cursor);
				// 行程信息
				Cursor travelCursor = DbUtils.getDb(context).rawQuery("select * from t_travel_data where UserId is " + userId
																+ " and VinId is " + vinId + " and OnlyFlag is " + onlyFlag, null);
				if(travelCursor.getCount() > 0){
					while(travelCursor.moveToNext()){
						StringBuffer sb = new StringBuffer();
						sb.append("?" + travelCursor.getString(travelCursor.getColumnIndex("AcceleratorPedalPosition")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("AirFlowRate")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("CreateDate")));
						sb.append("&" + String.format("%.4f", Double.parseDouble(travelCursor.getString(travelCursor.getColumnIndex("Dist")))));
						sb.append("&" + String.format("%.4f", Double.parseDouble(travelCursor.getString(travelCursor.getColumnIndex("DistSubtotal")))));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("EngineCoolant")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("EngineLoadValue")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("EngineRpm")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("FuelPressure")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("IntakeTemp")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("LKM")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("LTFuelTrim")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("MAP")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("STFuelTrim")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("TimingAdvance")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("VehicleSpeed")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("InstantFuel")));
						sb.append("&" + travelCursor.getInt(travelCursor.getColumnIndex("OnlyFlag")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("IdlingFuel")));
						sb.append("&" + travelCursor.getString(travelCursor.getColumnIndex("LowSpeedFuel")) + "\n");
						writer.write(sb.toString());
						writer.flush();
					}
				}
				DbUtils.close(travelCursor);
				writer.write("/*over*/"); // 文件写入结束标示
				writer.flush(); // 将数据写入文件
				GeneralHelper.d("TravelData写入成功");
				ContentValues cv = new ContentValues();
				cv.put("IsUp", 1);
				DbUtils.getDb(context).update("t_travel_data", cv, "UserId is " + userId
						 										+ " and VinId is " + vinId + " and OnlyFlag is " + onlyFlag, null);
				writer.close();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * 判断文件是否已经完成写入
	 * @param file 文件
	 * @return 已完成写入返回true，未完成写入返回false
	 */
	private boolean isWriterOver(File file) throws Exception{
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
		String str;
		while ((str = in.readLine()) != null) {
			if(str.indexOf("/*over*/") >= 0){
				in.close();
				return true;
			}
		}
		in.close();
		return false;
	}
	
	/**
	 * 删除上传数据
	 */
	private void deleteUploadedData(){
		SharedPreferences conf_shred = context.getSharedPreferences("set_configure", Context.MODE_PRIVATE);//取数据
		int NO_DELETE_TRAVEL = conf_shred.getInt("NO_DELETE_TRAVEL", 0);//为0时删除已上传的行程记录
		if(NO_DELETE_TRAVEL == 0){ 
			DbUtils.getDb(context).execSQL("delete from t_travel_data  where IsUp = 1 ");	
		}
	}
}
