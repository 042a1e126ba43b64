/*
 * Lists two logout rows. Tapping a row asks for confirmation, then clears AccessToken and
 * AccessTokenSecret in the current user's t_weibo row for that type and sets UpdateStatus to "1".
 * The type comes from the row label: "注销新浪微博" maps to "0" and "注销腾讯微博" maps to "1". The result is
 * shown as a long toast, sent through the Handler by sendMsg.
 */
package com.auto.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.bean.User;
import com.auto.utils.GeneralHelper;

import java.util.ArrayList;
import java.util.HashMap;

//注销微博
public class ExitWeiboActivity extends Activity 
{
	private SimpleAdapter mVinArrayAdapter;
	private LinearLayout linearLayout;
	 /**
	  * Reads the "msg" string that sendMsg puts in the message bundle and shows it as a long
	  * toast.
	  */
	 private final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	GeneralHelper.toastLong(ExitWeiboActivity.this, msg.getData().getString("msg"));
	        }
	    };
	private AdapterView.OnItemClickListener mVinClickListener = new AdapterView.OnItemClickListener()	
    {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
        	try {
        		// Kept in a field so the confirm callback can read the tapped row's label.
        		linearLayout=(LinearLayout) view;       	    	
            	final AlertDialog alert= new AlertDialog.Builder(ExitWeiboActivity.this).
    			setTitle("提示").setMessage("您确定要注销吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() 		
    			{
    				public void onClick(DialogInterface dialog, int which)    			
    				{
    					//注销微博
                		String weiboText=((TextView)linearLayout.getChildAt(0)).getText().toString();   		
                		setProgressBarIndeterminateVisibility(true);
    				
    					User user = User.getInstance();
    					String userId = String.valueOf(user.getId());
    					String weiboType = ""; 
    					if(weiboText.equals("注销新浪微博"))
    					{
    						weiboType = "0";
    					}else if(weiboText.equals("注销腾讯微博"))
    					{
    						weiboType = "1";
    					}
    					// A label that matches neither row skips the update, and the success
    					// message is still sent.
    					if(!"".equals(weiboType))
    					{
    						//更新数据，把access_token设置为空。
    						ContentValues values = new ContentValues();
    						values.put("AccessToken", "");
    						values.put("AccessTokenSecret", "");
    						values.put("UpdateStatus", "1");
    						BaseActivity.db.update("t_weibo", values, "UserId=? and WeiboType=?", new String[]{userId,weiboType});
    					}
    					// Both progress calls run in the same click handler, so the indicator is
    					// shown and hidden within one callback.
    					setProgressBarIndeterminateVisibility(false);
    					sendMsg("注销成功！");
    				}
    			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			}).create();
    			alert.show();
    		} catch (Exception e) {
    			BaseActivity.exceptionHandler(e);
    		}        	
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.exit_weibo);
			// The result is canceled by default; nothing here sets another result.
			setResult(RESULT_CANCELED);   //返回选择结果
			 //将注销选项显示在微博列表中
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();				
			// The list is filled after being passed to the adapter; SimpleAdapter reads that same
			// list object, so the two rows appear.
			mVinArrayAdapter = new SimpleAdapter(this,list, R.layout.list_weibo_template, new String[] {"txt_weibo_set"},new int[] { R.id.txt_weibo_set });			
			ListView vinListView = (ListView) this.findViewById(R.id.weibo_list);
			vinListView.setAdapter(mVinArrayAdapter);
			vinListView.setOnItemClickListener(mVinClickListener);
			// These strings must match the ones checked in the confirm handler, or no type is
			// chosen.
			String[] names = { "注销新浪微博", "注销腾讯微博" };
			for (int i = 0; i < names.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("txt_weibo_set", names[i]);
				list.add(map);
			}
		} catch (Exception e) {	
			BaseActivity.exceptionHandler(e);
		}
	}
	
	/**
     * 向Handler发送消息
     */
    public void sendMsg(String msg) {
    	// The bundle key "msg" must match the key read in handleMessage.
    	try {
    		 Message sendMsg = handler.obtainMessage(); 	        
    	        Bundle data = new Bundle();
    	        data.putString("msg", msg);
    	        sendMsg.setData(data);
    	        handler.sendMessage(sendMsg);
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}      
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared BaseActivity flag when this screen is destroyed.
		BaseActivity.vin_Win_IsShow=false;
	}
}
