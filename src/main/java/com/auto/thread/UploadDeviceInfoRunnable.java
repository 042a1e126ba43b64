/*
 * Registers with the server the device recorded in the last row of t_obd. run does nothing when
 * DbUtils.isTryUserLogin is true or no network is available. Otherwise it looks up the user name
 * for that row's UserId and posts the address, type, VIN and custom name; the reply is only
 * logged. No local state changes, so the same device is sent again on every run.
 */
package com.auto.thread;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.NetworkUtils;

import java.util.HashMap;

public class UploadDeviceInfoRunnable implements Runnable {
    private Context context;

    private String http = "http://api.carservice.example/api/doDeviceApi.action";

    /**
     * Static and shared by all instances; the constructor overwrites it with this class's simple
     * name.
     */
    static String TAG = "override";

    public UploadDeviceInfoRunnable(Context context) {
        this.context = context;
        TAG = "override " + this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        if (!DbUtils.isTryUserLogin(context)) {
            if (NetworkUtils.isNetworkAwailable(context)) {
                String VinCode = DbUtils.queryCarVin();
                Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_obd", null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Only the last row is used; when t_obd holds several rows, the earlier ones
                    // are never sent.
                    cursor.moveToLast();
                    int usrId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    String addr = cursor.getString(cursor.getColumnIndex("Address"));
                    String type = cursor.getString(cursor.getColumnIndex("ObdType"));
                    String customName = cursor.getString(cursor.getColumnIndex("CustomName"));
                    String userName = DbUtils.queryUserNameById(context, usrId + "");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("s", "client");
                    params.put("m", "register.device");
                    params.put("deviceAddress", addr);
                    // BLUETOOTH maps to type "1" and any other non-null type to "2"; a null
                    // ObdType leaves type out of the request.
                    if (type != null && type.equals("BLUETOOTH")) {
                        params.put("type", "1");
                    } else if (type != null && !type.equals("BLUETOOTH")) {
                        params.put("type", "2");
                    }
                    params.put("userName", userName);
                    params.put("vinCode", VinCode);
                    params.put("mark", customName);
                    String result = HttpRequestProxy.doPost(http, params, "UTF-8");
                    // Any non-null reply is logged as success; its body is not parsed.
                    if (result != null) {
                        log("上传设备信息成功:" + result);
                    } else {
                        log("上传设备信息失败:" + result);
                    }
                } else {
                    log("没有设备数据");
                }
            }
        }
    }

    private static void log(String msg) {
        Log.i(TAG, ":" + msg);
    }
}
