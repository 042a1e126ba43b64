/*
 * Menu screen for diagnostic tests: one button opens the all-PID sensor test and the other opens
 * the protocol test.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.auto.utils.MyApplication;

/**
 * 辅助测试：全部PID测试、协议测试。
 */
public class AssistActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_activity);
		MyApplication.getInstance().addActivity(this);
		findViewById(R.id.assist_allPids_btn).setOnClickListener(this);
		findViewById(R.id.assist_treaty_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id decides which test screen starts. Any
		// other id is ignored.
		if (v.getId() == R.id.assist_allPids_btn) {
			startActivity(new Intent(this, SensorServiceActivity.class));
		} else if (v.getId() == R.id.assist_treaty_btn) {
			startActivity(new Intent(this, TreatyTestActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
