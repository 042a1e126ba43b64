/*
 * Start screen for a test. Tapping began_btn shows a toast and does nothing else while
 * SensorsService reports a speed above 0.1. Otherwise it deducts 100 from the logged-in user's
 * Integral, both in t_user and in the in-memory User, and then opens Test_Gl_JsActivity_v2.
 * onPause resets several SensorsService values to zero, waits 400 ms and finishes, so starting the
 * test also closes this screen.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.auto.bean.User;
import com.auto.service.SensorsService;
import com.auto.utils.GeneralHelper;

public class Test_Gl_Js_mainActivity extends Activity{
	private Button began_btn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		// requestWindowFeature has to run before setContentView, or the feature request is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.test_gljs_main);
		
		began_btn = (Button) findViewById(R.id.began_btn);	
		began_btn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				//判斷車輛是否在時速=0的狀態
				if(  SensorsService.vehicleSpeed()> 0.1 ){
					GeneralHelper.toastShort(Test_Gl_Js_mainActivity.this,"\u8be5\u6d4b\u8bd5\u529f\u80fd\u5fc5\u987b\u5728\u65f6\u901f\u7b49\u4e8e0\u7684\u65f6\u5019\u624d\u80fd\u4f7f\u7528\uff01");
				}else{
					User loginUser = User.getInstance(); // 目前登入用戶
					// For example, a user with 250 points is written back with 150.
					int value = loginUser.getIntegral() - 100;
					ContentValues values = new ContentValues();
					values.put("Integral", value);
					// The row is matched on the user's Id, and the singleton is updated right
					// after, so both hold the same balance.
					BaseActivity.db.update("t_user", values, "Id=?", new String[] { String.valueOf(loginUser.getId()) });
					loginUser.setIntegral(value);
					//跳轉至測試
					Intent intent = new Intent(Test_Gl_Js_mainActivity.this, Test_Gl_JsActivity_v2.class);
					startActivity(intent);
				}
			}
		});
	}
	
	 /**
	  * Returns true for every key, so all key events are consumed here; only back does anything.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
         if(keyCode == KeyEvent.KEYCODE_BACK) { 	
            	try{
            		BaseActivity.isSuspendAllThread=false;
            		finish();
            	}catch(Exception e){
            		BaseActivity.exceptionHandler(e);
            	}
            	
        }    
         return true; 
	 }
	 
	 /**
	  * Runs on the main thread, so the 400 ms sleep delays the pause. An interruption is only
	  * printed.
	  */
	 protected void onPause() {  
			try {
				SensorsService.dist(0);
				SensorsService.testTotalTime(0);
				SensorsService.vehicleSpeedAve(0);
				SensorsService.maxVehicleSpeed(0);
				SensorsService.vehicleSpeedCount(0);
				SensorsService.maxEngineRpm(0);
				SensorsService.engineRpm(0);
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();		
			super.onPause();
		}
}
