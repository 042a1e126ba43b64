/*
 * Runs the Tencent Weibo OAuth sign-in for the current user and saves the resulting access token
 * in the local t_weibo table. onCreate fetches a request token into the static oauth object and
 * opens the authorize page in a WebView. WebViewClientListener waits for a redirect to the
 * callback address, then setToken trades the returned verifier for an access token on that same
 * object, and the token and secret are updated or inserted for the user under WeiboType 1. Before
 * each finish() the activity sets RESULT_OK with type 1 and status 1 on success or -1 on failure.
 */
package com.auto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.auto.bean.User;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;
import com.auto.utils.WeiboPOJO;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发送腾讯微博
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class TxWeiboSendActivity extends Activity
{
	/**
	 * Static so that setToken and the WebView listener read and replace the same OAuth state that
	 * onCreate created; the request token is replaced by the access token in place.
	 */
	public static  OAuth oauth; 
	public static  OAuthClient auth;
	public WebView weibo_webView;
	private WeiboPOJO weiboPojo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_weibo);
		
		try {
			weibo_webView  = (WebView) findViewById(R.id.weibo_webView);  
	         //使用WebView加载显示url  
			weibo_webView.getSettings().setJavaScriptEnabled(true);  
			weibo_webView.setWebViewClient(new WebViewClientListener());  
			weibo_webView.setWebChromeClient(new WebChromeClientListener());  
			
			// Index 1 of the WeiboPOJO list, while the callback handler reads index 0 into its own
			// local.
			weiboPojo = (WeiboPOJO) WeiboPOJO.getInstance().get(1);
			
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE); 
			WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
			int ipAddress = wifiInfo.getIpAddress();
			// The int from WifiInfo is turned into a dotted IP string and stored in the shared
			// Configuration before any token request.
			Configuration.wifiIp = Utils.intToIp(ipAddress);
		    oauth = new OAuth("QWeibo4android://OAuthActivity");  
		    auth = new OAuthClient();  
		    // The request token is fetched before the network check below, so a failure here goes
		    // to exceptionHandler rather than the dialog.
		    oauth = auth.requestToken(oauth);  
	        //1.获取request token  
			if (!isNetworkUnavailable()){
				String token =  oauth.getOauth_token();  
				String url  = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + token;  
			    Uri uri = Uri.parse(url);  
			    this.weibo_webView.loadUrl(uri.toString());
			} 
		} catch (Exception e) {
			// Any failure in setup logs the error, returns status -1 and closes the activity.
			this.exceptionHandler(e);
		}
			
		
	}
 
	
	

	/**
	 * 判断网络是否可用
	 */
	private boolean isNetworkUnavailable() {
		boolean netSataus = false;
		// True means no network, so a true result also shows the dialog and leads to a -1 result.
		netSataus = GeneralHelper.isNetworkUnavailable(this);
		if(netSataus){
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
			/**
			 * 设置
			 */
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					// Points the intent at the system wireless settings screen; the activity then
					// reports failure and finishes without waiting for a result.
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					startActivityForResult(mIntent, 0);
					Intent intent = new Intent();
					intent.putExtra("status", -1);
					intent.putExtra("type", 1);
					// 设置结果，并进行传送
					TxWeiboSendActivity.this.setResult(RESULT_OK, intent);
					TxWeiboSendActivity.this.finish();
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Intent intent = new Intent();
					intent.putExtra("status", -1);
					intent.putExtra("type", 1);
					// 设置结果，并进行传送
					TxWeiboSendActivity.this.setResult(RESULT_OK, intent);
					TxWeiboSendActivity.this.finish();
				}
			}).show();
		}
		return netSataus;
	}
	/**
	 * 设置
	 * @param oauth_verifier
	 * @param oauth_token
	 * @return 是否换到了access token
	 */
	public boolean setToken(String oauth_verifier,String oauth_token)
	{
		// The verifier and token from the redirect overwrite the request-token fields before the
		// exchange.
		oauth.setOauth_verifier(oauth_verifier);
	    oauth.setOauth_token(oauth_token);
	    try {
			oauth = auth.accessToken(oauth);
			return true;
		} catch (Exception e) {
			 // A false return also means the activity is already finishing with status -1.
			 this.exceptionHandler(e);
			 return false;
		} 
	}
    /**
     * 异常处理
     */
    public void exceptionHandler(Exception e){
    	String errorString = GeneralHelper.getExceptionString(e);
		GeneralHelper.e(errorString, e);
		ContentValues values = new ContentValues();
		values.put("VinId", BaseActivity.getVinId());
		values.put("ErrorData", errorString);
		values.put("CreateDate", DateTime.getTimeString());
		// Each handled exception adds one row to t_error_data with the vehicle id and a timestamp
		// before the activity closes.
		BaseActivity.db.insert("t_error_data", null, values);
		Intent intent = new Intent();
		intent.putExtra("status", -1);
		intent.putExtra("type", 1);
		// 设置结果，并进行传送
		TxWeiboSendActivity.this.setResult(RESULT_OK, intent);
		TxWeiboSendActivity.this.finish();
    }
	
	
	 class WebViewClientListener extends WebViewClient   
	    {   
	       public boolean shouldOverrideUrlLoading(WebView view, String url)  
	       { 
	    	   try {
	    		    //不是回调地址的页面（如登录提交）照常加载
	    		    if (!url.startsWith(oauth.getOauth_callback())) return false;
	    		    Uri uri = Uri.parse(url);  
	    		    String code = uri.getQueryParameter("oauth_verifier"); //返回参数oauth_verifier
	    		    String tokenKey = uri.getQueryParameter("oauth_token"); //返回参数oauth_token  
	    		    // Returning true on failure stops the WebView from opening the callback
	    		    // scheme.
	    		    if (!setToken(code,tokenKey)) return true;
	    			// 获取当前用户id
	    			User user = User.getInstance();
	    			String userId = String.valueOf(user.getId());
	    			
	    			WeiboPOJO weiboPojo = (WeiboPOJO) WeiboPOJO.getInstance().get(0);
	    			
	    			// 查询主表 是否已有数据
	    			Cursor cursor = BaseActivity.db.query("t_weibo", new String[] { "*" },
	    							"WeiboType=? And UserId=?", new String[] { "1",userId }, null, null,
	    							null);

	    			SimpleDateFormat sdf = new SimpleDateFormat(
	    					"yyyy-MM-dd HH:mm:ss");
	    			
	    			// 根据值 进行决定 修改还是添加
	    			// 有数据 修改
	    			if (cursor.moveToNext()) {
	    				ContentValues values = new ContentValues();
	    				values.put("AccessToken", TxWeiboSendActivity.oauth.getOauth_token());
	    				values.put("AccessTokenSecret", TxWeiboSendActivity.oauth.getOauth_token_secret());
	    				values.put("UpdateStatus", "1");
	    				// 更新时间
	    				values.put("EndUpdateDate", sdf.format(new Date()));
	    				BaseActivity.db.update("t_weibo", values,"UserId=? and WeiboType=?", new String[] { userId, "1" });
	    				
	    			} else {
	    				ContentValues values = new ContentValues();
	    				values.put("UserId", userId);
	    				values.put("AccessToken", TxWeiboSendActivity.oauth.getOauth_token());
	    				values.put("AccessTokenSecret", TxWeiboSendActivity.oauth.getOauth_token_secret());
	    				values.put("WeiboType", 1);
	    				// Only a new row takes the pending post text from the WeiboPOJO at index
	    				// 0.
	    				values.put("TempContent", weiboPojo.getStatus());
	    				values.put("UpdateStatus", "1");
	    				// 更新时间
	    				values.put("EndUpdateDate", sdf.format(new Date()));
	    				BaseActivity.db.insert("t_weibo", null, values);
	    			}
	    			Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("type", 1);
					// 设置结果，并进行传送
					TxWeiboSendActivity.this.setResult(RESULT_OK, intent);
					TxWeiboSendActivity.this.finish();
				} catch (Exception e) {
				     TxWeiboSendActivity.this.exceptionHandler(e);
				}
	            // The callback URL is always consumed here, whether saving worked or threw.
	            return true;  
	       }  
	    }   
	    
	    /**
	     * Passes progress updates to the default handler unchanged.
	     */
	    class WebChromeClientListener extends WebChromeClient  
	    {  
	       public void onProgressChanged(WebView view, int newProgress)  
	       {  
	           super.onProgressChanged(view, newProgress);  
	       }  
	    }
	
}
