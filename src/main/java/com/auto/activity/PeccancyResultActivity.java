/*
 * Shows the stored traffic-violation query result for one plate number. onCreate reads the
 * CarNumber extra and binds the views in init. initData then reads cached rows from
 * t_peccancy_query for that plate and the current user and parses each row's Resdata JSON. Every
 * entry of result.lists is inflated from tem_peccancy_result and appended to ll_peccancy_reult.
 * When the JSON has no usable result, no lists or an empty list, haveNOPeccancy appends a single
 * message instead.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.auto.utils.DbUtils;
import com.auto.utils.MyApplication;

public class PeccancyResultActivity extends Activity {
	static String TAG = "override";
	Context context;
	LayoutInflater inflater;
    Button f_back;//返回按钮
    TextView f_title;//标题
    String CarNumber;
    LinearLayout  ll_peccancy_reult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peccancy_result);
        context=this;
        TAG += this.getClass().getSimpleName();
        // Registered with the application singleton here and removed again in onDestroy, so the
        // two calls must stay paired.
        MyApplication.getInstance().addActivity(this);
        inflater = getLayoutInflater();
        // init must run before initData, which writes into f_title and ll_peccancy_reult.
        init();
        CarNumber = getIntent().getStringExtra("CarNumber");
        if(CarNumber==null){
            finish();
        }
        initData();
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().delActivity(this);
    }

    private void init() {
        ll_peccancy_reult=(LinearLayout) findViewById(R.id.ll_peccancy_reult);
        f_back = (Button) findViewById(R.id.f_back);
        f_title = (TextView) findViewById(R.id.f_title);
        f_back.setOnClickListener(onListener);
    }
    
    private void initData(){
    	f_title.setText(CarNumber);
    	 // The placeholder takes the plate, while the user filter is spliced in as SQL text from
    	 // DbUtils. Ordering by QueryTime descending puts the latest query first.
    	 String sql="select * from t_peccancy_query where CarNumber is ? and "+DbUtils.getWhereUserId()+" and ResultCode is 200 order by QueryTime desc";
         Cursor cursor=DbUtils.getDb(context).rawQuery(sql,new String[]{String.valueOf(CarNumber)});
         // With no matching rows nothing is added, so the container stays empty without even the
         // no-record message.
         if(cursor.getCount()>0){
        	 // only the newest record with result code 200 is shown
        	 while(cursor.moveToNext()){
        		String resultStr=cursor.getString(cursor.getColumnIndex("Resdata"));
        		log(resultStr);
        		JSONObject json=(JSONObject) JSONObject.parse(resultStr);
        		// Concatenating with "" turns a number or a string into text. A missing key
        		// becomes "null", which parseInt rejects with NumberFormatException. Rows whose
        		// JSON code is not 200 are skipped, and the loop moves on to the next older row.
        		int resultcode=Integer.parseInt(json.get("resultcode") + "");
            	if(resultcode==200){
            		JSONObject result;
            		try{
            			// A result that is not a JSON object fails the cast, and that case is
            			// shown as no violations rather than as an error.
            			result=(JSONObject) json.get("result");
            		}catch(Exception e){
            			e.printStackTrace();
            			haveNOPeccancy();
            			return;
            		}
            		if(result!=null){
                		JSONArray array_list;
                		try{
                			array_list=(JSONArray) result.get("lists");
                		}catch(Exception e){
                			e.printStackTrace();
                			haveNOPeccancy();
                			return;
                		}
                		
                		if(array_list!=null&&array_list.size()>0){
		        			for(int j=0;j<array_list.size();j++){
		        				JSONObject obj=(JSONObject) array_list.get(j);
				           		// Because of the string concatenation, a missing key yields the
				           		// literal text "null" on screen.
				           		String Time=obj.get("date")+"";//时间
				           		String address=obj.get("area")+"";//地点
				           		String act=obj.get("act")+"";//违章行为
				           		String code=obj.get("code")+"";//违章代码
				           		String integral_total=obj.get("fen")+"";//扣除积分
				           		String money=obj.get("money")+"";//罚款数额
				           		String dan=obj.get("handled")+"";
				           		
				           		// Each entry gets its own inflated row. Inflating with a null
				           		// parent leaves the layout params to addView.
				           		LinearLayout  ll_temp = (LinearLayout)  inflater.inflate(R.layout.tem_peccancy_result, null);//本层布局
				           		TextView data_peccancy_result_time=(TextView) ll_temp.findViewById(R.id.data_peccancy_result_time);//时间
				           		TextView data_peccancy_result_address_val=(TextView) ll_temp.findViewById(R.id.data_peccancy_result_address_val);//地点
				           		TextView data_peccancy_code=(TextView) ll_temp.findViewById(R.id.data_peccancy_code);//代码
				           		TextView data_peccancy_act=(TextView) ll_temp.findViewById(R.id.data_peccancy_act);//违章行为
				           		TextView data_peccancy_money=(TextView) ll_temp.findViewById(R.id.data_peccancy_money);//罚款数额
				           		TextView data_peccancy_integral_total=(TextView) ll_temp.findViewById(R.id.data_peccancy_integral_total);//扣除积分
				           		TextView data_peccancy_integral=(TextView) ll_temp.findViewById(R.id.data_peccancy_integral);//扣除记分
				           		/*数据开始*/
				           		int tempindex=Time.indexOf(" ");
				           		// Only the part before the first space is shown, so "D T" gives
				           		// "D". With no space, or a space at index 0, the whole string is
				           		// used.
				           		if(tempindex>0){
				           			data_peccancy_result_time.setText("违章日期："+Time.substring(0, tempindex));
				           		}else{
				           			data_peccancy_result_time.setText("违章日期："+Time);
				           		}
				           		data_peccancy_result_address_val.setText(address);
				           		data_peccancy_act.setText(act);
				           		data_peccancy_code.setText("违章代码："+code);
				           		data_peccancy_money.setText("违章罚款："+money);
				           		data_peccancy_money.setText("违章罚款："+money);
				           		data_peccancy_integral.setText("扣除记分："+integral_total);
				           		/*数据结束*/
				           		ll_peccancy_reult.addView(ll_temp);
            				}
                		}else{
                			haveNOPeccancy();
                			return;
                		}
            		}else{
            			haveNOPeccancy();
            		}
            		// Returns after the first row whose code is 200, whatever it contained, so
            		// older rows are never rendered.
            		return;
            	}
        	 }
         }
    }
    
    private void haveNOPeccancy(){
    	// The message view is inflated from temp_text and appended to the same container, after
    	// any rows already added.
    	TextView textview=(TextView) inflater.inflate(R.layout.temp_text, null);
    	textview.setText("车牌："+CarNumber+"暂无违章记录.");
    	ll_peccancy_reult.addView(textview);
    }
    

    
    private void initSetUI() {
    }
	
	View.OnClickListener onListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
    };
    
    View.OnClickListener myClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			v.getId();
		}
    	
    };

    
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
        // The slide transition is applied as the activity leaves.
        overridePendingTransition(R.anim.push_to_right_in,R.anim.push_to_right_out); //左右
    }
    public String getStr(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Static, so it can be called without an instance. It writes at info level under TAG.
     */
    public static void log(String log){
        Log.i(TAG, ":" + log);
    }
}
