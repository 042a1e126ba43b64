/*
 * Static data-access helper around one shared SQLite connection. getDb opens it lazily, on
 * internal storage or an SD-card path chosen by a preference, and most other methods reach the
 * database through it. The methods log user activity rows, roll up per-VIN statistics from the
 * trip, acceleration, violation-query, car-check and test tables into t_vin_statics, and merge the
 * local, server and not-yet-uploaded rows into a compare row. They also load the logged-in user
 * and the selected car into the User singleton and XmlValue.CarInfoMap, keep medal progress in
 * t_medal, and store caught exceptions in t_error_data. Many queries call queryUserId, which loads
 * the user through initUser on first use. setCarInfo2 reads BaseActivity.db, so that reference
 * must already be set.
 */
package com.auto.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.bean.OperationType;
import com.auto.bean.User;
import com.auto.bean.VinstaticsBean;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.opensource.bitmapfun.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds only static members. The connection, the User singleton, XmlValue.CarInfoMap and
 * Val.USER_SELECT_VIN are process-wide state shared with the rest of the app, so every call here
 * can change what other screens see.
 */
public class DbUtils {
	
	/**
	 * Shared connection, null until getDb or setDb assigns it. exceptionHandler(Exception) reads
	 * it directly and never opens it, so errors logged before the first getDb call are not stored.
	 */
	public static SQLiteDatabase db;

	/**
	 * Opens the connection once and then returns the cached one, even if the storage preference
	 * changes later (setDb is the method that reopens). If the stored preference matches neither
	 * storage constant, nothing is opened, null is returned, and the next call tries again.
	 */
	public static SQLiteDatabase getDb(Context context){
		if(db == null){
    		// Mode 0 is a private preferences file. When the key is missing, the default selects
    		// internal storage.
    		int place = context.getSharedPreferences("set_configure", 0).getInt(Val.CONFIGURE_DB_STORE,Val.CONFIGURE_DB_STORE_IN_SYSTEM);//获得数据库存储的信息
    		if(place == Val.CONFIGURE_DB_STORE_IN_SYSTEM)//存储数据库到本地
        	{//存到内存
        		// Internal storage: DatabaseHelper opens the app's database named "auto_king_db"
        		// in writable mode.
        		DatabaseHelper dbHepler = new DatabaseHelper(context,"auto_king_db");
        		db = dbHepler.getWritableDatabase();
        	}
    		else 
        	{
        		if(place == Val.CONFIGURE_DB_STORE_IN_SD)//存储数据库到SD卡中
        		{//存到SD卡中
    				try{
    	        		// openOrCreateDatabase creates the file when it is absent. Any exception
    	        		// here, such as storage that is not mounted, is caught below.
    	        		db = SQLiteDatabase.openOrCreateDatabase(GeneralHelper.getSdDbPath(), null);
    	        		log("从SD卡读取数据库.");
    	        	}catch(Exception e){
    	        		e.printStackTrace();
    	        		// The fallback opens the internal database, so the app still gets a
    	        		// connection and the SD-card choice is silently dropped for this session.
    	        		DatabaseHelper dbHepler = new DatabaseHelper(context,"auto_king_db");
    	        		db = dbHepler.getWritableDatabase();
    	        	}
        		}
        	}
		}
		return db;
	}
	
	/**
	 * Reopens unconditionally with the same storage choice as getDb and overwrites the shared
	 * reference, then mirrors it into BaseActivity.db. Call it after the storage preference
	 * changes. Without it, the cached connection from getDb would keep pointing at the old
	 * location.
	 */
	public static SQLiteDatabase setDb(Context context){
		int place = context.getSharedPreferences("set_configure", 0).getInt(Val.CONFIGURE_DB_STORE,Val.CONFIGURE_DB_STORE_IN_SYSTEM);//获得数据库存储的信息
		if(place == Val.CONFIGURE_DB_STORE_IN_SYSTEM)//存储数据库到本地
    	{//存到内存
    		DatabaseHelper dbHepler = new DatabaseHelper(context,"auto_king_db");
    		db = dbHepler.getWritableDatabase();
    	}
		else 
        	{
        		if(place == Val.CONFIGURE_DB_STORE_IN_SD)//存储数据库到SD卡中
        		{//存到SD卡中
    				try{
    	        		db = SQLiteDatabase.openOrCreateDatabase(GeneralHelper.getSdDbPath(), null);
    	        		log("从SD卡读取数据库.");
    	        	}catch(Exception e){
    	        		e.printStackTrace();
    	        		DatabaseHelper dbHepler = new DatabaseHelper(context,"auto_king_db");
    	        		db = dbHepler.getWritableDatabase();
    	        	}
        		}
        	}
		// setCarInfo2 queries BaseActivity.db rather than getDb, so it only sees the new
		// connection after this assignment.
		BaseActivity.db = db;// 界面读的BaseActivity.db跟着换
		return db;
	}
	
	/**
	 * Returns the StartDate of the summary row with this Id, or the current time string when no
	 * row matches. The id is spliced into the SQL as-is, so it must be a numeric id string.
	 */
	public static String querySumarizeCreateTime(Context context, String SumarizeId){
		String createTime = DateTime.getTimeString();
		Cursor c = getDb(context).rawQuery("select StartDate from t_travel_data_summarize where Id is "+SumarizeId,null);
		if(c.getCount()>0){
			c.moveToNext();
			createTime = c.getString(c.getColumnIndex("StartDate"));
		}
		close(c);
		return createTime;
	}
	

	//	插入用户使用时间记录。
	public static long insertUserUseTime(Context context){
		try {
			// queryUserId2 loads the user through initUser when the cached id is 0. A result of 0
			// means no row with IsLogin 0 exists, so nothing is recorded.
			if(queryUserId2(context)>0){
				ContentValues cv = new ContentValues();
				cv.put("UserId", queryUserId(context));
				cv.put("UserName", queryUserName(context));
				cv.put("StartTime", DateTime.getTimeString());
				cv.put("Take", 1);
				cv.put("EndTime", DateTime.getTimeString());
				return getDb(context).insert("t_user_use_time", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// 更新用户使用表。
	public static long updateUserUseTime(Context context, long id){
		if(id> 0){
			try {
				String StartTime = null;
				Cursor c = getDb(context).rawQuery("select StartTime from t_user_use_time where id is "+id, null);
				if(c.getCount()>0){
					c.moveToNext();
					StartTime = c.getString(c.getColumnIndex("StartTime"));
				}
				close(c);
				// A missing row leaves StartTime null, so the update is skipped rather than
				// computing a duration from nothing.
				if(StartTime!= null && StartTime.length()>0){
					ContentValues cv = new ContentValues();
					// DateTime.cal_secBetween turns the two time strings into elapsed seconds. For
					// example, a record started ten minutes ago gets Take 600.
					cv.put("Take", DateTime.cal_secBetween(StartTime, DateTime.getTimeString()));
					cv.put("EndTime", DateTime.getTimeString());
					return getDb(context).update("t_user_use_time", cv, "id is "+id, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	// 用户点击触发
	public static long insertUserClick(Context context, OperationType type){
		try {
			if(queryUserId2(context)>0){
				ContentValues cv = new ContentValues();
				cv.put("UserId", queryUserId(context));
				cv.put("UserName", queryUserName(context));
				cv.put("OperatingType", Val.getOperationTypeCode(type));
				cv.put("TriggerTime", DateTime.getTimeString());
				return getDb(context).insert("t_operating_trigger_record", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	 
	// 管理类型功能 操作记录表
	public static long insertUserLookTime(Context context, OperationType type){
		try {
			if(queryUserId2(context)>0){
				ContentValues cv = new ContentValues();
				cv.put("UserId", queryUserId(context));
				cv.put("UserName", queryUserName(context));
				cv.put("OperatingType", Val.getOperationTypeCode(type));
				// OperatingName holds the enum constant's name as given by toString.
				cv.put("OperatingName", type.toString());
				cv.put("StartTime", DateTime.getTimeString());
				cv.put("Take", DateTime.getTimeString());
				cv.put("EndTime", DateTime.getTimeString());
				return getDb(context).insert("t_operating_interface_record", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Same read-then-update sequence as updateUserUseTime, applied to
	 * t_operating_interface_record. It returns nothing, and errors are only printed.
	 */
	public static void updateUserLookTime(Context context, long id){
		if(id> 0){
			try {
				String StartTime = null;
				Cursor c = getDb(context).rawQuery("select StartTime from t_operating_interface_record where id is "+id, null);
				if(c.getCount()>0){
					c.moveToNext();
					StartTime = c.getString(c.getColumnIndex("StartTime"));
				}
				close(c);
				if(StartTime!= null && StartTime.length()>0){
					ContentValues cv = new ContentValues();
					cv.put("Take", DateTime.cal_secBetween(StartTime, DateTime.getTimeString()));
					cv.put("EndTime", DateTime.getTimeString());
					getDb(context).update("t_operating_interface_record", cv, "id is "+id, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds one statistics row for a VIN and writes it under that VIN and STATICSTYPE. With
	 * STATIC_TYPE_LOCAL_DATA_UNUPLOAD, each count or sum query also requires IsUpload is not 1, so
	 * only rows not yet uploaded count. Any other type counts all rows. The last-score and
	 * best-score queries never add this filter. The *BestBeat and *SeriesBestScore fields are not
	 * computed here and are stored as 0.
	 */
	public static void staticsVinData(Context context,String VinCode ,int STATICSTYPE){
		// Trip summaries are keyed by the VIN's row Id in t_vin, while the other tables below are
		// filtered by the VinCode text itself.
		String VinId = queryVinIdByVincode(context, VinCode);
		double DistCount = 0;		//行程长度
		double TimeCount = 0;		//行程时间
		double FuelCount = 0;		//耗油量
		double AvgFuel = 0;			//百公里耗油
		
		double AccelerCount = 0;	//急加速次数
		double DecelerCount = 0;	//急减速次数
		double WzcxCount=0;			//违章查询次数
		double CarCheckCount = 0;	//爱车检测 检测次数
		double CarCheckAvg = 0;		//爱车检测 平均分
		double LastCarCheck=0;		//爱车检测 上次分数
		double FaultCodeCount = 0;	//故障码 查看次数
		double ClearCodeCount = 0;	//故障码 清除次数
		
		double BltestCount = 0;		//百里体检 体检次数
		double ZdtestCount = 0;		//终端体检 体检次数
		
		double BmtestBestScore = 0;	//百米体检 最好成绩
		double BmtestBestBeat = 0;	//百米体检 最好对标
		double BmSeriesBestScore = 0;	//百米体检 连续最好成绩
		
		double BltestBestScore = 0;	//百里体检 最好成绩
		double BltestBestBeat = 0;	//百里体检 最好对标
		double BlSeriesBestScore = 0;	//百里体检 连续最好成绩
		
		double ZdtestBestScore = 0;	//终端体检 最好成绩
		double ZdtestBestBeat = 0;	//终端体检 最好对标
		double ZdSeriesBestScore = 0;	//终端体检 连续最好成绩
		
		// The trip query joins on the VinId from t_vin, not on VinCode. When the VIN is unknown,
		// VinId is "", and the bound value matches no trips.
		String sql = "select sum(Dist),sum(CountSecond+StopSecond),Avg(LiterAvg) from t_travel_data_summarize where UserId is "+queryUserId(context)+" and VinId is ?";
		// In SQLite, "IsUpload is not 1" is also true when IsUpload is NULL, so rows that were
		// never marked count as not uploaded.
		if(STATICSTYPE == Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD){
			sql += " and IsUpload is not 1";
		}
		Cursor c = getDb(context).rawQuery(sql, whereArgs(VinId));
		// An aggregate select without GROUP BY returns exactly one row even when nothing matches,
		// so this branch always runs for these queries.
		if(c.getCount()>0){
			c.moveToNext();
			// Columns are looked up by the literal expression text, so changing a select
			// expression means changing the matching getColumnIndex string too.
			DistCount = c.getDouble(c.getColumnIndex("sum(Dist)"));
			TimeCount = c.getDouble(c.getColumnIndex("sum(CountSecond+StopSecond)"));
			
			AvgFuel = c.getDouble(c.getColumnIndex("Avg(LiterAvg)"));
			// The fuel total is the average per-100-km figure scaled by distance. For example, an
			// average of 8 over 250 km gives 8 × 2.5 = 20. LiterAvg is averaged per trip, without
			// weighting by trip length.
			FuelCount = AvgFuel * (DistCount/100);//百公里油耗*总里程/100
		}
		close(c);
		//急加速、急减速
		sql = "select sum(Type is 1),sum(Type is 2) from t_accelerate_log where UserId is "+(queryUserId(context))+" and VinCode is ?";
		if(STATICSTYPE == Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD){
			sql += " and IsUpload is not 1";
		}
		c = getDb(context).rawQuery(sql, whereArgs(VinCode));
		if(c.getCount()>0){
			c.moveToNext();
			AccelerCount = c.getDouble(c.getColumnIndex("sum(Type is 1)"));
			DecelerCount  = c.getDouble(c.getColumnIndex("sum(Type is 2)"));
		}
		close(c);
		
		//违章查询次数
		sql = "select count(Id) from t_peccancy_query where UserId is "+(queryUserId(context))+" and VinCode is ?";
		if(STATICSTYPE == Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD){
			sql += " and IsUpload is not 1";
		}
		c = getDb(context).rawQuery(sql, whereArgs(VinCode));
		if(c.getCount()>0){
			c.moveToNext();
			WzcxCount  = c.getDouble(c.getColumnIndex("count(Id)"));
		}
		close(c);
		
		//爱车检测
		try {
			// "order by CheckTime desc" with limit 1 reads the row with the latest CheckTime.
			c = getDb(context).rawQuery("select Score from t_car_check_statics where UserId is "+(queryUserId(context))+" and VinCode is ? order by CheckTime desc limit 1", whereArgs(VinCode));
			// The latest car-check score comes from all of the VIN's checks regardless of
			// STATICSTYPE, because this query has no IsUpload filter.
			if(c.getCount()>0){
				c.moveToNext();
				LastCarCheck  = c.getDouble(c.getColumnIndex("Score"));
			}
			close(c);
			// One pass gives the number of checks, their mean score, and the totals of fault codes
			// found and fixed.
			sql = "select count(Id),avg(Score),sum(FaultCodeCount),sum(FixedFaultCodeCount) from t_car_check_statics where UserId is "+(queryUserId(context))+" and VinCode is ?";
			if(STATICSTYPE == Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD){
				sql += " and IsUpload is not 1";
			}
			c = getDb(context).rawQuery(sql, whereArgs(VinCode));
			if(c.getCount()>0){
				c.moveToNext();
				CarCheckCount  = c.getDouble(c.getColumnIndex("count(Id)"));
				CarCheckAvg  = c.getDouble(c.getColumnIndex("avg(Score)"));
				FaultCodeCount  = c.getDouble(c.getColumnIndex("sum(FaultCodeCount)"));
				ClearCodeCount  = c.getDouble(c.getColumnIndex("sum(FixedFaultCodeCount)"));
			}
			close(c);
		} catch (Exception e) {
			// A failure in the car-check block is logged, leaves all five car-check figures at 0,
			// and lets the remaining statistics still be computed. The queries outside this try
			// are not guarded.
			exceptionHandler(e);
		}
		
		// Test types 4 and 5 are counted separately, one query per type.
		for(int i : new int[]{4, 5}){//百里体检、终端体检次数
			sql = "select count(Id) from t_profession_test where UserId is "+(queryUserId(context))+" and TestTypeId is "+i+" and VinCode is ?";
			if(STATICSTYPE == Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD){
				sql += " and IsUpload is not 1";
			}
			c = getDb(context).rawQuery(sql, whereArgs(VinCode));
			if(c.getCount()>0){
				c.moveToNext();
				if(i==4){
					BltestCount  = c.getDouble(c.getColumnIndex("count(Id)"));
				}else if(i==5){
					ZdtestCount  = c.getDouble(c.getColumnIndex("count(Id)"));
				}
			}
			close(c);
		}
		
		int temcount=0;
		// Types 0 to 3 are summed into one count. For example, 2 tests of type 0 and 3 of type 1
		// give 5. The compound += narrows each double count back to int.
		for(int i : new int[]{0, 1, 2, 3}){//百米体检次数
			sql = "select count(Id) from t_profession_test where UserId is "+(queryUserId(context))+" and TestTypeId is "+i+" and VinCode is ?";
			if(STATICSTYPE == Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD){
				sql += " and IsUpload is not 1";
			}
			c = getDb(context).rawQuery(sql, whereArgs(VinCode));
			if(c.getCount()>0){
				c.moveToNext();
				temcount+=c.getDouble(c.getColumnIndex("count(Id)"));
			}
			close(c);
		}
		double BmtestCount = temcount;
		// Finds the smallest TestTotalTime for types 1 and 4, with 0 treated as "unset". Trace
		// 13.2, 12.5 gives 12.5. With 12.5, 0, 11.8: the 0 replaces 12.5, the next row then
		// replaces the 0, and the result is 11.8.
		for(int i : new int[]{1, 4}){//百米、百里体检最好成绩
			c = getDb(context).rawQuery("select TestTotalTime from t_profession_test where UserId is "+(queryUserId(context))+" and TestTypeId is "+i+" and VinCode is ?", whereArgs(VinCode));
			if(c.getCount()>0){
				double temBest = 0 ;
				while (c.moveToNext()) {
					double tempval = c.getDouble(c.getColumnIndex("TestTotalTime"));
					if(temBest == 0){
						temBest = tempval;
					}
					if(tempval<temBest){
						temBest = tempval;
					}
				}
				if(i==1){
					BmtestBestScore = temBest;
				}else if(i==4){
					BltestBestScore = temBest;
				}
			}
			close(c);
		}
		// The same minimum search over TestMileage for type 5 gives the best result for that test.
		c = getDb(context).rawQuery("select TestMileage from t_profession_test where UserId is "+(queryUserId(context))+" and TestTypeId is 5 and VinCode is ?", whereArgs(VinCode));
		if(c.getCount()>0){
			double temBest = 0 ;
			while (c.moveToNext()) {
				double tempval = c.getDouble(c.getColumnIndex("TestMileage"));
				if(temBest == 0){
					temBest = tempval;
				}
				if(tempval<temBest){
					temBest = tempval;
				}
			}
			ZdtestBestScore = temBest;
		}
		close(c);
		// All arguments are doubles, so the compiler cannot catch a swapped position. The order
		// here must follow the VinstaticsBean constructor, not the column list below.
		VinstaticsBean vinstaticsBean =
		new VinstaticsBean(FuelCount, BmtestBestBeat, LastCarCheck, DecelerCount, CarCheckCount, 
				AvgFuel, BltestBestBeat, DistCount, BltestCount, FaultCodeCount, ZdtestCount, 
				BmSeriesBestScore, CarCheckAvg, BlSeriesBestScore, BmtestBestScore, 
				ZdSeriesBestScore, ZdtestBestBeat, TimeCount, BltestBestScore, 
				ZdtestBestScore, ClearCodeCount, AccelerCount, BmtestCount, WzcxCount);
		
		// The same 24 columns that getVinstaticsBeanContentValues writes. Keep both lists in step
		// with the t_vin_statics schema.
		ContentValues cv = new ContentValues();
		cv.put("FuelCount", vinstaticsBean.getFuelCount());
		cv.put("BmtestBestBeat", vinstaticsBean.getBmtestBestBeat());
		cv.put("LastCarCheck", vinstaticsBean.getLastCarCheck());
		cv.put("DecelerCount", vinstaticsBean.getDecelerCount());
		cv.put("CarCheckCount", vinstaticsBean.getCarCheckCount());
		cv.put("AvgFuel", vinstaticsBean.getAvgFuel());
		cv.put("BltestBestBeat", vinstaticsBean.getBltestBestBeat());
		cv.put("DistCount", vinstaticsBean.getDistCount());
		cv.put("BltestCount", vinstaticsBean.getBltestCount());
		cv.put("FaultCodeCount", vinstaticsBean.getFaultCodeCount());
		cv.put("ZdtestCount", vinstaticsBean.getZdtestCount());
		cv.put("BmSeriesBestScore", vinstaticsBean.getBmSeriesBestScore());
		cv.put("CarCheckAvg", vinstaticsBean.getCarCheckAvg());
		cv.put("BlSeriesBestScore", vinstaticsBean.getBlSeriesBestScore());
		cv.put("BmtestBestScore", vinstaticsBean.getBmtestBestScore());
		cv.put("ZdSeriesBestScore", vinstaticsBean.getZdSeriesBestScore());
		cv.put("ZdtestBestBeat", vinstaticsBean.getZdtestBestBeat());
		cv.put("TimeCount", vinstaticsBean.getTimeCount());
		cv.put("BltestBestScore", vinstaticsBean.getBltestBestScore());
		cv.put("ZdtestBestScore", vinstaticsBean.getZdtestBestScore());
		cv.put("ClearCodeCount", vinstaticsBean.getClearCodeCount());
		cv.put("AccelerCount", vinstaticsBean.getAccelerCount());
		cv.put("BmtestCount", vinstaticsBean.getBmtestCount());
		cv.put("WzcxCount", vinstaticsBean.getWzcxCount());
		insertOrUpateVinstaticsDb(context, VinCode, cv, STATICSTYPE);
	}
	
	/**
	 * Upserts one statistics row keyed by VinCode and StaticsType, stamping LastUpdateTime on the
	 * caller's ContentValues. The existence check does not filter by user. UserId, VinCode and
	 * StaticsType are only added when a new row is inserted, so an update keeps the existing
	 * owner.
	 */
	public static void insertOrUpateVinstaticsDb(Context context, String vinCode, ContentValues cv, int StaticsType){
		cv.put("LastUpdateTime", DateTime.getTimeString());
		Cursor c = getDb(context).rawQuery("select id from t_vin_statics" +
				" where VinCode is ? and StaticsType is "+StaticsType, whereArgs(vinCode));
		if(c.getCount()>0){
			// The update touches every row that matches the VIN and type, not just the id found
			// above.
			getDb(context).update("t_vin_statics", cv, " VinCode is ? and StaticsType is ?", new String[]{vinCode,StaticsType+""});
		}else{
			cv.put("UserId", queryUserId(context));
			cv.put("VinCode", vinCode);
			cv.put("StaticsType", StaticsType);
			getDb(context).insert("t_vin_statics", null, cv);
		}
		close(c);
	}
	
	//比较数据
	public static void compareVinStatics(Context context,String vinCode){
		Cursor c = getDb(context).rawQuery("select * from t_vin_statics where VinCode is ? and StaticsType is not "+Val.STATIC_TYPE_COMPARE_DATA,whereArgs(vinCode));
		if(c.getCount()>0){
			ArrayList<VinstaticsBean> arr = new ArrayList<VinstaticsBean>();
			while (c.moveToNext()) {
				double DistCount = getDouble(c, "DistCount");
				double TimeCount = getDouble(c, "TimeCount");
				double FuelCount = getDouble(c, "FuelCount");
				double AvgFuel = getDouble(c, "AvgFuel");
				double AccelerCount = getDouble(c, "AccelerCount");
				double DecelerCount = getDouble(c, "DecelerCount");
				double WzcxCount=getDouble(c, "WzcxCount");
				double CarCheckCount = getDouble(c, "CarCheckCount");
				double CarCheckAvg = getDouble(c, "CarCheckAvg");
				double LastCarCheck = getDouble(c, "LastCarCheck");
				double FaultCodeCount = getDouble(c, "FaultCodeCount");
				double ClearCodeCount = getDouble(c, "ClearCodeCount");
				double BmtestCount = getDouble(c, "BmtestCount");
				double BltestCount = getDouble(c, "BltestCount");
				double ZdtestCount = getDouble(c, "ZdtestCount");
				double BmtestBestScore = getDouble(c, "BmtestBestScore");
				double BmtestBestBeat = getDouble(c, "BmtestBestBeat");
				double BmSeriesBestScore = getDouble(c, "BmSeriesBestScore");
				double BltestBestScore = getDouble(c, "BltestBestScore");
				double BltestBestBeat = getDouble(c, "BltestBestBeat");
				double BlSeriesBestScore = getDouble(c, "BlSeriesBestScore");
				double ZdtestBestScore = getDouble(c, "ZdtestBestScore");
				double ZdtestBestBeat = getDouble(c, "ZdtestBestBeat");
				double ZdSeriesBestScore = getDouble(c, "ZdSeriesBestScore");
				// StaticsType is carried into the bean so getCompareBean2 can tell local-all,
				// server and not-yet-uploaded rows apart.
				int StaticsType = getInt(c, "StaticsType");
				VinstaticsBean vinstaticsBean = new VinstaticsBean(StaticsType, FuelCount, BmtestBestBeat, LastCarCheck, DecelerCount, CarCheckCount, 
						AvgFuel, BltestBestBeat, DistCount, BltestCount, FaultCodeCount, ZdtestCount, 
						BmSeriesBestScore, CarCheckAvg, BlSeriesBestScore, BmtestBestScore, 
						ZdSeriesBestScore, ZdtestBestBeat, TimeCount, BltestBestScore, 
						ZdtestBestScore, ClearCodeCount, AccelerCount, BmtestCount, WzcxCount);
				
				arr.add(vinstaticsBean);
			}
			
			// The merged bean is null when neither a local-all nor a server row exists. cv is then
			// null and nothing is written.
			VinstaticsBean vinstaticsBean = getCompareBean2(arr);
			ContentValues cv = getVinstaticsBeanContentValues(context,vinstaticsBean);
			if(cv != null){
				insertOrUpateVinstaticsDb(context,vinCode, cv,Val.STATIC_TYPE_COMPARE_DATA);
			}
		}else{
			log("暂无VIN 统计数据数据！！");
		}
		
		close(c);
	}
	
	/**
	 * Converts a bean into the 24 t_vin_statics columns. A null bean is logged and yields null,
	 * which callers must check.
	 */
	public static ContentValues getVinstaticsBeanContentValues(Context context,VinstaticsBean vinstaticsBean){
		ContentValues cv = null;
		if(vinstaticsBean == null){
			log("保存到VinstaticsBean时，VinstaticsBean为空！保存失败！");
		}else{
			cv = new ContentValues();
			cv.put("FuelCount", vinstaticsBean.getFuelCount());
			cv.put("BmtestBestBeat", vinstaticsBean.getBmtestBestBeat());
			cv.put("LastCarCheck", vinstaticsBean.getLastCarCheck());
			cv.put("DecelerCount", vinstaticsBean.getDecelerCount());
			cv.put("CarCheckCount", vinstaticsBean.getCarCheckCount());
			cv.put("AvgFuel", vinstaticsBean.getAvgFuel());
			cv.put("BltestBestBeat", vinstaticsBean.getBltestBestBeat());
			cv.put("DistCount", vinstaticsBean.getDistCount());
			cv.put("BltestCount", vinstaticsBean.getBltestCount());
			cv.put("FaultCodeCount", vinstaticsBean.getFaultCodeCount());
			cv.put("ZdtestCount", vinstaticsBean.getZdtestCount());
			cv.put("BmSeriesBestScore", vinstaticsBean.getBmSeriesBestScore());
			cv.put("CarCheckAvg", vinstaticsBean.getCarCheckAvg());
			cv.put("BlSeriesBestScore", vinstaticsBean.getBlSeriesBestScore());
			cv.put("BmtestBestScore", vinstaticsBean.getBmtestBestScore());
			cv.put("ZdSeriesBestScore", vinstaticsBean.getZdSeriesBestScore());
			cv.put("ZdtestBestBeat", vinstaticsBean.getZdtestBestBeat());
			cv.put("TimeCount", vinstaticsBean.getTimeCount());
			cv.put("BltestBestScore", vinstaticsBean.getBltestBestScore());
			cv.put("ZdtestBestScore", vinstaticsBean.getZdtestBestScore());
			cv.put("ClearCodeCount", vinstaticsBean.getClearCodeCount());
			cv.put("AccelerCount", vinstaticsBean.getAccelerCount());
			cv.put("BmtestCount", vinstaticsBean.getBmtestCount());
			cv.put("WzcxCount", vinstaticsBean.getWzcxCount());
		}
		return cv;
	}
	
	/**
	 * Picks one bean per type from the list. If several rows share a type, the last one read wins,
	 * and rows of other types are ignored. An empty or null list passes three nulls on, which
	 * yields null.
	 */
	public static VinstaticsBean getCompareBean2(ArrayList<VinstaticsBean> arr){
		VinstaticsBean locVinstaticsBean = null;
		VinstaticsBean serVinstaticsBean = null;
		VinstaticsBean UnUploadVinstaticsBean = null;
		
		if(arr != null && arr.size()>0){
			
			for(VinstaticsBean b : arr){
				if(b.getStaticsType() == Val.STATIC_TYPE_LOCAL_DATA_ALL){
					locVinstaticsBean = b;
				}else if(b.getStaticsType() == Val.STATIC_TYPE_SERVER){
					serVinstaticsBean = b;
				}else if(b.getStaticsType() == Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD){
					UnUploadVinstaticsBean = b;
				}
			}
		}
		return compareVinstaticsBean2(locVinstaticsBean, serVinstaticsBean, UnUploadVinstaticsBean);
	}
	
	/**
	 * Merges into the local-all bean, mutating and returning it. With no local bean, the server
	 * bean is returned as-is. With no server bean, the local bean is returned unchanged. Otherwise
	 * zero local fields first take the server value. Then, for most counts and totals, a local
	 * value below the server's becomes server plus the not-yet-uploaded value.
	 */
	private static VinstaticsBean compareVinstaticsBean2(VinstaticsBean locVinstaticsBean,
			VinstaticsBean serVinstaticsBean,
			VinstaticsBean unUploadVinstaticsBean) {
		if(locVinstaticsBean==null){
			locVinstaticsBean = serVinstaticsBean;
		}else if(serVinstaticsBean != null){
			
			// The not-yet-uploaded row is optional. Without it, 0 is added in every sum below.
			boolean isUnUploadBeanNotNull = unUploadVinstaticsBean != null;
			
			// First pass: any field still 0 locally takes the server value. LastCarCheck is merged
			// only in this pass.
			if(locVinstaticsBean.getFuelCount()==0){//总耗油量
				locVinstaticsBean.setFuelCount(serVinstaticsBean.getFuelCount());
			}
			if(locVinstaticsBean.getBmtestBestBeat()==0){//百米体检最好对标
				locVinstaticsBean.setBmtestBestBeat(serVinstaticsBean.getBmtestBestBeat());
			}
			if(locVinstaticsBean.getLastCarCheck()==0){//爱车检测: 上次分数
				locVinstaticsBean.setLastCarCheck(serVinstaticsBean.getLastCarCheck());
			}
			if(locVinstaticsBean.getDecelerCount()==0){//急减速次数
				locVinstaticsBean.setDecelerCount(serVinstaticsBean.getDecelerCount());
			}
			if(locVinstaticsBean.getCarCheckCount()==0){//爱车检测: 检测次数
				locVinstaticsBean.setCarCheckCount(serVinstaticsBean.getCarCheckCount());
			}
			if(locVinstaticsBean.getAvgFuel()==0){//百公里耗油
				locVinstaticsBean.setAvgFuel(serVinstaticsBean.getAvgFuel());
			}
			if(locVinstaticsBean.getBltestBestBeat()==0){//百里体检：最好对标
				locVinstaticsBean.setBltestBestBeat(serVinstaticsBean.getBltestBestBeat());
			}
			if(locVinstaticsBean.getDistCount()==0){//行程长度
				locVinstaticsBean.setDistCount(serVinstaticsBean.getDistCount());
			}
			if(locVinstaticsBean.getBltestCount()==0){//百里体检
				locVinstaticsBean.setBltestCount(serVinstaticsBean.getBltestCount());
			}
			if(locVinstaticsBean.getFaultCodeCount()==0){//故障码
				locVinstaticsBean.setFaultCodeCount(serVinstaticsBean.getFaultCodeCount());
			}
			if(locVinstaticsBean.getZdtestCount()==0){//终端体检
				locVinstaticsBean.setZdtestCount(serVinstaticsBean.getZdtestCount());
			}
			if(locVinstaticsBean.getBmSeriesBestScore()==0){//百米体检：连续最好成绩
				locVinstaticsBean.setBmSeriesBestScore(serVinstaticsBean.getBmSeriesBestScore());
			}
			if(locVinstaticsBean.getCarCheckAvg()==0){//爱车检测：平均分
				locVinstaticsBean.setCarCheckAvg(serVinstaticsBean.getCarCheckAvg());
			}
			if(locVinstaticsBean.getBlSeriesBestScore()==0){//百里体检：连续最好成绩
				locVinstaticsBean.setBlSeriesBestScore(serVinstaticsBean.getBlSeriesBestScore());
			}
			if(locVinstaticsBean.getBmtestBestScore()==0){//百米体检：最好成绩
				locVinstaticsBean.setBmtestBestScore(serVinstaticsBean.getBmtestBestScore());
			}
			if(locVinstaticsBean.getZdSeriesBestScore()==0){//终端体检：连续最好成绩
				locVinstaticsBean.setZdSeriesBestScore(serVinstaticsBean.getZdSeriesBestScore());
			}
			if(locVinstaticsBean.getZdtestBestBeat()==0){//终端体检：最好对标
				locVinstaticsBean.setZdtestBestBeat(serVinstaticsBean.getZdtestBestBeat());
			}
			if(locVinstaticsBean.getTimeCount()==0){//行程时间
				locVinstaticsBean.setTimeCount(serVinstaticsBean.getTimeCount());
			}
			if(locVinstaticsBean.getBltestBestScore()==0){//百里体检：最好成绩
				locVinstaticsBean.setBltestBestScore(serVinstaticsBean.getBltestBestScore());
			}
			if(locVinstaticsBean.getZdtestBestScore()==0){//终端体检：最好成绩
				locVinstaticsBean.setZdtestBestScore(serVinstaticsBean.getZdtestBestScore());
			}
			if(locVinstaticsBean.getClearCodeCount()==0){//清除故障码
				locVinstaticsBean.setClearCodeCount(serVinstaticsBean.getClearCodeCount());
			}
			if(locVinstaticsBean.getAccelerCount()==0){//急加速次数
				locVinstaticsBean.setAccelerCount(serVinstaticsBean.getAccelerCount());
			}
			if(locVinstaticsBean.getBmtestCount()==0){//百米体检
				locVinstaticsBean.setBmtestCount(serVinstaticsBean.getBmtestCount());
			}
			if(locVinstaticsBean.getWzcxCount()==0){//违章查询
				locVinstaticsBean.setWzcxCount(serVinstaticsBean.getWzcxCount());
			}
			
			// Second pass. Example: local distance 120, server 300, not-yet-uploaded 40 gives 340.
			// A field that was 0 locally already equals the server value after the first pass, so
			// the test is false and no not-yet-uploaded amount is added to it.
			if(locVinstaticsBean.getFuelCount()<serVinstaticsBean.getFuelCount()){//总耗油量
				double fuelCount = serVinstaticsBean.getFuelCount();
				locVinstaticsBean.setFuelCount(fuelCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getFuelCount():0));
			}
				
			if(locVinstaticsBean.getBmtestBestBeat()<serVinstaticsBean.getBmtestBestBeat()){//百米体检最好对标
				double bmtestBestBeat = serVinstaticsBean.getBmtestBestBeat();
				locVinstaticsBean.setBmtestBestBeat(bmtestBestBeat+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getBmtestBestBeat():0));
			}
				
			if(locVinstaticsBean.getDecelerCount()< serVinstaticsBean.getDecelerCount()){//急减速次数
				double decelerCount = serVinstaticsBean.getDecelerCount();
				locVinstaticsBean.setDecelerCount(decelerCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getDecelerCount():0));
			}
				
			if(locVinstaticsBean.getCarCheckCount()<serVinstaticsBean.getCarCheckCount()){//爱车检测: 检测次数
				double carCheckCount = serVinstaticsBean.getCarCheckCount();
				locVinstaticsBean.setCarCheckCount(carCheckCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getCarCheckCount():0));
				// When the server has more checks, its average score is taken with them, so count
				// and average come from the same source.
				locVinstaticsBean.setCarCheckAvg(serVinstaticsBean.getCarCheckAvg());
			}
				
			// Whenever the two differ, the server figure is copied, so the merged per-100-km
			// figure always ends up equal to the server's.
			if(locVinstaticsBean.getAvgFuel() != serVinstaticsBean.getAvgFuel()){//百公里耗油
				locVinstaticsBean.setAvgFuel(serVinstaticsBean.getAvgFuel());
			}
				
			if(locVinstaticsBean.getBltestBestBeat()<serVinstaticsBean.getBltestBestBeat()){//百里体检：最好对标
				double bltestBestBeat = serVinstaticsBean.getBltestBestBeat();
				locVinstaticsBean.setBltestBestBeat(bltestBestBeat+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getBltestBestBeat():0));
			}
				
			if(locVinstaticsBean.getDistCount()<serVinstaticsBean.getDistCount()){//行程长度
				double distCount = serVinstaticsBean.getDistCount();
				locVinstaticsBean.setDistCount(distCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getDistCount():0));
			}
				
			if(locVinstaticsBean.getBltestCount()<serVinstaticsBean.getBltestCount()){//百里体检
				double bltestCount = serVinstaticsBean.getBltestCount();
				locVinstaticsBean.setBltestCount(bltestCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getBltestCount():0));
			}
				
			if(locVinstaticsBean.getFaultCodeCount()<serVinstaticsBean.getFaultCodeCount()){//故障码
				double faultCodeCount = serVinstaticsBean.getFaultCodeCount();
				locVinstaticsBean.setFaultCodeCount(faultCodeCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getFaultCodeCount():0));
			}
				
			if(locVinstaticsBean.getZdtestCount()<serVinstaticsBean.getZdtestCount()){//终端体检
				double zdtestCount = serVinstaticsBean.getZdtestCount();
				locVinstaticsBean.setZdtestCount(zdtestCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getZdtestCount():0));
			}
				
			// For the series scores the comparison is reversed: the server-based sum is used when
			// the local value is larger.
			if(locVinstaticsBean.getBmSeriesBestScore() > serVinstaticsBean.getBmSeriesBestScore()){//百米体检：连续最好成绩
				double bmSeriesBestScore = serVinstaticsBean.getBmSeriesBestScore();
				locVinstaticsBean.setBmSeriesBestScore(bmSeriesBestScore+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getBmSeriesBestScore():0));
			}
			
			if(locVinstaticsBean.getBlSeriesBestScore() > serVinstaticsBean.getBlSeriesBestScore()){//百里体检：连续最好成绩
				double blSeriesBestScore = serVinstaticsBean.getBlSeriesBestScore();
				locVinstaticsBean.setBlSeriesBestScore(blSeriesBestScore+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getBlSeriesBestScore():0));
			}
				
			// The best 百米 time takes the server value when it is positive and smaller. Nothing is
			// added.
			if(serVinstaticsBean.getBmtestBestScore()>0 && locVinstaticsBean.getBmtestBestScore()> serVinstaticsBean.getBmtestBestScore()){//百米体检：最好成绩
				locVinstaticsBean.setBmtestBestScore(serVinstaticsBean.getBmtestBestScore());
			}
				
			if(locVinstaticsBean.getZdSeriesBestScore() >serVinstaticsBean.getZdSeriesBestScore()){//终端体检：连续最好成绩
				double zdSeriesBestScore = serVinstaticsBean.getZdSeriesBestScore();
				locVinstaticsBean.setZdSeriesBestScore(zdSeriesBestScore+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getZdSeriesBestScore():0));
			}
				
			if(locVinstaticsBean.getZdtestBestBeat()<serVinstaticsBean.getZdtestBestBeat()){//终端体检：最好对标
				double zdtestBestBeat = serVinstaticsBean.getZdtestBestBeat();
				locVinstaticsBean.setZdtestBestBeat(zdtestBestBeat+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getZdtestBestBeat():0));
			}
				
			if(locVinstaticsBean.getTimeCount()<serVinstaticsBean.getTimeCount()){//行程时间
				double timeCount = serVinstaticsBean.getTimeCount();
				locVinstaticsBean.setTimeCount(timeCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getTimeCount():0));
			}

			// Both positive: keep the smaller. Server 0 or below: the local value is set back to
			// itself, so it is unchanged. Local 0 or below with a positive server value: take the
			// server's.
			if(serVinstaticsBean.getBltestBestScore()>0 && locVinstaticsBean.getBltestBestScore()>0){
				if(locVinstaticsBean.getBltestBestScore()> serVinstaticsBean.getBltestBestScore()){//百里体检：最好成绩
					locVinstaticsBean.setBltestBestScore(serVinstaticsBean.getBltestBestScore());
				}
			}else if(serVinstaticsBean.getBltestBestScore()<=0){
				locVinstaticsBean.setBltestBestScore(locVinstaticsBean.getBltestBestScore());
			}else if(locVinstaticsBean.getBltestBestScore()<=0){
				locVinstaticsBean.setBltestBestScore(serVinstaticsBean.getBltestBestScore());
			}
			
			// The same three-way choice as above, applied to the type-5 best result.
			if(serVinstaticsBean.getZdtestBestScore()>0 && locVinstaticsBean.getZdtestBestScore()>0){
				if(locVinstaticsBean.getZdtestBestScore()> serVinstaticsBean.getZdtestBestScore()){//终端体检：最好成绩
					locVinstaticsBean.setZdtestBestScore(serVinstaticsBean.getZdtestBestScore());
				}
			}else if(serVinstaticsBean.getZdtestBestScore()<=0){
				locVinstaticsBean.setZdtestBestScore(locVinstaticsBean.getZdtestBestScore());
			}else if(locVinstaticsBean.getZdtestBestScore()<=0){
				locVinstaticsBean.setZdtestBestScore(serVinstaticsBean.getZdtestBestScore());
			}
			
			if(locVinstaticsBean.getAccelerCount()<serVinstaticsBean.getAccelerCount()){//急加速次数
				double accelerCount = serVinstaticsBean.getAccelerCount();
				locVinstaticsBean.setAccelerCount(accelerCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getAccelerCount():0));
			}
				
			if(locVinstaticsBean.getBmtestCount()<serVinstaticsBean.getBmtestCount()){//百米体检
				double bmtestCount = serVinstaticsBean.getBmtestCount();
				locVinstaticsBean.setBmtestCount(bmtestCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getBmtestCount():0));
			}
				
			if(locVinstaticsBean.getWzcxCount()<serVinstaticsBean.getWzcxCount()){//违章查询
				double wzcxCount = serVinstaticsBean.getWzcxCount();
				locVinstaticsBean.setWzcxCount(wzcxCount+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getWzcxCount():0));
			}
			// The candidate is computed before the test because it is capped below. Example:
			// server 5 plus not-yet-uploaded 2 gives 7, and with 6 fault codes it is capped at 6.
			double serPlusLocalClearCodeCount = serVinstaticsBean.getClearCodeCount()+(isUnUploadBeanNotNull?unUploadVinstaticsBean.getClearCodeCount():0);
			if(locVinstaticsBean.getClearCodeCount()<serVinstaticsBean.getClearCodeCount()){//清除故障码
				// The cleared count is capped at the merged fault-code count.
				if(serPlusLocalClearCodeCount>locVinstaticsBean.getFaultCodeCount()){
					serPlusLocalClearCodeCount = locVinstaticsBean.getFaultCodeCount();
				}
				locVinstaticsBean.setClearCodeCount(serPlusLocalClearCodeCount);
			}
			
			log("vin统计，故障码个数："+locVinstaticsBean.getFaultCodeCount());
			log("vin统计，清除故障码个数："+locVinstaticsBean.getClearCodeCount());
		}
		return locVinstaticsBean;
	}

	private static VinstaticsBean compareVinstaticsBean(
			VinstaticsBean locVinstaticsBean,
			VinstaticsBean serVinstaticsBean) {
		if(locVinstaticsBean==null){
			return serVinstaticsBean;
		}else if(serVinstaticsBean == null){
			return locVinstaticsBean;
		}else{
			if(locVinstaticsBean.getFuelCount()<serVinstaticsBean.getFuelCount()){//总耗油量
				locVinstaticsBean.setFuelCount(serVinstaticsBean.getFuelCount());
			}
			if(locVinstaticsBean.getBmtestBestBeat()<serVinstaticsBean.getBmtestBestBeat()){//百米体检最好对标
				locVinstaticsBean.setBmtestBestBeat(serVinstaticsBean.getBmtestBestBeat());
			}
			if(locVinstaticsBean.getLastCarCheck()<serVinstaticsBean.getLastCarCheck()){//爱车检测: 上次分数
				locVinstaticsBean.setLastCarCheck(serVinstaticsBean.getLastCarCheck());
			}
			if(locVinstaticsBean.getDecelerCount()< serVinstaticsBean.getDecelerCount()){//急减速次数
				locVinstaticsBean.setDecelerCount(serVinstaticsBean.getDecelerCount());
			}
			if(locVinstaticsBean.getCarCheckCount()<serVinstaticsBean.getCarCheckCount()){//爱车检测: 检测次数
				locVinstaticsBean.setCarCheckCount(serVinstaticsBean.getCarCheckCount());
			}
			if(locVinstaticsBean.getAvgFuel() != serVinstaticsBean.getAvgFuel()){//百公里耗油
				locVinstaticsBean.setAvgFuel(serVinstaticsBean.getAvgFuel());
			}
			if(locVinstaticsBean.getBltestBestBeat()<serVinstaticsBean.getBltestBestBeat()){//百里体检：最好对标
				locVinstaticsBean.setBltestBestBeat(serVinstaticsBean.getBltestBestBeat());
			}
			if(locVinstaticsBean.getDistCount()<serVinstaticsBean.getDistCount()){//行程长度
				locVinstaticsBean.setDistCount(serVinstaticsBean.getDistCount());
			}
			if(locVinstaticsBean.getBltestCount()<serVinstaticsBean.getBltestCount()){//百里体检
				locVinstaticsBean.setBltestCount(serVinstaticsBean.getBltestCount());
			}
			if(locVinstaticsBean.getFaultCodeCount()<serVinstaticsBean.getFaultCodeCount()){//故障码
				locVinstaticsBean.setFaultCodeCount(serVinstaticsBean.getFaultCodeCount());
			}
			if(locVinstaticsBean.getZdtestCount()<serVinstaticsBean.getZdtestCount()){//终端体检
				locVinstaticsBean.setZdtestCount(serVinstaticsBean.getZdtestCount());
			}
			if(locVinstaticsBean.getBmSeriesBestScore() > serVinstaticsBean.getBmSeriesBestScore()){//百米体检    秒越小越好
				locVinstaticsBean.setBmSeriesBestScore(serVinstaticsBean.getBmSeriesBestScore());
			}
			if(locVinstaticsBean.getCarCheckAvg()<serVinstaticsBean.getCarCheckAvg()){//爱车检测：平均分
				locVinstaticsBean.setCarCheckAvg(serVinstaticsBean.getCarCheckAvg());
			}
			if(locVinstaticsBean.getBlSeriesBestScore() > serVinstaticsBean.getBlSeriesBestScore()){//百里体检
				locVinstaticsBean.setBlSeriesBestScore(serVinstaticsBean.getBlSeriesBestScore());
			}
			if(locVinstaticsBean.getBmtestBestScore()> serVinstaticsBean.getBmtestBestScore()){//百米体检
				locVinstaticsBean.setBmtestBestScore(serVinstaticsBean.getBmtestBestScore());
			}
			if(locVinstaticsBean.getZdSeriesBestScore() >serVinstaticsBean.getZdSeriesBestScore()){//终端体检
				locVinstaticsBean.setZdSeriesBestScore(serVinstaticsBean.getZdSeriesBestScore());
			}
			if(locVinstaticsBean.getZdtestBestBeat()<serVinstaticsBean.getZdtestBestBeat()){//终端体检
				locVinstaticsBean.setZdtestBestBeat(serVinstaticsBean.getZdtestBestBeat());
			}
			if(locVinstaticsBean.getTimeCount()<serVinstaticsBean.getTimeCount()){//行程时间
				locVinstaticsBean.setTimeCount(serVinstaticsBean.getTimeCount());
			}
			if(locVinstaticsBean.getBltestBestScore()> serVinstaticsBean.getBltestBestScore()){//百里体检
				locVinstaticsBean.setBltestBestScore(serVinstaticsBean.getBltestBestScore());
			}
			if(locVinstaticsBean.getZdtestBestScore()> serVinstaticsBean.getZdtestBestScore()){//终端体检
				locVinstaticsBean.setZdtestBestScore(serVinstaticsBean.getZdtestBestScore());
			}
			if(locVinstaticsBean.getClearCodeCount()<serVinstaticsBean.getClearCodeCount()){//清除故障码
				locVinstaticsBean.setClearCodeCount(serVinstaticsBean.getClearCodeCount());
			}
			if(locVinstaticsBean.getAccelerCount()<serVinstaticsBean.getAccelerCount()){//急加速次数
				locVinstaticsBean.setAccelerCount(serVinstaticsBean.getAccelerCount());
			}
			if(locVinstaticsBean.getBmtestCount()<serVinstaticsBean.getBmtestCount()){//百米体检
				locVinstaticsBean.setBmtestCount(serVinstaticsBean.getBmtestCount());
			}
			if(locVinstaticsBean.getWzcxCount()<serVinstaticsBean.getWzcxCount()){//违章查询
				locVinstaticsBean.setWzcxCount(serVinstaticsBean.getWzcxCount());
			}
			return locVinstaticsBean;
		}
	}
	
	/**
	 * Reads a column by name from the cursor's current row. The cursor must already be positioned
	 * on a row. getInt and getDouble follow the same pattern.
	 */
	public static String getStr(Cursor c, String arg){
		return c.getString(c.getColumnIndex(arg));
	}
	public static int getInt(Cursor c, String arg){
		return c.getInt(c.getColumnIndex(arg));
	}
	public static double getDouble(Cursor c, String arg){
		return c.getDouble(c.getColumnIndex(arg));
	}
	
	/**
	 * Collects the Id of every t_user row whose name ends with either trial suffix. Rows with a
	 * null name are skipped.
	 */
	public static ArrayList<String> getTryUserIdArr(Context context){
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = getDb(context).rawQuery("select Id,UserName from t_user", null);
		if(c.getCount()>0){
			while (c.moveToNext()) {
				String UserName = c.getString(c.getColumnIndex("UserName"));
				String Id = c.getString(c.getColumnIndex("Id"));
				if(UserName!= null && (UserName.endsWith("王牌试用") || UserName.endsWith("试用"))){
					list.add(Id);
				}
			}
		}
		close(c);
		return list;
	}
	
	/**
	 * Returns "" when there are no trial users. Otherwise it returns one "and UserId is not <id>"
	 * fragment per trial id, meant to be appended after an existing condition.
	 */
	public static String getTryUserWhere(Context context){
		String str = "";
		ArrayList<String> list = getTryUserIdArr(context);
		if(list.size()>0){
			for(String id:list){
				str += "and  UserId is not "+id;
			}
		}
		return str;
	}
	
	/**
	 * Checks only the first logged-in row (IsLogin 0). The name must equal one of the two trial
	 * names exactly, unlike the suffix match in getTryUserIdArr.
	 */
	public static boolean isTryUserLogin(Context context){
		Cursor c = getDb(context).rawQuery("select UserName from t_user where isLogin is 0", null);
		if(c.getCount()>0){
			c.moveToNext();
			String userName = c.getString(c.getColumnIndex("UserName"));
			if(userName != null && (userName.equals("试用") || userName.equals("王牌试用"))){
				log("当前是试用用户："+userName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the t_vin row Id for the VIN, or "" when no row matches or the query throws. An
	 * exception is stored through exceptionHandler.
	 */
	public static String queryVinIdByVincode(Context context,String VinCode){
		String id = "";
		try{
			Cursor c = getDb(context).rawQuery("select Id from t_vin where VinCode is ?", whereArgs(VinCode));
			if(c.getCount()>0){
				c.moveToNext();
				id =  c.getString(c.getColumnIndex("Id"));
			}
			close(c);
		}catch(Exception e){
			exceptionHandler(e);
		}
		return id;
	}
	
	/**
	 * Saves the map's current VIN into Val.USER_SELECT_VIN. Then, while Bluetooth is connected, it
	 * swaps the map to the VIN the sensor service reports and reloads that car's details through
	 * setCarInfo2. setUserSelectVin restores the saved choice.
	 */
	public static void setConnectVin(){
		try{
			Val.USER_SELECT_VIN= XmlValue.CarInfoMap.get("Vin");
			if(BluetoothService.isConnected() && Val.USER_SELECT_VIN!=null ){
				if(SensorsService.vinCode() != Val.USER_SELECT_VIN){
					XmlValue.CarInfoMap.put("Vin", SensorsService.vinCode());
					setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
					Log.i("override MonitorActivity", "设置回当前连接上的VIN"+XmlValue.CarInfoMap.get("Vin"));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将当前VIN设置回用户选择的VIN
	 * */
	public static void setUserSelectVin(){
		try{
			// Runs only while connected and with a non-empty saved VIN, and only when that VIN
			// differs from the connected one. setCarInfo2 then reloads every car field for the
			// restored VIN.
			if(BluetoothService.isConnected() && Val.USER_SELECT_VIN!=null && Val.USER_SELECT_VIN.length()>0){
				if(!Val.USER_SELECT_VIN.equals(SensorsService.vinCode())){
					XmlValue.CarInfoMap.put("Vin", Val.USER_SELECT_VIN);
					setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
					Log.i("override MyCarActivity", "设置最初VIN STOP，当前vin："+XmlValue.CarInfoMap.get("Vin"));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the plate from t_vin, or the fixed fallback text when no row matches or the stored
	 * value is null or empty.
	 */
	public static String queryCarNumberByVin(Context context,String vincode){
		String number = "无车牌";
		Cursor c;
		c = getDb(context).rawQuery("select CarNumber from t_vin where VinCode is ?", whereArgs(vincode));
		if(c.getCount()>0){
			c.moveToNext();
			String CarNumber = c.getString(c.getColumnIndex("CarNumber"));
			if(CarNumber!=null && CarNumber.length()>0){
				number = CarNumber;
			}
		}
		close(c);
		return number;
	}
	
	/**
	 * The mileage comes back as the stored text, unparsed, with "0" when the row or value is
	 * missing.
	 */
	public static String queryMileageByVin(Context context,String vincode){
		String mileage = "0";
		Cursor c;
		c = getDb(context).rawQuery("select TotalMileage from t_vin where VinCode is ?", whereArgs(vincode));
		if(c.getCount()>0){
			c.moveToNext();
			String TotalMileage = c.getString(c.getColumnIndex("TotalMileage"));
			if(TotalMileage!=null && TotalMileage.length()>0){
				mileage = TotalMileage;
			}
		}
		close(c);
		return mileage;
	}
	
	/**
	 * Same lookup pattern for Mid, defaulting to "0".
	 */
	public static String queryMidByVin(Context context,String vincode){
		String mid = "0";
		Cursor c;
		c = getDb(context).rawQuery("select Mid from t_vin where VinCode is ?", whereArgs(vincode));
		if(c.getCount()>0){
			c.moveToNext();
			String Mid = c.getString(c.getColumnIndex("Mid"));
			if(Mid!=null && Mid.length()>0){
				mid = Mid;
			}
		}
		close(c);
		return mid;
	}
	
	/**
	 * 根据车架号查询车系
	 * */
	public static String queryCarSeriesByVin(Context context,String vincode){
		String series = "未知车系";
		Cursor c;
		c = getDb(context).rawQuery("select CarSeries from t_vin where VinCode is ?", whereArgs(vincode));
		if(c.getCount()>0){
			c.moveToNext();
			String CarSeries = c.getString(c.getColumnIndex("CarSeries"));
			if(CarSeries!=null && CarSeries.length()>0 && !CarSeries.toLowerCase().contains("null")){
				series = CarSeries;
			}
		}
		close(c);
		return series;
	}
	/**
	 * Same lookup and "null" filtering as the series query, applied to CarType.
	 */
	public static String queryCarTypeByVin(Context context,String vincode){
		String carType = "未知车型";
		Cursor c;
		c = getDb(context).rawQuery("select CarType from t_vin where VinCode is ?", whereArgs(vincode));
		if(c.getCount()>0){
			c.moveToNext();
			String CarType = c.getString(c.getColumnIndex("CarType"));
			if(CarType!=null && CarType.length()>0 && !CarType.toLowerCase().contains("null")){
				carType = CarType;
			}
		}
		close(c);
		return carType;
	}
	
	
	//设置车辆信息
	public static void setCarInfo2(String vinCode){
		String value;
		Cursor cur;
		cur = BaseActivity.db.rawQuery("Select * from t_vin where VinCode is ?",whereArgs(vinCode));	
		// moveToFirst on an empty result leaves the cursor after the last row, so the isAfterLast
		// test skips the copy.
		cur.moveToFirst();
		if (!cur.isAfterLast())
		{
			value = cur.getString(cur.getColumnIndex("VinCode"));
			if (value == null || "" == value||value.equals("value"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Vin", value);
			value = cur.getString(cur.getColumnIndex("IsTestSteer"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("IsTestSteer", value);
			value = cur.getString(cur.getColumnIndex("CarNumber"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("CarNumber", value);
			value = cur.getString(cur.getColumnIndex("OwnerName"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("OwnerName", value);
			value = cur.getString(cur.getColumnIndex("BuyDate"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("BuyDate", value);
			value = cur.getString(cur.getColumnIndex("Brand"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Brand", value);
			value = cur.getString(cur.getColumnIndex("ManufacturerAddress"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("ManufacturerAddress", value);
			value = cur.getString(cur.getColumnIndex("CarType"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("CarType", value);
			value = cur.getString(cur.getColumnIndex("CarTypeId"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("CarTypeId", value);
			value = cur.getString(cur.getColumnIndex("ProductiveYear"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("ProductiveYear", value);
			value = cur.getString(cur.getColumnIndex("Country"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Country", value);
			value = cur.getString(cur.getColumnIndex("LiterAvg"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("LiterAvg", value);			
			value = cur.getString(cur.getColumnIndex("MaintenanceInterval"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("MaintenanceInterval", value);
			value = cur.getString(cur.getColumnIndex("CarColor"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("CarColor", value);
			value = cur.getString(cur.getColumnIndex("FuelOilType"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("FuelOilType", value);
			value = cur.getString(cur.getColumnIndex("CarPic"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("CarPic", value);
			value = cur.getString(cur.getColumnIndex("CarSeries"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("CarSeries", value);
			value = cur.getString(cur.getColumnIndex("Manufacturer"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Manufacturer", value);
			value = cur.getString(cur.getColumnIndex("ManufacturerId"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("ManufacturerId", value);
			value = cur.getString(cur.getColumnIndex("Mid"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Mid", value);
			value = cur.getString(cur.getColumnIndex("CarSeriesId"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("CarSeriesId", value);
			value = cur.getString(cur.getColumnIndex("Nick"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Nick", value);
			value = cur.getString(cur.getColumnIndex("TotalMileage"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("TotalMileage", value);
			value = cur.getString(cur.getColumnIndex("Bid"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Bid", value);
			value = cur.getString(cur.getColumnIndex("OfficialFuelAvg"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("OfficialFuelAvg", value);
			value = cur.getString(cur.getColumnIndex("ActualFuelAvg"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("ActualFuelAvg", value);
			value = cur.getString(cur.getColumnIndex("Displacement"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("Displacement", value);
			value = cur.getString(cur.getColumnIndex("BglOfficialScore"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("BglOfficialScore", value);
			value = cur.getString(cur.getColumnIndex("BmOfficialScore"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("BmOfficialScore", value);
			value = cur.getString(cur.getColumnIndex("ZdOfficialScore"));
			if (value == null || "" == value||value.equals("null"))
				value = "NULL";
			XmlValue.CarInfoMap.put("ZdOfficialScore", value);	
		}
		close(cur);
	}
	
	//判断当前user信息是否更改过
	public static boolean isUserInfoChange(Context context){
		boolean falg = false;
		Cursor cur;
		cur = getDb(context).rawQuery("Select isChange from t_user where Id is "+queryUserId(context)+" and isChange is 1",null);	
		if(cur.getCount()>0){
			cur.moveToNext();
			if(cur.getInt(cur.getColumnIndex("isChange"))==1){
				falg = true;
			}
		}
		close(cur);
		return falg;
	}
	
	//初始化User信息
	public static User initUser(Context context){
		User user = User.getInstance();
		Cursor cur;		
		cur = getDb(context).rawQuery("Select * from t_user where IsLogin is 0", null);	
		if(cur.getCount()>0){
			cur.moveToNext();
			String bitmapPath;
			user.setId(cur.getInt(cur.getColumnIndex("Id")));
			user.setUserName(cur.getString(cur.getColumnIndex("UserName")));
			user.setPassword(cur.getString(cur.getColumnIndex("Password")));
			user.setIntegral(cur.getInt(cur.getColumnIndex("Integral")));
			user.setAddress(cur.getString(cur.getColumnIndex("Address")));
			user.setAge(cur.getInt(cur.getColumnIndex("Age")));
			user.setCity(cur.getString(cur.getColumnIndex("City")));
			user.setCounty(cur.getString(cur.getColumnIndex("County")));
			user.setEmail(cur.getString(cur.getColumnIndex("Email")));
			user.setFax(cur.getString(cur.getColumnIndex("Fax")));
			user.setIntegral(cur.getInt(cur.getColumnIndex("Integral")));
			user.setLoginIp(cur.getString(cur.getColumnIndex("LoginIp")));
			user.setMobilePhone(cur.getString(cur.getColumnIndex("MobilePhone")));
			user.setPostcode(cur.getString(cur.getColumnIndex("Postcode")));
			user.setPapersCode(cur.getString(cur.getColumnIndex("PapersCode")));
			user.setPapersType(cur.getString(cur.getColumnIndex("PapersType")));
			user.setProvince(cur.getString(cur.getColumnIndex("Province")));
			user.setMsn(cur.getString(cur.getColumnIndex("Msn")));
			user.setQq(cur.getString(cur.getColumnIndex("Qq")));
			user.setRealName(cur.getString(cur.getColumnIndex("RealName")));
			user.setRemark(cur.getString(cur.getColumnIndex("Remark")));
			user.setSex(cur.getInt(cur.getColumnIndex("Sex")));
			user.setTel(cur.getString(cur.getColumnIndex("Tel")));
			user.setTrade(cur.getString(cur.getColumnIndex("Trade")));
			user.setLoginCount(cur.getInt(cur.getColumnIndex("LoginCount")));
			user.setPortraitUrl(cur.getString(cur.getColumnIndex("PortraitUrl")));
			// The avatar file is looked up on external storage under a path built from the user
			// name.
			bitmapPath = Environment.getExternalStorageDirectory() + "/qcwp/header/" + user.getUserName() + ".jpg";
			File file = new File(bitmapPath);

			if (file.exists()) {
				// 先读取图片高度，超过108像素时按比例采样后再加载
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(bitmapPath, options);
				int height = options.outHeight;
				Log.d("aaaaaaa", "options.outheight:" + height);
				if (height > 108) {
					// The sample size is integer division. For example, a 400-pixel-high image
					// gives 400 / 108 = 3.
					options.inSampleSize = height / 108;
				}
				options.inJustDecodeBounds = false;
				Bitmap bit = BitmapFactory.decodeFile(bitmapPath, options);
				// BitmapUtils rounds the corners of the decoded avatar using radius 1.
				user.setHeader(BitmapUtils.toRoundCorner(bit, 1));
			} else {
				// With no avatar file, the bundled default header drawable is used.
				user.setHeader(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_header_default));
			}
		}
		else
		{
			user = null;
		}
		return user;
	}
	
	/**
	 * Returns the user id as text for building SQL. A cached id of 0 triggers initUser. If still
	 * nobody is logged in, the result is "0".
	 */
	public static String queryUserId(Context context){
		User user = User.getInstance();
		String idStr;
		if(user==null){
			initUser(context);
			idStr = User.getInstance().getId()+"";
		}else{
			int id = User.getInstance().getId();
			if(id ==0){
				initUser(context);
				id = User.getInstance().getId();
			}
			idStr =id+"";
		}
		return idStr;
	}
	/**
	 * Numeric form of the same lazy lookup. The insert* logging methods treat 0 as "no user" and
	 * write nothing.
	 */
	public static int queryUserId2(Context context){
		int id = User.getInstance().getId();
		if(id ==0){
			initUser(context);
			id = User.getInstance().getId();
		}
		return id;
	}
	/**
	 * Lazily loads the user when the cached name is empty. It can still return null or an empty
	 * name when nobody is logged in.
	 */
	public static String queryUserName(Context context){
		String userName = User.getInstance().getUserName();
		if(userName==null || userName.length()==0){
			initUser(context);
			userName = User.getInstance().getUserName();
		}
		return userName;
	}
	
	/**
	 * Falls back to the current user's id when no row has that name.
	 */
	public static String queryUserIdByUserName(Context context,String userName){
		Cursor c = getDb(context).rawQuery("select Id from t_user where UserName is ?", whereArgs(userName));
		String id = User.getInstance().getId()+"";
		if(c.getCount()>0){
			c.moveToNext();
			id = c.getString(c.getColumnIndex("Id"));
		}
		close(c);
		return id+"";
	}
	
	/**
	 * Falls back to the current user's name. String concatenation turns a null name into the text
	 * "null".
	 */
	public static String queryUserNameById(Context context,String id){
		Cursor c = getDb(context).rawQuery("select UserName from t_user where Id is "+id, null);
		String userName = User.getInstance().getUserName()+"";
		if(c.getCount()>0){
			c.moveToNext();
			userName = c.getString(c.getColumnIndex("UserName"));
		}
		close(c);
		return userName+"";
	}
	
	//判断当前登录的是不是正式user（非试用） 是返回true
	public static boolean isUser(Context context){
		boolean flag = false;
		Cursor cur;
		cur = getDb(context).rawQuery("Select * from t_user where IsLogin is '0'",null);
		
		if(cur.getCount()>0){
			cur.moveToNext();
			String userName = cur.getString(cur.getColumnIndex("UserName"));
			if(!userName.equals(User.tryUserName)){
				Log.i("override UploadVinThread","当前是试用用户不更新VIN！");
				flag = true;
			}
		}
		return flag;
	}
	

	/**
	 * 更新所有的勋章类型。t_medal..
	 * **/
	public static void updateMedalTypeAll(Context context){
		try {
			quMedalSingle(context);//单次最大里程数、最长时间--t_travel_data_summarize
			String[] arr;
			arr = queryMedalTypeData(context,"20");
			String sql = "";
			// Index 3 is Position, the last summary Id already added, so only newer trips are
			// summed. Otherwise index 2 (HadTime) bounds StartTime. Only a row with an empty Notch
			// reads every trip. In any other case sql stays empty.
			if(arr[3]!=null && arr[3].trim().length()>0){
				String whereStr = " and Id > "+arr[3];
				sql = "select Id,Dist from t_travel_data_summarize where UserId is " + User.getInstance().getId()+whereStr;
			}else if(arr[2]!=null && arr[2].trim().length()>0){
				String whereStr = " and StartTime > "+arr[2];
				sql = "select Id,Dist from t_travel_data_summarize where UserId is " + User.getInstance().getId()+whereStr;
			}else {
				if(arr[0]==null || arr[0].length()==0){
					sql = "select Id,Dist from t_travel_data_summarize where UserId is " + User.getInstance().getId();
				}
			}
			// Adds the selected trips' distance to the stored total.
			uDbMedalMile2(context,sql);  //里程: 累计里程数--t_travel_data_summarize
			arr = queryMedalTypeData(context, "40");
			log("Type 40数据max"+arr[0]+"value"+arr[1]+"date"+arr[2]);
			// The last update time and current streak are passed on so counting continues after
			// the last processed day.
			if(arr[2]!=null && arr[2].trim().length()>0){
				qMedalCheck2(context,arr[2],arr[1]); //体检：打卡天数.
			}else{
				qMedalCheck2(context,"","");
			}
			// The test counts only include tests newer than the type-50 row's last update.
			arr = queryMedalTypeData(context, "50");
			if(arr[2]!=null && arr[2].trim().length()>0){
				qMedalPro(context,arr[2]);
			}else{
				qMedalPro(context,"");
			}
		} catch (Exception e) {
			exceptionHandler(context, e);
		}
	}
	
	//更新勋章:单次最大里程数(type 10)、单次最长时间(type 30)--t_travel_data_summarize
	public static void quMedalSingle(Context context){
		try {
			Cursor cur = getDb(context).rawQuery("select StartDate,EndDate,Dist from t_travel_data_summarize where UserId is " + User.getInstance().getId(), null);
			if (cur.getCount() > 0) {
				double maxMile = 0;
				int maxSecond = 0;
				while (cur.moveToNext()) {
					String Dist = cur.getString(cur.getColumnIndex("Dist"));
					String StartDate = cur.getString(cur.getColumnIndex("StartDate"));
					String EndDate = cur.getString(cur.getColumnIndex("EndDate"));
					//计算行程时间（秒）
					try {
						Date start_date = DateTime.Calendar2Date(DateTime.pars2Calender(StartDate));
						Date end_date = DateTime.Calendar2Date(DateTime.pars2Calender(EndDate));
						int start = (int) start_date.getTime();
						int end = (int) end_date.getTime();
						// The millisecond difference divided by 1000 gives whole seconds.
						int tmp = (end - start) / 1000;
						if (tmp > maxSecond){
							maxSecond = tmp;
						}
					
					} catch (Exception e) {
						exceptionHandler(context, e);
					}
					
					//最大里程
					try {
						double dist = Double.parseDouble(Dist);
						if(dist>maxMile){
							maxMile = dist;
						}
					} catch (NumberFormatException e) {
						exceptionHandler(context, e);
					}
				}
				log("maxMile" + maxMile);
				log("maxSecond" + maxSecond);
				try {
					compareAndUpateMaxMedal(context, maxMile, 10);
				} catch (Exception e) {
					exceptionHandler(context, e);
				}
				try {
					compareAndUpateMaxMedal(context, maxSecond, 30);
				} catch (Exception e) {
					exceptionHandler(context, e);
				}

			}

		} catch (Exception e) {
			exceptionHandler(context, e);
		}
	}
	
	/**
	 * 勋章--50
	 * 百米体检
	 * 百里体检
	 * 终端体检
	 * */
	public static void qMedalPro(Context context,String startDate){
		String whereStr = "";
		if(startDate.length()>0){
			int tempInt = startDate.indexOf(" ");
			// A date with no space has no time part, so midnight is appended to make a full
			// timestamp.
			if(tempInt<=0){
				startDate = startDate+" 00:00:00";
			}
			whereStr = " and TestTime > '"+startDate+"'";
		}
		Cursor cur = getDb(context).rawQuery("select TestTypeId from t_profession_test where UserId is " + User.getInstance().getId()+whereStr, null);
		int baigongli = 0;//Type 4
		int shache = 0;//Type 5
		int baimi = 0;//Type 1 2 3
		
		if(cur.getCount()>0){
			while (cur.moveToNext()) {
				int typeId = cur.getInt(cur.getColumnIndex("TestTypeId"));
				if(typeId == 4){
					baigongli += 1;
				}
				if(typeId == 5){
					shache += 1;
				}
				if(typeId == 1 || typeId == 2 || typeId == 3){
					baimi += 1;
				}
			}
		}
		uDbMedalPro(context, baigongli, shache, baimi);
	}
	
	/**
	 * Notch stores three comma-separated totals in the order type 5, types 1 to 3, type 4.
	 * Example: stored "2,5,1" plus new counts 1, 0, 3 gives "3,5,4". With no stored value, the new
	 * counts are written as they are. HadTime is set to now and becomes the lower bound for the
	 * next run.
	 */
	public static void uDbMedalPro(Context context,int baigongli, int shache, int baimi){
		String[] data = queryMedalTypeData(context, "50");
		String maxStr = data[0];
		Integer sc = shache;//刹车
		Integer bm = baimi;//百米
		Integer bg = baigongli;//百公里
		
		if(maxStr!= null && maxStr.length()>0){
			String[] values = maxStr.split(",");
			sc = Integer.parseInt(values[0])+ shache;//刹车
			bm = Integer.parseInt(values[1])+ baimi;//百米
			bg = Integer.parseInt(values[2])+ baigongli;//百公里
		}
		ContentValues values2 = new ContentValues();
		values2.put("Notch", sc+","+bm+","+bg);
		values2.put("HadTime", DateTime.getTimeString());
		getDb(context).update("t_medal", values2, " userId is " + queryUserId(context) + " and Type is 50 ", null);
	}
	
	/**
	 * 体检：（连续）打卡天数
	 * 方法1：有上次打卡日期时，从该日期（已有连续天数时再加一天）之后开始统计。
	 * 方法2：按现在日期-第一个体检结果日期 算出map（key:日期 value：0），如果存在体检日期，就改0为1，按日期排序后累计连续天数，遇0清零。
	 * 
	 * **/
	public static void qMedalCheck2(Context context,String startDate,String mvalue3){
		try {
			log("体检打卡判断---方法1：" + startDate+",mvalue3:"+mvalue3);
			String whereStr = "";
			if(startDate.length() > 0 ){
				int tempInt = startDate.indexOf(" ");
				if(tempInt>0){
					startDate = startDate.substring(0,tempInt);
				}
				if(mvalue3!=null && mvalue3.length()>0){
					int mvalue3Int = Integer.parseInt(mvalue3);
					if(mvalue3Int>0){
						startDate = DateTime.formatDate(DateTime.afterNDays(DateTime.pars2Calender(startDate+" 00:00:00"), 1));
						log("体检打卡判断---方法1："+"日期加1天："+startDate);
					}
				}
				tempInt = startDate.indexOf(" ");
				if(tempInt>0){
					startDate = startDate.substring(0,tempInt);
				}
				whereStr = " and Time > '"+startDate+" 00:00:00'";
				
			}
			// group by Sequence gives one row per check sequence. Distinct dates are then
			// collected, skipping only a date equal to the previous row's date.
			Cursor cur = getDb(context).rawQuery("select Time from t_car_check_show where UserName is ? "+whereStr+" group by Sequence", whereArgs(User.getInstance().getUserName()));
			ArrayList<String> signList = new ArrayList<String>();
			if(cur.getCount()>0){
				String tempDate = "";
				while (cur.moveToNext()) {
					String Time = cur.getString(cur.getColumnIndex("Time"));
					// Each Time value must contain a space, and the date is the part before it.
					String date = Time.substring(0,Time.indexOf(" "));
					if(!tempDate.equals(date)){
						tempDate = date;
						signList.add(tempDate);
					}
				}

				log("体检打卡判断---方法2：db存在日期"+signList.toString());
				// With no stored start, the first collected date starts the range.
				if(startDate.length()==0){
					//方法2：从第一个体检日期开始
					startDate = signList.get(0);
				}
				HashMap<String, Integer> map = DateTime.cal_daysMapBetween(startDate, DateTime.getTimeString());
				for (String chectDate : signList) {
					boolean contain = map.containsKey(chectDate);
					if(contain){
						map.put(chectDate, 1);
					}
				}
				log("体检打卡判断---方法2：现实日期"+map.toString());
				
				Set<Map.Entry<String, Integer>> set = map.entrySet();
				String[] data = queryMedalTypeData(context, "40");
				String Max = data[0];
				String mvalue = data[1];//value
				String lastDate = data[2];//time
				if (Max == null) {
					Max = 0+"";
				}
				if (mvalue == null) {
					mvalue = 0+"";
				}
				// The TreeSet orders the day keys as strings, because HashMap iteration has no
				// order.
				TreeSet<String> treeSet = new TreeSet<String>();
				for (Map.Entry<String, Integer> e : set) {
					treeSet.add(e.getKey());
				}
				int mvalueInt = Integer.parseInt(mvalue);
				for (String key : treeSet) {
					int value = map.get(key);
					if(value>0){
						mvalueInt++;
					}else{
						mvalueInt=0;
					}
					log("体检打卡判断---更新数据库：当前日期:"+key+",Max:"+Max+",value:"+value);
					// uDbMedalSign re-reads the stored Notch on every call, so a best streak
					// raised on an earlier day is kept even though Max was read once before the
					// loop.
					uDbMedalSign(context, Max, mvalueInt+"",lastDate);
					lastDate = key;
				}
			}
		} catch (Exception e) {
			exceptionHandler(context, e);
		}
	}
	
	/**
	 * 更新sign打卡天数
	 * */
	public static void uDbMedalSign(Context context,String max,String value,String lastDates){
		ContentValues values2 = new ContentValues();
		String dbMax = queryMedalTypeData(context, "40")[0];
		int dbMaxInt = 0;
		if(dbMax !=null){
			dbMaxInt = Integer.parseInt(dbMax);
		}
		int valueInt = Integer.parseInt(value);
		int maxInt = Integer.parseInt(max);
		if(valueInt > maxInt){
			maxInt = valueInt;
		}
		if(dbMaxInt < maxInt){
			dbMaxInt = maxInt;
			values2.put("Notch", dbMaxInt);
		}
		log("体检打卡判断---更新数据库：maxInt:"+maxInt+",valueInt:"+valueInt);
		values2.put("Value", valueInt);
		values2.put("HadTime", DateTime.getTimeString());
		getDb(context).update("t_medal", values2, " userId is " + queryUserId(context) + " and Type is 40 ", null);
	}
	
	/**
	 * 更新勋章:里程: 累计里程数--t_travel_data_summarize
	 * */
	public static void uDbMedalMile2(Context context,String sql){
		try { 
			Cursor cur = getDb(context).rawQuery(sql, null);
			double total = 0;
			int summarizeId = 0;
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String dist = cur.getString(cur.getColumnIndex("Dist"));
					summarizeId = cur.getInt(cur.getColumnIndex("Id"));
					try {
						total+=Double.parseDouble(dist);
					} catch (NumberFormatException e) {
						exceptionHandler(context, e);
					}
				}
			}
			String[] dataArr = queryMedalTypeData(context, "20");
			double notch = total;
			double value = total;
			// When the stored Notch is empty, the stored Value is not read, and the new total
			// alone is written.
			if(dataArr[0] != null && dataArr[0].length()>0){
				notch = Double.parseDouble(dataArr[0]) + total; 
				value = Double.parseDouble(dataArr[1]) + total;
			}
			ContentValues values2 = new ContentValues();
			values2.put("Value", value);
			values2.put("HadTime", DateTime.getTimeString());
			// With no rows read, Position keeps its old value.
			if(summarizeId>0){
				values2.put("Position", summarizeId);
			}
			getDb(context).update("t_medal", values2, " userId is " + queryUserId(context) + " AND type is 20 ", null);
		} catch (Exception e) {
			exceptionHandler(context, e);
		}
	}
	
	/**
	 * 按类型更新勋章的Value值
	 * */
	public static void uDbMedalMile(Context context,double totalMile,int type){
		ContentValues values2 = new ContentValues();
		values2.put("Value", totalMile);
		getDb(context).update("t_medal", values2, " userId is " + queryUserId(context) + " and Type is " + type, null);
	}
	
	/**
	 * Always writes Notch, using the larger of the new maximum and the stored one. Example: stored
	 * 180, new 150 rewrites 180.
	 */
	private static void compareAndUpateMaxMedal(Context context, double maxValue, int type) {
		String[] datas = queryMedalTypeData(context, type + "");
		if (datas[0] != null && datas[0].length() > 0 && maxValue < Double.parseDouble(datas[0])) {
			maxValue = Double.parseDouble(datas[0]);
		}
		ContentValues values2 = new ContentValues();
		values2.put("Notch", maxValue);
		getDb(context).update("t_medal", values2, " userId is " + queryUserId(context) + " and Type is " + type, null);
		log("更新Medal成功：" + maxValue + "type" + type);
	}
	
	
	/**
	 * 从数据库Medal取值
	 * 返回数据，
	 * 数组1：Notch
	 * 数组2：Value
	 * 数组3：time
	 * 数组4：Position
	 * */
	public static String[] queryMedalTypeData(Context context,String type){
		String Notch="",time="",Value="",Position="";
		Cursor cursor = getDb(context).rawQuery("select HadTime,Notch,Value,Position from t_medal where userId is ? and type is "+type, new String[]{queryUserId(context)});
		if(cursor.getCount()>0){
			cursor.moveToNext();
			time = cursor.getString(cursor.getColumnIndex("HadTime"));
			Notch = cursor.getString(cursor.getColumnIndex("Notch"));
			Value = cursor.getString(cursor.getColumnIndex("Value"));
			Position = cursor.getString(cursor.getColumnIndex("Position"));
		}
		close(cursor);
		return new String[]{Notch,Value,time,Position};
	}
	
	/**
	 * 将错误格式化后保存到Db中
	 * */
	public static void exceptionHandler(Context context,Exception e){
		try{
			String errorString = GeneralHelper.getExceptionString(e);
			GeneralHelper.e(errorString, e);
			ContentValues cv = new ContentValues();
			cv.put("VinId", XmlValue.CarInfoMap.get("Vin"));
			cv.put("ErrorData", errorString);
			cv.put("CreateDate", DateTime.getTimeString());
			if(getDb(context)!= null){
				getDb(context).insert("t_error_data", null, cv);
			}else{
				Log.e("override", "BaseActivity:db为空！");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	/**
	 * Null-safe and safe to call on a cursor that is already closed.
	 */
	public static void close(Cursor c){
		if(c!= null && !c.isClosed()){
			c.close();
		}
	}
	
	/**
	 * Copies the varargs into a String[] for rawQuery. String.valueOf turns a null element into
	 * the text "null", so no bound argument is null. A null VIN therefore matches rows whose
	 * VinCode is the text "null".
	 */
	private static String[] whereArgs(String... values){
		String[] args = new String[values.length];
		for(int i = 0; i < values.length; i++){
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
	
	/**
	 * Returns a bare condition with no leading "and", for the start of a WHERE clause.
	 */
	public static String getWhereUserId(){
		return "UserId is " + User.getInstance().getId();
	}
	
	public static void log(String str) {
		Log.i("override DbUtils", ":" + str);
	}
	
	/**
	 * 将错误格式化后保存到Db中
	 * */
	public static void exceptionHandler(Exception e){
		try{
			String errorString = GeneralHelper.getExceptionString(e);
			GeneralHelper.e(errorString, e);
			ContentValues cv = new ContentValues();
			cv.put("VinId", XmlValue.CarInfoMap.get("Vin"));
			cv.put("ErrorData", errorString);
			cv.put("CreateDate", DateTime.getTimeString());
			if(db!= null){
				db.insert("t_error_data", null, cv);
			}else{
				Log.e("override", "BaseActivity:db为空！");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the fallback unless a VIN is loaded and the series is not "NULL". A key missing from
	 * the map yields null, which passes both checks and is returned.
	 */
	public static String queryCarSeries(){
		String series = "未知车系";
		if(!"NULL".equals(XmlValue.CarInfoMap.get("Vin"))){//判断汽车是否被连接过
			String temSeries =XmlValue.CarInfoMap.get("CarSeries");
			if(!"NULL".equals(temSeries)){
				series = temSeries;
			}
		}
		return series;
	}
	
	public static String queryCarType(){
		String carType = "未知车型";
		if(!"NULL".equals(XmlValue.CarInfoMap.get("Vin"))){//判断汽车是否被连接过
			String temCarType =XmlValue.CarInfoMap.get("CarType");
			if(!"NULL".equals(temCarType)){
				carType = temCarType;
			}
		}
		return carType;
	}
	
	public static String queryCarDist(){
		String mileage = "0";
		if(!"NULL".equals(XmlValue.CarInfoMap.get("Vin"))){//判断汽车是否被连接过
			String temMileage =XmlValue.CarInfoMap.get("TotalMileage");
			if(!"NULL".equals(temMileage)){
				mileage = temMileage;
			}
		}
		return mileage;
		
	}
	
	/**
	 * Unlike the other map readers, this one does not check the VIN first. It only blanks the
	 * "NULL" sentinel.
	 */
	public static String queryCarNumber(){
		String carNumber = "";
		String temCarNumber =XmlValue.CarInfoMap.get("CarNumber");
		if(!"NULL".equals(temCarNumber)){
			carNumber = temCarNumber;
		}
		return carNumber;
	}
	
	public static String queryCarVin(){//车架号
		String vin = "";
		if(!"NULL".equals(XmlValue.CarInfoMap.get("Vin"))){//判断汽车是否被连接过
			vin = XmlValue.CarInfoMap.get("Vin");
		}
		return vin;
	}
	@SuppressWarnings("unused")
	public static String queryNextMaintainValue(Context context){
		String currentVin = XmlValue.CarInfoMap.get("Vin");//车架号
		String currentMileage = "";//当前里程
		String buyDate = "";//买车时间
		String maintenanceInterval = "";//保养间隔里程
		
		Cursor mileageCursor = getDb(context).rawQuery("select TotalMileage,BuyDate,MaintenanceInterval from t_vin where VinCode is ?", whereArgs(currentVin));
		if(mileageCursor.getCount()>0){
			mileageCursor.moveToNext();
			currentMileage = mileageCursor.getString(mileageCursor.getColumnIndex("TotalMileage"));
			buyDate = mileageCursor.getString(mileageCursor.getColumnIndex("BuyDate"));
			maintenanceInterval = mileageCursor.getString(mileageCursor.getColumnIndex("MaintenanceInterval"));
		}
		
		String lastMainDist = "";//上次保养里程
		String lastMainDate = "";//上次保养时间
		// Newest maintenance first, by CreateDate and then Time. Only the first row's Dist is
		// used.
		Cursor maintainCursor = getDb(context).rawQuery("select * from t_car_maintain where VinCode is ? order by CreateDate desc,Time desc", whereArgs(currentVin));
		if(maintainCursor.getCount()>0){
			maintainCursor.moveToNext();
			lastMainDist = maintainCursor.getString(maintainCursor.getColumnIndex("Dist"));
			lastMainDate = maintainCursor.getString(maintainCursor.getColumnIndex("CreateDate"));
			
		}
		String msgStr = "";
		if(currentMileage==null || currentMileage.equals("")){//如果当前里程为空，则直接返回
			return "";
		}
		double currentMileage_D = 0;
		double maintenanceInterval_D = 0;
		Double lastMainDist_D = 0D;
		if(maintenanceInterval!=null && !maintenanceInterval.equals("") && !maintenanceInterval.toUpperCase().contains("null")){//如果保养间隔里程为空，则直接返回
			currentMileage_D = Double.parseDouble(currentMileage.replace(",", ""));
			
			// The "km" unit is found case-insensitively and must follow at least one character.
			// Commas are then stripped before parsing.
			int index = maintenanceInterval.toLowerCase().indexOf("km");
			if(index>0){
				maintenanceInterval_D = Double.parseDouble(maintenanceInterval.substring(0, index).replace(",", ""));
				// With no service on record, the whole mileage is measured against one interval.
				// For example, 12000 km with a 5000 interval gives "已过7000".
				if(lastMainDist.equals("")){//未保养过
					if(currentMileage_D>= maintenanceInterval_D){
						msgStr="已过"+(currentMileage_D-maintenanceInterval_D);
					}else{
						msgStr="还有"+(maintenanceInterval_D-currentMileage_D);
					}
				}else{//保养过
					lastMainDist_D = Double.parseDouble(lastMainDist);
					if(currentMileage_D>=lastMainDist_D){
						double tmp = currentMileage_D - lastMainDist_D;
						if(tmp>=maintenanceInterval_D){
							msgStr="已过"+(tmp-maintenanceInterval_D);
						}else{
							msgStr="还剩"+(maintenanceInterval_D-tmp);
						}
						
					}else{
						// A last-service reading above the current mileage returns a message
						// asking the user to fix the maintenance data instead of a number.
						msgStr="最后一次保养里程大于当前里程，请修改或删除无效保养信息！";
					}
				}
				// Double concatenation always adds a decimal part, such as "1655.0", so everything
				// from the first '.' on is cut.
				msgStr = msgStr.substring(0, msgStr.indexOf(".")>=0?msgStr.indexOf("."):msgStr.length());//去除小数点后面的字符串
			}
		}else{
			return "";
		}
		
		return msgStr;
	}
	
	/**
	 * Reads the "mileage" key and blanks the "NULL" sentinel.
	 */
	public static String getCarTotalMile(){
		String mileage = "";
		String temMileage =XmlValue.CarInfoMap.get("mileage");
		if(!"NULL".equals(temMileage)){
			mileage = temMileage;
		}
		return mileage;
	}
	
	/**
	 * Returns the stored official score as a number. A missing value or "NULL" gives 0, and a
	 * parse error is stored through exceptionHandler and also gives 0. queryBmScore and
	 * queryZdScore do the same for their keys.
	 */
	public static double queryBglScore(){
		double BglOfficialScore = 0;
		try{
			String temScore =XmlValue.CarInfoMap.get("BglOfficialScore");
			if(temScore != null && !"NULL".equals(temScore.toUpperCase())){
				BglOfficialScore = Double.parseDouble(temScore);
			}
		}catch(Exception e){
			exceptionHandler(e);
			BglOfficialScore = 0;
		}
		return BglOfficialScore;
	}
	
	public static double queryBmScore(){
		double BmOfficialScore = 0;
		try{
			String temScore =XmlValue.CarInfoMap.get("BmOfficialScore");
			if(temScore != null && !"NULL".equals(temScore.toUpperCase())){
				BmOfficialScore = Double.parseDouble(temScore);
			}
		}catch(Exception e){
			exceptionHandler(e);
			BmOfficialScore = 0;
		}
		return BmOfficialScore;
	}
	
	public static double queryZdScore(){
		double ZdOfficialScore = 0;
		try{
			String temScore =XmlValue.CarInfoMap.get("ZdOfficialScore");
			if(temScore != null && !"NULL".equals(temScore.toUpperCase())){
				ZdOfficialScore = Double.parseDouble(temScore);
			}
		}catch(Exception e){
			exceptionHandler(e);
			ZdOfficialScore = 0;
		}
		return ZdOfficialScore;
	}
	
}
