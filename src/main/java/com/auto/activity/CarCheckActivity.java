/*
 * Runs a vehicle fault check and keeps the latest check summary in the t_medical_info table. On
 * start it reads that summary and shows the fault count and a relative time of the last check. The
 * start and retry buttons, only with Bluetooth connected, switch to the progress panel and start
 * detectionRunnable, whose worker thread requests mode 03 data, parses it into codes, saves the
 * count and time, and fills the list on the UI thread. Tapping a listed code looks up its
 * explanation over HTTP on another thread and shows it in a dialog, with the faultCode,
 * codeContent and alert fields carrying state between those steps.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GetXmlValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *<p><b>类描述:</b>行车诊断主控制类</p>
 *<p><b>功能:</b>扫描故障码,并对故障码进行分析说明</>
 */
public class CarCheckActivity extends Activity {
	private ImageButton imgBtn;
	private ImageButton cancelBtn;
	private ImageButton resetBtn;
	private RelativeLayout index_panel;
	private RelativeLayout proceed_panel;
	private RelativeLayout success_panel;
	private TextView tj_init_info_txt;
	private TextView success_info_txt;
	private ListView txt_medical_list;
	private Thread detectionThread = null;
	private Thread faultThread = null;
	private SimpleAdapter mMedicalArrayAdapter;
	/**
	 * Backing data for mMedicalArrayAdapter; each map holds one code under the txt_medical_code
	 * key, which is bound to the row template's text view.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Code of the last tapped row, written on the UI thread and read by faultRunnable and
	 * showFaultWinGUI.
	 */
	private String faultCode = "";
	/**
	 * Explanation text set by faultRunnable; when it is null or empty, showFaultWinGUI only closes
	 * the waiting dialog.
	 */
	private String codeContent = "";
	/**
	 * Waiting dialog shown while a lookup runs; showFaultWinGUI cancels it.
	 */
	private AlertDialog alert = null;
	
	/**
     * <p><b>方法名:</b>onCreate</p>
     * <p><b>功能描述:</b>初始程界面定义</p>
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is passed to BaseActivity.exceptionHandler.
		try{
			super.onCreate(savedInstanceState);
	        // The custom title must be requested before setContentView and set after it, because
	        // Android rejects requestWindowFeature once content is set.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.car_check);	
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
	        
	        imgBtn = (ImageButton)findViewById(R.id.imageButton1);
	        cancelBtn = (ImageButton)findViewById(R.id.cancel_btn);
	        resetBtn = (ImageButton)findViewById(R.id.reset_tj_btn);
	        
	        index_panel = (RelativeLayout)findViewById(R.id.index_panel);
	        proceed_panel = (RelativeLayout)findViewById(R.id.proceed_panel);
	        success_panel = (RelativeLayout)findViewById(R.id.success_panel);
	        
	        tj_init_info_txt = (TextView)findViewById(R.id.tj_init_info_txt);
	        success_info_txt = (TextView)findViewById(R.id.success_info_txt);
	        txt_medical_list = (ListView)findViewById(R.id.medical_list);
	        
	        mMedicalArrayAdapter = new SimpleAdapter(this,list,R.layout.medical_list_template,
                    new String[]{"txt_medical_code"},new int[]{R.id.txt_medical_code});
	        
	        txt_medical_list.setAdapter(mMedicalArrayAdapter);
	        
	        txt_medical_list.setOnItemClickListener(mMedicalClickListener);
	        
	        // Reads every stored summary row; the loop below overwrites its values on each row, so
	        // the last row wins.
	        Cursor cursor = BaseActivity.db.query("t_medical_info", new String[] {"Id, FaultNum, LastDate"}, "", null, null, null, null);
	        String faultNum = "0";
	        String lastDateStr = "刚刚";
            if(cursor.getCount() != 0){
            	while(cursor.moveToNext()) {
            		faultNum = String.valueOf(cursor.getInt(cursor.getColumnIndex("FaultNum")));
            		String lastDate = cursor.getString(cursor.getColumnIndex("LastDate"));
            		Date toDate = new Date();
            		
            		// The day difference picks the wording: 0 days gives just now (up to 1
            		// minute), N minutes ago (under 60) or today HH:mm; 1 and 2 days give
            		// yesterday or the day before with HH:mm; anything else gives N days ago. A
            		// check 30 minutes earlier reads 30分钟前.
            		int day = DateTime.getBetweenDayNumber(lastDate, toDate);
            		
            		if (day == 0) {
                		int time = DateTime.getBetweenMinuteNumberByTime(DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss"), toDate);
                		
                		if (time <= 1) {
                			lastDateStr = "刚刚";
                		}
                		else if (time < 60) {
                			lastDateStr = time + "分钟前";
                		}
                		else {
                			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                			Date d = DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss");
                			
                			lastDateStr = "今天 " + sdf.format(d);
                		}
                    }
            		else if (day == 1) {
            			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            			Date d = DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss");
            			
            			lastDateStr = "昨天 " + sdf.format(d);
            		}
                    else if (day == 2) {
                    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                		Date d = DateTime.toDate(lastDate, "yyyy-MM-dd HH:mm:ss");
                			
            			lastDateStr = "前天 " + sdf.format(d);
                    }
                    else {
                    	lastDateStr = day + "天前 ";
                    }
            	}
            	
            	SpannableStringBuilder style = new SpannableStringBuilder(" 上次体检共发现" + faultNum + "个故障，上次体检时间：" + lastDateStr);  

		        // The prefix ' 上次体检共发现' is 8 characters (a space and seven characters), so the
		        // span from 8 to 8 plus the count's length colors just the count red, for example
		        // characters 8 and 9 for 12.
		        style.setSpan(new ForegroundColorSpan(Color.RED), 8, 8 + faultNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        
		        tj_init_info_txt.setText(style);
            }
            else {
            	SpannableStringBuilder style = new SpannableStringBuilder(" 您还没有为您的爱车做过体检呢！");  
            	tj_init_info_txt.setText(style);
            }
            cursor.close();
	        
	        imgBtn.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View arg0) {
					// Starting needs a connected adapter; otherwise a toast asks the user to
					// reconnect and the panels stay as they are.
					if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
						index_panel.setVisibility(View.GONE);
						success_panel.setVisibility(View.GONE);
						proceed_panel.setVisibility(View.VISIBLE);
						
						// A new thread is created on each click, so repeated clicks start several
						// checks.
						detectionThread = new Thread(detectionRunnable);
				        detectionThread.start();
					}
					else {
						GeneralHelper.toastShort(CarCheckActivity.this, "已与适配器连接断开，请先重新连接适配器！");
					}
				}	        	
	        });
	        
	        cancelBtn.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					// Only the panels change; a detection thread already started keeps running and
					// still switches to the result panel when it finishes.
					proceed_panel.setVisibility(View.GONE);
					success_panel.setVisibility(View.GONE);
					index_panel.setVisibility(View.VISIBLE);
				}
	        	
	        });
	        
	        // Repeats the same connection check and detection start as imgBtn.
	        resetBtn.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
						index_panel.setVisibility(View.GONE);
						success_panel.setVisibility(View.GONE);
						proceed_panel.setVisibility(View.VISIBLE);
						
						detectionThread = new Thread(detectionRunnable);
				        detectionThread.start();
					}
					else {
						GeneralHelper.toastShort(CarCheckActivity.this, "已与适配器连接断开，请先重新连接适配器！");
					}
				}	        	
	        });
		}catch (Exception e) {
			BaseActivity.exceptionHandler(e);
	    }
    }
	
	private AdapterView.OnItemClickListener mMedicalClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int i, long id) {
			try{
				//得到网络状态
				boolean networkFlag = isNetworkUnavailable();
				// The lookup starts only when the network is available.
				if(!networkFlag){	
					LinearLayout linearLayout = (LinearLayout)v; 
					
					// The row's first child is the code text view from the row template, and its
					// text becomes the lookup key.
					faultCode = ((TextView)linearLayout.getChildAt(0)).getText().toString();
					
					faultThread = new Thread(faultRunnable);
					faultThread.start();
					
					AlertDialog.Builder builderInfo = new AlertDialog.Builder(CarCheckActivity.this)
					.setMessage("正在获取故障码信息，请稍后...");
					
					// The waiting dialog is kept in alert so that showFaultWinGUI can close it
					// when the lookup ends.
					alert = builderInfo.create();
					alert.show();
				}
			}catch (Exception e) {
				BaseActivity.exceptionHandler(e);
		    }
		}
	};
	
	Runnable faultRunnable =new Runnable(){
        public void run(){    
        	try {
        		// The code is appended to the query string without any escaping.
        		String httpUrl = 
        			"http://www.faultcode-service.example/json/doFaultCodeJson.action?action=faultcode_json&code=" + faultCode;
        		Map<String, String> map = GetXmlValue.getFaultCode(httpUrl);
        		
        		// A null or empty result yields a not-found message; otherwise the Chinese
        		// explanation is used, with the English one as the fallback when it is null or
        		// empty.
        		if (map == null || map.size() == 0) {
        			codeContent = "没有找到相关信息";
        		}
        		else {
        			String value = map.get("chinaExplain");
					
        			if (value == null || "".equals(value)) {
        				value = map.get("englishExplain");
        			}
               		// codeContent can still be null or empty when both explanations are absent,
               		// and the dialog step then shows nothing.
               		codeContent = value;
        		}
        		
            	// Called on this worker thread; showFaultWinGUI moves the dialog work to the UI
            	// thread.
            	showFaultWinGUI();
            }catch(Exception e){
            	BaseActivity.exceptionHandler(e);
            }
        }
	};

	private void showFaultWinGUI() {
    	runOnUiThread(new Runnable(){
    		public void run(){
    			// Closes the waiting dialog first, whether or not an explanation was found.
    			alert.cancel();
    			
    			if(codeContent != null && !"".equals(codeContent)){  
    	        	
    	        	AlertDialog.Builder b =new AlertDialog.Builder(CarCheckActivity.this)
    		        .setTitle("故障码'"+ faultCode + "'说明")  
    		        .setMessage(codeContent);
    	        	b.setNeutralButton("取消", new DialogInterface.OnClickListener() {  
    					public void onClick(DialogInterface dialog, int whichButton) {  
    	                     dialog.cancel();  
    	                }  
    	             });
    				b.show();  
    	        }
    		}
    	});
    }
	
    /**
     * 	判读网络状态，如果不可用可进行跳转到手机的网络配置界面
     */
	private boolean isNetworkUnavailable() {
		//判断网络状态
		boolean netSataus =  GeneralHelper.isNetworkUnavailable(this);
        //如果网络不可用则转到到手机设置的网络配置界面
		if(netSataus){
			AlertDialog.Builder b =new AlertDialog.Builder(this)
            .setTitle("没有可用的网络")  
            .setMessage("是否对网络进行设置?");  
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton) {  
	                 // Opens the system wireless settings screen through an explicit component,
	                 // then finishes this activity with result code 1 and the status -1 and type 0
	                 // extras, the same result the No button gives.
	                 Intent mIntent = new Intent("/");
	                 ComponentName comp = new ComponentName("com.android.settings",
	                          "com.android.settings.WirelessSettings");
	                 mIntent.setComponent(comp);
	                 mIntent.setAction("android.intent.action.VIEW");
	                 startActivityForResult(mIntent,0);
	                 
	                 Intent intent = new Intent();  
            		 intent.putExtra("status", -1);
            		 intent.putExtra("type", 0);
            		 setResult(1, intent);
            		 finish();
	            }  
         })  
			.setNeutralButton("否", new DialogInterface.OnClickListener() {  
	              public void onClick(DialogInterface dialog, int whichButton) {  
	                   dialog.cancel();  
	                   Intent intent = new Intent();  
	          		 intent.putExtra("status", -1);
	          		 intent.putExtra("type", 0);
	          		 setResult(1, intent);
	          		 finish();
	              }  
	        })  
		.show();  
	}
		
		// show() does not block, so this returns before the user picks an answer.
		return netSataus;	

	}
	
	Runnable detectionRunnable =new Runnable(){
        public void run(){    
          try {
        	  // The delay lets the progress panel show before the check runs.
        	  Thread.sleep(500);
        	  updateSuccessGUI();
          }catch(InterruptedException e) {
        	  BaseActivity.exceptionHandler(e);
          }  
        }
    };
    
	private void updateSuccessGUI() {
		try {
			// This sleep and the Bluetooth read after it run on the calling worker thread, so
			// the screen stays responsive until mode 03 returns.
			Thread.sleep(500);
		}
		catch (InterruptedException e) {
			BaseActivity.exceptionHandler(e);
		}
		
		// Declared final so the UI-thread runnable can read the reply.
		final String mReceivedData = BluetoothService.getData("03");
    	runOnUiThread(new Runnable(){
    		public void run(){
    		    // Removing index 0 size times empties the list before the new results go in, and
    		    // the adapter is notified so the old rows disappear.
    		    int size = list.size();
    			
    		    if(size > 0) {
            		for(int i = 0; i < size; i++) {
            			list.remove(0);
            		}
            		
        			mMedicalArrayAdapter.notifyDataSetChanged();
            	}
        	    
        		List<String> carChecks = SensorsService.getDtcData(mReceivedData);        		
        	   
        	    index_panel.setVisibility(View.GONE);
    			proceed_panel.setVisibility(View.GONE);
    			success_panel.setVisibility(View.VISIBLE);
    			
    			// Only Ids are read: the loop keeps the last row's Id and that row is updated,
    			// while an empty table gets its first row inserted instead.
    			Cursor cursor = BaseActivity.db.query("t_medical_info", new String[] {"Id"}, "", null, null, null, null);
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			
    			// When getDtcData returns null, faultNum stays 0 and the good-status message is
    			// shown.
    			int faultNum = 0;
    			if(carChecks != null){
    				faultNum = carChecks.size();
    			}
    			
    			ContentValues values = new ContentValues();
        		// SQLite matches column names regardless of case, so these keys fill the FaultNum
        		// and LastDate columns read in onCreate.
        		values.put("faultNum", String.valueOf(faultNum));
        		// Stored in the same yyyy-MM-dd HH:mm:ss pattern that onCreate parses.
        		values.put("lastDate", sdf.format(new Date()));
        		
    			if(cursor.getCount() != 0){
    				int id = 0;
    				while(cursor.moveToNext()) {
    					id = cursor.getInt(cursor.getColumnIndex("Id"));
    				}
    				
            		BaseActivity.db.update("t_medical_info", values, "Id=?", new String[] {String.valueOf(id)});
    			}
    			else
    			{
    				BaseActivity.db.insert("t_medical_info", null, values);
    			}
    			
    			if(faultNum > 0){
    				SpannableStringBuilder style = new SpannableStringBuilder("您的汽车目前有 " + faultNum + " 个故障");  
    		        // The prefix '您的汽车目前有 ' is 8 characters, so the span 8 to 10 starts at the
    		        // count: for 3 it covers '3' and the following space, and for 12 it covers
    		        // both digits.
    		        style.setSpan(new ForegroundColorSpan(Color.RED), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		        success_info_txt.setText(style);
    		        
        			// New rows are added and the adapter is notified so the list view
        			// shows them.
        			for(int i = 0; i < faultNum; i ++) {
        				HashMap<String,String> map = new HashMap<String,String>(); 
        	            // carChecks is non-null here because a faultNum above zero can only come
        	            // from its size.
        	            map.put("txt_medical_code", carChecks.get(i)); 
        	            list.add(map); 	            
        			}
        			mMedicalArrayAdapter.notifyDataSetChanged();
    			}
    			else {
    				SpannableStringBuilder style = new SpannableStringBuilder("您的汽车目前状态良好，请继续保持良好的驾驶习惯");  
    		        // On this message the same 8 to 10 span colors 良好 ('good').
    		        style.setSpan(new ForegroundColorSpan(Color.RED), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		        success_info_txt.setText(style);
    			}
    		}
    	});
    }
	
    
	@Override
	protected void onPause() {
        // Each worker on this screen runs once and ends by itself, so pausing only resets the
        // shared BaseActivity flag.
        BaseActivity.isSuspendAllThread = false;
		super.onPause();
	}
}
