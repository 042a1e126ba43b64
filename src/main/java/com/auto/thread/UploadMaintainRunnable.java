/*
 * Synchronizes locally stored car-maintenance records in table t_car_maintain with a remote HTTP
 * API when run on a thread. run checks that the current user is not a try user and that uploading
 * is enabled. It then posts each row not yet marked uploaded as an add request; a response status
 * of 1 marks the row uploaded and stores the server id and upload time. Afterwards it calls
 * uploadDeleteItems, which resends rows modified or deleted after their last upload as edit
 * requests keyed by the stored server id. Failures in the add pass are caught per row, so one bad
 * record does not stop the others.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.auto.base.DbBase;
import com.auto.service.start.StartService;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;

/**
 * Extends DbBase for the inherited getStr and getInt cursor helpers used throughout.
 */
public class UploadMaintainRunnable extends DbBase implements Runnable {
    private Context context;

    /**
     * Static, yet each constructor overwrites it, so every instance and the static log method
     * share whichever tag was set last.
     */
    static String TAG = "override";

    String uploadHttp = "http://api.carservice.example/api/doMaintenanceLogApi.action";

    public UploadMaintainRunnable(Context context) {
        this.context = context;
        TAG = "override " + this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        try {
            if (!DbUtils.isTryUserLogin(context)) {
                if (StartService.isUpload(context)) {
                    // SQLite's null-safe IS NOT also selects rows whose IsUpload is NULL, so rows
                    // never flagged are uploaded too; the try-user clause is appended to narrow
                    // the rows further.
                    Cursor cursor = DbUtils.getDb(context).rawQuery(
                            "select * from t_car_maintain where IsUpload is not 1 "
                                    + DbUtils.getTryUserWhere(context), null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            try {
                            String Id = getStr(cursor, "Id");
                            String VinCode = getStr(cursor, "VinCode");
                            String UserId = getStr(cursor, "UserId");
                            String Time = getStr(cursor, "Time");
                            String Cost = getStr(cursor, "Cost");
                            String MaintainShop = getStr(cursor, "MaintainShop");
                            String Items = getStr(cursor, "Items");
                            String Remark = getStr(cursor, "Remark");
                            String Dist = getStr(cursor, "Dist");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("s", "client");
                            map.put("m", "add_maintenance_log");
                            map.put("userName", DbUtils.queryUserNameById(context, UserId));
                            map.put("vinCode", VinCode);
                            // The stored time's space separator is swapped for T, so a date and
                            // time separated by a space is sent in ISO-like form.
                            map.put("createDate", Time.replace(" ", "T"));
                            map.put("expenses", Cost);
                            map.put("dealerName", MaintainShop);
                            map.put("projects", Items);
                            map.put("content", Remark);
                            map.put("dist", Dist);
                            String result = HttpRequestProxy.doPost(uploadHttp, map, "UTF-8");
                            log("上传保养信息返回值" + result);
                            // A response that is not JSON or lacks a status throws here and is
                            // caught below, leaving the row unflagged so the next run retries it.
                            JSONObject json = (JSONObject) JSONObject.parse(result);
                            int status = json.getIntValue("status");
                            if (status == 1) {
                                // getInteger returns a boxed value, so a success response without
                                // Id throws on unboxing and the row stays unflagged.
                                int serverId = json.getInteger("Id");
                                ContentValues values = new ContentValues();
                                values.put("UploadTime", DateTime.getTimeString());
                                values.put("IsUpload", Integer.valueOf(1));
                                values.put("ServerId", Integer.valueOf(serverId));
                                // Setting IsUpload to 1 removes the row from the select on later
                                // runs, and the saved ServerId and UploadTime are what
                                // uploadDeleteItems later relies on.
                                DbUtils.getDb(context).update("t_car_maintain", values, "Id is " + Id, null);
                                log("上传保养信息成功，serverid为" + serverId);
                            }
                            } catch (Exception e) {
                                DbUtils.exceptionHandler(e);
                            }
                        }
                    }
                    // Closed before uploadDeleteItems, which opens its own cursor on the same
                    // table.
                    DbUtils.close(cursor);
                    uploadDeleteItems();
                }
            }
        } catch (Exception e) {
            DbUtils.exceptionHandler(e);
        }
    }

    /**
     * Posts a fetch request for the current car's VIN and only logs the reply; nothing is written
     * to the database.
     */
    private void downloadMaintain() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("s", "client");
        map.put("m", "get_maintenance_log");
        map.put("userName", "demo_user");
        map.put("vinCode", DbUtils.queryCarVin());
        map.put("ids", "11,12,13,14");
        String result = HttpRequestProxy.doPost(uploadHttp, map, "UTF-8");
        log("获取保养记录" + result);
    }

    public void uploadDeleteItems() {
        Cursor cursor = DbUtils.getDb(context).rawQuery(
                "select * from t_car_maintain where IsDelete is 1 or IsModify is 1", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int IsUpload = getInt(cursor, "IsUpload");
                getInt(cursor, "IsDelete");
                getInt(cursor, "IsModify");
                String UploadTime = getStr(cursor, "UploadTime");
                // Only rows already accepted by the server and given an upload time qualify, since
                // the edit request needs their ServerId and the times are compared against
                // UploadTime.
                if (IsUpload != 0 && IsUpload == 1 && UploadTime != null) {
                    String DeleteTime = getStr(cursor, "DeleteTime");
                    String ModifyTime = getStr(cursor, "ModifyTime");
                    // 0 = modified, 1 = deleted; a deletion after the upload takes precedence
                    int uploadType = 0;
                    boolean isUploadData = false;
                    if (ModifyTime != null && DateTime.compare_date(ModifyTime, UploadTime) > 0) {
                        isUploadData = true;
                        uploadType = 0;
                    }
                    // Checked after the modify test, so when both times are later than UploadTime
                    // the request is sent with isDel 1.
                    if (DeleteTime != null && DateTime.compare_date(DeleteTime, UploadTime) > 0) {
                        isUploadData = true;
                        uploadType = 1;
                    }
                    if (isUploadData) {
                        String VinCode = getStr(cursor, "VinCode");
                        String UserId = getStr(cursor, "UserId");
                        String Time = getStr(cursor, "Time");
                        String Cost = getStr(cursor, "Cost");
                        String MaintainShop = getStr(cursor, "MaintainShop");
                        String Items = getStr(cursor, "Items");
                        String Remark = getStr(cursor, "Remark");
                        String Dist = getStr(cursor, "Dist");
                        String ServerId = getStr(cursor, "ServerId");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("s", "client");
                        map.put("m", "edit_maintenance_log");
                        map.put("isDel", uploadType + "");
                        map.put("id", ServerId + "");
                        map.put("userName", DbUtils.queryUserNameById(context, UserId));
                        map.put("vinCode", VinCode);
                        map.put("createDate", Time.replace(" ", "T"));
                        map.put("expenses", Cost);
                        map.put("dealerName", MaintainShop);
                        map.put("projects", Items);
                        map.put("content", Remark);
                        map.put("dist", Dist);
                        // The reply is only logged and no flag or time is updated, so the row
                        // keeps qualifying and is sent again on each later run.
                        String result = HttpRequestProxy.doPost(uploadHttp, map, "UTF-8");
                        log("修改保养信息返回值" + result);
                    }
                }

            }
        }
        DbUtils.close(cursor);
    }

    public static String transformSerItemidTolocalId(String SerItemIds) {
        return "";
    }

    public static String transformLocalItemsIdToSerItemid(String localItemsIds) {
        return "";
    }

    /**
     * Writes at info level with a leading colon under the shared TAG.
     */
    private static void log(String msg) {
        Log.i(TAG, ":" + msg);
    }
}
