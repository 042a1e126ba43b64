/*
 * Chooses how to start the update service based on the network. On Wi-Fi it starts
 * UpdateSoftService and closes without showing anything. On another connection it shows the tips
 * layout, where the positive button starts the service and the negative one closes. With no
 * connection, it shows the same layout with an error message, hides the positive button and
 * relabels the negative one "确定", which only closes.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.auto.soft.update.UpdateSoftService;
import com.auto.utils.NetworkUtils;

public class UpdateNetTipsDialogActivity extends Activity implements
		View.OnClickListener {
	private TextView tipsTextView;
	private Button positiveButton, negativeButton;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (NetworkUtils.isNetworkAwailable(context)) {
			if (NetworkUtils.isWifiAwailable(context)) {
				Intent intent = new Intent(context, UpdateSoftService.class);
				startService(intent);
				finish();
			} else {
				// The layout's own text is shown here for a connection that is not Wi-Fi.
				setContentView(R.layout.activity_update_net_tips_dialog);
				initView();
			}
		} else {
			setContentView(R.layout.activity_update_net_tips_dialog);
			initView();
			String tips = "当前网络连接不可用，请检查网络连接";
			tipsTextView.setText(tips);
			positiveButton.setVisibility(View.GONE);
			negativeButton.setText("确定");
		}
	}

	/**
	 * Must run after setContentView, because the views are looked up in the layout just set; the
	 * no-network branch changes them right after.
	 */
	private void initView() {
		tipsTextView = (TextView) findViewById(R.id.tv_update_net_tips);
		positiveButton = (Button) findViewById(R.id.btn_update_net_tips_positive);
		negativeButton = (Button) findViewById(R.id.btn_update_net_tips_negative);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two buttons are checked with separate ifs, and both of them finish the activity.
		if (v.getId() == R.id.btn_update_net_tips_positive) {
			Intent intent = new Intent(context, UpdateSoftService.class);
			startService(intent);
			finish();
		}
		if (v.getId() == R.id.btn_update_net_tips_negative) {
			finish();
		}
	}

}
