/*
 * Pushes stored rows from t_peccancy_query to the server and marks each one the server accepts as
 * uploaded. run selects every row whose IsUpload is not 1, narrowed by DbUtils.getTryUserWhere,
 * and posts the row's fields as a UTF-8 form. It parses the JSON reply with fastjson and sets
 * IsUpload to 1 only when status is "1". The whole pass is skipped when DbUtils.isTryUserLogin is
 * true or StartService.isUpload is false. isUpload is checked again after every row, so the loop
 * can stop partway through.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.auto.base.DbBase;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;

public class PeccancyUploadRunnable extends DbBase implements Runnable {
    private Context context;

    /**
     * Static, so all instances share one tag; each constructor overwrites it with "override " plus
     * the class's simple name.
     */
    static String TAG = "override";

    String http = "http://api.carservice.example/api/doVioregApi.action";

    public PeccancyUploadRunnable(Context context) {
        this.context = context;
        TAG = "override " + this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        // Any exception, including an unreadable reply for one row, ends the whole pass and goes
        // to DbUtils.exceptionHandler; rows not yet reached keep IsUpload not 1 and are picked up
        // on the next run.
        try {
            if (!DbUtils.isTryUserLogin(context)) {
                if (StartService.isUpload(context)) {
                    // "IS NOT 1" also selects rows where IsUpload is NULL, because SQLite's IS NOT
                    // compares NULL as an ordinary value.
                    Cursor cursor = DbUtils
                            .getDb(context)
                            .rawQuery(
                                    "select * from t_peccancy_query where  IsUpload is not 1 "
                                            + DbUtils.getTryUserWhere(context),
                                    null);
                    // The finally block closes the cursor even when a post or a parse throws
                    // partway through the loop.
                    try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String Id = getStr(cursor, "Id");
                            String VinCode = getStr(cursor, "VinCode");
                            String UserName = getStr(cursor, "UserName");
                            String CityCode = getStr(cursor, "CityCode");
                            String CityName = getStr(cursor, "CityName");
                            String CarNumber = getStr(cursor, "CarNumber");
                            String Hpzl = getStr(cursor, "Hpzl");
                            String Engineno = getStr(cursor, "Engineno");
                            String Classno = getStr(cursor, "Classno");
                            String Registno = getStr(cursor, "Registno");
                            String Reqdata = getStr(cursor, "Reqdata");
                            String Resdata = getStr(cursor, "Resdata");
                            String QueryTime = getStr(cursor, "QueryTime");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("s", "client");
                            map.put("m", "add_vioreg");
                            map.put("userName", UserName);
                            map.put("vinCode", VinCode);
                            map.put("cityCode", CityCode);
                            map.put("cityName", CityName);
                            map.put("carNumber", CarNumber);
                            map.put("hpzl", Hpzl);
                            map.put("engineno", Engineno);
                            map.put("classno", Classno);
                            map.put("registno", Registno);
                            map.put("reqdata", Reqdata);
                            map.put("resdata", Resdata);
                            map.put("searchDate", QueryTime);
                            String result = HttpRequestProxy.doPost(http, map, "UTF-8");
                            // A reply that cannot be read as a JSON object throws here or on the
                            // next line, which ends the pass through the outer catch.
                            JSONObject json = (JSONObject) JSONObject.parse(result);
                            // Concatenating with "" makes a numeric 1 and a string "1" the same
                            // text, and turns a missing status into "null".
                            String status = "" + json.get("status");
                            log(result);
                            if ("1".equals(status)) {
                                ContentValues values = new ContentValues();
                                values.put("IsUpload", "1");
                                // Only rows the server accepted are marked; any other status
                                // leaves the row pending, to be posted again on the next run.
                                DbUtils.getDb(context).update("t_peccancy_query", values, "Id is " + Id, null);
                            }
                            // Checked after each row so that turning uploads off stops the pass
                            // without posting the remaining rows.
                            if (!StartService.isUpload(context)) {
                                break;
                            }
                        }
                    }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            DbUtils.exceptionHandler(e);
        }
    }

    private static void log(String msg) {
        Log.i(TAG, ":" + msg);
    }
}
