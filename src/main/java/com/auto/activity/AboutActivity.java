/*
 * Shows the app name and the version number read from the packaged version XML resource. The
 * activity registers itself with MyApplication when created and unregisters when destroyed.
 */
package com.auto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.auto.utils.MyApplication;
import com.auto.utils.SoftwareUpdateHelper;

/**
 * 关于：软件的名字和版本（R.xml.version）。
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		MyApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.about_tv_logo)).setText(R.string.app_name);
		// The version comes from the packaged XML resource, not from the package manager, so it
		// changes only when that resource does.
		String version = new SoftwareUpdateHelper().parseXml(getResources().getXml(R.xml.version)).getVersionNum();
		((TextView) findViewById(R.id.about_tv_version)).setText("版本：" + version);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
