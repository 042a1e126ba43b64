/*
 * Lists push messages stored in t_push_his, newest first, in a ListView. onCreate binds a
 * SimpleAdapter to the data list, then init fills that list from the database and notifies the
 * adapter. The activity registers itself with MyApplication on create and removes itself on
 * destroy.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.auto.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class PushHistoryActivity extends Activity {

	Context context;
	
	private ListView lv_push_history;//控件
	private Button collision_back;//控件
	

	SimpleAdapter ad;//Adapter
	/**
	 * Backs the adapter; each map uses the keys title and content, which the adapter binds to
	 * tv_title and tv_content.
	 */
	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_history);
		context = this;
		MyApplication.getInstance().addActivity(this);
		collision_back = (Button) findViewById(R.id.collision_back);
		lv_push_history = (ListView)findViewById(R.id.lv_push_history);
		
		ad = new SimpleAdapter(context, data, R.layout.tem_title_content, new String[] {
				"title", "content" }, new int[] { R.id.tv_title,
				R.id.tv_content });
		lv_push_history.setAdapter(ad);
		collision_back.setOnClickListener(myClickListener);
		
		init();
	}
	
	View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.collision_tv_default) {

			} else if (vId == R.id.collision_back) {
				PushHistoryActivity.this.finish();
			}
		}


	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * Rows are numbered from 1 in Time-descending order, so the newest message shows as
	 * "1,<title>". An empty table yields a single placeholder row with empty content. Any
	 * exception goes to BaseActivity.exceptionHandler, and the list keeps whatever rows were added
	 * before it.
	 */
	public void init() {
		try {
			Cursor cursor =BaseActivity.db.rawQuery("select * from t_push_his order by Time desc", null);
			if(cursor.getCount()>0)
			{
				int i=1;
				while(cursor.moveToNext())
				{
					String title = cursor.getString(cursor.getColumnIndex("Title"));
					String Message = cursor.getString(cursor.getColumnIndex("Message"));
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", i+","+title);
					map.put("content", Message);
					data.add(map);
					i++;
				}
			}
			else
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", "暂无记录哦！");
				map.put("content", "");
				data.add(map);
			}
			// Needed because the rows were added after the adapter was attached.
			ad.notifyDataSetChanged();

		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}


}
