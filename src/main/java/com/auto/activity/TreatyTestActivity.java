/*
 * Runs a protocol probe over Bluetooth and records the replies. Pressing start hides the button
 * and starts a background thread that sends the commands "ATSP1" through "ATSP13", each followed
 * by a "0100" request. Each reply pair is posted to a main-looper Handler that appends it to the
 * list. The thread then stores all replies, the user id, the newest OBD address, the VIN code and
 * the time as one t_treaty row. It re-sends the last protocol command whose "0100" reply contained
 * "4100", then posts the end marker that shows the button again. Back navigation is refused while
 * the thread is alive.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;

public class TreatyTestActivity extends Activity {
	private Button treaty_btn_start;
	private ListView treaty_lv_showinfo;
	private ArrayAdapter<String> adapter = null;
	private Handler myHandler = null;
	private Thread thread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treaty_test_activity);
		
		treaty_btn_start = (Button)findViewById(R.id.treaty_btn_start);
		treaty_lv_showinfo = (ListView)findViewById(R.id.treaty_lv_showinfo);
		treaty_btn_start.setOnClickListener(new myOnclickListener());
		adapter = new ArrayAdapter<String>(TreatyTestActivity.this, R.layout.car_check_unsafe_item_tv);
		treaty_lv_showinfo.setAdapter(adapter);
		
		// Bound to the main looper because the worker thread must not touch the adapter; every
		// line shown in the list arrives through this handler.
		myHandler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String info = msg.getData().getString("info");
				adapter.add(info);
				adapter.notifyDataSetChanged();
				// Must match the string posted at the end of the worker thread exactly, or the
				// start button stays hidden for good.
				if("检测结束!".equals(info)){
					treaty_btn_start.setVisibility(View.VISIBLE);
				}
			}
		};
		adapter.add("协议检测有利于我们对软件进行优化，感谢您的支持！\n提示：当蓝牙连接后，点击开始，进行协议检测！");
		adapter.notifyDataSetChanged();
	}



	@Override
	public void onBackPressed() {
		// The thread is null until start has been pressed once, so back works normally before any
		// probe.
		if(thread != null){
			if(thread.isAlive()){
				Toast.makeText(TreatyTestActivity.this, "请等待协议检测完毕再返回...", Toast.LENGTH_SHORT).show();
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}



	class myOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			treaty_btn_start.setVisibility(View.INVISIBLE);
			getSharedPreferences("auto_config",0);
			
			// Created per click and filled only by the worker thread; it becomes the single
			// t_treaty row.
			final ContentValues values = new ContentValues();
			
			thread = new Thread(new Runnable(){

				@Override
				public void run() {
					String useableTreaty = "";
					// i runs 1..13, giving keys ATSP1..ATSP13, each mapped to "reply||0100reply".
					for(int i = 1;i<=13;i++){
						String SPString = "ATSP"+(i);
						String data = BluetoothService.getData(SPString);
						String tempstr2 = BluetoothService.getData("0100");
						values.put(SPString, data+"||"+tempstr2);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("info", data+"||"+tempstr2);
						msg.setData(bundle);
						myHandler.sendMessage(msg);
						// Later matches overwrite earlier ones, so the highest matching index
						// wins; for example, if ATSP3 and ATSP6 both get "4100", ATSP6 is re-sent.
						if(tempstr2.contains("4100")){
							useableTreaty = SPString;
						}
					}
					values.put("UserId", User.getInstance().getId());
					// Rows are sorted by Time ascending, so moveToLast takes the newest address;
					// an empty table leaves Obd out of the row.
					Cursor cursor = BaseActivity.db.rawQuery("select * from t_obd order by Time", null);
					if(cursor.getCount() > 0){
						cursor.moveToLast();
						values.put("Obd", cursor.getString(cursor.getColumnIndex("Address")));
					}
					values.put("VinCode", SensorsService.vinCode());
					values.put("Time", DateTime.getTimeString());
					values.put("IsHadUpload", 0);
					BaseActivity.db.insert("t_treaty", null, values);
					// If no command got a "4100" reply, nothing is re-sent.
					if(!useableTreaty.equals("")){
						BluetoothService.getData(useableTreaty);
					}
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("info", "检测结束!");
					msg.setData(bundle);
					myHandler.sendMessage(msg);					
				}
				
			});
			thread.start();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared BaseActivity.isSuspendAllThread flag when this screen is destroyed.
		BaseActivity.isSuspendAllThread =false;
	}

}
