/*
 * Fetches a vehicle's details from the server by its VIN and writes them into the matching local
 * t_vin row. run does nothing when DbUtils.isTryUserLogin is true or StartService.isUpload is
 * false, and only continues for a 17-character VIN. It sends a GET and, when status is "1", parses
 * the vin field and passes it to UpdateVinTable. UpdateVinTable merges the reply with local data,
 * keeping a valid local plate number or a higher local mileage, and stamps the row with
 * UpdateStatus 2.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.base.DbBase;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.Val;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataLocalVinRunnable extends DbBase implements Runnable {
    private Context context;

    private String vinCode = "";

    /**
     * Static and shared by all instances; each constructor overwrites it with this class's simple
     * name.
     */
    static String TAG = "override";

    public UpdataLocalVinRunnable(Context context, String vinCode) {
        this.context = context;
        this.vinCode = vinCode;
        TAG = "override " + this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        try {
            log("更新VIN信息：" + vinCode + "启动！");
            if (!DbUtils.isTryUserLogin(context)) {
                if (StartService.isUpload(context)) {
                    // A VIN is accepted only when it is non-null and exactly 17 characters long;
                    // anything else is logged and no request is made.
                    if (vinCode != null && vinCode.length() == 17) {
                        // Network and JSON failures in this block are printed and swallowed, so
                        // the t_vin row stays unchanged.
                        try {
                            String url = "http://api.carservice.example/api/doCarApi.action";
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("s", "android");
                            map.put("m", "qcwp.car.get");
                            map.put("vinCode", vinCode);
                            String json = HttpRequestProxy.doGet(url, map, "UTF-8");
                            JSONObject root_Json = new JSONObject(json);
                            String status = root_Json.getString("status");
                            if ("1".equals(status)) {
                                // Android's org.json getString returns the text of a nested object
                                // as well as a plain string, so parsing it again works for either
                                // form of the vin field.
                                String vin = root_Json.getString("vin");
                                json = vin;
                                JSONObject json2 = new JSONObject(json);
                                UpdateVinTable(context, json2);
                                log("更新VIN信息：" + vinCode + "更新成功！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        log(vinCode + "VIN 数据不对，中断更新！");
                    }
                }
            }
        } catch (Exception e) {
            DbUtils.exceptionHandler(e);
        }
    }

    /**
     * Throws JSONException if any listed key is missing, and then nothing is written; run's inner
     * catch swallows it.
     */
    public void UpdateVinTable(Context context, JSONObject json) throws JSONException {
        String CarNumber = json.getString("carNumber");
        // The server's plate number is replaced by the local one only when the local value matches
        // Val.CarNumberMatch and the server's does not, so a well-formed local plate survives a
        // malformed remote one.
        if (CarNumber != null && CarNumber.length() > 0) {
            String CarNumberLocal = DbUtils.queryCarNumberByVin(context, vinCode);
            if (CarNumber != null && CarNumber.length() > 0 && CarNumberLocal.matches(Val.CarNumberMatch)
                    && !CarNumber.matches(Val.CarNumberMatch)) {
                CarNumber = CarNumberLocal;
            }
        }
        String TotalMileage = json.getString("totalMileage");
        // Mileage never goes backwards: a server value of 1200 and a local value of 1500.5 store
        // "1500.5", while server 1500 and local 1200 keep "1500". If either value fails to parse,
        // the server string is stored as received.
        try {
            double total = Double.parseDouble(TotalMileage);
            double total2 = Double.parseDouble(DbUtils.queryMileageByVin(context, vinCode));
            if (total2 > total) {
                TotalMileage = total2 + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("CarNumber", CarNumber);
        // SpValue passes through GeneralHelper.changeSpValue; every other field below is copied as
        // the server's text.
        values.put("SpValue", GeneralHelper.changeSpValue(json.getString("spValue")));
        values.put("TotalMileage", TotalMileage);

        values.put("IsTestSteer", json.getString("isTestSteer"));
        values.put("OwnerName", json.getString("ownerName"));
        values.put("BuyDate", json.getString("buyDate"));
        values.put("Brand", json.getString("brand"));
        values.put("ManufacturerAddress", json.getString("manufacturerAddress"));
        values.put("CarType", json.getString("carType"));
        values.put("ProductiveYear", json.getString("productiveYear"));
        values.put("Country", json.getString("country"));
        values.put("LiterAvg", json.getString("literAvg"));
        values.put("MaintenanceInterval", json.getString("maintenanceInterval"));
        values.put("CarColor", json.getString("carColor"));
        values.put("FuelOilType", json.getString("fuelOilType"));
        values.put("CarPic", json.getString("carPic"));
        values.put("Mid", json.getString("mid"));
        values.put("CarTypeId", json.getString("carTypeId"));
        values.put("CarSeries", json.getString("carSeries"));
        values.put("Manufacturer", json.getString("manufacturer"));
        values.put("CarSeriesId", json.getString("carSeriesId"));
        values.put("ManufacturerId", json.getString("manufacturerId"));
        values.put("IsByHandInput", json.getString("isByHandInput"));
        values.put("Displacement", json.getString("displacement"));
        values.put("Formula1Ratio1", json.getString("formula1Ratio1"));
        values.put("Formula2Ratio1", json.getString("formula2Ratio1"));
        values.put("IdlingRatio1", json.getString("idlingRatio1"));
        values.put("IdlingRatio2", json.getString("idlingRatio2"));
        values.put("EndUpdateDate", json.getString("endUpdateDate"));
        values.put("EngineNo", json.getString("engineno"));
        values.put("UpdateStatus", Integer.valueOf(2));
        log("更新VIN信息：vinCode:" + vinCode + ",,,,values:" + values);
        // Writes through the static BaseActivity.db rather than DbUtils.getDb, and matches the row
        // by the VIN given to the constructor, not by a value from the reply.
        BaseActivity.db.update("t_vin", values, "VinCode = ?", new String[] { vinCode });
    }

    private static void log(String msg) {
        Log.i(TAG, ":" + msg);
    }
}
