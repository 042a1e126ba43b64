/*
 * Debug screen that opens the database query and PID test screens and flips two integer switches
 * in the "set_configure" preferences. Each tap on a switch row writes the new value and then
 * redraws both labels from the stored values, so the labels always show what is saved.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.auto.utils.MyApplication;
import com.auto.utils.Val;

/**
 * 调试：查询数据库、PID测试，以及“保存原始数据”“上传后不删除行程”两个开关。
 */
public class DebugActivity extends Activity implements View.OnClickListener {

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_activity);
		MyApplication.getInstance().addActivity(this);
		preferences = getSharedPreferences("set_configure", MODE_PRIVATE);
		findViewById(R.id.debug_btn_query).setOnClickListener(this);
		findViewById(R.id.debug_btn_test_pids).setOnClickListener(this);
		findViewById(R.id.ll_debug_keep_prim).setOnClickListener(this);
		findViewById(R.id.ll_debug_no_delete).setOnClickListener(this);
		showSwitches();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.debug_btn_query) {
			startActivity(new Intent(this, QueryDbActivity.class));
		} else if (id == R.id.debug_btn_test_pids) {
			startActivity(new Intent(this, SensorServiceActivity.class));
		} else if (id == R.id.ll_debug_keep_prim) {
			toggle(Val.CONFIGURE_IS_SAVE_ORIGINAL);
		} else if (id == R.id.ll_debug_no_delete) {
			toggle(Val.CONFIGURE_NO_DELETE_TRAVEL);
		}
	}

	/** 开关在0和1之间切换 */
	private void toggle(String key) {
		// 1 minus the old value turns 0 into 1 and 1 into 0; commit writes synchronously, so
		// showSwitches below reads the new value.
		preferences.edit().putInt(key, 1 - preferences.getInt(key, 0)).commit();
		showSwitches();
	}

	/**
	 * The save-original switch counts as on only when it equals
	 * Val.CONFIGURE_IS_SAVE_ORIGINAL_VALUE, the no-delete switch only when it is 1; a missing key
	 * reads as 0, which shows off.
	 */
	private void showSwitches() {
		((TextView) findViewById(R.id.tv_debug_keep_prim)).setText("保存原始数据："
				+ (preferences.getInt(Val.CONFIGURE_IS_SAVE_ORIGINAL, 0) == Val.CONFIGURE_IS_SAVE_ORIGINAL_VALUE ? "开" : "关"));
		((TextView) findViewById(R.id.tv_debug_delete)).setText("上传后不删除行程："
				+ (preferences.getInt(Val.CONFIGURE_NO_DELETE_TRAVEL, 0) == 1 ? "开" : "关"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
