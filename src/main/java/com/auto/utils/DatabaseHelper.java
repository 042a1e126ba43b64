/*
 * Lays down the whole schema in one pass. SQLiteOpenHelper calls onCreate only the first time a
 * database file with the given name is opened, and onCreate executes every statement createTables
 * returns, in order. allPids feeds both the PID list the tests use and the Pid columns of
 * t_test_allPids, so the two cannot drift apart. updateUserIntegeral is the one write here and
 * goes through the shared DbUtils.db handle rather than a helper instance. With the version fixed
 * at 1 and onUpgrade empty, edits to createTables reach only databases created from scratch.
 */
package com.auto.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's own database (auto_king_db, Val.DB_NAME): every table and column the code
 * reads or writes. The car catalogue (t_brand, t_common_brand, t_car_series, t_car_type) is in
 * DatabaseHelper2's database and t_number_area in DatabaseHelperNumberArea's.
 *
 * Column types follow how the code reads the values: integer for ids, counts and flags, real for
 * measured values, text for names, dates and codes (plate numbers, city and car type codes keep
 * their leading zeros), numeric where the code stores a number as typed or received and reads it
 * back as a string. No flag has a default: the code tests "IsUpload is not 1", "IsLogin is 0" and
 * also "isUpload isnull", "IsUp ISNULL" and "UpdateStatus ISNULL", so an unset flag stays NULL.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper stores this in the database file. While it stays 1, an existing file is
	 * opened as it is, onCreate does not run again and onUpgrade is never called. Raising it would
	 * make SQLiteOpenHelper call onUpgrade on files that already exist.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Mode 01 PIDs the code knows: supported PIDs, engine load, coolant, fuel trims, fuel
	 * pressure, MAP, rpm, speed, timing advance, intake temperature, MAF, throttle, control module
	 * voltage, ambient temperature and the accelerator pedal PIDs GetDataAsyncTask falls back
	 * through. SensorServiceActivity tests them all when its input box is empty, and
	 * t_test_allPids has a column "Pid" + pid for each.
	 */
	public static final String[] allPids = { "0100", "0104", "0105", "0106", "0107", "010A",
			"010B", "010C", "010D", "010E", "010F", "0110", "0111", "0142", "0145", "0146", "0147",
			"0148", "0149", "014A", "014B", "015A" };

	/**
	 * Slowly changing PIDs that GetDataAsyncTask adds one at a time, in turn, to each round of
	 * SensorsService.MAIN_ACTIVITY_PIDS. The last one read is stored with each t_travel_data row
	 * as OtherPid/PidData.
	 */
	public static final String[] otherPids = { "0106", "0107", "010A", "010E", "0142", "0146" };

	/**
	 * name is the database file name; each distinct name gets its own file with this same schema.
	 */
	public DatabaseHelper(Context context, String name) {
		// The null factory gives the default cursors.
		super(context, name, null, DB_VERSION);
	}

	/**
	 * Runs once per database file, on the first getReadableDatabase or getWritableDatabase call,
	 * not in the constructor.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// createTables builds a new array on each call, so the Pid columns always match allPids as
		// it stands at creation time.
		String[] tables = createTables();
		for (int i = 0; i < tables.length; i++) {
			// SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, every
			// table created so far is rolled back and the version is not recorded, so the next
			// open tries the whole creation again.
			db.execSQL(tables[i]);
		}
	}

	/**
	 * Reached only when DB_VERSION is higher than the version stored in the file; the empty body
	 * leaves every existing table and column as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Sets the signed-in user's points to the total the server returned after a test upload. The
	 * signed-in user is the first t_user row with IsLogin 0, the row DbUtils.initUser reads. Does
	 * nothing while the shared handle DbUtils.db is not open.
	 */
	public static void updateUserIntegeral(String integral) {
		// Without an open handle there is no update and no retry, and the points from the server
		// are not stored anywhere.
		if (DbUtils.db == null) {
			return;
		}
		// The subquery picks the lowest Id among rows with IsLogin 0: with rows Id 3 and Id 5 both
		// at 0, only row 3 changes. With no such row it yields NULL, "Id = NULL" matches nothing,
		// and no row changes. The value is bound as a string; the integer column's affinity stores
		// "120" as the number 120, while text that is not a number stays text.
		DbUtils.db.execSQL("update t_user set Integral = ? where Id = (select Id from t_user where IsLogin is 0 order by Id limit 1)",
				new Object[] { integral });
	}

	/**
	 * Package-private and static, so it can be called without opening a database; it is the single
	 * source of the CREATE TABLE text.
	 */
	static String[] createTables() {
		// Each PID adds a column that ends in a comma, and the t_test_allPids statement follows
		// the list with "Time text", so no trailing comma needs trimming.
		String allPidsColumns = "";
		for (int i = 0; i < allPids.length; i++) {
			// For "0100" this appends "Pid0100 text,", so the 22 entries give columns Pid0100
			// through Pid015A. A duplicate entry in allPids would produce a duplicate column name;
			// that statement would then fail and onCreate would roll back.
			allPidsColumns += "Pid" + allPids[i] + " text,";
		}
		// Every table has Id integer primary key autoincrement, so deleted ids are never handed
		// out again. No foreign keys are declared: links such as t_user_join_vin.UserId and VinId,
		// or t_car_coordinate.TravelSummarizeId, are plain integer columns that the code must keep
		// consistent, and the order of creation does not matter. The only default is t_traffic's
		// date, which fills the column with the local date as text in YYYY-MM-DD form.
		return new String[] {
			"create table t_user(Id integer primary key autoincrement,"
				+ "UserName text,"
				+ "Password text,"
				+ "Integral integer,"
				+ "RealName text,"
				+ "MobilePhone text,"
				+ "Tel text,"
				+ "Fax text,"
				+ "Email text,"
				+ "Msn text,"
				+ "Qq text,"
				+ "Trade text,"
				+ "PapersCode text,"
				+ "PapersType text,"
				+ "Province text,"
				+ "City text,"
				+ "County text,"
				+ "Address text,"
				+ "Postcode text,"
				+ "Remark text,"
				+ "Sex integer,"
				+ "Age integer,"
				+ "State text,"
				+ "PortraitUrl text,"
				+ "LastLoginDate text,"
				+ "CreateDate text,"
				+ "LoginIp text,"
				+ "IsLock integer,"
				+ "LoginCount integer,"
				+ "IsLogin integer,"
				+ "isChange integer,"
				+ "Time text)",

			"create table t_vin(Id integer primary key autoincrement,"
				+ "VinCode text,"
				+ "ServiceVinId integer,"
				+ "CarNumber text,"
				+ "VinCodeDataSource text,"
				+ "CalibrationId text,"
				+ "CalibrationIdDataSource text,"
				+ "SpValue text,"
				+ "TotalMileage text,"
				+ "IsTestSteer integer,"
				+ "OwnerName text,"
				+ "Nick text,"
				+ "BuyDate text,"
				+ "Brand text,"
				+ "Bid integer,"
				+ "Mid integer,"
				+ "Manufacturer text,"
				+ "ManufacturerId integer,"
				+ "ManufacturerAddress text,"
				+ "CarSeries text,"
				+ "CarSeriesId integer,"
				+ "CarType text,"
				+ "CarTypeId integer,"
				+ "ProductiveYear text,"
				+ "Country text,"
				+ "LiterAvg numeric,"
				+ "ActualFuelAvg text,"
				+ "OfficialFuelAvg text,"
				+ "BglOfficialScore text,"
				+ "BmOfficialScore text,"
				+ "ZdOfficialScore text,"
				+ "MaintenanceInterval text,"
				+ "CarColor text,"
				+ "FuelOilType text,"
				+ "Displacement text,"
				+ "CarPic text,"
				+ "EngineNo text,"
				+ "IsByHandInput integer,"
				+ "Formula1Ratio1 numeric,"
				+ "Formula2Ratio1 numeric,"
				+ "IdlingRatio1 numeric,"
				+ "IdlingRatio2 numeric,"
				+ "UpdateStatus integer,"
				+ "EndUpdateDate text,"
				+ "LastUseTime text)",

			"create table t_user_join_vin(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "VinId integer)",

			"create table t_vin_statics(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "VinCode text,"
				+ "StaticsType integer,"
				+ "LastUpdateTime text,"
				+ "Province text,"
				+ "DistCount real,"
				+ "TimeCount real,"
				+ "FuelCount real,"
				+ "AvgFuel real,"
				+ "AccelerCount real,"
				+ "DecelerCount real,"
				+ "WzcxCount real,"
				+ "CarCheckCount real,"
				+ "CarCheckAvg real,"
				+ "LastCarCheck real,"
				+ "FaultCodeCount real,"
				+ "ClearCodeCount real,"
				+ "BmtestCount real,"
				+ "BltestCount real,"
				+ "ZdtestCount real,"
				+ "BmtestBestScore real,"
				+ "BmtestBestBeat real,"
				+ "BmSeriesBestScore real,"
				+ "BltestBestScore real,"
				+ "BltestBestBeat real,"
				+ "BlSeriesBestScore real,"
				+ "ZdtestBestScore real,"
				+ "ZdtestBestBeat real,"
				+ "ZdSeriesBestScore real)",

			"create table t_travel_data(Id integer primary key autoincrement,"
				+ "VinId integer,"
				+ "UserId integer,"
				+ "OnlyFlag integer,"
				+ "CurrentMileage real,"
				+ "EngineLoadValue real,"
				+ "EngineCoolant real,"
				+ "LTFuelTrim real,"
				+ "STFuelTrim real,"
				+ "FuelPressure real,"
				+ "MAP real,"
				+ "EngineRpm real,"
				+ "VehicleSpeed real,"
				+ "TimingAdvance real,"
				+ "IntakeTemp real,"
				+ "AirFlowRate real,"
				+ "AcceleratorPedalPosition real,"
				+ "Longitude real,"
				+ "Latitude real,"
				+ "InstantFuel real,"
				+ "IdlingFuel real,"
				+ "LowSpeedFuel real,"
				+ "LKM real,"
				+ "Dist real,"
				+ "DistSubtotal real,"
				+ "CreateDate text,"
				+ "OtherPid text,"
				+ "PidData text,"
				+ "IsUp integer)",

			"create table t_travel_data_summarize(Id integer primary key autoincrement,"
				+ "VinId integer,"
				+ "UserId integer,"
				+ "OnlyFlag integer,"
				+ "LiterAvg real,"
				+ "MaxVehicleSpeed real,"
				+ "VehicleSpeedAve real,"
				+ "MaxEngineRpm real,"
				+ "EngineRpmAve real,"
				+ "MaxAcceleratorPedalPosition real,"
				+ "AcceleratorPedalPositionAve real,"
				+ "StartDate text,"
				+ "StartTime text,"
				+ "EndDate text,"
				+ "CarDist real,"
				+ "Dist real,"
				+ "CountSecond integer,"
				+ "StopSecond integer,"
				+ "IsHadRoute integer,"
				+ "IsUpload integer)",

			"create table t_car_coordinate(Id integer primary key autoincrement,"
				+ "TravelSummarizeId integer,"
				+ "Longitude text,"
				+ "Latitude text,"
				+ "EngineRpm real,"
				+ "VehicleSpeed real,"
				+ "AcceleratorPedalPosition real,"
				+ "Time text,"
				+ "IsUpload integer)",

			"create table t_accelerate_log(Id integer primary key autoincrement,"
				+ "SumarizeId integer,"
				+ "SumarizeCreateTime text,"
				+ "VinCode text,"
				+ "UserId integer,"
				+ "Type integer,"
				+ "PreVal real,"
				+ "SufVal real,"
				+ "Dif real,"
				+ "Longitude text,"
				+ "Latitude text,"
				+ "Time text,"
				+ "IsUpload integer)",

			"create table t_overspeed_warning(Id integer primary key autoincrement,"
				+ "VinCode text,"
				+ "UserId integer,"
				+ "UserName text,"
				+ "vehicleSpeed real,"
				+ "RemindSpeed integer,"
				+ "Time text)",

			"create table t_error_data(Id integer primary key autoincrement,"
				+ "VinId integer,"
				+ "ErrorData text,"
				+ "CreateDate text,"
				+ "isUpload integer)",

			"create table t_original(Id integer primary key autoincrement,"
				+ "ObdType text,"
				+ "Pid text,"
				+ "PidReturn text,"
				+ "ValueReturn real,"
				+ "Time text)",

			"create table t_test_allPids(Id integer primary key autoincrement,"
				+ "VinId integer,"
				+ "VinCode text,"
				+ "UserId integer,"
				+ allPidsColumns
				+ "Time text,"
				+ "IsUpload integer)",

			"create table t_treaty(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "VinCode text,"
				+ "Obd text,"
				+ "ATSP1 text,"
				+ "ATSP2 text,"
				+ "ATSP3 text,"
				+ "ATSP4 text,"
				+ "ATSP5 text,"
				+ "ATSP6 text,"
				+ "ATSP7 text,"
				+ "ATSP8 text,"
				+ "ATSP9 text,"
				+ "ATSP10 text,"
				+ "ATSP11 text,"
				+ "ATSP12 text,"
				+ "ATSP13 text,"
				+ "Time text,"
				+ "IsHadUpload integer)",

			"create table t_obd(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "Address text,"
				+ "Obdname text,"
				+ "ObdType text,"
				+ "CustomName text,"
				+ "Time text)",

			"create table t_remind(Id integer primary key autoincrement,"
				+ "Type integer,"
				+ "IsUse integer,"
				+ "Phone text,"
				+ "Content text,"
				+ "Time text)",

			"create table t_medal(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "Type integer,"
				+ "Name text,"
				+ "LabelName text,"
				+ "Instruction text,"
				+ "Notch numeric,"
				+ "Value numeric,"
				+ "IsHad integer,"
				+ "HadTime text,"
				+ "Position integer)",

			"create table t_car_check_show(Id integer primary key autoincrement,"
				+ "UserName text,"
				+ "VinCode text,"
				+ "Sequence integer,"
				+ "Type integer,"
				+ "FaultCodeList text,"
				+ "Time text)",

			"create table t_car_check_statics(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "VinCode text,"
				+ "Sequence integer,"
				+ "Score integer,"
				+ "DefeatRank text,"
				+ "CheckTime text,"
				+ "FaultCodeCount integer,"
				+ "FaultCodeList text,"
				+ "FixedFaultCodeCount integer,"
				+ "FixedFaultCodeList text,"
				+ "IsUpload integer)",

			"create table t_medical_info(Id integer primary key autoincrement,"
				+ "FaultNum integer,"
				+ "LastDate text)",

			"create table t_car_maintain(Id integer primary key autoincrement,"
				+ "ServerId integer,"
				+ "UserId integer,"
				+ "UserName text,"
				+ "VinCode text,"
				+ "CreateDate text,"
				+ "Dist numeric,"
				+ "Cost numeric,"
				+ "MaintainShop text,"
				+ "Items text,"
				+ "Remark text,"
				+ "Time text,"
				+ "IsUpload integer,"
				+ "UploadTime text,"
				+ "IsModify integer,"
				+ "ModifyTime text,"
				+ "IsDelete integer,"
				+ "DeleteTime text)",

			"create table t_car_sound(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "VinCode text,"
				+ "VehicleSpeed real,"
				+ "VehicleAvg real,"
				+ "EngineRpm real,"
				+ "MinVal real,"
				+ "MaxVal real,"
				+ "AvgVal real,"
				+ "MinSpeed real,"
				+ "MaxSpeed real,"
				+ "Longitude text,"
				+ "Latitude text,"
				+ "CheckTime text,"
				+ "IsUpload integer)",

			"create table t_profession_test(Id integer primary key autoincrement,"
				+ "TestTypeId integer,"
				+ "UserId integer,"
				+ "UserName text,"
				+ "VinCode text,"
				+ "CarSeries text,"
				+ "CarType text,"
				+ "TestTime text,"
				+ "MaxVehicleSpeed real,"
				+ "TestMileage real,"
				+ "TestTotalTime real,"
				+ "MaxAcceleratorPedalPosition real,"
				+ "Longitude text,"
				+ "Latitude text,"
				+ "Rank text,"
				+ "RankSameType text,"
				+ "Sample text,"
				+ "SampleSameType text,"
				+ "IsUpload integer)",

			"create table t_profession_test_detail(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "ProfessionId integer,"
				+ "TypeId integer,"
				+ "Speed real,"
				+ "Dist real,"
				+ "Second real)",

			"create table t_profession_his_image(Id integer primary key autoincrement,"
				+ "ProfessionId integer,"
				+ "ImagePath text,"
				+ "Time text)",

			"create table t_peccancy_province(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "ProName text,"
				+ "ProCode text,"
				+ "ProForShort text,"
				+ "Time text)",

			"create table t_peccancy_city(Id integer primary key autoincrement,"
				+ "ProvinceId integer,"
				+ "UserId integer,"
				+ "CityName text,"
				+ "CityCode text,"
				+ "ProForShort text,"
				+ "engine integer,"
				+ "engineno integer,"
				+ "classa integer,"
				+ "class text,"
				+ "classno integer,"
				+ "regist integer,"
				+ "registno integer)",

			"create table t_peccancy_car_type(Id integer primary key autoincrement,"
				+ "CarTypeId text,"
				+ "CarTypeName text,"
				+ "CreateTime text)",

			"create table t_peccancy_query(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "UserName text,"
				+ "UserIntegral integer,"
				+ "VinCode text,"
				+ "CarNumber text,"
				+ "CityCode text,"
				+ "CityName text,"
				+ "Hpzl text,"
				+ "Engineno text,"
				+ "Classno text,"
				+ "Registno text,"
				+ "Reqdata text,"
				+ "ReqdataOriginal text,"
				+ "Resdata text,"
				+ "ResultCode integer,"
				+ "SearchDate text,"
				+ "QueryTime text,"
				+ "IsUpload integer)",

			"create table t_weibo(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "WeiboType integer,"
				+ "ContentType integer,"
				+ "AccessToken text,"
				+ "AccessTokenSecret text,"
				+ "TempContent text,"
				+ "UpdateStatus integer,"
				+ "EndUpdateDate text)",

			"create table t_weibo_his(Id integer primary key autoincrement,"
				+ "Platform text,"
				+ "Text text,"
				+ "ImagePath text,"
				+ "Longitude text,"
				+ "Latitude text,"
				+ "Time text,"
				+ "IsSend integer)",

			"create table t_push_his(Id integer primary key autoincrement,"
				+ "Title text,"
				+ "Message text,"
				+ "Time text)",

			"create table t_ad_info(Id integer primary key autoincrement,"
				+ "AdId integer,"
				+ "Version integer,"
				+ "ImageUrl text,"
				+ "Link text,"
				+ "CreateDate text,"
				+ "StartDate text,"
				+ "EndDate text)",

			"create table t_car_nearbyshop(Id integer primary key autoincrement,"
				+ "CompanyName text,"
				+ "Address text,"
				+ "BrandNames text,"
				+ "Phone text,"
				+ "MapPoint text,"
				+ "Distance real)",

			// NetrafficService inserts rows without a date, so the day is filled in here. Unquoted
			// in SQL, Current_date is SQLite's CURRENT_DATE (today, UTC), not this column.
			"create table t_traffic(Id integer primary key autoincrement,"
				+ "Current_date text default (date('now','localtime')),"
				+ "RxData integer,"
				+ "TxData integer,"
				+ "TotalData integer,"
				+ "WifiRxData integer,"
				+ "WifiTxData integer,"
				+ "WifiTotalData integer)",

			"create table t_user_use_time(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "UserName text,"
				+ "StartTime text,"
				+ "EndTime text,"
				+ "Take integer,"
				+ "IsUpload integer)",

			"create table t_operating_interface_record(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "UserName text,"
				+ "OperatingType integer,"
				+ "OperatingName text,"
				+ "StartTime text,"
				+ "EndTime text,"
				+ "Take integer,"
				+ "IsUpload integer)",

			"create table t_operating_trigger_record(Id integer primary key autoincrement,"
				+ "UserId integer,"
				+ "UserName text,"
				+ "OperatingType integer,"
				+ "TriggerTime text,"
				+ "IsUpload integer)",

			// VIN decoding tables read by GetXmlValue.showCarInfo and SetCarInfoActivity.
			"create table t_manufacturer(Id integer primary key autoincrement,"
				+ "VinValue text,"
				+ "ManufacturerName text,"
				+ "GroupRule text,"
				+ "Firm text)",

			"create table t_vin_explain(Id integer primary key autoincrement,"
				+ "Mid integer,"
				+ "VinIndex text,"
				+ "VinValue text,"
				+ "VinExplain text,"
				+ "ShowValue text)",

			"create table t_year(Id integer primary key autoincrement,"
				+ "VinValue text,"
				+ "ModelYear text)",

			"create table t_state(Id integer primary key autoincrement,"
				+ "VinValue text,"
				+ "state text)"
		};
	}
}
