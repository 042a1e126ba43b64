/*
 * Shows dealer shops near the current position. onCreate starts a worker thread that requests
 * dealers over HTTP, stores each one in the t_car_nearbyshop table with a computed distance, and
 * posts a message to myHandler. On the main thread the handler reads the table ordered by distance
 * and builds one card per row, then deletes the rows. The click listeners find data by child index
 * inside those cards, so they depend on the order in which the handler adds the views. A card tap
 * opens a route screen or, when the activity was started with FROM_ADD, returns the shop name to
 * the caller.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auto.bean.OperationType;
import com.auto.utils.CarInfoUtil;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchShopActivity extends Activity{

	private Activity context;
    private RelativeLayout search_rl_shoplist;
    private RelativeLayout search_rl_pb;
	private Button search_btn_back;
	/**
	 * Read from the launching intent in onCreate; false opens the route screen on a card tap, true
	 * returns the chosen shop name as a result instead.
	 */
	private boolean FROM_ADD;
	
	/**
	 * Default city name; the worker thread overwrites it with the response's "area" field, and the
	 * value is passed on to the route screen.
	 */
	private String city = "广州";
	Thread thread;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. arg1 == 1 means dealers were stored; any other value means the request
	 * failed or the status was not "1".
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {   
            super.handleMessage(msg);
	        try {
        		if (msg.arg1==1){
            		search_rl_pb.setVisibility(View.GONE);
            		
		        	//清除历史数据
            		search_rl_shoplist.removeAllViews();
		        	// Invalid points were stored with a huge Distance, so those shops sort last.
		        	// Rows with a valid point but no location fix have no Distance at all, and
		        	// SQLite sorts those nulls first.
		        	Cursor c = BaseActivity.db.rawQuery("select * from t_car_nearbyshop order by Distance", null);
		            if (c.getCount() != 0) {
		            	// Each card gets the next id starting at 5000 and is laid out BELOW id -
		            	// 1. The first card refers to 4999, which no child has, so it sits at the
		            	// top; every later card stacks under the one before it.
		            	int id = 5000;
		            	while (c.moveToNext()) {	            		
		                	String companyName = c.getString(c.getColumnIndex("CompanyName"));
		                	String address = c.getString(c.getColumnIndex("Address"));
		                	String brandNames = c.getString(c.getColumnIndex("BrandNames"));
		                	String phone = c.getString(c.getColumnIndex("Phone"));
		                	String mapPoint = c.getString(c.getColumnIndex("MapPoint"));
		                	
		                	RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		                	rlLp.addRule(RelativeLayout.BELOW,id -1);
		                	rlLp.topMargin = 5;
		       		 		LinearLayout ll = new LinearLayout(context);
		       		 		ll.setLayoutParams(rlLp);
		       		 		ll.setOrientation(LinearLayout.VERTICAL);
		       		 		ll.setId(id);
		       		 		ll.setPadding(30, 10, 30, 10);
		       		 		ll.setBackgroundColor(Color.WHITE);	
		       		 		ll.setOnClickListener(LLclickListener);	
		       		 		
		       		 		LinearLayout.LayoutParams tvLp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		       		 		TextView idTv = new TextView(context);
		       		 		// Hidden child 0 keeps the raw "lon,lat" string for
		       		 		// naviaOnClickListener and LLclickListener.
		       		 		idTv.setText(mapPoint);
		       		 		idTv.setVisibility(View.GONE);
		       		 		ll.addView(idTv);
		       		 		
		       		 		LinearLayout.LayoutParams companyNameLp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		       		 		TextView companyNamecameTv = new TextView(context);
		       		 	   		companyNamecameTv.setText(companyName);
		       		 	   		companyNamecameTv.setTextColor(Color.BLACK);
		       		 	   		companyNamecameTv.setTextSize(20);
		       		 	   		ll.addView(companyNamecameTv);
		       		 	   		
		       		 	  		LinearLayout.LayoutParams addressLp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		       		 	  		// Weight 1 lets the address fill the spare width, which pushes the
		       		 	  		// navigation icon to the right edge of the row.
		       		 	  		addressLp.weight=1;
		       		 	  		TextView addressTv = new TextView(context);
		       		     		addressTv.setText(address);
		       		     		addressTv.setTextColor(Color.BLACK);
		       		     		addressTv.setLayoutParams(addressLp);
		       		     		
		       		     		LinearLayout.LayoutParams imageLp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		        		 		ImageView naviaIv = new ImageView(context);
		        		 		naviaIv.setLayoutParams(imageLp);
		       		     		naviaIv.setOnClickListener(naviaOnClickListener);
		       		     		naviaIv.setImageResource(R.drawable.navia);
		       		     		
		        		 		LinearLayout addressAndNaviaLL = new LinearLayout(context);
		        		 		addressAndNaviaLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		        		 		addressAndNaviaLL.setOrientation(LinearLayout.HORIZONTAL);
		        		 		addressAndNaviaLL.addView(addressTv);
		        		 		addressAndNaviaLL.addView(naviaIv);
		        		 		ll.addView(addressAndNaviaLL);
		       		     		
		       		 			LinearLayout.LayoutParams brandNamesLp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		       		 			TextView brandNamesTv = new TextView(context);
		       		 				brandNamesTv.setText("主营品牌："+brandNames);
		       		 				brandNamesTv.setTextColor(Color.BLACK);
		       		 				ll.addView(brandNamesTv);
		       		 				
		       		 			LinearLayout.LayoutParams phoneLp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		     		 	  		phoneLp.weight=1;
		       		 			TextView phoneTv = new TextView(context);
		       		 			phoneTv.setText("服务热线："+phone);
		       		 			phoneTv.setTextColor(Color.BLACK);
		       		 			phoneTv.setLayoutParams(phoneLp);	
		       		 				
	       		 				LinearLayout phoneAndDistanceLL = new LinearLayout(context);
	       		 				phoneAndDistanceLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	       		 				phoneAndDistanceLL.setOrientation(LinearLayout.HORIZONTAL);
	       		 				phoneAndDistanceLL.setGravity(Gravity.CENTER_VERTICAL);
	       		 					phoneAndDistanceLL.addView(phoneTv);
	       		 					
	       		 				// The icon height is 15 dip, converted to pixels for this screen.
	       		 				LinearLayout.LayoutParams imageCallLp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,MainActivity.dip2px(context, 15));
	       		 					imageCallLp.weight=1;
	       		 					ImageView callIv = new ImageView(context);
	       		 						callIv.setLayoutParams(imageCallLp);
	       		 						callIv.setOnClickListener(callOnClickListener);
	       		 						callIv.setImageResource(R.drawable.call_ico);
	       		 					phoneAndDistanceLL.addView(callIv);
	       		 					
	       	            			// A malformed point only drops the distance label for that
	       	            			// card; the exception is caught here, so the rest of the list
	       	            			// is still built.
	       	            			try{
		                    			String[] point = mapPoint.split(",");
		                    			// point[0] is the longitude. Empty values, values
		                    			// containing "null" in any case, and values containing "-"
		                    			// are skipped, which also excludes negative longitudes.
		                    			if(!point[0].equals("")&& !point[0].toUpperCase().contains("NULL")&&!point[0].contains("-")){
		                    				double lon = Double.parseDouble(point[0]);
		                        			double lat = Double.parseDouble(point[1]);
		                        			
		                        			// Shop latitude and longitude come first, then the
		                        			// current position.
		                        			String distance = CarInfoUtil.getDistanceStr(lat, lon,MainActivity.latitude,MainActivity.longitude);
			       		 						TextView distanceTv = new TextView(context);
			       		 						distanceTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			       		 						distanceTv.setText(distance+"km");
			       		 					phoneAndDistanceLL.addView(distanceTv);
		                    			}
		       							
		                			}
	                    			catch(Exception e){
	                    				BaseActivity.exceptionHandler(e);
	                    			}
	       	            			ll.addView(phoneAndDistanceLL);
       	            			
		       		 			id++;	  
		       		 			search_rl_shoplist.addView(ll);
		            	}
		            	// Rows with Id above 0 are removed once the cards exist; the cards keep
		            	// their own copies of every field.
		            	BaseActivity.db.delete("t_car_nearbyshop", " Id > ? ", new String[] { "" + "0"});
		            }
		            else {
		            	// Reached when the fetch reported success but stored nothing, for example
		            	// a status of "1" with an empty dealers array.
		            	GeneralHelper.toastLong(context, "未找到数据，请稍候再试！");
		            }
        		}
        		else {
            		search_rl_pb.setVisibility(View.GONE);
            		GeneralHelper.toastLong(SearchShopActivity.this, "暂无搜索结果，请稍候再试！");
        		}
	        }
        	catch (Exception e) {
				// Any failure while building cards hides the spinner and shows the same no-results
				// toast as an arg1 of 2.
				BaseActivity.exceptionHandler(e);
            	search_rl_pb.setVisibility(View.GONE);
        		GeneralHelper.toastLong(SearchShopActivity.this, "暂无搜索结果，请稍候再试！");
        	}
           
        }
	};
	
	View.OnClickListener naviaOnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			// A latitude outside the open range 0 to 360, including the default 0.0, is treated as
			// having no position fix yet.
			if (!(MainActivity.latitude > 0.0 && MainActivity.latitude < 360.0)){
				GeneralHelper.toastShort(context,"无法得到当前位置，请稍候尝试!");
			}
			else {
				// The icon's parent is the address row and that row's parent is the card, whose
				// child 0 is the hidden map point.
				LinearLayout ll2 = (LinearLayout)paramView.getParent();
				LinearLayout ll1 = (LinearLayout)ll2.getParent();
					TextView mapPointTv = (TextView)ll1.getChildAt(0);
					String mapPoint = mapPointTv.getText().toString().trim();
					if (!mapPoint.equals("")){					
						try {
						// The text after the first comma is the latitude and the text before it is
						// the longitude; "113.3,23.1" gives lat 23.1 and lon 113.3. A point
						// without a comma throws, and the exception is only logged.
						Double latitude = Double.parseDouble(mapPoint.substring(mapPoint.indexOf(",")+1, mapPoint.length()));
						Double longtitude = Double.parseDouble(mapPoint.substring(0, mapPoint.indexOf(",")));
						NaviPara para = new NaviPara();
						
						// GeoPoint takes whole microdegrees, so 23.1 becomes 23100000. The cast
						// truncates toward zero.
						para.startPoint = new GeoPoint((int)(MainActivity.latitude * 1E06), (int)(MainActivity.longitude * 1E06));  
						para.startName = "从这里开始";
						para.endPoint = new GeoPoint((int)(latitude * 1E06),(int)(longtitude * 1E06));
						para.endName = "到这里结束";
							GeneralHelper.toastLong(context,"提示：导航需安装 百度地图v5.0及其以上版本!");
							BaiduMapNavigation.openBaiduMapNavi(para, context);
						}
					
						catch (Exception e) {
							BaseActivity.exceptionHandler(e);
		    	        
						}
					}
			}
		}
	};
	
	View.OnClickListener callOnClickListener = new View.OnClickListener() {

		public void onClick(View paramView) {

			LinearLayout ll = (LinearLayout)paramView.getParent();

				// Child 0 of the phone row is the "label：number" text built in the handler.
				TextView phoneTv = (TextView)ll.getChildAt(0);
				String phoneStr = phoneTv.getText().toString();
				// Keeps what follows the full-width colon, so "服务热线：020-1234转8" becomes
				// "020-1234转8".
				phoneStr = phoneStr.substring(phoneStr.indexOf("：")+1, phoneStr.length());
				if (phoneStr.length() == 0){
					GeneralHelper.toastShort(context, "数据异常,请稍候再试!");
				}
				else{
					if (phoneStr.contains("转")){
						// The colon is already gone, so indexOf gives -1 and the start is 0. The
						// text is cut before 转, which turns "020-1234转8" into "020-1234".
						phoneStr = phoneStr.substring(phoneStr.indexOf("：")+1, phoneStr.indexOf("转"));
					}
					else{
						phoneStr = phoneStr.substring(phoneStr.indexOf("：")+1, phoneStr.length());
					}
					// ACTION_CALL dials immediately rather than opening the dialer, and it needs
					// the CALL_PHONE permission.
					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneStr));

					startActivity(phoneIntent);
				}
		}

	};
	
	/**
	 * A single Thread instance owned by this activity and started from onCreate. It writes to the
	 * shared BaseActivity.db and then reports to myHandler.
	 */
	Thread GetDataThread = new Thread(new Runnable(){                                                                             

		public void run() {
			HttpClient httpClient = new DefaultHttpClient(); 
			
			// area is the current point from CarInfoUtil.GetMyPoint as "first,second", and bid is
			// the stored Mid, or empty when that value contains "null".
			String http = "http://www.dealer-service.example/api/doDealerApi.action?action=dealer_get_bypoint&" +
					"area=" + CarInfoUtil.GetMyPoint()[0] +"," + CarInfoUtil.GetMyPoint()[1] +"&" +
					"bid=" + (XmlValue.CarInfoMap.get("Mid").toLowerCase().contains("null")?"":XmlValue.CarInfoMap.get("Mid"));

			log("http:"+http);
			HttpGet httpGet = new  HttpGet(http);
			try {	
				HttpResponse response=httpClient.execute(httpGet);  
				Message msg = new Message();
				// Starts at 2 and becomes 1 only after every dealer has been inserted with status
				// "1"; a non-200 response also sends 2.
				msg.arg1 = 2;
				if (response.getStatusLine().getStatusCode()==200){  
					String str = EntityUtils.toString(response.getEntity());  
					
					log("response:"+str);
						
					JSONObject rootJson = new JSONObject(str);
					String status = rootJson.getString("status");
					// Read before the status check, so a missing "area" field throws and goes to
					// the catch, which sends 2.
					city = rootJson.getString("area");
					if (status!=null && status.equals("1")) {
						JSONArray arr = new JSONArray(rootJson.getString("dealers"));
						for(int i =0;i<arr.length();i++){
							JSONObject json = new JSONObject(arr.getString(i));
							String companyName = json.getString("companyName");
							String address = json.getString("address");
							String brandNames = json.getString("brandNames");
							String phone = json.getString("phone");
							String mapPoint = json.getString("mapPoint");
							
							ContentValues cv = new ContentValues();
							cv.put("CompanyName", companyName);
							cv.put("Address", address);
							cv.put("BrandNames", brandNames);
							cv.put("Phone", phone);
							cv.put("MapPoint", mapPoint);
							
                			String[] point = mapPoint.split(",");
                			// Same filter as in the handler. A valid point with no position fix
                			// leaves Distance unset, while an invalid point gets 9.99999999999E11
                			// so that it sorts after every real distance.
                			if(!point[0].equals("")&& !point[0].toUpperCase().contains("NULL")&&!point[0].contains("-")){
                				double lon = Double.parseDouble(point[0]);
                    			double lat = Double.parseDouble(point[1]);
                    			if (MainActivity.latitude > 0.0 && MainActivity.latitude < 360.0){
                    				cv.put("Distance",CarInfoUtil.getDistance(lat, lon,MainActivity.latitude,MainActivity.longitude));
                    			}
                			}
                			else{
                				cv.put("Distance",9.99999999999E11);//给定一个很大的数
                			}   
							// The handler reads these rows only after the message below is sent,
							// so the table is complete by then.
							BaseActivity.db.insert("t_car_nearbyshop", null, cv);
						}
	            		msg.arg1 = 1;
	            	}
				}
				myHandler.sendMessage(msg);
			} 
			catch (Exception e) {
				BaseActivity.exceptionHandler(e);
        		Message msg = new Message();
        		msg.arg1 = 2;
                myHandler.sendMessage(msg);
			}
		 }
	});
	
	View.OnClickListener LLclickListener = new View.OnClickListener() {
		
		public void onClick(View paramView) {
			
			// Depends on the child order the handler builds: 0 hidden point, 1 name, 2 address
			// row, 3 brands, 4 phone row.
			LinearLayout ll = (LinearLayout)paramView;
			TextView mapPoitTv = (TextView)ll.getChildAt(0);
			TextView nameTv = (TextView)ll.getChildAt(1);
			LinearLayout addressLL = (LinearLayout)ll.getChildAt(2);
			TextView addressTv =  (TextView)addressLL.getChildAt(0);
			TextView brandTv =  (TextView)ll.getChildAt(3);
			LinearLayout phoneLL = (LinearLayout)ll.getChildAt(4);
			TextView phoneTv =  (TextView)phoneLL.getChildAt(0);
			
			if(!FROM_ADD){
				Intent it = new Intent(context, RouteToShopActivity.class);
				it.putExtra("mapPoint", mapPoitTv.getText().toString());
				it.putExtra("companyName", nameTv.getText().toString());
				it.putExtra("address", addressTv.getText().toString());							
				// The brand and phone extras keep their Chinese label prefixes, because they are
				// read from the displayed text.
				it.putExtra("brandNames", brandTv.getText().toString());							
				it.putExtra("phone", phoneTv.getText().toString());							
				it.putExtra("city", city);							
				startActivity(it);
			}
			else{
				Intent it = new Intent();
				it.putExtra("shopName", nameTv.getText().toString());		
				// The caller receives result code 1 with the name in the "shopName" extra.
				setResult(1, it);
				finish();
			}
		}

	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Assigned before anything else because the handler and the listeners build views and
		// toasts with context.
		context = this;
		setContentView(R.layout.search_shop_activity);
    	MyApplication.getInstance().addActivity(this);
		search_rl_shoplist = (RelativeLayout) findViewById(R.id.search_rl_shoplist);
		search_rl_pb = (RelativeLayout) findViewById(R.id.search_rl_pb);
		search_btn_back = (Button) findViewById(R.id.search_btn_back);
		// The progress layout stays visible until the handler hides it, which it does on every
		// path.
		search_rl_pb.setVisibility(View.VISIBLE);

        try{
   		 	Intent intent = getIntent();
   		 	if (intent != null){
   		 		Bundle bundle = intent.getExtras();
   		 		if (bundle != null){	   	   		 			
   		 			FROM_ADD =  bundle.getBoolean("FROM_ADD",false);   	   		 			
   		 		}
   		 	}
   		 		       	   		 	
        	
        }
        catch (Exception e) {
			DbUtils.exceptionHandler(e);
        }

        // The fetch starts only after the views are bound, so the handler's reply can safely use
        // them.
        if (!GetDataThread.isAlive()) {
        	GetDataThread.start();
        }
		search_btn_back.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View paramView) {
    			finish();
    		}
    	});	
        
        // Records a user click through DbUtils with OperationType.ESpeakMaintain.
        DbUtils.insertUserClick(context,OperationType.ESpeakMaintain);
    }

    protected void onDestroy() {
        super.onDestroy(); 
    	// Removes this activity from MyApplication's list, which onCreate added it to.
    	MyApplication.getInstance().delActivity(this);
    }
    
	/**
	 * Writes to logcat at info level with a fixed tag and a leading colon.
	 */
	private void log(String str) {
		Log.i("override SearchShopActivity", ":"+str);
	}
}
