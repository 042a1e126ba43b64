/*
 * Start screen for a test with no speed check. Each tap on began_btn deducts 100 from the user's
 * Integral, first in t_user and then in the User singleton, and opens Test_SC_JsActivity_v2.
 * onPause zeroes several SensorsService values, waits 400 ms and finishes.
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

public class Test_Sc_mainActivity extends Activity{
	private Button began_btn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.test_sc_main);
		
		began_btn = (Button) findViewById(R.id.began_btn);	
		began_btn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
							//扣除100积分
							User loginUser = User.getInstance(); // 目前登入用戶
							// Every tap deducts again. For example, two taps take a balance of 500
							// to 300.
							int value = loginUser.getIntegral() - 100;
							ContentValues values = new ContentValues();
							values.put("Integral", value);
							BaseActivity.db.update("t_user", values, "Id=?", new String[] { String.valueOf(loginUser.getId()) });
							loginUser.setIntegral(value);
				//跳转至测试
				Intent intent = new Intent(Test_Sc_mainActivity.this, Test_SC_JsActivity_v2.class);
				startActivity(intent);
			}
		});
	}
	
	 /**
	  * All keys are consumed; back clears isSuspendAllThread before finishing.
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
	  * finish here means the screen does not stay on the back stack behind the test.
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
