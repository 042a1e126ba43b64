/*
 * Syncs per-vehicle statistics from a remote HTTP endpoint into the local SQLite table
 * t_vin_statics. run() reads every VIN code from t_vin, posts each one to the server, and for each
 * reply with status 1 passes the "vinStatistic" object through getBeanCompareAndSave2Db. That
 * method chains three steps: parse the JSON into a VinstaticsBean with zero or empty defaults,
 * flatten the bean into ContentValues, then update or insert the row keyed by VinCode and
 * StaticsType 2. The private helpers read a stored row back into a bean and merge a local bean
 * with a server bean field by field; the shown code calls neither of them.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.auto.bean.VinstaticsBean;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;

public class VinStaticsRunnable implements Runnable{
	/**
	 * Static, so every instance and the static log() share one tag; each constructor call
	 * overwrites it.
	 */
	static String TAG = "override";
	/**
	 * Endpoint that receives one POST per VIN code, with the code sent as the "vinCode" form
	 * field.
	 */
	String http = "http://www.carstats.example/api/doVinStatisticApi.action?s=client&m=get_vin_statistic";
	/**
	 * Charset handed to HttpRequestProxy.doPost for the response body.
	 */
	String recvEncoding = "UTF-8";
	/**
	 * Held only to open the database through DbUtils in run().
	 */
	private Context context;
	
	public VinStaticsRunnable(Context context) {
		this.context = context;
		// Because TAG is static, the most recently built instance decides the tag used by all
		// later log() calls.
		TAG = "override " + getClass().getName();
		
	}
	
	@Override
	public void run() {
		// Any exception, from the query, the network call, parsing or the database write, leaves
		// the loop at once, so VIN codes after the failing one are not synced in this run.
		try {
			String sql = "select * from t_vin ";
			// The query reads every row of t_vin with no filter, and the loop below sends one
			// request per row, one after another on the calling thread.
			Cursor c = DbUtils.getDb(context).rawQuery(sql, null);
			if (c.getCount() > 0) {
				while(c.moveToNext()){
					// Only the VinCode column is used; it becomes both the request parameter and
					// the key for the local row.
					String vinCode = c.getString(c.getColumnIndex("VinCode"));
					HashMap<String, String> postMap = new HashMap<String, String>();
					postMap.put("vinCode", vinCode);
					
					String result = HttpRequestProxy.doPost(http, postMap, recvEncoding);
					// Skips replies that are null, empty, or the literal text "null" or "NULL", so
					// the JSON parser never sees them.
					if(result != null && !(result.equals("")) && !(result.equals("null")) && !result.equals("NULL")){
						JSONObject json = (JSONObject) JSONObject.parse(result);
						// The cast expects the parser to return an Integer for "status"; any other
						// type throws and ends the run through the catch below.
						int statusflag = (Integer) json.get("status");
						// Only status 1 leads to a database write; any other status skips this VIN
						// silently.
						if(statusflag == 1){
							JSONObject jsonvinStatistic =  (JSONObject) json.get("vinStatistic");
							getBeanCompareAndSave2Db(context, jsonvinStatistic,vinCode);
						}
					}
				}
			}
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
		
	}
	/**
	 * 将从服务器下载的统计数据转换后保存到本地数据库
	 * @param context
	 * @param jsonvinStatistic
	 * @param vinCode
	 */
	public static void getBeanCompareAndSave2Db(Context context,JSONObject jsonvinStatistic, String vinCode){
		// Server values are written as parsed; this path does not call compareVinstaticsBean, so
		// local values are overwritten rather than merged.
		VinstaticsBean serVinstaticsBean = getServiceVinstaticBean(jsonvinStatistic);
		ContentValues values = getVinstaticsBeanContentValues(context, serVinstaticsBean);
		insertOrUpateDb(context,vinCode,values);
	}
	/** 
	 * 将服务器返回的数据转化为数据库类型对象，缺失的值取默认值
	 * @param jsonvinStatistic
	 */
	public static VinstaticsBean getServiceVinstaticBean(JSONObject jsonvinStatistic){
		double fuelCount;
		// Concatenating with "" turns a missing key or a JSON null into the text "null", which the
		// contains check maps to 0. Example: {"fuelCount":12.5} gives "12.5" and then 12.5; with
		// no fuelCount key it gives "null" and then 0. Text that is not numeric and does not
		// contain "null" makes parseDouble throw.
		fuelCount = Double.parseDouble((""+jsonvinStatistic.get("fuelCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("fuelCount"));
		double bmtestBestBeat = Double.parseDouble((""+jsonvinStatistic.get("bmtestBestBeat")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("bmtestBestBeat"));
		double lastCarCheck = Double.parseDouble((""+jsonvinStatistic.get("lastCarCheck")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("lastCarCheck"));
		double decelerCount = Double.parseDouble((""+jsonvinStatistic.get("decelerCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("decelerCount"));
		double carCheckCount = Double.parseDouble((""+jsonvinStatistic.get("carCheckCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("carCheckCount"));
		double avgFuel = Double.parseDouble((""+jsonvinStatistic.get("avgFuel")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("avgFuel"));
		double bltestBestBeat = Double.parseDouble((""+jsonvinStatistic.get("bltestBestBeat")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("bltestBestBeat"));
		double distCount = Double.parseDouble((""+jsonvinStatistic.get("distCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("distCount"));
		double bltestCount = Double.parseDouble((""+jsonvinStatistic.get("bltestCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("bltestCount"));
		double faultCodeCount = Double.parseDouble((""+jsonvinStatistic.get("faultCodeCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("faultCodeCount"));
		double zdtestCount = Double.parseDouble((""+jsonvinStatistic.get("zdtestCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("zdtestCount"));
		double bmSeriesBestScore = Double.parseDouble((""+jsonvinStatistic.get("bmSeriesBestScore")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("bmSeriesBestScore"));
		double carCheckAvg = Double.parseDouble((""+jsonvinStatistic.get("carCheckAvg")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("carCheckAvg"));
		double blSeriesBestScore = Double.parseDouble((""+jsonvinStatistic.get("blSeriesBestScore")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("blSeriesBestScore"));
		double bmtestBestScore = Double.parseDouble((""+jsonvinStatistic.get("bmtestBestScore")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("bmtestBestScore"));
		double zdSeriesBestScore = Double.parseDouble((""+jsonvinStatistic.get("zdSeriesBestScore")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("zdSeriesBestScore"));
		double zdtestBestBeat = Double.parseDouble((""+jsonvinStatistic.get("zdtestBestBeat")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("zdtestBestBeat"));
		double timeCount = Double.parseDouble((""+jsonvinStatistic.get("timeCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("timeCount"));
		double bltestBestScore = Double.parseDouble((""+jsonvinStatistic.get("bltestBestScore")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("bltestBestScore"));
		double zdtestBestScore = Double.parseDouble((""+jsonvinStatistic.get("zdtestBestScore")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("zdtestBestScore"));
		double clearCodeCount = Double.parseDouble((""+jsonvinStatistic.get("clearCodeCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("clearCodeCount"));
		double accelerCount = Double.parseDouble((""+jsonvinStatistic.get("accelerCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("accelerCount"));
		double bmtestCount = Double.parseDouble((""+jsonvinStatistic.get("bmtestCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("bmtestCount"));
		double wzcxCount = Double.parseDouble((""+jsonvinStatistic.get("wzcxCount")).toLowerCase().contains("null") ? "0":""+jsonvinStatistic.get("wzcxCount"));
		// Provinces stays a string: a missing or null value becomes "", otherwise the text is kept
		// unchanged.
		String provinces = (""+jsonvinStatistic.get("provinces")).toLowerCase().contains("null") ? "":""+jsonvinStatistic.get("provinces");
		VinstaticsBean vinstaticsBean;
		// Arguments are positional, so their order must match the parameter order of
		// VinstaticsBean's 25-argument constructor exactly.
		vinstaticsBean = new VinstaticsBean(fuelCount,bmtestBestBeat,lastCarCheck,decelerCount,carCheckCount,avgFuel,bltestBestBeat,distCount,bltestCount,faultCodeCount,
				zdtestCount,bmSeriesBestScore,carCheckAvg,blSeriesBestScore,bmtestBestScore,zdSeriesBestScore,zdtestBestBeat,timeCount,bltestBestScore,zdtestBestScore,
				clearCodeCount,accelerCount,bmtestCount,wzcxCount,provinces);
		// Never returns null, because every field has been given a default above.
		return vinstaticsBean;
	}
	/**
	 * 根据VinCode到本地数据库查询该VIN码的统计信息，并封装成javaBean
	 * @param context
	 * @param vincode
	 * @return
	 */
	private static VinstaticsBean getLocalVinStaticsBean(Context context, String vincode){
		// Stays null when no stored row matches, which compareVinstaticsBean treats as "take the
		// server bean".
		VinstaticsBean vinstaticsBean = null;
		// Matches on VinCode alone, without the StaticsType filter that insertOrUpateDb uses.
		Cursor vc = DbUtils.getDb(context).rawQuery("Select * from t_vin_statics where VinCode is '"+vincode+"'", null);
		if (vc.getCount() > 0) {
			// Column names here must match those written by getVinstaticsBeanContentValues, since
			// both refer to the same t_vin_statics columns.
			double fuelCount = vc.getDouble(vc.getColumnIndex("FuelCount"));
			double bmtestBestBeat = vc.getDouble(vc.getColumnIndex("BmtestBestBeat"));
			double lastCarCheck = vc.getDouble(vc.getColumnIndex("LastCarCheck"));
			double decelerCount = vc.getDouble(vc.getColumnIndex("DecelerCount"));
			double carCheckCount = vc.getDouble(vc.getColumnIndex("CarCheckCount"));
			double avgFuel = vc.getDouble(vc.getColumnIndex("AvgFuel"));
			double bltestBestBeat = vc.getDouble(vc.getColumnIndex("BltestBestBeat"));
			double distCount = vc.getDouble(vc.getColumnIndex("DistCount"));
			double bltestCount = vc.getDouble(vc.getColumnIndex("BltestCount"));
			double faultCodeCount = vc.getDouble(vc.getColumnIndex("FaultCodeCount"));
			double zdtestCount = vc.getDouble(vc.getColumnIndex("ZdtestCount"));
			double bmSeriesBestScore = vc.getDouble(vc.getColumnIndex("BmSeriesBestScore"));
			double carCheckAvg = vc.getDouble(vc.getColumnIndex("CarCheckAvg"));
			double blSeriesBestScore = vc.getDouble(vc.getColumnIndex("BlSeriesBestScore"));
			double bmtestBestScore = vc.getDouble(vc.getColumnIndex("BmtestBestScore"));
			double zdSeriesBestScore = vc.getDouble(vc.getColumnIndex("ZdSeriesBestScore"));
			double zdtestBestBeat = vc.getDouble(vc.getColumnIndex("ZdtestBestBeat"));
			double timeCount = vc.getDouble(vc.getColumnIndex("TimeCount"));
			double bltestBestScore = vc.getDouble(vc.getColumnIndex("BltestBestScore"));
			double zdtestBestScore = vc.getDouble(vc.getColumnIndex("ZdtestBestScore"));
			double clearCodeCount = vc.getDouble(vc.getColumnIndex("ClearCodeCount"));
			double accelerCount = vc.getDouble(vc.getColumnIndex("AccelerCount"));
			double bmtestCount = vc.getDouble(vc.getColumnIndex("BmtestCount"));
			double wzcxCount = vc.getDouble(vc.getColumnIndex("WzcxCount"));
			// Uses the 24-argument constructor, so the province is not read back from the stored
			// row.
			vinstaticsBean = new VinstaticsBean(fuelCount,bmtestBestBeat,lastCarCheck,decelerCount,carCheckCount,avgFuel,bltestBestBeat,distCount,bltestCount,faultCodeCount,
					zdtestCount,bmSeriesBestScore,carCheckAvg,blSeriesBestScore,bmtestBestScore,zdSeriesBestScore,zdtestBestBeat,timeCount,bltestBestScore,zdtestBestScore,
					clearCodeCount,accelerCount,bmtestCount,wzcxCount);
		}
		// Returns null when the query finds no rows.
		return vinstaticsBean;
	}
	/**
	 * 将本地对象和从服务器上下载的数据对象逐项比较合并到本地对象，并返回合并后的数据对象
	 * @param locVinstaticsBean
	 * @param serVinstaticsBean
	 * @return
	 */
	private static VinstaticsBean compareVinstaticsBean(VinstaticsBean locVinstaticsBean,VinstaticsBean serVinstaticsBean){
		// With no local bean the server bean is returned as it is, and it may itself be null.
		if (locVinstaticsBean == null) {
			locVinstaticsBean = serVinstaticsBean;
		}else if(serVinstaticsBean != null){
			// Counter fields keep the larger value. Example: local FuelCount 10 and server 12 give
			// 12; local 15 and server 12 keep 15.
			if (locVinstaticsBean.getFuelCount() < serVinstaticsBean.getFuelCount()) {
				locVinstaticsBean.setFuelCount(serVinstaticsBean.getFuelCount());
			}
			if (locVinstaticsBean.getBmtestBestBeat() < serVinstaticsBean.getBmtestBestBeat()) {
				locVinstaticsBean.setBmtestBestBeat(serVinstaticsBean.getBmtestBestBeat());
			}
			if (locVinstaticsBean.getLastCarCheck() < serVinstaticsBean.getLastCarCheck()) {
				locVinstaticsBean.setLastCarCheck(serVinstaticsBean.getLastCarCheck());
			}
			if (locVinstaticsBean.getDecelerCount() < serVinstaticsBean.getDecelerCount()) {
				locVinstaticsBean.setDecelerCount(serVinstaticsBean.getDecelerCount());
			}
			if (locVinstaticsBean.getCarCheckCount() < serVinstaticsBean.getCarCheckCount()) {
				locVinstaticsBean.setCarCheckCount(serVinstaticsBean.getCarCheckCount());
			}
			// AvgFuel is not compared by size: any difference replaces the local value with the
			// server value.
			if (locVinstaticsBean.getAvgFuel() != serVinstaticsBean.getAvgFuel()) {
				locVinstaticsBean.setAvgFuel(serVinstaticsBean.getAvgFuel());
			}
			if (locVinstaticsBean.getBltestBestBeat() < serVinstaticsBean.getBltestBestBeat()) {
				locVinstaticsBean.setBltestBestBeat(serVinstaticsBean.getBltestBestBeat());
			}
			if (locVinstaticsBean.getDistCount() < serVinstaticsBean.getDistCount()) {
				locVinstaticsBean.setDistCount(serVinstaticsBean.getDistCount());
			}
			if (locVinstaticsBean.getBltestCount() < serVinstaticsBean.getBltestCount()) {
				locVinstaticsBean.setBltestCount(serVinstaticsBean.getBltestCount());
			}
			if (locVinstaticsBean.getFaultCodeCount() < serVinstaticsBean.getFaultCodeCount()) {
				locVinstaticsBean.setFaultCodeCount(serVinstaticsBean.getFaultCodeCount());
			}
			if (locVinstaticsBean.getZdtestCount() < serVinstaticsBean.getZdtestCount()) {
				locVinstaticsBean.setZdtestCount(serVinstaticsBean.getZdtestCount());
			}
			// Fields named BestScore keep the smaller value. Example: local 80 and server 75 give
			// 75. The BestBeat fields use the larger value instead.
			if (locVinstaticsBean.getBmSeriesBestScore() > serVinstaticsBean.getBmSeriesBestScore()) {
				locVinstaticsBean.setBmSeriesBestScore(serVinstaticsBean.getBmSeriesBestScore());
			}
			if (locVinstaticsBean.getCarCheckAvg() < serVinstaticsBean.getCarCheckAvg()) {
				locVinstaticsBean.setCarCheckAvg(serVinstaticsBean.getCarCheckAvg());
			}
			if (locVinstaticsBean.getBlSeriesBestScore() > serVinstaticsBean.getBlSeriesBestScore()) {
				locVinstaticsBean.setBlSeriesBestScore(serVinstaticsBean.getBlSeriesBestScore());
			}
			if (locVinstaticsBean.getBmtestBestScore() > serVinstaticsBean.getBmtestBestScore()) {
				locVinstaticsBean.setBmtestBestScore(serVinstaticsBean.getBmtestBestScore());
			}
			if (locVinstaticsBean.getZdSeriesBestScore() > serVinstaticsBean.getZdSeriesBestScore()) {
				locVinstaticsBean.setZdSeriesBestScore(serVinstaticsBean.getZdSeriesBestScore());
			}
			if (locVinstaticsBean.getZdtestBestBeat() < serVinstaticsBean.getZdtestBestBeat()) {
				locVinstaticsBean.setZdtestBestBeat(serVinstaticsBean.getZdtestBestBeat());
			}
			if (locVinstaticsBean.getTimeCount() < serVinstaticsBean.getTimeCount()) {
				locVinstaticsBean.setTimeCount(serVinstaticsBean.getTimeCount());
			}
			if (locVinstaticsBean.getBltestBestScore() > serVinstaticsBean.getBltestBestScore()) {
				locVinstaticsBean.setBltestBestScore(serVinstaticsBean.getBltestBestScore());
			}
			if (locVinstaticsBean.getZdtestBestScore() > serVinstaticsBean.getZdtestBestScore()) {
				locVinstaticsBean.setZdtestBestScore(serVinstaticsBean.getZdtestBestScore());
			}
			if (locVinstaticsBean.getClearCodeCount() < serVinstaticsBean.getClearCodeCount()) {
				locVinstaticsBean.setClearCodeCount(serVinstaticsBean.getClearCodeCount());
			}
			if (locVinstaticsBean.getAccelerCount() < serVinstaticsBean.getAccelerCount()) {
				locVinstaticsBean.setAccelerCount(serVinstaticsBean.getAccelerCount());
			}
			if (locVinstaticsBean.getBmtestCount() < serVinstaticsBean.getBmtestCount()) {
				locVinstaticsBean.setBmtestCount(serVinstaticsBean.getBmtestCount());
			}
			if (locVinstaticsBean.getWzcxCount() < serVinstaticsBean.getWzcxCount()) {
				locVinstaticsBean.setWzcxCount(serVinstaticsBean.getWzcxCount());
			}
		}
		// The returned object is the local bean changed in place, not a copy.
		return locVinstaticsBean;
	} 
	/**
	 * 将VinstaticsBean中的数据转存为ContentValues对象，以便保存到数据库
	 * @param context
	 * @param vinstaticsBean
	 * @return
	 */
	public static ContentValues getVinstaticsBeanContentValues(Context context,VinstaticsBean vinstaticsBean){
		// The method returns null when the bean is null, so callers must check before using the
		// result.
		ContentValues values = null; 
		if(vinstaticsBean == null){
			log("保存到VinstaticsBean时，VinstaticsBean为空！保存失败！");
		}else{
			values = new ContentValues();
			// Keys are t_vin_statics column names, and every field in the bean is copied,
			// including Province.
			values.put("FuelCount", vinstaticsBean.getFuelCount());
			values.put("BmtestBestBeat", vinstaticsBean.getBmtestBestBeat());
			values.put("LastCarCheck", vinstaticsBean.getLastCarCheck());
			values.put("DecelerCount", vinstaticsBean.getDecelerCount());
			values.put("CarCheckCount", vinstaticsBean.getCarCheckCount());
			values.put("AvgFuel", vinstaticsBean.getAvgFuel());
			values.put("BltestBestBeat", vinstaticsBean.getBltestBestBeat());
			values.put("DistCount", vinstaticsBean.getDistCount());
			values.put("BltestCount", vinstaticsBean.getBltestCount());
			values.put("FaultCodeCount", vinstaticsBean.getFaultCodeCount());
			values.put("ZdtestCount", vinstaticsBean.getZdtestCount());
			values.put("BmSeriesBestScore", vinstaticsBean.getBmSeriesBestScore());
			values.put("CarCheckAvg", vinstaticsBean.getCarCheckAvg());
			values.put("BlSeriesBestScore", vinstaticsBean.getBlSeriesBestScore());
			values.put("BmtestBestScore", vinstaticsBean.getBmtestBestScore());
			values.put("ZdSeriesBestScore", vinstaticsBean.getZdSeriesBestScore());
			values.put("ZdtestBestBeat", vinstaticsBean.getZdtestBestBeat());
			values.put("TimeCount", vinstaticsBean.getTimeCount());
			values.put("BltestBestScore", vinstaticsBean.getBltestBestScore());
			values.put("ZdtestBestScore", vinstaticsBean.getZdtestBestScore());
			values.put("ClearCodeCount", vinstaticsBean.getClearCodeCount());
			values.put("AccelerCount", vinstaticsBean.getAccelerCount());
			values.put("BmtestCount", vinstaticsBean.getBmtestCount());
			values.put("WzcxCount", vinstaticsBean.getWzcxCount());
			// Province comes from the bean's getProvince, which was filled from the server's
			// "provinces" key.
			values.put("Province", vinstaticsBean.getProvince());
		}
		
		return values;
	}
	
	/**
	 * 将获得的数据保存到数据库
	 * @param context
	 * @param vinCode
	 * @param values
	 */
	public static void insertOrUpateDb(Context context,String vinCode,ContentValues values){
		// The timestamp is added to the caller's ContentValues object, and it is set on both the
		// update path and the insert path.
		values.put("LastUpdateTime", DateTime.getTimeString());
		// 转义单引号，防止SQL注入
		Cursor c = DbUtils.getDb(context).rawQuery("select id from t_vin_statics where VinCode is '"+String.valueOf(vinCode).replace("'", "''")+"' and StaticsType is 2", null);
		// A row with this VinCode and StaticsType 2 already exists, so it is updated through bound
		// parameters. UserId, VinCode and StaticsType are not in values on this path, so those
		// columns keep their stored values.
		if(c.getCount()>0){
			//更新
			DbUtils.getDb(context).update("t_vin_statics", values, " VinCode is ? and StaticsType is ?", new String[] {
					vinCode, "2"
			});
			
		}else{
			// UserId, VinCode and StaticsType are set only when inserting; they identify the new
			// row for later lookups like the query above.
			values.put("UserId", DbUtils.queryUserId(context));
			values.put("VinCode", vinCode);
			values.put("StaticsType", 2);
			
			DbUtils.getDb(context).insert("t_vin_statics", null, values);
		}
		// The lookup cursor is closed only after the update or insert has run.
		DbUtils.close(c);
	}
	
	private static void log(String string) {
		// Logs at info level under the shared TAG, with ":" placed in front of the message.
		Log.i(TAG, ":"+string);
		
	}

}
