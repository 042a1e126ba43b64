/*
 * Keeps per-user medal progress in the local t_medal table in step with a remote JSON service.
 * run() first checks that a real, logged-in user may upload, then builds the two-way map between
 * server medal ids 1–5 and local Type codes 10–50. It fetches the user's medal values, merges each
 * record into the local rows through upDateDb and the per-type compareAndUpdateDb methods, and
 * then posts every local row back. HadTime is stamped on rows the server accepts. The id maps are
 * filled at the start of run(), so getTypeId and getServerId only work after that point.
 */
package com.auto.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.auto.bean.User;
import com.auto.service.start.StartService;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadMedalThread implements Runnable {

	public static final String DIR = "qcwp";
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	private Context context;

	public UploadMedalThread(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Parallel arrays: index i pairs a server id with a local Type, e.g. i=2 pairs server 3 with
	 * local 30. Both maps are built from these, so the two arrays must keep the same length and
	 * order.
	 */
	int serverIds[] = new int[] { 1, 2, 3, 4, 5 };
	int localTypes[] = new int[] { 10, 20, 30, 40, 50 };
	/**
	 * Null until run() fills them; getTypeId and getServerId unbox the looked-up value, so a
	 * missing key throws a NullPointerException.
	 */
	Map<Integer, Integer> serverw2LoacalId = null;
	Map<Integer, Integer> local2ServerId = null;
	
	@Override
	public void run() {
		// Returns before any database or network work when DbUtils.isTryUserLogin holds, uploading
		// is off, there is no User instance, or the user id is below 1.
		if(DbUtils.isTryUserLogin(context)){
			return;
		}
		if(!StartService.isUpload(context)){
			return;
		}
		if(User.getInstance()==null){
			return;
		}
		if(User.getInstance().getId()<1){
			return;
		}
		db = DbUtils.getDb(context);
		serverw2LoacalId = new HashMap<Integer, Integer>();
		local2ServerId = new HashMap<Integer, Integer>();
		// For example, i=2 puts 3→30 into the server map and 30→3 into the local map.
		for (int i = 0; i < serverIds.length; i++) {
			serverw2LoacalId.put(serverIds[i], localTypes[i]);
			local2ServerId.put(localTypes[i], serverIds[i]);
		}
		
		try {
			// Both the download and the upload happen only when DbUtils.isUser holds; otherwise
			// run() returns at the else branch.
			if(DbUtils.isUser(context)){
				String http = this.http;
				HashMap<String, String> requestParameter = null;
				requestParameter = new HashMap<String, String>();
			    requestParameter.put("action", action_get);
				requestParameter.put("userVo.userName", User.getInstance().getUserName());
				// The fetch sends only the action and the user name. The reply's
				// "userMedalValueVos" list holds one map per medal with medalTypeVo.id, lastDate,
				// maxValues and mvalues, which the merge methods read.
				String result = HttpRequestProxy.doPost(http, requestParameter, "UTF-8");
				log(result);
				
				Map _root = (Map)JSON.parse(result);
				List<Map> list = (List<Map>)_root.get("userMedalValueVos");
				if (list != null && list.size() > 0) {
					log("更新本地勋章数据信息");
					upDateDb(list);
				}
				
				//---------------上传数据---------
				String Sql = "";
				// Builds " or Type is 10 or Type is 20 …"; substring(4) then drops the leading "
				// or ", giving "Type is 10 or … or Type is 50". The length check guards an empty
				// localTypes array.
				for(int _v:localTypes){
					Sql += " or Type is "+_v;
				}
				if(Sql.length()>0){
					Sql = Sql.substring(4,Sql.length());
					// The user id is bound as a parameter; the Type list comes only from the int
					// constants above.
					Cursor cur = DbUtils.getDb(context).rawQuery("select * from (Select * from t_medal where UserId is ?) where "+Sql, 
							  new String[]{""+User.getInstance().getId()});
					if (cur.getCount() > 0) {
						while (cur.moveToNext()) {
							// Checked again for each row, so switching uploading off stops the
							// loop between posts.
							if(!StartService.isUpload(context)){
								return;
							}
							int type = cur.getInt(cur.getColumnIndex("Type"));
							String notch = cur.getString(cur.getColumnIndex("Notch"));
							int id = -1;
							String value = "";
							double valued = 0;
							// Id is read only for rows with a Notch, and rows without one are
							// skipped below. Commas are stripped before parsing, e.g. "1,200"
							// gives 1200.0; a parse failure leaves valued at 0.
							if(notch!=null){
								 id = cur.getInt(cur.getColumnIndex("Id"));
								try {
									valued = Double.parseDouble(notch.replace(",", ""));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if(notch==null){
								continue;
							}
							HashMap<String, String> uploadParameter = new HashMap<String, String>();
						    uploadParameter.put("action", action_upload);
							uploadParameter.put("userVo.userName", User.getInstance().getUserName());
							uploadParameter.put("medalTypeVo.id", getServerId(type)+"");
							// The server format joins date and time with "T", which the merge code
							// turns back into a space.
							uploadParameter.put("lastDate", DateTime.getTimeString().replace(" ", "T"));
							// Type 30 is stored in seconds and sent in hours, e.g. 7200 → 2.0.
							// Type 50 is sent as stored text. Type 20 sends Notch plus Value, e.g.
							// 100 + 5.5 → 105.5. Other types send Notch parsed as a float.
							if(type==30){
								// 用车时间在本地以秒保存,上传时换算为小时
								uploadParameter.put("mvalues", (Float.parseFloat(notch)/3600)+"");
							}else if(type==50){
								uploadParameter.put("mvalues", ""+notch);
							}else if(type==20){
								try {
									value = cur.getString(cur.getColumnIndex("Value"));
									double value_d = Double.parseDouble(value);
									valued += value_d;
								} catch (Exception e) {
									DbUtils.exceptionHandler(context, e);
								}
								uploadParameter.put("mvalues", valued+"");
							}else{
								uploadParameter.put("mvalues", Float.parseFloat(notch)+"");
							}
							
							String uploadResult = HttpRequestProxy.doPost(http, uploadParameter, "UTF-8");
							Map uploadRoot = (Map)JSON.parse(uploadResult);
							// A status of 1 marks the upload as accepted; any other status leaves
							// the row untouched, so it is sent again next run.
							if(uploadRoot!=null){
								int status = (Integer)uploadRoot.get("status");
								
								if(status==1){
									// For type 20 the sent total is folded into Notch and Value is
									// reset to 0. Without this, the next run would add the same
									// Value to Notch a second time.
									if(type==20){
										ContentValues _v = new ContentValues(); 
										_v.put("HadTime",DateTime.getTimeString()); 
										_v.put("Value",0); 
										_v.put("Notch", valued); 
										int _id = DbUtils.getDb(context).update("t_medal", _v, " Id is ? ", new String[]{""+id});
										continue;
									}
									ContentValues _v = new ContentValues(); 
									_v.put("HadTime",DateTime.getTimeString()); 
									int _id = DbUtils.getDb(context).update("t_medal", _v, " Id is ? ", new String[]{""+id});
								}
							}
						}
					}
					DbUtils.close(cur);
				}
			}else{
				return;
			}
		} catch (Exception e) {
			// Any failure in the network call, JSON parsing or casts ends the whole run here.
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * Dispatches by server id: 1 and 3 go to compareAndUpdateDb1, 2 to compareAndUpdateDb3, 4 to
	 * compareAndUpdateDb4, and 5 to compareAndUpdateDb2. Other ids are ignored.
	 */
	private void upDateDb(List<Map> list) {
		if(list!=null&&list.size()>0){
			for (Map _m:list) {
				Map _medalTypeVo = (Map<String, Object>)_m.get("medalTypeVo");
				int _type = (Integer)_medalTypeVo.get("id");
				if(_type==1||_type==3){
					compareAndUpdateDb1(_m);
				}else if(_type==2){
					compareAndUpdateDb3(_m);
				}else if(_type==4){
					compareAndUpdateDb4(_m);
				}else if(_type==5){
					compareAndUpdateDb2(_m);
				}
			}
		}
	}
	
	/*
	 * 日期和勋章的对比(前两位)
	 */
	private List<String> compareDateAndMvalue(String lastDate_s,String mvalues_s,String lastDate_l,String mvalues_l){
		// Returns [date, value]. The server date has "T" replaced by a space. With a usable local
		// date, the date is chosen by DateTime.compare_date2. If the local value is at least the
		// day gap and the server value is larger, the result is the server value plus the gap,
		// e.g. server 8, local 5, gap 2 → 10. Otherwise the local value wins, e.g. local 1, gap 3
		// → 1.
		List<String> _list = new ArrayList<String>();
		String _nextDate = "";
		double _nextMvalue = 0;
		_nextDate = lastDate_s.replace("T", " ");
		_nextMvalue = Double.parseDouble(mvalues_s);
		// Callers build the local date with ""+value, so a missing column arrives as the text
		// "null" and is treated as absent.
		if(lastDate_l!=null&&lastDate_l.length()>0&&!lastDate_l.toLowerCase().contains("null")){
			int _dayRegion = DateTime.cal_daysBetween_v2(_nextDate, lastDate_l);
			double _value_l = Double.parseDouble(mvalues_l);
			_nextDate = DateTime.compare_date2(_nextDate, lastDate_l);
			if(_value_l>=_dayRegion){
				if(_nextMvalue>_value_l){
					_nextMvalue += _dayRegion;
				}else{
					_nextMvalue = _value_l;
				}
			}else{
				_nextMvalue = _value_l;
			}
		}
		_list.add(_nextDate);
		_list.add(""+_nextMvalue);
		return _list;
	}
	
	/**
	 * 累计积分(服务端):5
	 * @param _m
	 */
	private void compareAndUpdateDb2(Map _m) {
		// Server id 5 stores a comma-separated triple in Notch, so the local row is read as text
		// through queryDB2 and merged by the two-argument comparePro.
		Map _mtypeVo = (Map<String, Object>)_m.get("medalTypeVo");
		int _type = (Integer)_mtypeVo.get("id");
		String lastDate = (String)_m.get("lastDate");
		String maxValues = (String)_m.get("maxValues");
		String mvalues = (String)_m.get("mvalues");
		Map<String, Object> _tempMap = queryDB2(getTypeId(_type));
		
		if(_tempMap!=null&&_tempMap.size()>0){
			// A missing local Notch becomes "null" here, which comparePro treats as absent and
			// answers with the server string.
			maxValues = comparePro(maxValues,""+_tempMap.get("Notch"));
			String _type_s = (String)_tempMap.get("Type");
			updateDbMedal2(""+getTypeId(_type),maxValues);
		}else{
			updateDbMedal2(""+getTypeId(_type),maxValues);
		}
	}
	
	/**
	 * Expects at least three comma-separated integers in each string and takes the element-wise
	 * maximum, e.g. server "3,1,0" and local "2,4,0" → "3,4,0". With an empty or "null" local
	 * value, the server string is returned unchanged.
	 */
	private String comparePro(String serMaxData,String localMaxData){
		String data = serMaxData;
		if(localMaxData!=null&&localMaxData.length()>0&&!localMaxData.toLowerCase().contains("null")){
			String[] serMaxArr = serMaxData.split(",");
			String[] localMaxArr = localMaxData.split(",");
			int[] serMaxInt = {Integer.parseInt(serMaxArr[0]),Integer.parseInt(serMaxArr[1]),Integer.parseInt(serMaxArr[2])};
			int[] localMaxInt = {Integer.parseInt(localMaxArr[0]),Integer.parseInt(localMaxArr[1]),Integer.parseInt(localMaxArr[2])};
			int[] newSerMax = {serMaxInt[0],serMaxInt[1],serMaxInt[2]};
			for(int i = 0;i<serMaxInt.length;i++){
				newSerMax[i] = Math.max(serMaxInt[i], localMaxInt[i]);
			}
			data = "";
			data = data + newSerMax[0]+","+newSerMax[1]+","+newSerMax[2];
			if(data.length()==0){
				data = localMaxData;
			}
			return data;
		}
		return data;
	}
	
	/**
	 * Element-wise max of server plus local current against local max, e.g. server "1,2,3",
	 * current "1,0,1", max "3,1,1" → "3,2,4". The trailing comma is cut before returning.
	 */
	private String comparePro(String serMaxData,String localMaxData,String localData){
		String data = "";
		String[] serMaxArr = serMaxData.split(",");
		String[] localMaxArr = localMaxData.split(",");
		String[] localCurArr = localData.split(",");
		int[] serMaxInt = {Integer.parseInt(serMaxArr[0]),Integer.parseInt(serMaxArr[1]),Integer.parseInt(serMaxArr[2])};
		int[] localMaxInt = {Integer.parseInt(localMaxArr[0]),Integer.parseInt(localMaxArr[1]),Integer.parseInt(localMaxArr[2])};
		int[] localCurInt = {Integer.parseInt(localCurArr[0]),Integer.parseInt(localCurArr[1]),Integer.parseInt(localCurArr[2])};
		int[] newSerMax = {serMaxInt[0],serMaxInt[1],serMaxInt[2]};
		
		for(int i = 0;i<serMaxInt.length;i++){
			newSerMax[i] = Math.max(serMaxInt[i]+localCurInt[i], localMaxInt[i]);
		}
		for(int i = 0;i<newSerMax.length;i++){
			data = data + newSerMax[i]+",";
		}
		data = data.substring(0, data.length()-1);
		if(data.length()==0){
			data = localMaxData;
		}
		return data;
	}

	
	/**
	 * 累计加油量1或用车时间(小时):3
	 * @param _m
	 */
	private void compareAndUpdateDb1(Map _m) {
		// Covers server ids 1 and 3. Notch is replaced only when the server maximum is larger than
		// the local Notch. For id 3 the hours are scaled to seconds first, e.g. 2.5 → 9000.0, so
		// the comparison uses the local unit.
		Map _mtypeVo = (Map<String, Object>)_m.get("medalTypeVo");
		int _type = (Integer)_mtypeVo.get("id");
		String maxValues = (String)_m.get("maxValues");
		String value = maxValues;
		double maxValues_d = Double.parseDouble(value);
		if(_type==3){
			// 服务器以小时计,本地以秒保存
			maxValues_d*=3600;
		}
		Map<String, Object> _tempMap = queryDB(getTypeId(_type));
		if(_tempMap!=null&&_tempMap.size()>0){
			if(maxValues_d>(Double)_tempMap.get("Notch")){
				String type_s = (String)_tempMap.get("Type");
				updateDbMedal2(type_s,""+maxValues_d);
			}
		}else{
			// With no local row, the server's maxValues text is written exactly as received.
			updateDbMedal2(""+getTypeId(_type),maxValues);
		}
	}

	/**
	 * 今日急加速(次):4
	 * @param _m
	 */
	private void compareAndUpdateDb4(Map _m) {
		// Server id 4 merges the date and running value through compareDateAndMvalue. It writes
		// Notch, Value and HadTime only when the server maximum is at least the local Notch.
		Map _mtypeVo = (Map<String, Object>)_m.get("medalTypeVo");
		int _type = (Integer)_mtypeVo.get("id");
		String lastDate = (String)_m.get("lastDate");
		String maxValues = (String)_m.get("maxValues");
		String mvalues = (String)_m.get("mvalues");
		double maxValues_d = Double.parseDouble(maxValues);
		Map<String, Object> _tempMap = queryDB(getTypeId(_type));
		/**
		 * 1.计算时间
		 */
		if(_tempMap!=null&&_tempMap.size()>0){
			// HadTime and Value come from queryDB, so Value is a double turned into text, e.g. 5.0
			// → "5.0", which parseDouble accepts.
			List<String> _list = compareDateAndMvalue(lastDate.replace("T", " "),mvalues,""+_tempMap.get("HadTime"),""+_tempMap.get("Value"));
			lastDate = _list.get(0);
			mvalues = _list.get(1);
			
			/**
			 * 2.计算最大值
			 * 3.计算勋章
			 */
			maxValues = ""+Math.max(maxValues_d, (Double)_tempMap.get("Notch"));
			if(maxValues_d>=(Double)_tempMap.get("Notch")){
				String type_s = (String)_tempMap.get("Type");
				updateDbMedal(type_s,lastDate.replace("T", " "),maxValues,mvalues);
			}
		}else{
			updateDbMedal(""+getTypeId(_type),lastDate.replace("T", " "),maxValues,mvalues);
		}
	}

	/**
	 * 累计行驶公里(公里):2
	 * @param _m
	 */
	private void compareAndUpdateDb3(Map _m) {
		// Server id 2 keeps the larger maximum: Notch is overwritten only when the server value
		// exceeds the local one.
		Map _mtypeVo = (Map<String, Object>)_m.get("medalTypeVo");
		int _type = (Integer)_mtypeVo.get("id");
		String lastDate = (String)_m.get("lastDate");
		String maxValues = (String)_m.get("maxValues");
		String mvalues = (String)_m.get("mvalues");
		double maxValues_d = Double.parseDouble(maxValues);
		Map<String, Object> _tempMap = queryDB(getTypeId(_type));
		
		if(_tempMap!=null&&_tempMap.size()>0){
			double _max = maxValues_d;
			double _local = (Double)_tempMap.get("Notch");
			String _type_s = (String)_tempMap.get("Type");
			if(_max>_local){
				updateDbMedal2(_type_s, ""+_max);
			}
		}else{
			updateDbMedal2(""+getTypeId(_type),maxValues);
		}
	}

	/**
	 * 勋章更新
	 * @param tempType
	 * @param lastDate
	 * @param maxValue
	 * @param mValue
	 */
	private void updateDbMedal(String tempType, String lastDate,
			String maxValue, String mValue) {
		// Updates every row of this Type for the current user. The Type is concatenated into the
		// clause and the user id is bound.
		ContentValues values = new ContentValues();
		values.put("Notch", maxValue);
		values.put("Value", mValue);
		values.put("HadTime", lastDate);
		DbUtils.getDb(context).update("t_medal", values, " Type is " + tempType + " and UserId is ?", new String[]{""+User.getInstance().getId()});
	}

	/**
	 * Writes only Notch, leaving Value and HadTime as they were.
	 */
	private void updateDbMedal2(String type_s, String maxValue) {
		ContentValues values = new ContentValues();
		values.put("Notch", maxValue);
		DbUtils.getDb(context).update("t_medal", values, " Type is " + type_s + " and UserId is ?", new String[]{""+User.getInstance().getId()});
	}
	
	private void updateDbMedal3(String type_s, String maxValue) {
		ContentValues values = new ContentValues();
		values.put("Notch", maxValue);
		values.put("Value", 0);
		DbUtils.getDb(context).update("t_medal", values, " Type is " + type_s + " and UserId is ?", new String[]{""+User.getInstance().getId()});
	}

	/**
	 * Reads Notch and Value as raw text for the comma-separated form. Only the first matching row
	 * is used, and null is returned when none match.
	 */
	private Map<String, Object> queryDB2(int type) {
		Map<String, Object> map = null;
		Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_medal where userId is " + User.getInstance().getId() + 
				" and Type is " + type, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				String notchs = cursor.getString(cursor.getColumnIndex("Notch"));
				String values = cursor.getString(cursor.getColumnIndex("Value"));
				String hadTimes = cursor.getString(cursor.getColumnIndex("HadTime"));
				int position = cursor.getInt(cursor.getColumnIndex("Position"));
				map.put("Type",type+"");
				map.put("Notch", notchs);
				map.put("Value", values);
				map.put("HadTime",hadTimes);
				map.put("Position",position);
				break;
			}
		}
		DbUtils.close(cursor);
		return map;
	}
	
	/**
	 * Same lookup as queryDB2, but Notch and Value are read as doubles, which is why callers cast
	 * them with (Double).
	 */
	private Map<String, Object> queryDB(int type) {
		Map<String, Object> map = null;
		Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_medal where userId is " + User.getInstance().getId() + 
				" and Type is " + type, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				double notch = cursor.getDouble(cursor.getColumnIndex("Notch"));
				double value = cursor.getDouble(cursor.getColumnIndex("Value"));
				String hadTime = cursor.getString(cursor.getColumnIndex("HadTime"));
				int position = cursor.getInt(cursor.getColumnIndex("Position"));
				map.put("Type",type+"");
				map.put("Notch", notch);
				map.put("Value", value);
				map.put("HadTime",hadTime);
				map.put("Position",position);
				break;
			}
		}
		DbUtils.close(cursor);
		return map;
	}
	
	/**
	 * Server ids outside 1–5 have no entry and throw when unboxed; upDateDb only calls the merge
	 * methods for ids 1–5.
	 */
	private int getTypeId(int serverMedalTypeNumber) {
		return serverw2LoacalId.get(serverMedalTypeNumber);
	}
	
	private int getServerId(int localType){
		return local2ServerId.get(localType);
	}
	
	/**
	 * run() posts both the fetch and the uploads to http; action_get and action_upload choose the
	 * server operation.
	 */
	public String http = "http://www.medals.example//json/doUserMedalValue.action";
	public String http_local = "http://203.0.113.10:8080/medal_web/json/doUserMedalValue.action";
	public String action_get = "json_get_user_medal_value";//获取后台
	public String action_upload = "json_add_user_medal_value";//上传后台
	
	/**
	 * Turns a stored "date time" into the server's "dateTTime" form; returns "" for a null cursor.
	 */
	public String getStrDate(Cursor cursor, String clumnName) {
		String strDate = "";
		if (cursor != null) {
			strDate = cursor.getString(cursor.getColumnIndex(clumnName)).replace(" ", "T");
		}
		return strDate;
	}

	public String getStr(Cursor cursor, String clumnName) {
		String str = "";
		if (cursor != null) {
			str = cursor.getString(cursor.getColumnIndex(clumnName));
		}
		return str;
	}
	
	public void logError(String msg){
	}

	/**
	 * Writes to logcat at info level; run() logs the raw fetch reply through this.
	 */
	public void log(String msg) {
		Log.i("override UploadMedalThread类", ":" + msg);
	}

}
