/*
 * Polls an OBD adapter over Bluetooth on a background AsyncTask and saves the readings once a
 * second while BaseActivity.isRun holds. doInBackground sends the configured pid list again and
 * again through SendPid or SendPid_v2, and each of these hands every reply to SensorsService. The
 * first connected pass also starts a shared Timer, and its task calls saveDataUpdate every 1000
 * ms. saveDataUpdate copies SensorsService values into the static CarInfo fields, raises collision
 * and overspeed broadcasts and records harsh acceleration and braking. It then starts a thread
 * that writes a t_travel_data row, inserts or updates the trip summary row and updates t_vin. Both
 * loops wait in 500 ms steps while BaseActivity.isSuspendAllThread is set, and the static
 * summarizeFlag, travelSummarizeId, accPid and timer keep their state across instances.
 */
package com.auto.asyncTask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.activity.MainActivity;
import com.auto.activity.SetActivity_v2;
import com.auto.bean.CarInfo;
import com.auto.bean.RankArr;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs as an AsyncTask whose only parameter is the Context used for preferences, database access
 * and broadcasts; its progress and result types are Void because all output goes to
 * SensorsService, CarInfo and the database.
 */
public class GetDataAsyncTask extends AsyncTask<Context, Void, Void> {

    // 表示是否是第一行数据
    public static boolean summarizeFlag = true;

    // 汇总历史表的返回id
    public static String travelSummarizeId = "0";

    static int index = 0;

    // 加速度百分比pid
    public static String accPid = "015A";

    // 行程开始时间
    private String beginDateTime;

    // 用来统计行驶时间
    private int travelTimeCount = 0;

    // 计算总行驶时间
    private int totalTravelTime = 0;

    // 用来统计停止时间，用来计算暂停
    private int stopTimeCount = 0;

    /**
     * Shared by all instances; a connected pass schedules timerTask on it only while it is null,
     * so once it is set no later pass or instance schedules another task here.
     */
    public static Timer timer;

    /**
     * Taken from params[0] in doInBackground; the timer is only scheduled after that, so the timer
     * task and the saving threads always find it set.
     */
    Context context;

    /**
     * Window of recent engine speeds, built with 3 in doInBackground and fed one value per tick in
     * saveDataUpdate for the isAccel(1800.0) check.
     */
    RankArr accelerateArr = null;
    /**
     * Window of recent vehicle speeds, fed one value per tick in saveDataUpdate for the
     * isDeccel(10.0) check.
     */
    RankArr decelerateArr = null;

    // 每秒执行一次，保存并更新数据
    TimerTask timerTask = new TimerTask() {
        // Runs on the Timer thread once a second from the first connected pass on and does nothing
        // once BaseActivity.isRun is false; while threads are suspended it polls every 500 ms, so
        // the save is delayed, not skipped.
        @Override
        public void run() {
            // 暂停期间等待，然后保存数据
            if (BaseActivity.isRun) {
                try {
                    while (BaseActivity.isSuspendAllThread) {
                        Thread.sleep(500);
                    }
                    saveDataUpdate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 上一次车速
    double preVehicleSpeed = 0.0;

    /**
     * Number of configured pids before SendPid appends its extra pid; a list size of exactly this
     * plus one tells SendPid that the last slot holds the previous round's extra pid.
     */
    int originalLengh;

    /**
     * Pid and reply of the last slot read in a SendPid round, normally the appended extra pid; the
     * saving thread writes them to OtherPid and PidData once and then sets them back to null, and
     * SendPid_v2 never sets them.
     */
    String tmpPid;
    String tmpData;
    ContentValues values = new ContentValues();

    @Override
    protected Void doInBackground(Context... params) {

        context = params[0];

        // 分割成pids
        String[] readPids = SensorsService.MAIN_ACTIVITY_PIDS().split(",");

        // Copied into a mutable list because SendPid appends and replaces an extra pid at its end;
        // the comma split gives one entry per pid, e.g. "010C,010D" gives two.
        ArrayList<String> readList = new ArrayList<String>();

        for (int i = 0; i < readPids.length; i++) {
            readList.add(readPids[i]);
        }
        // Recorded once, before any extra pid is appended, so that later rounds find the extra
        // slot at this index.
        originalLengh = readList.size();

        log("未读值前：SensorsService.literAvg():" + SensorsService.literAvg());

        // Read once per task run, so a change to this setting takes effect with the next task
        // instance; 0 selects SendPid, Val.CONFIGURE_IS_SAVE_ORIGINAL_VALUE selects SendPid_v2,
        // and any other value calls neither.
        int isSaveOriginal = context.getSharedPreferences("set_configure",
                Context.MODE_PRIVATE).getInt(Val.CONFIGURE_IS_SAVE_ORIGINAL, 0);

        // 保存最近的转速，用于急加速判断
        accelerateArr = new RankArr(3);

        decelerateArr = new RankArr();

        // Each pass sends one full round of pids; an exception in a round goes to
        // BaseActivity.exceptionHandler, and the loop continues with the next round until
        // BaseActivity.isRun turns false.
        while (BaseActivity.isRun) {
            try {
                while (BaseActivity.isSuspendAllThread) {
                    Thread.sleep(500);
                }

                // 判断是否保存原始数据 0不保存 1保存
                if (isSaveOriginal == 0) {
                    SendPid(readList);
                } else if (isSaveOriginal == Val.CONFIGURE_IS_SAVE_ORIGINAL_VALUE) {
                    SendPid_v2(readList);
                }
            } catch (Exception e) {
                BaseActivity.exceptionHandler(e);
            }
        }
        return null;
    }

    // 每轮轮流追加otherPids中的一个pid进行读取
    public void SendPid(ArrayList<String> readList) throws Exception {
        // Rotates one pid from DatabaseHelper.otherPids into the last slot each round, so the
        // extra pids share a single slot across rounds rather than all being read every round.
        String data = "";
        // 判断是否已追加附加pid，存在则替换，不存在则添加
        if (readList.size() == (originalLengh + 1)) {
            readList.remove(originalLengh);
            readList.add(DatabaseHelper.otherPids[otherIndex]);
        } else {
            readList.add(DatabaseHelper.otherPids[otherIndex]);
        }
        // 判断长度
        if (otherIndex == otherLength - 1) {
            otherIndex = 0;
        } else {
            otherIndex++;
        }
        // When the adapter is not connected, the method sleeps 500 ms and returns, so
        // doInBackground keeps polling the connection instead of reading.
        if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
            for (int i = 0; i < readList.size(); i++) {
                String pid = readList.get(i);
                // Suspension is checked before each read so that a round can stop part-way; pids
                // after the break are not read, and if the last slot was not reached, tmpPid and
                // tmpData keep their earlier values.
                if (BaseActivity.isSuspendAllThread) {
                    break;
                }
                if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
                    // The list entry 015A is served by whatever pid accPid currently holds, and
                    // its reply is passed to SensorsService under the key "accPid" rather than
                    // under the pid itself.
                    if (pid.equals("015A")) {
                        if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
                            if (BaseActivity.isSuspendAllThread) {
                                break;
                            }
                            data = BluetoothService
                                    .getData(accPid);
                            SensorsService.SensorsDataHandler(data,
                                    "accPid");
                            System.out.println("----------"+data+"---------"+SensorsService.acceleratorPedalPosition());
                        }

                        if (BaseActivity.isSuspendAllThread) {
                            break;
                        }
                        // 读取失败时改用下一个备选pid
                        if (data == null ||
                                "".equals(data)
                                || data.toUpperCase().contains("DATA")) {
                            // A reply that is null, empty or contains DATA in any letter case
                            // counts as a failure and moves accPid one step along 015A, 0145,
                            // 0147, 0148, 0149, 014A, 014B, 0111; 0111 has no successor, so accPid
                            // stays there. Because accPid is static, the choice carries into later
                            // rounds and task instances.
                            if (accPid.equals("015A")) {
                                accPid = "0145";
                            } else if (accPid.equals("0145")) {
                                accPid = "0147";
                            } else if (accPid.equals("0147")) {
                                accPid = "0148";
                            } else if (accPid.equals("0148")) {
                                accPid = "0149";
                            } else if (accPid.equals("0149")) {
                                accPid = "014A";
                            } else if (accPid.equals("014A")) {
                                accPid = "014B";
                            } else if (accPid.equals("014B")) {
                                accPid = "0111";
                            }
                        }

                    } else {
                        if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
                            if (BaseActivity.isSuspendAllThread) {
                                break;
                            }
                            // Every other pid is sent exactly as listed, and its reply is handed
                            // to SensorsService under that same pid.
                            data = BluetoothService.getData(pid);
                            SensorsService.SensorsDataHandler(data, pid);
                        }
                    }
                    // Only the last slot's reply is kept for the saving thread, and after the
                    // first round that slot is the rotated extra pid; each round overwrites the
                    // previous one, so when several rounds fall within a second only the latest
                    // reaches a t_travel_data row.
                    if (i == readList.size() - 1) {
                        tmpPid = pid;
                        tmpData = data;
                    }
                }
            }
            // The one-second save timer starts on the first round that finds the adapter
            // connected, with no initial delay.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(timerTask, 0, 1000);
            }
            return;
        } else {
            Thread.sleep(500);
            return;
        }
    }

    // 读取pid并保存原始数据
    public void SendPid_v2(ArrayList<String> readList) throws Exception {
        // Reads the configured list with no extra pid; for each pid that getValue maps to a
        // number, it also stores the raw reply in t_original. 015A still goes through accPid with
        // the same fallback chain but is never stored.
        String data = "";
        if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
            for (int i = 0; i < readList.size(); i++) {
                String pid = readList.get(i);
                if (BaseActivity.isSuspendAllThread) {
                    break;
                }
                if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
                    if (pid.equals("015A")) {
                        if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
                            if (BaseActivity.isSuspendAllThread) {
                                break;
                            }
                            data = BluetoothService
                                    .getData(accPid);
                            SensorsService.SensorsDataHandler(data,
                                    "accPid");
                            System.out.println("----------"+data+"---------"+SensorsService.acceleratorPedalPosition());
                        }

                        if (BaseActivity.isSuspendAllThread) {
                            break;
                        }
                        // 读取失败时改用下一个备选pid
                        if (data == null ||
                                "".equals(data)
                                || data.toUpperCase().contains("DATA")) {
                            if (accPid.equals("015A")) {
                                accPid = "0145";
                            } else if (accPid.equals("0145")) {
                                accPid = "0147";
                            } else if (accPid.equals("0147")) {
                                accPid = "0148";
                            } else if (accPid.equals("0148")) {
                                accPid = "0149";
                            } else if (accPid.equals("0149")) {
                                accPid = "014A";
                            } else if (accPid.equals("014A")) {
                                accPid = "014B";
                            } else if (accPid.equals("014B")) {
                                accPid = "0111";
                            }
                        }

                    } else {
                        if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
                            if (BaseActivity.isSuspendAllThread) {
                                break;
                            }
                            data = BluetoothService.getData(pid);
                            SensorsService.SensorsDataHandler(data, pid);
                            // 根据pid选择获取值的函数
                            double tempReturn = getValue(pid);
                            // A parsed value of 0.0 skips the insert; this covers pids that
                            // getValue does not map as well as real zero readings, e.g. a vehicle
                            // speed of 0 while stopped.
                            if(tempReturn == 0.0){
                                continue;
                            }
                            // Each row holds the adapter type, the pid, the raw reply, the parsed
                            // value and the time, with one insert per stored pid per round.
                            ContentValues values = new ContentValues();
                            values.put("ObdType", BaseActivity.ObdType);
                            values.put("Pid", pid);
                            values.put("PidReturn", data);
                            values.put("ValueReturn", tempReturn);
                            values.put("Time", DateTime.getTimeString());
                            // 插入原始数据表
                            DbUtils.getDb(context).insert("t_original", null,
                                    values);
                        }
                    }
                }
            }
            if (timer == null) {
                timer = new Timer();
                timer.schedule(timerTask, 0, 1000);
            }
            return;
        } else {
            Thread.sleep(500);
            return;
        }
    }

    /**
     * 根据pid选择获取值的函数
     * @param pid
     * @return
     */
    public double getValue(String pid) {
        // Each test calls contains(pid) on the literal, so it holds when pid equals the literal or
        // is a substring of it; 010D gives vehicle speed, 010C engine rpm, 010F intake temperature
        // and 0110 air flow rate, and anything else gives 0.0.
        double value = 0.0;
        if ("010D".contains(pid)) {
            value = SensorsService.vehicleSpeed();
        } else if ("010C".contains(pid)) {
            value = SensorsService.engineRpm();
        } else if ("010F".contains(pid)) {

            value = SensorsService.intakeTemp();
        } else if ("0110".contains(pid)) {
            value = SensorsService.airFlowRate();
        }
        return value;
    }

    /**
     * Read once when the instance is created; SendPid wraps otherIndex back to 0 after it reaches
     * otherLength - 1.
     */
    int otherLength = DatabaseHelper.otherPids.length;
    int otherIndex = 0;

    /**
     * 保存并更新数据
     */
    private void saveDataUpdate() {
        // The state is read once per tick, so a disconnect during the tick does not stop it; when
        // the adapter is not connected, the tick writes nothing and stopTimeCount does not
        // advance.
        int state = BluetoothService.getState();
        try {
            if (state == BluetoothService.STATE_CONNECTED) {

                // 计算汇总数据并赋值
                SensorsService.calculateTraveData();
                // calculateTraveData runs first so that every getter below returns values for this
                // tick; the total time is truncated to a whole number, e.g. 125.7 becomes 125.
                totalTravelTime = (int) SensorsService.totalTime();
                // These static fields hold the latest tick's values for any reader, and the saving
                // thread below reads them rather than SensorsService.
                CarInfo.engineRpm = SensorsService.engineRpm();// 更新车辆转速
                CarInfo.vehicleSpeed = SensorsService.vehicleSpeed();// 更新车辆速度
                preVehicleSpeed = CarInfo.vehicleSpeed;
                CarInfo.engineCoolant = SensorsService.engineCoolant();// 更新车辆温度
                CarInfo.map = SensorsService.map();// 更新进气歧管绝对压力
                CarInfo.airFlowRate = SensorsService.airFlowRate();// 更新maf空气流速传感器
                CarInfo.intakeTemp = SensorsService.intakeTemp();// 更新进气温度
                CarInfo.showUsaLiter = SensorsService.showUsaLiter();// 更新车辆升/百公里
                CarInfo.engineLoadValue = SensorsService.engineLoadValue();
                CarInfo.lTFuelTrim = SensorsService.lTFuelTrim();
                CarInfo.sTFuelTrim = SensorsService.sTFuelTrim();
                CarInfo.fuelPressure = SensorsService.fuelPressure();
                CarInfo.timingAdvance = SensorsService.timingAdvance();
                CarInfo.acceleratorPedalPosition = SensorsService
                        .acceleratorPedalPosition();
                CarInfo.dist = SensorsService.dist();
                CarInfo.beginMileage = SensorsService.beginMileage();
                CarInfo.maxVehicleSpeed = SensorsService.maxVehicleSpeed();// 更新最大车速
                CarInfo.vehicleSpeedAve = SensorsService.vehicleSpeedAve();// 车辆平均车速
                CarInfo.maxEngineRpm = SensorsService.maxEngineRpm();// 更新最大转速
                CarInfo.engineRpmAve = SensorsService.engineRpmAve();// 车辆平均转速
                CarInfo.maxAcceleratorPedalPosition = SensorsService
                        .maxAcceleratorPedalPosition();// 更新最大加速度百分比
                CarInfo.acceleratorPedalPositionAvg = SensorsService
                        .acceleratorPedalPositionAvg();// 更新平均加速度百分比
                CarInfo.totalTime = SensorsService.totalTime();// 更新总行驶时间
                // 油耗值大于0时才更新燃油数据
                if (CarInfo.showUsaLiter > 0) {
                    // When consumption is 0 or below, the three fuel fields keep the values from
                    // the last tick that had a positive one.
                    CarInfo.instantFuel = SensorsService.instantFuel();// 瞬时燃油
                    CarInfo.idlingFuel = SensorsService.idlingFuel();// 怠速燃油
                    CarInfo.customIdlingFuel = SensorsService.customIdlingFuel();// 低速燃油
                }

                // 判断当前车速是否为0
                if (CarInfo.vehicleSpeed <= 0.0) {
                    // Counts ticks with zero or negative speed; with the one-second period this
                    // approximates seconds stopped and is saved as StopSecond, and nothing in this
                    // class resets it.
                    stopTimeCount++;
                }
                
                try {
                    // 如果发生碰撞，发送碰撞广播以发送短信求助
                    if(SensorsService.vehicleImpact() == 1){
                        log("发生碰撞！");
                        // 获取紧急联系人信息
                        Cursor c = DbUtils.getDb(context).rawQuery("select * from t_remind where Type is 1", null);
                        // 假如存在紧急联系人才发送广播
                        if(c.getCount()>0){
                        	c.moveToNext();
                        	String phone = c.getString(c.getColumnIndex("Phone"));
                        	int isUse = c.getInt(c.getColumnIndex("IsUse"));
                        	// 假如紧急联系人不存在或者是不使用，则不发送
                        	if(phone != null && phone.length() > 0 && isUse > 0){
                        		log("发送碰撞广播！");
                        		// 发送广播给广播接收者并处理数据
                                BaseActivity.isSendSMS = true;
                        		Intent it = new Intent(BaseActivity.ACTION_COLLISION);
                                context.sendBroadcast(it);
                        	}
                        }
                    }
                    // 如果车速超速，系统会发送超速提醒，并添加进数据库作为查询
                    if(SetActivity_v2.isRemindSpeed && SetActivity_v2.RemindSpeed > 0 && (CarInfo.vehicleSpeed > SetActivity_v2.RemindSpeed)){
                        log("超速啦！当前速度："+CarInfo.vehicleSpeed+",设定速度："+SetActivity_v2.RemindSpeed);
                        // 添加进超速提醒数据库
                        ContentValues temp = new ContentValues();
                        // The test is strictly greater than the limit, so a speed equal to it adds
                        // nothing; above it, a row and a broadcast follow on each tick, e.g. three
                        // seconds at 121 to 125 with a limit of 120 give three rows.
                        temp.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
                        temp.put("UserId", DbUtils.queryUserId2(context));
                        temp.put("UserName", DbUtils.queryUserName(context));
                        temp.put("vehicleSpeed", CarInfo.vehicleSpeed);
                        temp.put("RemindSpeed", SetActivity_v2.RemindSpeed);
                        temp.put("Time", DateTime.getTimeString());
                        DbUtils.getDb(context).insert("t_overspeed_warning", null, temp);
                        // 发送超速广播给广播接收者并处理数据
                        Intent it = new Intent(BaseActivity.ACTION_OVER_SPEED);
                        context.sendBroadcast(it);
                    }
                    
                    // 急加速
                    accelerateArr.add(CarInfo.engineRpm);
                    // Both checks share one temp, so when both fire in the same tick the
                    // deceleration row replaces the acceleration row, and only the Type 2 row is
                    // inserted below.
                    ContentValues temp = null;
                    // Type 1 marks a harsh acceleration judged on engine speed with threshold
                    // 1800.0; the row is tied to the trip through travelSummarizeId, which is
                    // still "0" until the first summary row exists.
                    if (accelerateArr.isAccel(1800.0)) {
                        log("急加速getBeginVal:" + accelerateArr.getBeginVal() + ",getEndnVal:"
                                + accelerateArr.getEndnVal() + ",getDif:" + accelerateArr.getDif() + ",SumarizeId:"
                                + travelSummarizeId);

                        temp = new ContentValues();
                        temp.put("SumarizeId", travelSummarizeId);
                        temp.put("SumarizeCreateTime", DbUtils.querySumarizeCreateTime(context, travelSummarizeId));
                        temp.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
                        temp.put("UserId", User.getInstance().getId());
                        temp.put("Type", 1);
                        temp.put("PreVal", accelerateArr.getBeginVal());
                        temp.put("SufVal", accelerateArr.getEndnVal());
                        temp.put("Dif", accelerateArr.getDif());
                        temp.put("Longitude", MainActivity.longitude + "");
                        temp.put("Latitude", MainActivity.latitude + "");
                        temp.put("Time", DateTime.getTimeString());
                        // Called only after the window's begin value, end value and difference
                        // have been copied into the row.
                        accelerateArr.setArr();
                    }

                    // 急减速
                    decelerateArr.add(CarInfo.vehicleSpeed);

                    // Type 2 marks a harsh deceleration judged on vehicle speed with threshold
                    // 10.0.
                    if (decelerateArr.isDeccel(10.0)) {
                        log("急刹车2getBeginVal:" + decelerateArr.getBeginVal() + ",getEndnVal:"
                                + decelerateArr.getEndnVal() + ",getDif:" + decelerateArr.getDif() + ",SumarizeId:"
                                + travelSummarizeId);

                        temp = new ContentValues();
                        temp.put("SumarizeId", travelSummarizeId);
                        temp.put("SumarizeCreateTime", DbUtils.querySumarizeCreateTime(context, travelSummarizeId));
                        temp.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
                        temp.put("UserId", User.getInstance().getId());
                        temp.put("Type", 2);
                        temp.put("PreVal", decelerateArr.getBeginVal());
                        temp.put("SufVal", decelerateArr.getEndnVal());
                        temp.put("Dif", decelerateArr.getDif());
                        temp.put("Longitude", MainActivity.longitude + "");
                        temp.put("Latitude", MainActivity.latitude + "");
                        temp.put("Time", DateTime.getTimeString());
                        decelerateArr.setArr();
                    }

                    // Both event kinds go to the same table and are told apart by Type.
                    if (temp != null) {
                        // 插入急加速的数据库
                        DbUtils.getDb(context).insert("t_accelerate_log", null, temp);
                    }
                } catch (Exception e) {
                    // Failures in the collision, overspeed and event steps are reported here, so
                    // the saving thread below still starts.
                    BaseActivity.exceptionHandler(e);
                }

                // The database writes run on a new thread each tick, so the Timer thread returns
                // without waiting for them; exceptions thrown on that thread are not caught by the
                // outer catch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NumberFormat formater = DecimalFormat.getInstance();
                        formater.setMaximumFractionDigits(1);// 保留小数位数
                        formater.setMinimumFractionDigits(1);
                        // Negative consumption is stored as 0, and only a positive value becomes
                        // showLastUsaLiter, so a stretch of zeros keeps the last real value.
                        if (CarInfo.showUsaLiter < 0) {
                            CarInfo.showUsaLiter = 0;
                        }

                        // 记录最后一次有效的油耗值
                        if (CarInfo.showUsaLiter > 0) {
                            CarInfo.showLastUsaLiter = CarInfo.showUsaLiter;
                        }

                        ContentValues carInfo = new ContentValues();
                        User user = User.getInstance();
                        ContentValues contentValues = new ContentValues();
                        // The same VinId, UserId and OnlyFlag values later select the summary row
                        // to update, so all three must stay stable during a trip.
                        contentValues.put("VinId", BaseActivity.getVinId());
                        contentValues.put("UserId", user.getId());
                        contentValues.put("OnlyFlag", BaseActivity.getOnlyFlag());
                        contentValues.put("CurrentMileage", "");
                        contentValues.put("EngineLoadValue", CarInfo.engineLoadValue);// 计算负荷值
                        contentValues.put("EngineCoolant", CarInfo.engineCoolant);// 冷却液温度
                        contentValues.put("LTFuelTrim", CarInfo.lTFuelTrim);// 长期燃油修正
                        contentValues.put("STFuelTrim", CarInfo.sTFuelTrim);// 短期燃油修正
                        contentValues.put("FuelPressure", CarInfo.fuelPressure);// 燃油压力
                        contentValues.put("MAP", CarInfo.map);// 进气歧管绝对压力
                        contentValues.put("EngineRpm", CarInfo.engineRpm);// 发动机转速
                        contentValues.put("VehicleSpeed", CarInfo.vehicleSpeed);// 车速
                        contentValues.put("TimingAdvance", CarInfo.timingAdvance);// 点火提前角
                        contentValues.put("IntakeTemp", CarInfo.intakeTemp);// 进气温度
                        contentValues.put("AirFlowRate", CarInfo.airFlowRate);// 空气流量传感器
                        contentValues.put("AcceleratorPedalPosition", CarInfo.acceleratorPedalPosition);//加速踏板位置的百分比
                        contentValues.put("Longitude", MainActivity.longitude);// 经度
                        contentValues.put("Latitude", MainActivity.latitude);// 纬度
                        contentValues.put("InstantFuel", CarInfo.instantFuel);// 即时油耗
                        contentValues.put("IdlingFuel", CarInfo.idlingFuel);// 怠速油耗
                        contentValues.put("LowSpeedFuel", CarInfo.customIdlingFuel);// 低速油耗
                        contentValues.put("LKM", CarInfo.showUsaLiter);
                        contentValues.put("Dist", CarInfo.dist);// 存储行程
                        // The running total adds the trip distance to the starting mileage, e.g.
                        // 1000.0 + 12.5 stores 1012.5.
                        contentValues.put("DistSubtotal", CarInfo.beginMileage + CarInfo.dist);// 存储小计行程
                        contentValues.put("CreateDate", DateTime.getTimeString());
                        // The extra pid and its reply are cleared once written, so each captured
                        // reading lands in at most one row; on ticks with nothing captured, both
                        // columns stay unset.
                        if (tmpPid != null) {
                            // 存储附加pid
                            contentValues.put("OtherPid", tmpPid);
                            tmpPid = null;
                        }
                        if (tmpData != null) {
                            // 存储附加pid的返回数据
                            contentValues.put("PidData", tmpData);
                            tmpData = null;
                        }
                        BaseActivity.db.insert("t_travel_data", null, contentValues);

                        // summarizeFlag is static and true until the first save, so the first tick
                        // inserts the summary row and every later tick updates it; nothing in this
                        // class sets it back to true.
                        if (summarizeFlag) {
                            ContentValues summarizeContentValues = new ContentValues();
                            summarizeContentValues.put("VinId", BaseActivity.getVinId());
                            summarizeContentValues.put("UserId", user.getId());
                            summarizeContentValues.put("OnlyFlag", BaseActivity.getOnlyFlag());
                            summarizeContentValues.put("LiterAvg", CarInfo.showUsaLiter);// L/100KM
                            summarizeContentValues.put("MaxVehicleSpeed", CarInfo.maxVehicleSpeed);// 最大车速
                            summarizeContentValues.put("VehicleSpeedAve", CarInfo.vehicleSpeedAve);// 平均车速
                            summarizeContentValues.put("MaxEngineRpm", CarInfo.maxEngineRpm);// 最大转速
                            summarizeContentValues.put("EngineRpmAve", CarInfo.engineRpmAve);// 平均转速
                            summarizeContentValues.put("MaxAcceleratorPedalPosition",
                                    CarInfo.maxAcceleratorPedalPosition);// 最大加速踏板位置
                            summarizeContentValues.put("AcceleratorPedalPositionAve",
                                    CarInfo.acceleratorPedalPositionAvg);// 平均加速踏板位置
                            // StartDate and EndDate begin equal; later updates reuse beginDateTime
                            // for StartDate and move only EndDate forward, and only this branch on
                            // the same instance sets beginDateTime.
                            beginDateTime = DateTime.getTimeString();
                            summarizeContentValues.put("StartDate", beginDateTime);
                            summarizeContentValues.put("EndDate", DateTime.getTimeString());
                            summarizeContentValues.put("CarDist", CarInfo.beginMileage + CarInfo.dist);// 总里程
                            summarizeContentValues.put("Dist", CarInfo.dist);// 行程小计
                            summarizeContentValues.put("CountSecond", totalTravelTime);
                            summarizeContentValues.put("StopSecond", stopTimeCount);
                            // 插入行驶总结并返回id
                            long l = BaseActivity.db.insert("t_travel_data_summarize", null, summarizeContentValues);
                            log("数据库返回的travelSummarizeId:" + l);
                            summarizeFlag = false;

                            // 查询当前的travelSummarizeId
                            Cursor cursor = BaseActivity.db.rawQuery("select max(Id) from t_travel_data_summarize", null);
                            cursor.moveToNext();
                            travelSummarizeId = cursor.getString(cursor.getColumnIndex("max(Id)"));

                            log("查询的travelSummarizeId:" + travelSummarizeId);

                        } else {
                            // 否则修改该行数据
                            ContentValues summarizeContentValues = new ContentValues();
                            summarizeContentValues.put("VinId", BaseActivity.getVinId());
                            summarizeContentValues.put("UserId", user.getId());
                            summarizeContentValues.put("OnlyFlag", BaseActivity.getOnlyFlag());
                            summarizeContentValues.put("LiterAvg", CarInfo.showUsaLiter);// L/100KM
                            summarizeContentValues.put("MaxVehicleSpeed", CarInfo.maxVehicleSpeed);// 最大车速
                            summarizeContentValues.put("VehicleSpeedAve", CarInfo.vehicleSpeedAve);// 平均车速
                            summarizeContentValues.put("MaxEngineRpm", CarInfo.maxEngineRpm);// 最大转速
                            summarizeContentValues.put("EngineRpmAve", CarInfo.engineRpmAve);// 平均转速
                            summarizeContentValues.put("MaxAcceleratorPedalPosition",
                                    CarInfo.maxAcceleratorPedalPosition);// 最大加速踏板位置
                            summarizeContentValues.put("AcceleratorPedalPositionAve",
                                    CarInfo.acceleratorPedalPositionAvg);// 平均加速踏板位置
                            summarizeContentValues.put("StartDate", beginDateTime);
                            summarizeContentValues.put("EndDate", DateTime.getTimeString());
                            summarizeContentValues.put("CarDist", CarInfo.beginMileage + CarInfo.dist);// 总里程
                            summarizeContentValues.put("Dist", CarInfo.dist);// 行程小计
                            summarizeContentValues.put("CountSecond", totalTravelTime);
                            summarizeContentValues.put("StopSecond", stopTimeCount);
                            // 更新到数据库
                            BaseActivity.db.update("t_travel_data_summarize", summarizeContentValues,
                                    "Vinid=? and UserId=? and OnlyFlag=? and Id = ?",
                                    new String[] { BaseActivity.getVinId(),
                                            String.valueOf(user.getId()), BaseActivity.getOnlyFlag(),
                                            travelSummarizeId });
                        }

                        // 更新车辆计算的平均升/百公里
                        ContentValues contentValues2 = new ContentValues();
                        // After every tick, keeps the car's t_vin row current with the running
                        // mileage and SensorsService's average consumption.
                        contentValues2.put("TotalMileage", CarInfo.beginMileage + CarInfo.dist);// 总行程
                        contentValues2.put("LiterAvg", SensorsService.literAvg());// 平均油耗
                        BaseActivity.db.update("t_vin", contentValues2, "Id=?", new String[] { BaseActivity.getVinId()});
                    }
                }).start();
            }
        } catch (Exception e) {
            // Reported through this class's own handler, which also stores the error in
            // t_error_data.
            exceptionHandler(e);
        }
    }

    /**
     * Turns the exception into text with GeneralHelper, logs it, and stores it with the car id and
     * time in t_error_data; doInBackground uses BaseActivity.exceptionHandler instead.
     */
    public void exceptionHandler(Exception e) {
        
        String errorString = GeneralHelper.getExceptionString(e);
        
        GeneralHelper.e(errorString, e);

        // 创建contentValue并添加数值
        ContentValues temp = new ContentValues();
        temp.put("VinId", BaseActivity.getVinId());
        temp.put("ErrorData", errorString);
        temp.put("CreateDate", DateTime.getTimeString());
        
        BaseActivity.db.insert("t_error_data", null, temp);
    }

    /**
     * Writes to the Android info log under one fixed tag, with a colon before the message.
     */
    public void log(String str) {
        Log.i("override GetDataAsyncTask", ":" + str);
    }
}
