/*
 * Shows the preference screen built from R.xml.weibo_set, and passes any error during setup to
 * BaseActivity.exceptionHandler.
 */
package com.auto.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;

/**
 * 
 *   微博设置Frame页面
 *
 */
public class WeiboSetActivity extends PreferenceActivity {

	
    public void onCreate(Bundle savedInstanceState) {
    	try{
    		super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.weibo_set);
    	}catch(Exception e){
    		BaseActivity.exceptionHandler(e);
    	}
    }
    
}
