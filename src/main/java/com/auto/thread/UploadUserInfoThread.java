/*
 * Pushes the logged-in user's profile to the server after a local edit. run stops for a trial
 * login, when StartService.isUpload is false, or when DbUtils.isUserInfoChange reports no change,
 * and also needs MyNet.checkNet to pass. The fields of the User singleton are posted with the
 * action ph_user_edit, and a status of 1 resets isChange to 0 on that user's t_user row so the
 * next run sends nothing.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.auto.bean.MyNet;
import com.auto.bean.User;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息修改后上传数据
 */
public class UploadUserInfoThread implements Runnable {

	Context context;

	public UploadUserInfoThread(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		log("上传用户信息");
		try {
			if(DbUtils.isTryUserLogin(context)||!StartService.isUpload(context)){
				return;
			}
			if(DbUtils.isUserInfoChange(context)){
				log("用户信息修改...");
				if(!DbUtils.isTryUserLogin(context)&&StartService.isUpload(context)){
					MyNet net = new MyNet();
					String http = "http://www.vehicle-app.example/json/doUser.action";
					String http_action = "ph_user_edit";
					if(net.checkNet()){
						log("用户信息修改...网络可用");
						User u = User.getInstance();
						Map<String,String> map = new HashMap<String, String>();
						map.put("action", http_action);
						map.put("userName", u.getUserName());
						map.put("RealName", u.getRealName());
						map.put("MobilePhone", u.getMobilePhone());
						map.put("Tel", u.getTel());
						map.put("Fax", u.getFax());
						map.put("Email", u.getEmail());
						map.put("Msn", u.getMsn());
						map.put("Qq", u.getQq());
						map.put("Trade", u.getTrade());
						map.put("PapersCode", u.getPapersCode());
						map.put("PapersType", u.getPapersType());
						map.put("City", u.getCity());
						map.put("County", u.getCounty());
						map.put("Address", u.getAddress());
						map.put("Postcode", u.getPostcode());
						map.put("Remark", u.getRemark());
						// Sex and Age are turned into text by concatenation with an empty string.
						map.put("Sex", u.getSex()+"");
						map.put("Age", u.getAge()+"");
						
						String res = HttpRequestProxy.doPost(http, map, "UTF-8");
						// The reply is read as a map; status is cast to Integer and unboxed, so a
						// null reply or missing status throws to exceptionHandler and isChange
						// stays set for a retry.
						Map<String,Object> hashMaps = (Map<String,Object>) JSON.parse(res);
						if((Integer)hashMaps.get("status")==1){
							ContentValues cv = new ContentValues();
							cv.put("isChange", 0);
							// The user id is bound as a selection argument, converted to text
							// through the StringBuilder.
							DbUtils.getDb(context).update("t_user", cv, "Id is ? ", new String[]{new StringBuilder().append(User.getInstance().getId()).toString()});
						}
						
						log("用户信息修改返回："+res);
					}
				}
			}
			
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}

	public void log(String msg) {
		// Uses a fixed tag rather than one built from the class name.
		Log.i("override UploadUserInfo", ":" + msg);
	} 
}
