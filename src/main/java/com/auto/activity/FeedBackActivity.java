/*
 * Takes the user's feedback text and hands it to whatever app the user picks from a share chooser,
 * with the app name plus a fixed label as the subject. Empty or whitespace-only text is refused
 * with a toast. The screen closes right after the chooser is started; nothing is sent from here.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;

/**
 * 意见反馈：写下的意见交给手机上能发送文字的应用（邮件、短信等）发出去。
 */
public class FeedBackActivity extends Activity {

	private EditText et_feedback_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		MyApplication.getInstance().addActivity(this);
		et_feedback_msg = (EditText) findViewById(R.id.et_feedback_msg);
		findViewById(R.id.btn_feedback_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_feedback_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = et_feedback_msg.getText().toString().trim();
				if (msg.length() == 0) {
					GeneralHelper.toastShort(FeedBackActivity.this, "请先写下您的意见！");
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
				send.putExtra(Intent.EXTRA_TEXT, msg);
				// The chooser makes the user pick an app each time, even when a default handler
				// exists.
				startActivity(Intent.createChooser(send, "发送意见"));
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
