/*
 * Start screen for a distance test. The spinner sets maxMileage, and began_btn checks the reported
 * speed, deducts 100 points and launches Test_JS_JsActivity_v2 with the current maxMileage as the
 * "maxMileage" extra. The speed check works as follows: a speed above 0.1 only shows a toast.
 * Otherwise Integral is lowered in t_user and then in the in-memory User before the launch.
 * onPause zeroes several SensorsService values, sleeps 400 ms and finishes this screen.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.auto.bean.User;
import com.auto.service.SensorsService;
import com.auto.utils.GeneralHelper;

public class Test_Js_mainActivity extends Activity {
	private Button began_btn = null;
	/**
	 * The default equals the value set for spinner position 0, so an untouched spinner still sends
	 * the full-run value.
	 */
	private int maxMileage=999999999;	//999999999:全程加速、50:50M加速、100:100M加速、200:200M加速
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.test_js_main);
		began_btn = (Button) findViewById(R.id.began_btn);
		
		Spinner mSpinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
		// The order of these four labels must match the cases 0 to 3 in onItemSelected.
		adapter.add("加速测试");adapter.add("0-50M加速测试");adapter.add("0-100M加速测试");adapter.add("0-200M加速测试");
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// For example, picking the third entry (index 2) sets maxMileage to 100.
				switch (arg2) {
				case 0:
					maxMileage=999999999;
					break;	
				case 1:
					maxMileage=50;
					break;	
				case 2:
					maxMileage=100;
					break;
				case 3:
					maxMileage=200;
					break;
				default:
					break;
				}	
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}); 
		
		began_btn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				//判斷車輛是否在時速=0的狀態
				if(  SensorsService.vehicleSpeed() > 0.1 ){
					// While moving, the deduction and the launch are both skipped.
					GeneralHelper.toastShort(Test_Js_mainActivity.this,"\u8be5\u6d4b\u8bd5\u529f\u80fd\u5fc5\u987b\u5728\u65f6\u901f\u7b49\u4e8e0\u7684\u65f6\u5019\u624d\u80fd\u4f7f\u7528\uff01");
				}else{
					//扣除100积分
					User loginUser = User.getInstance(); // 目前登入用戶
					// A balance of 300 becomes 200, and that value goes to the database and then
					// to the User object.
					int value = loginUser.getIntegral() - 100;
					ContentValues values = new ContentValues();
					values.put("Integral", value);
					BaseActivity.db.update("t_user", values, "Id=?", new String[] { String.valueOf(loginUser.getId()) });
					loginUser.setIntegral(value);
					//跳转至测试
					Intent intent = new Intent(Test_Js_mainActivity.this, Test_JS_JsActivity_v2.class);
					// Test_JS_JsActivity_v2 does not read "maxMileage". It holds the value
					// chosen at click time.
					intent.putExtra("maxMileage", maxMileage);
					startActivity(intent);
				}
			}
		});
	}
	
	
	 /**
	  * Consumes every key. Back clears isSuspendAllThread and finishes, and a failure there is
	  * passed to BaseActivity.exceptionHandler.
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
	  * The zeroing and the 400 ms sleep happen on the main thread before finish.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}
