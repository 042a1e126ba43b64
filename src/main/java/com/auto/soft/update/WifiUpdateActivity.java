/*
 * Offers an available update: shows the number and description of the Version held by
 * DownloadSoftThread's helper, then either starts the download on a background thread or just
 * closes. It registers with MyApplication in onCreate and removes itself in onDestroy, so those
 * two calls stay paired.
 */
package com.auto.soft.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.auto.activity.R;
import com.auto.bean.Version;
import com.auto.utils.MyApplication;

/**
 * 发现新版本：显示新版本的说明，点“更新”开始下载，点关闭图标取消。
 */
public class WifiUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifiupdate);
		MyApplication.getInstance().addActivity(this);
		// With no Version, the title and content keep the layout's own text.
		Version version = DownloadSoftThread.getSoftwareUpdateHelper().getVersion();
		if (version != null) {
			((TextView) findViewById(R.id.wifi_updata_title)).setText("发现新版本 " + version.getVersionNum());
			((TextView) findViewById(R.id.wifi_updata_content)).setText(version.getDescribe());
		}
		findViewById(R.id.wifi_updata).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing right after start() closes this screen while the download thread keeps
				// running.
				new Thread(new DownloadSoftThread(WifiUpdateActivity.this, SoftUpdateSourceEnum.WifiUpdateActivity)).start();
				finish();
			}
		});
		findViewById(R.id.wifi_updata_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
