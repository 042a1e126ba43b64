/*
 * Lists every OBD adapter stored in t_obd, newest Time first, one inflated row per record with its
 * name, address, connection type and custom name. Tapping a row opens EditDeviceNameDialogActivity
 * with that row's address. The list is rebuilt in onResume rather than in onCreate, so a name
 * changed in that dialog shows on return.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.utils.DbUtils;
import com.auto.utils.MyApplication;

/**
 * 设备管理：连接过的OBD适配器（t_obd）的名字、地址、方式和自定义名字，点一个改自定义名字。
 */
public class DeviceManagementActivity extends Activity {

	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_management);
		MyApplication.getInstance().addActivity(this);
		list = (LinearLayout) findViewById(R.id.ll_device_management_list);
		findViewById(R.id.btn_device_management_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the old rows first; without this, each resume would append another copy of the
		// list.
		list.removeAllViews();
		Cursor c = DbUtils.getDb(this).rawQuery("select * from t_obd order by Time desc", null);
		while (c.moveToNext()) {
			// Held in a final local so the click listener captures this row's address and not the
			// cursor, which is closed after the loop.
			final String address = DbUtils.getStr(c, "Address");
			// Passing the list as parent with attachToRoot false lets the row's layout params
			// apply; addView below attaches it.
			View item = getLayoutInflater().inflate(R.layout.item_device_management_list, list, false);
			((TextView) item.findViewById(R.id.tv_item_device_management_list_name)).setText(DbUtils.getStr(c, "Obdname"));
			((TextView) item.findViewById(R.id.tv_item_device_management_list_addr)).setText(address);
			((TextView) item.findViewById(R.id.tv_item_device_management_list_type)).setText(DbUtils.getStr(c, "ObdType"));
			((TextView) item.findViewById(R.id.tv_item_device_management_list_default)).setText(DbUtils.getStr(c, "CustomName"));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(DeviceManagementActivity.this, EditDeviceNameDialogActivity.class)
							.putExtra("address", address));
				}
			});
			list.addView(item);
		}
		DbUtils.close(c);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
