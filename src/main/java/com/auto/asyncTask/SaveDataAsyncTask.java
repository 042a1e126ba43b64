/*
 * On each timer tick, copies the current OBD readings and trip statistics from SensorsService into
 * the static CarInfo fields, then hands them to a new thread that writes them to the database.
 * That thread inserts one t_travel_data row. It inserts a t_travel_data_summarize row on the first
 * tick and updates that same row on later ticks, then updates the t_vin row with total mileage and
 * average consumption. State shared between ticks is summarizeFlag, beginDateTime, stopTimeCount
 * and the static travelSummarizeId. Failures are stored in t_error_data.
 */
package com.auto.asyncTask;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.activity.MainActivity;
import com.auto.bean.CarInfo;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SaveDataAsyncTask extends AsyncTask<Activity, Void, Void> {

    private String beginDateTime;

    /**
     * travelTimeCount is never incremented here; CountSecond is taken from CarInfo.totalTime.
     */
    private int travelTimeCount = 0;
    /**
     * Counts ticks that saw a speed of 0 or less; it is written as StopSecond and never reset
     * within this task.
     */
    private int stopTimeCount = 0;
    /**
     * True until the first summary row is inserted; it selects insert on the first pass and update
     * afterwards.
     */
    private boolean summarizeFlag = true;
    public static Timer timer;
    /**
     * Id of the summary row that later passes update; it holds "0" until the first pass replaces
     * it with max(Id).
     */
    public static String travelSummarizeId = "0";
    static int index = 0;

    /**
     * Acts only while BaseActivity.isRun, waits in 500 ms steps while threads are suspended, then
     * does one save pass; an interruption during the wait is printed and the wait continues.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (BaseActivity.isRun) {

                while (BaseActivity.isSuspendAllThread) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                saveDataUpdate();
            }
        }

    };

    @Override
    protected Void doInBackground(Activity... params) {

        final Activity activity = params[0];
        return null;
    }

    /**
     * Nothing is read or saved unless Bluetooth is connected, so disconnected ticks neither count
     * stop time nor touch the database.
     */
    private void saveDataUpdate() {
        // 如果已经连接蓝牙（状态 2）
        if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {

            try {

                CarInfo.engineRpm = SensorsService.engineRpm(); // 发动机转速
                CarInfo.vehicleSpeed = SensorsService.vehicleSpeed(); // 瞬时车速
                CarInfo.engineCoolant = SensorsService.engineCoolant(); // 发动机冷却液温度
                CarInfo.map = SensorsService.map(); // 进气歧管绝对压力
                CarInfo.airFlowRate = SensorsService.airFlowRate(); // 空气流率
                CarInfo.intakeTemp = SensorsService.intakeTemp(); // 进气温度
                CarInfo.showUsaLiter = SensorsService.showUsaLiter(); // 美制油耗
                CarInfo.engineLoadValue = SensorsService.engineLoadValue();
                CarInfo.lTFuelTrim = SensorsService.lTFuelTrim();
                CarInfo.sTFuelTrim = SensorsService.sTFuelTrim();
                CarInfo.fuelPressure = SensorsService.fuelPressure();
                CarInfo.timingAdvance = SensorsService.timingAdvance();
                CarInfo.acceleratorPedalPosition = SensorsService.acceleratorPedalPosition();
                CarInfo.dist = SensorsService.dist();

                CarInfo.beginMileage = SensorsService.beginMileage();

                CarInfo.maxVehicleSpeed = SensorsService.maxVehicleSpeed();
                CarInfo.vehicleSpeedAve = SensorsService.vehicleSpeedAve();

                CarInfo.maxEngineRpm = SensorsService.maxEngineRpm();
                CarInfo.engineRpmAve = SensorsService.engineRpmAve();

                CarInfo.maxAcceleratorPedalPosition = SensorsService.maxAcceleratorPedalPosition();
                CarInfo.acceleratorPedalPositionAvg = SensorsService.acceleratorPedalPositionAvg();

                CarInfo.totalTime = SensorsService.totalTime();

                // The fuel fields are refreshed only when the consumption reading is positive;
                // otherwise they keep earlier values, and the writer below stores zeros in their
                // place.
                if (CarInfo.showUsaLiter > 0) {
                    CarInfo.instantFuel = SensorsService.instantFuel(); // 即时油耗
                    CarInfo.idlingFuel = SensorsService.idlingFuel(); // 怠速状态下油耗
                    CarInfo.customIdlingFuel = SensorsService.customIdlingFuel(); // 低速下的怠速油耗

                }

                SensorsService.vehicleSpeed();
                // Each tick at a speed of 0 or less adds one to stopTimeCount, whatever the tick
                // interval is.
                if (CarInfo.vehicleSpeed <= 0) {
                    this.stopTimeCount++;
                }

                // 历史行程数据统计
                SensorsService.calculateTraveData();

                // Database writes run on a separate thread per tick, which reads the static
                // CarInfo fields when it runs rather than a snapshot taken here.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        NumberFormat formater = DecimalFormat.getInstance();
                        formater.setMaximumFractionDigits(1); // 设置小数的位数 四舍五入
                        formater.setMinimumFractionDigits(1);

                        // After this clamp showUsaLiter is 0 or positive, and a positive value is
                        // also kept in showLastUsaLiter so the last nonzero consumption survives a
                        // zero reading.
                        if (CarInfo.showUsaLiter < 0) {
                            CarInfo.showUsaLiter = 0;
                        }

                        if (CarInfo.showUsaLiter > 0) {
                            CarInfo.showLastUsaLiter = CarInfo.showUsaLiter;
                        }

                        ContentValues cv = new ContentValues();
                        User user = User.getInstance();

                        cv = new ContentValues();
                        cv.put("VinId", BaseActivity.getVinId());
                        cv.put("UserId", user.getId());
                        cv.put("OnlyFlag", BaseActivity.getOnlyFlag());

                        // CurrentMileage
                        cv.put("CurrentMileage", "");
                        cv.put("EngineLoadValue", CarInfo.engineLoadValue);
                        cv.put("EngineCoolant", CarInfo.engineCoolant);
                        cv.put("LTFuelTrim", CarInfo.lTFuelTrim);
                        cv.put("STFuelTrim", CarInfo.sTFuelTrim);
                        cv.put("FuelPressure", CarInfo.fuelPressure);
                        cv.put("MAP", CarInfo.map);
                        cv.put("EngineRpm", CarInfo.engineRpm);
                        cv.put("VehicleSpeed", CarInfo.vehicleSpeed);
                        cv.put("TimingAdvance", CarInfo.timingAdvance);

                        cv.put("IntakeTemp", CarInfo.intakeTemp);
                        cv.put("AirFlowRate", CarInfo.airFlowRate);
                        cv.put("AcceleratorPedalPosition", CarInfo.acceleratorPedalPosition);

                        // 经度
                        cv.put("Longitude", MainActivity.longitude);
                        // 维度
                        cv.put("Latitude", MainActivity.latitude);
                        // 即时油耗
                        if (CarInfo.showUsaLiter == 0) {
                            // Zero consumption writes zeros for all three fuel columns instead of
                            // the CarInfo values, which were not refreshed this tick.
                            cv.put("InstantFuel", "0");
                            cv.put("IdlingFuel", 0);
                            cv.put("LowSpeedFuel", 0);

                        } else {
                            cv.put("InstantFuel", CarInfo.instantFuel);
                            cv.put("IdlingFuel", CarInfo.idlingFuel);
                            cv.put("LowSpeedFuel", CarInfo.customIdlingFuel);
                        }
                        // 美制油耗
                        cv.put("LKM", CarInfo.showUsaLiter);
                        cv.put("Dist", CarInfo.dist);
                        // The running odometer is starting mileage plus trip distance, e.g. 12000
                        // + 3.5 gives 12003.5; the same sum feeds CarDist and TotalMileage below.
                        cv.put("DistSubtotal", CarInfo.beginMileage + CarInfo.dist);
                        cv.put("CreateDate", DateTime.getTimeString());
                        BaseActivity.db.insert("t_travel_data", null, cv);

                        // The first pass inserts the trip summary with StartDate and EndDate both
                        // set to now, and keeps that start time in beginDateTime for later
                        // updates.
                        if (summarizeFlag) {
                            cv = new ContentValues();
                            cv.put("VinId", BaseActivity.getVinId());
                            cv.put("UserId", user.getId());
                            cv.put("OnlyFlag", BaseActivity.getOnlyFlag());
                            cv.put("LiterAvg", CarInfo.showUsaLiter);
                            cv.put("MaxVehicleSpeed", CarInfo.maxVehicleSpeed);
                            cv.put("VehicleSpeedAve", CarInfo.vehicleSpeedAve);
                            cv.put("MaxEngineRpm", CarInfo.maxEngineRpm);
                            cv.put("EngineRpmAve", CarInfo.engineRpmAve);
                            cv.put("MaxAcceleratorPedalPosition", CarInfo.maxAcceleratorPedalPosition);
                            cv.put("AcceleratorPedalPositionAve", CarInfo.acceleratorPedalPositionAvg);
                            beginDateTime = DateTime.getTimeString();
                            cv.put("StartDate", beginDateTime);
                            cv.put("EndDate", DateTime.getTimeString());
                            // 总里程+行程距离
                            cv.put("CarDist", CarInfo.beginMileage + CarInfo.dist);
                            // 行程距离
                            cv.put("Dist", CarInfo.dist);
                            // 行程总时间
                            cv.put("CountSecond", (int) CarInfo.totalTime);
                            // 停车总时间
                            cv.put("StopSecond", stopTimeCount);
                            // The id kept in travelSummarizeId comes from the max(Id) query after
                            // this insert, while dbId is only logged.
                            long dbId = BaseActivity.db.insert("t_travel_data_summarize", null, cv);
                            log("数据库返回的travelSummarizeId:" + dbId);
                            summarizeFlag = false;

                            Cursor cr = BaseActivity.db.rawQuery("select max(Id) from t_travel_data_summarize",
                                    null);
                            cr.moveToNext();
                            SaveDataAsyncTask.travelSummarizeId = cr.getString(cr.getColumnIndex("max(Id)"));

                            log("查询的travelSummarizeId:" + SaveDataAsyncTask.travelSummarizeId);

                        } else {
                            // Later passes rewrite the same summary row, keeping StartDate from
                            // the first pass and moving EndDate to now.
                            cv = new ContentValues();

                            cv.put("VinId", BaseActivity.getVinId());

                            cv.put("UserId", user.getId());
                            cv.put("OnlyFlag", BaseActivity.getOnlyFlag());

                            // LiterAvg
                            cv.put("LiterAvg", CarInfo.showUsaLiter);
                            cv.put("MaxVehicleSpeed", CarInfo.maxVehicleSpeed);
                            cv.put("VehicleSpeedAve", CarInfo.vehicleSpeedAve);
                            cv.put("MaxEngineRpm", CarInfo.maxEngineRpm);
                            cv.put("EngineRpmAve", CarInfo.engineRpmAve);
                            cv.put("MaxAcceleratorPedalPosition", CarInfo.maxAcceleratorPedalPosition);
                            cv.put("AcceleratorPedalPositionAve", CarInfo.acceleratorPedalPositionAvg);
                            cv.put("StartDate", beginDateTime);
                            cv.put("EndDate", DateTime.getTimeString());
                            // 总里程+行程距离
                            cv.put("CarDist", CarInfo.beginMileage + CarInfo.dist);
                            // 行程距离
                            cv.put("Dist", CarInfo.dist);
                            // 行程总时间
                            cv.put("CountSecond", (int) CarInfo.totalTime);
                            // 停车总时间
                            cv.put("StopSecond", stopTimeCount);

                            // The row is matched by VIN, user, OnlyFlag and the stored id; SQLite
                            // column names ignore case, so Vinid matches VinId.
                            BaseActivity.db.update("t_travel_data_summarize", cv, "Vinid=? and UserId=? and OnlyFlag=? and Id = ?",
                                    new String[]{BaseActivity.getVinId(), String.valueOf(user.getId()), BaseActivity.getOnlyFlag(), travelSummarizeId});

                        }
                        // Finally the vehicle row keyed by the VIN id receives the running
                        // odometer and the lifetime average consumption from
                        // SensorsService.literAvg.
                        cv = new ContentValues();
                        cv.put("TotalMileage", CarInfo.beginMileage + CarInfo.dist);
                        cv.put("LiterAvg", SensorsService.literAvg());
                        BaseActivity.db.update("t_vin", cv, "Id=?", new String[]{BaseActivity.getVinId()});

                    }
                }).start();

            } catch (Exception e) {
                // This catch covers the reads and the thread start on the timer thread; exceptions
                // thrown inside the spawned thread do not reach it.
                this.exceptionHandler(e);
            }
        }

    }

    /**
     * Logs the exception text and stores it with the VIN id and a timestamp in t_error_data.
     */
    public void exceptionHandler(Exception e) {
        String errorData = GeneralHelper.getExceptionString(e);
        GeneralHelper.e(errorData, e);

        ContentValues cv = new ContentValues();
        cv.put("VinId", BaseActivity.getVinId());
        cv.put("ErrorData", errorData);
        cv.put("CreateDate", DateTime.getTimeString());
        BaseActivity.db.insert("t_error_data", null, cv);
    }

    /**
     * Prefixes the message with the class name and logs it at info level under the tag override.
     */
    public void log(String msg) {
        String tag = "SaveDataAsyncTask";
        msg = tag + ":" + msg;
        Log.i("override", msg);
    }


}
