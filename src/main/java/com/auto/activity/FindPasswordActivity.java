/*
 * Resets a forgotten password as the second step of recovery. The user name arrives as an Intent
 * extra, and the user types a new password twice plus the emailed verification code. A valid click
 * starts a background Runnable that posts the name, the Md5.toMd5 form of the password and the
 * code. Its result comes back through a Handler that toasts on the UI thread, and on status 1 the
 * screen sets RESULT_OK and closes.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.auto.utils.GeneralHelper;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.Md5;
import com.auto.utils.MyApplication;

import java.util.HashMap;

public class FindPasswordActivity extends Activity{
	static String TAG="override";
	Context context;
	EditText tv_findpw_new_pw,tv_findpw_pw2,tv_findpw_verify_code;
	Button btn_findpw_finish;//完成
	
	/**
	 * Set from the "userName" extra in onCreate; if the extra is absent it stays null and is put
	 * into the request map as null.
	 */
	String userName=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		context = this;
		TAG+=getClass().getSimpleName();
		MyApplication.getInstance().addActivity(this);
		
		initSetUI();
		
		try {
			userName=getIntent().getStringExtra("userName");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
	
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Inputs are trimmed before checking, so "  12345 " counts as 5 characters and is
			// rejected. Checks run in order and only the first failure is toasted: "abc123" and
			// "abc124" both pass the length checks and then fail the equality check.
			if(v.getId() == R.id.btn_findpw_finish) {// 完成键
				String password1 = tv_findpw_new_pw.getText().toString()
						.trim();
				String password2 = tv_findpw_pw2.getText().toString().trim();
				String verifyCode = tv_findpw_verify_code.getText().toString()
						.trim();
				if (password1 == null || password1.length() < 6) {
					GeneralHelper.toastShort(context, "密码不能少于6位！");
				} else if (password2 == null || password2.length() < 6) {
					GeneralHelper.toastShort(context, "重复密码不能少于6位！");
				} else if (verifyCode == null || verifyCode.length() == 0) {
					GeneralHelper.toastShort(context, "验证码不能为空！");
				} else if (!password1.equals(password2)) {
					GeneralHelper.toastShort(context, "两次输入密码不一致！");
				} else {
					// async thread
					if (findPwThread == null || !findPwThread.isAlive()) {
						GeneralHelper.toastShort(context, "正在处理中...");
						findPwThread = (new Thread(
								new findPassWordRunnable(userName, password1,
										verifyCode)));
						findPwThread.start();
					} else {
						GeneralHelper.toastShort(context, "正在处理,请稍候...");
					}
				}
			}
		}
	};
	
	Thread findPwThread=null;
	private void initSetUI() {		
		// 初始化EditText
		tv_findpw_new_pw=(EditText)findViewById(R.id.tv_findpw_new_pw);
		tv_findpw_pw2=(EditText)findViewById(R.id.tv_findpw_pw2);
		tv_findpw_verify_code=(EditText)findViewById(R.id.tv_findpw_verify_code);
		
		// 初始化按钮
		btn_findpw_finish=(Button)findViewById(R.id.btn_findpw_finish);
		btn_findpw_finish.setOnClickListener(myClickListener);
		
		// 初始化隐藏(显示)组件
		tv_findpw_verify_code.setVisibility(View.VISIBLE);
		tv_findpw_new_pw.setVisibility(View.VISIBLE);
		tv_findpw_pw2.setVisibility(View.VISIBLE);
		
		tv_findpw_verify_code.setHint("输入验证码");
		tv_findpw_new_pw.setHint("您的新密码");
		tv_findpw_pw2.setHint("再输一次密码");
		btn_findpw_finish.setText("完成");
	}
	
	int TOAST=1;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main looper and its toasts run on the UI thread even when sendMsg is called from the
	 * worker.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==TOAST){
				GeneralHelper.toastShort(context, msg.obj.toString());
			}
		}
	};
	/**
	 * 发送一个提示消息
	 * @param str
	 */
	private void sendMsg(String str){
		Message msg=new Message();
		msg.what=TOAST;
		msg.obj=str;
		myHandler.sendMessage(msg);
	}
	
	
@Override
	public void onBackPressed() {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.push_to_right_in, R.anim.push_to_right_out);
		}
	
	
	// 获取字符串
	public String getStr(int strID) {
		return getResources().getString(strID);
	}
	
	//打印日志
	public static void log(String str){
		Log.i(TAG, ":"+str);
	}
	
	
	/**
	 * Values are copied at click time, so edits made while the request runs do not change it; the
	 * blocking post stays off the UI thread.
	 */
	class findPassWordRunnable implements Runnable{
		String http="http://www.carportal.example/api/doUserApi.action?s=client&m=user.reset.password";;
		
		String userName,password,verifyCode;
		
		public findPassWordRunnable(String userName,String password,String verifyCode) {
			this.userName=userName;
			this.password=password;
			this.verifyCode=verifyCode;
		}
		
		@Override
		public void run()  {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userName", userName);
				map.put("password", Md5.toMd5(password));
				map.put("code", verifyCode);
				String json = HttpRequestProxy.doPost(http, map, "UTF-8");
				JSONObject jsonObject = (JSONObject) JSONObject.parse(json);
				// Any status other than 1 shows the server's "msg" text. A network error, a parse
				// failure or a missing status (null unboxing) falls into the catch, which only
				// prints a stack trace and shows no toast.
				if(jsonObject.getInteger("status")==1){
					log("修改成功！");
					sendMsg("修改成功！");
					setResult(RESULT_OK);
					finish();
				}else {
					sendMsg(jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}//end class
	

}
