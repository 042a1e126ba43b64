/*
 * Shows the car-check start screen: an intro text, a label saying how long ago the last check was,
 * and a button that opens CarCheckingActivity_v2 only while BluetoothService reports
 * STATE_CONNECTED. The label is read from the t_medical_info table through BaseActivity.db, and
 * the time part is shown in red. Starting the check sets the shared
 * BaseActivity.isSuspendAllThread flag to true, and leaving by back key or destroying this screen
 * sets it to false again. The label is built in onCreate and rebuilt in onResume, so returning
 * from the check screen shows fresh data.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.auto.service.BluetoothService;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CarCheckActivityNew extends Activity {
	private TextView initialTv;
	private TextView lastCheckTv;
	private ImageView carCheckBtn;
	
	@Override
	protected void onDestroy() {
		// Clears the shared suspend flag that the check button sets, whichever way this screen
		// closes.
		BaseActivity.isSuspendAllThread=false;
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
    	// Android requires window features to be requested before setContentView adds content; the
    	// custom title layout is then filled at setFeatureInt.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.car_check_update);
		
		
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
    	
		initialTv = (TextView) findViewById(R.id.tj_init_info_txt);
		lastCheckTv = (TextView) findViewById(R.id.tj_init_info_last_day);
		carCheckBtn = (ImageView) findViewById(R.id.tj_btn_check);
		
		String initial = "汽车体验可以帮助你全面了解安全故障，及时检测汽车故障问题所在，快速解决安全风险。";
		initialTv.setText(initial);
		updateCheckingTime();
		carCheckBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {				
				// state 2: adapter connected
				if(BluetoothService.getState()==BluetoothService.STATE_CONNECTED){
					// Set before the check screen starts, so the flag is already raised while it
					// runs.
					BaseActivity.isSuspendAllThread=true;
					Intent carCheckIntent = new Intent(CarCheckActivityNew.this,CarCheckingActivity_v2.class);
					startActivity(carCheckIntent);
				}else{
					GeneralHelper.toastShort(CarCheckActivityNew.this, "已与适配器连接断开，请先重新连接适配器！");	
				}				
			}
		});
		
	}

	/**
	 * Rebuilds the last-check label. todayTime is overwritten for each row, so the label reflects
	 * the last row the cursor returns. With no rows, a fixed message saying no check has been done
	 * yet is shown instead.
	 */
	private void updateCheckingTime(){
		Cursor cursor = BaseActivity.db.query("t_medical_info", 
				new String[]{"Id, FaultNum, LastDate"}, "", null, null, null, null);
		String todayTime = "刚刚";
		SpannableStringBuilder style;
		
		if(cursor.getCount()!=0){
			while(cursor.moveToNext()){
				String faultNum = String.valueOf(cursor.getInt(cursor.getColumnIndex("FaultNum"))) ;
				String lastDate = cursor.getString(cursor.getColumnIndex("LastDate"));
				
				Date to = new Date();
				// num is the day count DateTime gives between the stored LastDate text and now.
				// Values 0, 1 and 2 get today, yesterday or day-before labels with the HH:mm time;
				// anything else becomes num plus the days-ago word, e.g. 5 gives "5天前 ".
				int num = DateTime.getBetweenDayNumber(lastDate, to);
				if(num==0){
					// Minutes within the same day, parsed with the same yyyy-MM-dd HH:mm:ss
					// pattern used for LastDate below; 0 or 1 minute reads as just now.
					int minutes = DateTime.getBetweenMinuteNumberByTime(DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss"), to);
					// 45 gives "45分钟前", 60 or more switches to "今天 HH:mm".
					if(minutes<=1){
						todayTime = "刚刚";
					}else if(minutes<60){
						todayTime = minutes + "分钟前";
					}else{
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");						
						Date d = DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss");						
						todayTime = "今天 " + sdf.format(d);
					}
				}else if(num==1){
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");						
					Date d = DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss");						
					todayTime = "昨天 " + sdf.format(d);
				}else if(num==2){
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");						
					Date d = DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss");						
					todayTime = "前天 " + sdf.format(d);
				}else{
					// The trailing space is part of todayTime, so it counts in the red span: "3天前
					// " has length 4, giving span 7 to 11.
					todayTime = num + "天前 ";
				}
			}
			// The cursor is closed on both branches once the label text is known.
			cursor.close();
			style = new SpannableStringBuilder("距离上次体检：" + todayTime);
			// highlight the time part after the 7-character prefix
			style.setSpan(new ForegroundColorSpan(Color.RED), 7, todayTime.length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			lastCheckTv.setText(style);			
		}else{
			cursor.close();
			style = new SpannableStringBuilder("您还没有为您的爱车做过体检呢！");
			lastCheckTv.setText(style);	
		}		
	}
	
	/**
	 * The back key sleeps 400 ms on the UI thread, clears the suspend flag and finishes. False is
	 * returned for every key, so no key is reported as consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		try {
			if((keyCode==KeyEvent.KEYCODE_BACK)){				
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BaseActivity.isSuspendAllThread=false;
				finish();
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();		
		updateCheckingTime();
	}

	
}
