/*
 * Records the GPS position with engine rpm, speed and pedal position into t_car_coordinate every
 * ten seconds, after a two second start delay, while the car is moving. On the worker thread,
 * doInBackground refreshes travelSummarizeId from the highest t_travel_data_summarize Id and then
 * calls publishProgress. onProgressUpdate tags the inserted row with that id. exceptionHandler
 * stores failures in t_error_data.
 */
package com.auto.asyncTask;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.activity.MainActivity;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;

public class SaveCoodinateDataAsyncTask extends AsyncTask<Activity, Void, Void> {

  String travelSummarizeId = "1";

  @Override
  protected Void doInBackground(Activity... params) {
    try {
      Thread.sleep(2000);
      // The catch sits outside this loop, so any exception is logged and ends the task.
      while (BaseActivity.isRun) {

        while (BaseActivity.isSuspendAllThread) {
          Thread.sleep(100);
        }

        // 获取trvelSummarizeId
        Cursor cr = BaseActivity.db.rawQuery("select max(Id) from t_travel_data_summarize", null);
        // max(Id) yields one row even on an empty table, where its value is NULL.
        try {
          cr.moveToNext();
          travelSummarizeId = cr.getString(cr.getColumnIndex("max(Id)"));
        } finally {
          cr.close();
        }

        publishProgress();

        Thread.sleep(10000);
      }
    } catch (Exception e) {
      this.exceptionHandler(e);
    }

    return null;
  }

  @Override
  protected void onProgressUpdate(Void... values) {
    // 如果已经连接蓝牙（状态 2），并且读取到数据
    if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {

      // A row is written only when Bluetooth is connected, trip time is positive, at least one of
      // six readings is positive, speed exceeds 5 and longitude is neither 0 nor Double.MIN_VALUE;
      // at a speed of 4 nothing is stored.
      if (SensorsService.totalTime() > 0
          && (SensorsService.engineRpm() > 0
              || SensorsService.vehicleSpeed() > 0
              || SensorsService.engineCoolant() > 0
              || SensorsService.map() > 0
              || SensorsService.airFlowRate() > 0
              || SensorsService.intakeTemp() > 0)
          && SensorsService.vehicleSpeed() > 5
          && (MainActivity.longitude != 0 && MainActivity.longitude != Double.MIN_VALUE)) {
        ContentValues cv = new ContentValues();
        cv.put("TravelSummarizeId", this.travelSummarizeId);
        cv.put("Longitude", MainActivity.longitude);
        cv.put("Latitude", MainActivity.latitude);

        cv.put("EngineRpm", SensorsService.engineRpm());
        cv.put("VehicleSpeed", SensorsService.vehicleSpeed());
        cv.put("AcceleratorPedalPosition", SensorsService.acceleratorPedalPosition());
        cv.put("Time", DateTime.getTimeString());

        BaseActivity.db.insert("t_car_coordinate", null, cv);
        log("插入一个坐标！");
      }
    }
  }

  public void exceptionHandler(Exception e) {
    String errorData = GeneralHelper.getExceptionString(e);
    GeneralHelper.e(errorData, e);

    ContentValues cv = new ContentValues();
    cv.put("VinId", BaseActivity.getVinId());
    cv.put("ErrorData", errorData);
    cv.put("CreateDate", DateTime.getTimeString());
    BaseActivity.db.insert("t_error_data", null, cv);
  }

  public void log(String msg) {
    String tag = "SaveCoodinateDataAsyncTask";
    Log.i(tag, "输出:" + msg);
  }
}
