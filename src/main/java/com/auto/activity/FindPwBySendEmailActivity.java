/*
 * Runs the first step of password recovery, reusing the reset layout: the new-password field takes
 * the user name, the repeat field takes the email, and the code field is hidden. After client-side
 * checks, a background Runnable posts the name and email. On status 1 it toasts that a code was
 * emailed, opens FindPasswordActivity with the user name as the "userName" extra and closes
 * itself; any other answer is toasted through the Handler.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.auto.utils.GeneralHelper;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.MyApplication;

import java.util.HashMap;

public class FindPwBySendEmailActivity extends Activity {
	static String TAG = "override";
	Context context;
	EditText tv_findpw_new_pw, tv_findpw_pw2, tv_findpw_verify_code;
	Button btn_findpw_finish;// 完成
	String userName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		context = this;
		TAG += getClass().getSimpleName();
		MyApplication.getInstance().addActivity(this);
		initSetUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_findpw_finish) {// 完成键
				// This local name is what the Runnable receives.
				String userName = tv_findpw_new_pw.getText().toString().trim();
				String email = tv_findpw_pw2.getText().toString().trim();
				if (userName == null || userName.length() == 0) {
					GeneralHelper.toastShort(context, "用户名不能为空！");
				} else if (email == null || email.length() == 0) {
					GeneralHelper.toastShort(context, "邮箱不能为空");
				} else if(!email.matches("(?:\\w[-._\\w]*\\w@\\w[-._\\w]*\\w\\.\\w{2,3}$)")){
					GeneralHelper.toastShort(context, "邮箱格式不正确！");
				}else {
					// async thread
					if (findPwThread == null || !findPwThread.isAlive()) {
						GeneralHelper.toastShort(context, "正在发送邮箱....");
						findPwThread = (new Thread(new findPassWordRunnable(
								userName, email)));
						findPwThread.start();
					} else {
						GeneralHelper.toastShort(context, "正在处理,请稍候....");
					}
				}
			}
		}
	};

	Thread findPwThread = null;

	private void initSetUI() {
		// 初始化EditText
		tv_findpw_new_pw = (EditText) findViewById(R.id.tv_findpw_new_pw);
		tv_findpw_pw2 = (EditText) findViewById(R.id.tv_findpw_pw2);
		tv_findpw_verify_code = (EditText) findViewById(R.id.tv_findpw_verify_code);

		// 初始化按钮
		btn_findpw_finish = (Button) findViewById(R.id.btn_findpw_finish);
		btn_findpw_finish.setOnClickListener(myClickListener);

		// 初始化隐藏(显示)组件
		tv_findpw_verify_code.setVisibility(View.GONE);
		tv_findpw_new_pw.setVisibility(View.VISIBLE);
		tv_findpw_pw2.setVisibility(View.VISIBLE);
		
		tv_findpw_new_pw.setInputType(InputType.TYPE_CLASS_TEXT);
		tv_findpw_pw2.setInputType(InputType.TYPE_CLASS_TEXT);
		
		tv_findpw_new_pw.setHint("用户名");
		tv_findpw_pw2.setHint("您的邮箱");
		btn_findpw_finish.setText("下一步");
	}

	int TOAST = 1;
	/**
	 * Shown as a long toast by the Handler, but sendMsg always posts TOAST.
	 */
	int TOAST_LONG = 2;
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TOAST) {
				GeneralHelper.toastShort(context, msg.obj.toString());
			} else if (msg.what == TOAST_LONG) {
				GeneralHelper.toastLong(context, msg.obj.toString());
			}
		}
	};

	/**
	 * 发送一个提示消息
	 * 
	 * @param str
	 */
	private void sendMsg(String str) {
		Message msg = new Message();
		msg.what = TOAST;
		msg.obj = str;
		myHandler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_OK) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_to_right_in,
				R.anim.push_to_right_out);
	}

	// 获取字符串
	public String getStr(int strID) {
		return getResources().getString(strID);
	}

	// 打印日志
	public static void log(String str) {
		Log.i(TAG, ":" + str);
	}

	/**
	 * Runs the blocking post off the UI thread and, on success, starts the next screen from that
	 * worker using the activity's context.
	 */
	class findPassWordRunnable implements Runnable {
		String http = "http://www.carportal.example/api/doUserApi.action?s=client&m=user.confirm.code";;
		String email;
		String userName;

		public findPassWordRunnable(String userName, String Email) {
			this.userName = userName;
			this.email = Email;
		}

		@Override
		public void run() {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userName", userName);
				map.put("email", email);
				String json = HttpRequestProxy.doPost(http, map, "UTF-8");
				JSONObject jsonObject = (JSONObject) JSONObject.parse(json);
				if (jsonObject.getInteger("status") == 1) {
					log("验证码");
					sendMsg("验证码已经发送到您的邮箱中...");
					// 进入重置密码的Activity
					Intent intent = new Intent(context,
							FindPasswordActivity.class);
					// FindPasswordActivity reads this extra in onCreate and sends it with the
					// reset request.
					intent.putExtra("userName", userName);
					startActivity(intent);
					finish();
				} else {
					sendMsg(jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				// A network error, a parse failure or a missing status only prints a stack trace;
				// the user sees no toast and can click again once the thread ends.
				e.printStackTrace();
			}
		}
	}// end class
}// end class
