/*
 * Holds default string settings for the file named by the File constant, resources.xml. Each
 * settings section is a HashMap from String keys to String defaults, and a late static block
 * registers every section under its section key in maps, which listMaps then wraps as its single
 * element. Static blocks run in source order, so each section map is filled before maps collects
 * it. The class also holds message templates with brace placeholders, a numbered maintenance-item
 * table built from one comma string, and a table of protocol descriptions. All of these are static
 * and mutable, so every caller shares the same instances.
 */
package com.auto.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlValue {

	public static final String File ="resources.xml";
	
	/**
	 * Marker default for entries that have no value yet; it is ordinary text, distinct from Java
	 * null, so checks against it must use equals with this constant.
	 */
	public static final String NULL="NULL";
	
	//wifi
	public static final String wifi="wifi";
	public static final String ip="ip";
	public static final String port="port";
	/**
	 * Both keys start at the NULL marker; the map is registered in maps under the literal "wifi",
	 * which equals the wifi constant.
	 */
	public static Map<String, String> wifiMap=new HashMap<String, String>();
	static{
		wifiMap.put(ip, NULL);
		wifiMap.put(port, NULL);
	}
	
	
	//upload to server data
	public static final String data="data";//上传数据
	public static final  String isUpload="isUpload";
	public static Map<String, String> dataUpload=new HashMap<String, String>();
	/**
	 * Declared without an initializer and assigned only in a later static block; that block
	 * precedes the one filling maps, so maps receives the filled instance, whereas registering it
	 * any earlier would store null.
	 */
	public   static Map<String, String> softwareUPdateMap;
	static{
		dataUpload.put(isUpload, "1");
	}
	//软件更新设置
	public static final  String softwareUPdateSet="softwareUPdateSet";
	public static final String isAutomaticUpdate="isAutomaticUpdate";
	static{
		
		softwareUPdateMap = new HashMap<String, String>();
		softwareUPdateMap.put(isAutomaticUpdate, "2");
	}
	//weibo content
	public final static String   ContentData="ContentData";	
	public final static String   SinaContent="SinaContent";	
	public final static String   TxContent="TxContent";	
	public final static String   isSendPic="isSendPic";	
	public final static String   selectWeibo="selectWeibo";
	/**
	 * Template text with brace-delimited placeholders that stay literal in this class; since
	 * neither msg nor msg2 is final, reassigning one changes it for every reader.
	 */
	public static String msg="您的车辆  {车牌} 突然由时速{时速1}KM/H下降至{时速2}KM/H，且较长时间无行驶迹象，系统据此判断该车辆可能已经发生事故，此短信由系统自动发出，请及时联系本人确认。";
	public static String msg2="{车牌} 突然由时速{时速1}KM/H下降至{时速2}KM/H，且较长时间无行驶迹象，系统据此判断该车辆可能已经发生事故，请及时联系司机确认。";
 	public static Map<String, String> weiboContent;
	
	static{
		//微博内容
		final String weibocontent="#汽车管家#本次{车系}共行驶{行驶里程}公里，历时{行驶时间}，平均油耗为{平均油耗}L/100KM，最高时速{最高时速}公里,最高转速达到{最高转速}转"+//一级内容
										",油门位置最高达{最高油门位置}%,平均时速{平均时速}KM/H,目前该车共行驶{当前总里程}公里.@汽车管家 @汽车网评";	//二级内容
		
		// Both content keys receive the same template, built from two concatenated literals into
		// one string with brace placeholders.
		weiboContent = new HashMap<String, String>();
		weiboContent.put(isSendPic, "1");
		weiboContent.put(selectWeibo, "0");
		weiboContent.put(TxContent, weibocontent);
		weiboContent.put(SinaContent, weibocontent);
		
	}
	
	//set language
		public static final String language ="language";
		public static final String languageValue = "languageValue";
		public static Map<String, String> languageMap=new HashMap<String, String>();
		static{
			languageMap.put(languageValue, "0");
		}
		
		
		public static final String setPrivate = "setPrivate";
		//private setting
		public static final String ownerName = "ownerName";
		public static final String carNumber = "carNumber";
		/**
		 * These keys are the lowercase ownerName and carNumber strings, which differ from the
		 * capitalized OwnerName and CarNumber keys of CarInfoMap, so the two maps never share
		 * keys.
		 */
		public static Map<String, String> privateSetMap = new HashMap<String, String>();
		static{
			
			privateSetMap.put(carNumber, "2");
			privateSetMap.put(ownerName, "2");
		}
	
	
		//set data automaticSendWeiboSet automaticSend
		public static final String automaticSend = "automaticSend";
		public static final String onceSummarize = "onceSummarize";
		public static final String timeSend = "timeSend";
		public static final String mileageSend = "mileageSend";
		public static final String conditionSend = "conditionSend";
		public static final String conditionSendValue = "conditionSendValue";
		public static final String isSinaSend = "isSinaSend";
		public static final String isTencentSend = "isTencentSend";
		public static final String isNeteaseSend = "isNeteaseSend";
		public static final String isSohuSend = "isSohuSend";
		public static final String isSkylineSend = "isskylineSend";
		/**
		 * Ten keys get defaults: onceSummarize starts at "1" and every other key at "0". The map
		 * is registered in maps under automaticSend.
		 */
		public static Map<String, String> automaticSendWeiboSetMap=new HashMap<String, String>();
		static{
			
			automaticSendWeiboSetMap.put(onceSummarize, "1");
			automaticSendWeiboSetMap.put(timeSend, "0");
			automaticSendWeiboSetMap.put(mileageSend, "0");
			automaticSendWeiboSetMap.put(conditionSend, "0");
			automaticSendWeiboSetMap.put(conditionSendValue, "0");
			automaticSendWeiboSetMap.put(isSinaSend, "0");
			automaticSendWeiboSetMap.put(isTencentSend, "0");
			automaticSendWeiboSetMap.put(isNeteaseSend, "0");
			automaticSendWeiboSetMap.put(isSohuSend, "0");
			automaticSendWeiboSetMap.put(isSkylineSend, "0");
		}
	
	//set maintenance
		public static final String setBaoyang = "setBaoyang";
		public static final String isPrompt = "isPrompt";
		public static final String kilometre = "kilometre";
		/**
		 * Defaults are stored as strings, so kilometre holds the text "1000" and readers must
		 * parse it before any arithmetic.
		 */
		public static Map<String, String>  baoyangSetMap = new HashMap<String, String>();
		static{
			
			baoyangSetMap.put(isPrompt, "1");
			baoyangSetMap.put(kilometre, "1000");
		}
		
		//set SYS
		public static final String setSYS = "setSYS";
		public static final String speedPerHour = "speedPerHour";
		public static final String acceleration = "acceleration";
		public static final String rotateSpeed = "rotateSpeed";
		public static final String restrictor = "restrictor";
		public static final String momentOfTorsion = "momentOfTorsion";
		public static final String coolant = "coolant";
		public static final String pressurize = "pressurize";
		public static final String charge = "charge";
		public static final String torque = "torque";
		public static final String voltage = "voltage";
		public static final String mileage = "mileage";
		/**
		 * All eleven keys default to "0".
		 */
		public static Map<String, String> SYSMap = new HashMap<String, String>();
		static{
		
			
			SYSMap.put(speedPerHour, "0");
			SYSMap.put(acceleration, "0");
			SYSMap.put(rotateSpeed, "0");
			SYSMap.put(restrictor, "0");
			SYSMap.put(momentOfTorsion, "0");
			SYSMap.put(coolant, "0");
			SYSMap.put(pressurize, "0");
			SYSMap.put(charge, "0");
			SYSMap.put(torque, "0");

			SYSMap.put(voltage, "0");
			SYSMap.put(mileage, "0");
		}
		
		public static final String CarInfo="carInfo";
		public final static String Vin="Vin";
		public final static String CarNumber="CarNumber";
		public final static String OwnerName="OwnerName";
		public final static String BuyDate="BuyDate";
		public final static String Brand="Brand";
		public final static String ManufacturerAddress="ManufacturerAddress";
		public final static String CarType="CarType";
		public final static String CarTypeId="CarTypeId";
		public final static String ProductiveYear="ProductiveYear";
		public final static String Country="Country";
		public final static String LiterAvg="LiterAvg";
		public final static String MaintenanceInterval="MaintenanceInterval";
		public final static String CarColor="CarColor";
		public final static String FuelOilType="FuelOilType";
		public final static String CarPic="CarPic";
		public final static String ManufacturerId="ManufacturerId";
		public final static String CarSeries="CarSeries";
		public final static String Manufacturer="Manufacturer";
		public final static String Mid="Mid";
		public final static String CarSeriesId="CarSeriesId";
		public final static String Nick="Nick";
		public final static String Displacement="Displacement";
		public final static String TotalMileage="TotalMileage";
		public final static String EngineNo="EngineNo";
		public final static String OfficialFuelAvg="OfficialFuelAvg"; 
		public final static String BglOfficialScore="BglOfficialScore"; 
		public final static String BmOfficialScore="BmOfficialScore"; 
		public final static String ActualFuelAvg="ActualFuelAvg"; 
		public final static String ZdOfficialScore="ZdOfficialScore"; 
		public final static String IsTestSteer="IsTestSteer"; 
		public final static String Bid="Bid";
		/**
		 * Not every key constant above gets a default: ManufacturerId, OfficialFuelAvg,
		 * BglOfficialScore, BmOfficialScore, ActualFuelAvg, ZdOfficialScore and Bid are absent, so
		 * get returns Java null for them rather than the NULL marker. IsTestSteer and TotalMileage
		 * start at "0", the rest at NULL.
		 */
		public static Map<String, String> CarInfoMap = new HashMap<String, String>();
		static{
			
			CarInfoMap.put(Vin, NULL);
			CarInfoMap.put(IsTestSteer, "0");
			CarInfoMap.put(CarNumber, NULL);
			CarInfoMap.put(OwnerName, NULL);
			CarInfoMap.put(BuyDate, NULL);
			CarInfoMap.put(Brand, NULL);
			CarInfoMap.put(ManufacturerAddress, NULL);
			CarInfoMap.put(CarType, NULL);
			CarInfoMap.put(CarTypeId, NULL);
			CarInfoMap.put(ProductiveYear, NULL);
			CarInfoMap.put(Country, NULL);
			CarInfoMap.put(LiterAvg, NULL);
			CarInfoMap.put(MaintenanceInterval, NULL);
			CarInfoMap.put(CarColor, NULL);
			CarInfoMap.put(FuelOilType, NULL);
			CarInfoMap.put(CarPic, NULL);
			CarInfoMap.put(CarSeries, NULL);
			CarInfoMap.put(Manufacturer, NULL);
			CarInfoMap.put(Mid, NULL);
			CarInfoMap.put(CarSeriesId, NULL);
			CarInfoMap.put(Nick, NULL);
			CarInfoMap.put(Displacement, NULL);
			CarInfoMap.put(TotalMileage, "0");
			CarInfoMap.put(EngineNo, NULL);
		}
		
		//connectionSettings
		public static String connectionSettings = "connectionSettings";
		public static String autoConnect = "autoConnect";
		public static String autoConnectVIN = "autoConnectVIN";
		public static Map<String, String> connectionSettingsMap = new HashMap<String, String>();
		static{
			connectionSettingsMap.put(autoConnect, "1");
			connectionSettingsMap.put(autoConnectVIN, NULL);
		}
		
		/**
		 * Outer map from section key to section map, eleven entries in all. It stores references,
		 * so a change made through a section field or through maps affects the same object. This
		 * block must stay after every section's static block because static initializers run in
		 * textual order.
		 */
		public static Map<String,Map<String, String>> maps=new HashMap<String,Map<String,String>>();
		
		static{
			maps.put("wifi",wifiMap );
			maps.put(setBaoyang, baoyangSetMap);
			maps.put(automaticSend,automaticSendWeiboSetMap);
			maps.put(setPrivate, privateSetMap);
			maps.put(language, languageMap);
			maps.put(setSYS, SYSMap);
			maps.put(softwareUPdateSet, softwareUPdateMap);
			maps.put(data, dataUpload);
			maps.put(ContentData, weiboContent);
			maps.put(CarInfo, CarInfoMap);
			maps.put(connectionSettings, connectionSettingsMap);
		}
		
		/**
		 * Raw HashMap filled below with string keys counting up from "1" to item names.
		 */
		public static HashMap MaintainItems=new HashMap();

		static String MaintainItemsStr="发动机机油,"+
                "机油滤清器,"+
                "空气滤清器,"+
                "燃油滤清器,"+
                "火花塞,"+
                "变速箱油(DCT),"+
                "制动液,"+
                "空调滤清器,"+
                "前制动器,"+
                "后制动器,"+
                "总计,"+
                "备注:,"+
                "变速箱油(AT),"+
                "转向助力液,"+
                "发动机正时套件,"+
                "变速箱油(CVT),"+
                "变速箱油(MT),"+
                "发动机冷却液,"+
                "差速器油,"+
                "分动器油,"+
                "变速箱油(AMT),"+
                "后桥齿轮油,"+
                "压缩机皮带,"+
                "发电器皮带";
		
		static{
			// Splitting on commas gives 24 entries because the string has no trailing comma; in
			// i+1+"" the int sum is computed before concatenation, so i=0 yields key "1" and the
			// last item gets "24".
			String[] MaintainItemsArr = MaintainItemsStr.split(",");
			for (int i = 0; i < MaintainItemsArr.length; i++) {
				MaintainItems.put(i+1+"", MaintainItemsArr[i]);
			}
		}
		
		
		/**
		 * The list's only element is the same maps instance, not a copy, so edits through either
		 * are shared.
		 */
		public static List<Map<String,Map<String,String>>> listMaps=new ArrayList<Map<String,Map<String,String>>>();
		static{
			listMaps.add(maps);

		}
		
		/**
		 * Maps the index strings "0" through "12" to protocol description text; lookups need the
		 * string form, so an int index must be converted first, for example 6 to "6".
		 */
		public static Map<String, String> protocolMap = new HashMap<String, String>();
		static{
			protocolMap.put("0", "Automatic");
			protocolMap.put("1", "SAE J1850 PWM(41.6 Kbaud)");
			protocolMap.put("2", "SAE J1850 VPW(10.4 Kbaud)");
			protocolMap.put("3", "ISO 9141-2(5 baud init, 10.4Kbaud)");
			protocolMap.put("4", "ISO 14230-4 KWP(5 baud init, 10.4Kbaud)");
			protocolMap.put("5", "ISO 14230-4 KWP(fast init, 10.4Kbaud)");
			protocolMap.put("6", "ISO 15765-4 CAN(11 bit ID, 500Kbaud)");
			protocolMap.put("7", "ISO 15765-4 CAN(29 bit ID, 500Kbaud)");
			protocolMap.put("8", "ISO 15765-4 CAN(11 bit ID, 250Kbaud)");
			protocolMap.put("9", "ISO 15765-4 CAN(29 bit ID, 250Kbaud)");
			protocolMap.put("10", "SAE J1939 CAN(29 bit ID, 250*Kbaud)");
			protocolMap.put("11", "USER1 CAN(11*bit ID, 125*Kbaud)");
			protocolMap.put("12", "USER2 CAN(11*bit ID, 50*Kbaud)");
		}
		
		
}
