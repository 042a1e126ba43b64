/*
 * Loads app settings from resources.xml in the app's private files directory into the static maps
 * of XmlValue. When that file does not exist, it first writes a default one built from
 * XmlValue.listMaps. It also turns remote JSON responses and local SQLite tables into lists of
 * string maps describing cars, brands, series and fault codes. The settings loader reads the file
 * once, then calls parse once per section node, each time with a fresh list of attribute names.
 * The HTTP helpers each send one GET and reshape one JSON array, while showCarInfo decodes a VIN
 * against manufacturer, explanation, year and state tables.
 */
package com.auto.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.auto.activity.BaseActivity;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds static helpers only and keeps no instance state; errors are passed to
 * BaseActivity.exceptionHandler and never rethrown.
 */
public class GetXmlValue {

	/**
	 * Every settings section follows the same steps: build the attribute-name list, set the node
	 * name, call parse, then copy only the attributes actually present, and only when exactly one
	 * map came back. Entries already in the XmlValue maps therefore survive a missing attribute or
	 * a missing node.
	 */
	public static void getXmlValueOrCreateXml(Context content) {
		// Any exception stops the remaining sections; sections already copied stay in XmlValue and
		// later ones keep their previous values.
		try {
			// 获取xml文件路径
			String Path = content.getFilesDir() + "/data/";
			// xml文件名称
			String fileName="resources.xml";
			// 读取文件
			File file = new File(Path + fileName);
			// 如果文件不存在
			if (!file.exists()) {
				// 生成xml
				CreateXml cxml = new CreateXml();
				// 获取xml字符串
				String Str = cxml.writeXml(XmlValue.listMaps);
				// 将xml写入指定路径下的文件中
				cxml.Write(Path, fileName, Str);
			}
			// 读取xml中的信息
			String Str = CreateXml.readFileByLines(Path+fileName);
			// 接收属性值
			List<String> list = new ArrayList<String>();
			// 添加ip和端口
			list.add("ip");
			list.add("port");
			// 获取wifi节点下面属性的值
			String Node="wifi";
			// 返回map集合,第一个为属性的名称即上面的ip和port;第二个是属性的值
			// 第一步调用parse方法
			List<Map<String, String>> listMap = parse(Str, list,Node);
			// Zero maps (node absent or parse failure) and several maps (repeated node) both leave
			// wifiMap unchanged.
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("ip")) {
					// 在配置文件中取数据，将获取的属性名称为ip的值放入XmlValue中map集合中
					XmlValue.wifiMap.put("ip", tmpMap.get("ip"));
				}
				if (tmpMap.containsKey("port")) {
					// 在配置文件中取数据，将获取的属性名称为port的值放入XmlValue中map集合中
					XmlValue.wifiMap.put("port", tmpMap.get("port"));
				}
			}
			// A new list is built for every section because parse receives the names to look for;
			// reusing the old list would also request ip and port under the data node.
			list=new ArrayList<String>();
			list.add("isUpload");
			Node="data";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("isUpload")) {
					// 在配置文件中取数据，将获取的属性名称为isUpload的值放入XmlValue中map集合中
					XmlValue.dataUpload.put("isUpload", tmpMap.get("isUpload"));
				}
			}
			list=new ArrayList<String>();
			list.add("isAutomaticUpdate");
			Node="softwareUPdateSet";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("isAutomaticUpdate")) {
					// 在配置文件中取数据，将获取的属性名称为isAutomaticUpdate的值放入XmlValue中map集合中
					XmlValue.softwareUPdateMap.put("isAutomaticUpdate", tmpMap.get("isAutomaticUpdate"));
				}
			}
			// The four ContentData attributes go into weiboContent under the same names.
			list=new ArrayList<String>();
			list.add("isSendPic");
			list.add("selectWeibo");
			list.add("SinaContent");
			list.add("TxContent");
			Node="ContentData";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("isSendPic")) {
					XmlValue.weiboContent.put("isSendPic", tmpMap.get("isSendPic"));
				}
				if (tmpMap.containsKey("selectWeibo")) {
					XmlValue.weiboContent.put("selectWeibo", tmpMap.get("selectWeibo"));
				}
				if (tmpMap.containsKey("SinaContent")) {
					XmlValue.weiboContent.put("SinaContent", tmpMap.get("SinaContent"));
				}
				if (tmpMap.containsKey("TxContent")) {
					XmlValue.weiboContent.put("TxContent", tmpMap.get("TxContent"));
				}
			}
			list=new ArrayList<String>();
			list.add("languageValue");
			Node="language";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("languageValue")) {
					XmlValue.languageMap.put("languageValue", tmpMap.get("languageValue"));
				}
			}
			list=new ArrayList<String>();
			list.add("carNumber");
			list.add("ownerName");
			Node="setPrivate";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("ownerName")) {
					XmlValue.privateSetMap.put("ownerName", tmpMap.get("ownerName"));
				}
				if (tmpMap.containsKey("carNumber")) {
					XmlValue.privateSetMap.put("carNumber", tmpMap.get("carNumber"));
				}
			}
			// Ten attributes of automaticSend are copied one to one into automaticSendWeiboSetMap.
			list=new ArrayList<String>();
			list.add("onceSummarize");
			list.add("timeSend");
			list.add("mileageSend");
			list.add("conditionSend");
			list.add("conditionSendValue");
			list.add("isSinaSend");
			list.add("isTencentSend");
			list.add("isNeteaseSend");
			list.add("isSohuSend");
			list.add("isskylineSend");
			Node="automaticSend";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("onceSummarize")) {
					XmlValue.automaticSendWeiboSetMap.put("onceSummarize", tmpMap.get("onceSummarize"));
				}
				if (tmpMap.containsKey("timeSend")) {
					XmlValue.automaticSendWeiboSetMap.put("timeSend", tmpMap.get("timeSend"));
				}
				if (tmpMap.containsKey("mileageSend")) {
					XmlValue.automaticSendWeiboSetMap.put("mileageSend", tmpMap.get("mileageSend"));
				}
				if (tmpMap.containsKey("conditionSend")) {
					XmlValue.automaticSendWeiboSetMap.put("conditionSend", tmpMap.get("conditionSend"));
				}
				if (tmpMap.containsKey("conditionSendValue")) {
					XmlValue.automaticSendWeiboSetMap.put("conditionSendValue", tmpMap.get("conditionSendValue"));
				}
				if (tmpMap.containsKey("isSinaSend")) {
					XmlValue.automaticSendWeiboSetMap.put("isSinaSend", tmpMap.get("isSinaSend"));
				}
				if (tmpMap.containsKey("isTencentSend")) {
					XmlValue.automaticSendWeiboSetMap.put("isTencentSend", tmpMap.get("isTencentSend"));
				}
				if (tmpMap.containsKey("isNeteaseSend")) {
					XmlValue.automaticSendWeiboSetMap.put("isNeteaseSend", tmpMap.get("isNeteaseSend"));
				}
				if (tmpMap.containsKey("isSohuSend")) {
					XmlValue.automaticSendWeiboSetMap.put("isSohuSend", tmpMap.get("isSohuSend"));
				}
				if (tmpMap.containsKey("isskylineSend")) {
					XmlValue.automaticSendWeiboSetMap.put("isskylineSend", tmpMap.get("isskylineSend"));
				}
			}
			list=new ArrayList<String>();
			list.add("isPrompt");
			list.add("kilometre");
			Node="setBaoyang";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("kilometre")) {
					XmlValue.baoyangSetMap.put("kilometre", tmpMap.get("kilometre"));
				}
				if (tmpMap.containsKey("isPrompt")) {
					XmlValue.baoyangSetMap.put("isPrompt", tmpMap.get("isPrompt"));
				}
			}
			// Eleven setSYS attributes are copied one to one into SYSMap.
			list=new ArrayList<String>();
			list.add("speedPerHour");
			list.add("acceleration");
			list.add("rotateSpeed");
			list.add("restrictor");
			list.add("momentOfTorsion");
			list.add("coolant");
			list.add("pressurize");
			list.add("charge");
			list.add("torque");
			list.add("voltage");
			list.add("mileage");
			Node="setSYS";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("speedPerHour")) {
					XmlValue.SYSMap.put("speedPerHour", tmpMap.get("speedPerHour"));
				}
				if (tmpMap.containsKey("acceleration")) {
					XmlValue.SYSMap.put("acceleration", tmpMap.get("acceleration"));
				}
				if (tmpMap.containsKey("rotateSpeed")) {
					XmlValue.SYSMap.put("rotateSpeed", tmpMap.get("rotateSpeed"));
				}
				if (tmpMap.containsKey("restrictor")) {
					XmlValue.SYSMap.put("restrictor", tmpMap.get("restrictor"));
				}
				if (tmpMap.containsKey("momentOfTorsion")) {
					XmlValue.SYSMap.put("momentOfTorsion", tmpMap.get("momentOfTorsion"));
				}
				if (tmpMap.containsKey("coolant")) {
					XmlValue.SYSMap.put("coolant", tmpMap.get("coolant"));
				}
				if (tmpMap.containsKey("pressurize")) {
					XmlValue.SYSMap.put("pressurize", tmpMap.get("pressurize"));
				}
				if (tmpMap.containsKey("charge")) {
					XmlValue.SYSMap.put("charge", tmpMap.get("charge"));
				}
				if (tmpMap.containsKey("torque")) {
					XmlValue.SYSMap.put("torque", tmpMap.get("torque"));
				}
				if (tmpMap.containsKey("voltage")) {
					XmlValue.SYSMap.put("voltage", tmpMap.get("voltage"));
				}
				if (tmpMap.containsKey("mileage")) {
					XmlValue.SYSMap.put("mileage", tmpMap.get("mileage"));
				}
			}
			
			// These carInfo names match the keys that showCarInfos renames JSON fields to
			// (ProductiveYear, Country, Brand, CarType and others), so values from that method use
			// the same keys as CarInfoMap.
			list=new ArrayList<String>();
			list.add("Vin");
			list.add("IsTestSteer");
			list.add("CarNumber");
			list.add("OwnerName");
			list.add("BuyDate");
			list.add("Brand");
			list.add("ManufacturerAddress");
			list.add("CarType");
			list.add("CarTypeId");
			list.add("ProductiveYear");
			list.add("Country");
			list.add("LiterAvg");
			list.add("MaintenanceInterval");
			list.add("CarColor");
			list.add("FuelOilType");
			list.add("CarPic");
			list.add("CarSeries");
			list.add("Manufacturer");
			list.add("Mid");
			list.add("CarSeriesId");
			list.add("Nick");
			list.add("Displacement");
			Node="carInfo";
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey("Vin")) {
					XmlValue.CarInfoMap.put("Vin", tmpMap.get("Vin"));
				}	
				if (tmpMap.containsKey("IsTestSteer")) {
					XmlValue.CarInfoMap.put("IsTestSteer", tmpMap.get("IsTestSteer"));
				}
				if (tmpMap.containsKey("CarNumber")) {
					XmlValue.CarInfoMap.put("CarNumber", tmpMap.get("CarNumber"));
				}
				if (tmpMap.containsKey("OwnerName")) {
					XmlValue.CarInfoMap.put("OwnerName", tmpMap.get("OwnerName"));
				}
				if (tmpMap.containsKey("BuyDate")) {
					XmlValue.CarInfoMap.put("BuyDate", tmpMap.get("BuyDate"));
				}
				if (tmpMap.containsKey("ManufacturerAddress")) {
					XmlValue.CarInfoMap.put("ManufacturerAddress", tmpMap.get("ManufacturerAddress"));
				}
				if (tmpMap.containsKey("Brand")) {
					XmlValue.CarInfoMap.put("Brand", tmpMap.get("Brand"));
				}
				if (tmpMap.containsKey("CarType")) {
					XmlValue.CarInfoMap.put("CarType", tmpMap.get("CarType"));
				}
				if (tmpMap.containsKey("CarTypeId")) {
					XmlValue.CarInfoMap.put("CarTypeId", tmpMap.get("CarTypeId"));
				}
				if (tmpMap.containsKey("ProductiveYear")) {
					XmlValue.CarInfoMap.put("ProductiveYear", tmpMap.get("ProductiveYear"));
				}
				if (tmpMap.containsKey("Country")) {
					XmlValue.CarInfoMap.put("Country", tmpMap.get("Country"));
				}
				if (tmpMap.containsKey("LiterAvg")) {
					XmlValue.CarInfoMap.put("LiterAvg", tmpMap.get("LiterAvg"));
				}
				if (tmpMap.containsKey("MaintenanceInterval")) {
					XmlValue.CarInfoMap.put("MaintenanceInterval", tmpMap.get("MaintenanceInterval"));
				}
				if (tmpMap.containsKey("CarColor")) {
					XmlValue.CarInfoMap.put("CarColor", tmpMap.get("CarColor"));
				}
				if (tmpMap.containsKey("FuelOilType")) {
					XmlValue.CarInfoMap.put("FuelOilType", tmpMap.get("FuelOilType"));
				}
				if (tmpMap.containsKey("CarPic")) {
					XmlValue.CarInfoMap.put("CarPic", tmpMap.get("CarPic"));
				}
				if (tmpMap.containsKey("CarSeries")) {
					XmlValue.CarInfoMap.put("CarSeries", tmpMap.get("CarSeries"));
				}
				if (tmpMap.containsKey("Manufacturer")) {
					XmlValue.CarInfoMap.put("Manufacturer", tmpMap.get("Manufacturer"));
				}
				if (tmpMap.containsKey("Mid")) {
					XmlValue.CarInfoMap.put("Mid", tmpMap.get("Mid"));
				}
				if (tmpMap.containsKey("CarSeriesId")) {
					XmlValue.CarInfoMap.put("CarSeriesId", tmpMap.get("CarSeriesId"));
				}
				if (tmpMap.containsKey("Nick")) {
					XmlValue.CarInfoMap.put("Nick", tmpMap.get("Nick"));
				}
				if (tmpMap.containsKey("Displacement")) {
					XmlValue.CarInfoMap.put("Displacement", tmpMap.get("Displacement"));
				}
			}
			list=new ArrayList<String>();
			// This section takes its node and attribute names from XmlValue constants; changing
			// them changes both what is read from the file and the keys written to
			// connectionSettingsMap.
			list.add(XmlValue.autoConnect);
			list.add(XmlValue.autoConnectVIN);
			Node=XmlValue.connectionSettings;
			listMap = parse(Str, list,Node);
			if (listMap.size()==1) {
				//取得map集合的第一个元素
				Map<String, String> tmpMap=listMap.get(0);
				if (tmpMap.containsKey(XmlValue.autoConnect)) {
					XmlValue.connectionSettingsMap.put(XmlValue.autoConnect, tmpMap.get(XmlValue.autoConnect));
				}	
				if (tmpMap.containsKey(XmlValue.autoConnectVIN)) {
					XmlValue.connectionSettingsMap.put(XmlValue.autoConnectVIN, tmpMap.get(XmlValue.autoConnectVIN));
				}
			}
			
		} catch (Exception e) {
			// The method returns normally whether or not a section failed.
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * 查询车型信息
	 * 
	 * @param httpUrl 请求地址
	 * @return 车型信息列表，失败时返回null
	 */
	public static List<Map<String, String>> showCarInfos(String httpUrl) {
		// 存放车型信息的链表
		List<Map<String, String>> listCar = new ArrayList<Map<String, String>>();
		// 连接链接
		HttpGet request = new HttpGet(httpUrl);
		// 设置编码
		request.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		// A new client is created for each call, so no connection state is shared between
		// requests.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 发送请求
			HttpResponse response = httpClient.execute(request);
			// Any status other than 200 skips parsing and falls through to return null.
			if (response.getStatusLine().getStatusCode() == 200) {
				String str = EntityUtils.toString(response.getEntity());
				// get throws JSONException when the root has no list field; that is reported below
				// and the method returns null.
				try {
					// 解析 json对象 root_Json获得最开始的JSON对象
					JSONObject root_Json = new JSONObject(str);
					// 得到 数组
					JSONArray json = new JSONArray(root_Json.get("list")
							.toString());
					for (int i = 0; i < json.length(); i++) {
						JSONObject json_2 = json.getJSONObject(i);
						@SuppressWarnings("unchecked")
						Iterator<String> keys = json_2.keys();
						// Each array element becomes one map holding only the recognised fields,
						// renamed to the CarInfoMap key names. For example,
						// {"year":"2010","carBrand":"B"} becomes {ProductiveYear=2010, Brand=B};
						// unrecognised fields are dropped.
						Map<String, String> map = new HashMap<String, String>();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = json_2.getString(key);
							if ("year".equals(key)) {
								map.put("ProductiveYear", value);
							} else if ("state".equals(key)) {
								map.put("Country", value);
							} else if ("carBrand".equals(key)) {
								map.put("Brand", value);
							} else if ("carSeries".equals(key)) {
								map.put("CarSeries", value);
							} else if ("carSeriesId".equals(key)) {
								map.put("CarSeriesId", value);
							} else if ("cartype".equals(key)) {
								map.put("CarType", value);
							} else if ("carTypeId".equals(key)) {
								map.put("CarTypeId", value);
							} else if ("factoryAddress".equals(key)) {
								map.put("ManufacturerAddress", value);
							} else if ("Mid".equals(key)) {
								map.put("Mid", value);
							} else if ("shortName".equals(key)) {
								map.put("Manufacturer", value);
							} else if ("carBrandArray".equals(key)) {
								map.put("carBrandArray", value);
							} else if ("carBrandIdArray".equals(key)) {
								map.put("carBrandIdArray", value);
							} else if ("manufacturerId".equals(key)) { 
								map.put("ManufacturerId", value);
							} else if ("fuelOilType".equals(key)) {
								map.put("FuelOilType", value);
							} else if ("displacement".equals(key)) {
								map.put("Displacement", value);
							}
						}
						// An element with no recognised field still adds an empty map, so on
						// success the list size equals the array length.
						listCar.add(map);
					}
					return listCar;
				} catch (JSONException e) {
					BaseActivity.exceptionHandler(e);
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		// Reached for a non-200 status or any failure; callers tell failure (null) apart from an
		// empty array (empty list).
		return null;
	}
	
	/**
	 * 查询车品牌
	 * 
	 * @param httpUrl 请求地址
	 * @return 品牌列表，失败时返回null
	 */
	public static List<Map<String, String>> showCarInfoCommonBrand(String httpUrl) {
		// 存放品牌信息的链表
		List<Map<String, String>> listCar = new ArrayList<Map<String, String>>();
		// 连接链接
		HttpGet request = new HttpGet(httpUrl);
		// 设置编码
		request.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 发送请求
			HttpResponse response = httpClient.execute(request);
			// Uses the same request, status check and null-on-failure rule as showCarInfos, but
			// reads the commonBrandVos array.
			if (response.getStatusLine().getStatusCode() == 200) {
				String str = EntityUtils.toString(response.getEntity());
				try {
					// 解析 json对象 root_Json获得最开始的JSON对象
					JSONObject root_Json = new JSONObject(str);
					// 得到 数组
					JSONArray json = new JSONArray(root_Json.get("commonBrandVos")
							.toString());
					for (int i = 0; i < json.length(); i++) {
						JSONObject json_2 = json.getJSONObject(i);
						@SuppressWarnings("unchecked")
						Iterator<String> keys = json_2.keys();
						// Each element becomes a map with at most two keys, id and
						// commonBrandName.
						Map<String, String> map = new HashMap<String, String>();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = json_2.getString(key);
							if ("id".endsWith(key)) {
								map.put("id", value);
							} else if ("commonBrandName".endsWith(key)) {
								map.put("commonBrandName", value);
							}
						}
						listCar.add(map);
					}
					// Returned on success even when the array is empty; null below means the
					// request or parsing failed.
					return listCar;
				} catch (JSONException e) {
					BaseActivity.exceptionHandler(e);
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return null;
	}
	
	/**
	 * Works like showCarInfoCommonBrand but reads the brandVos array and keeps id and brandName;
	 * it returns null on a non-200 status or on failure.
	 */
	public static List<Map<String, String>> showCarInfoCommonBrand2(String httpUrl) {
		// 存放品牌信息的链表
		List<Map<String, String>> listCar = new ArrayList<Map<String, String>>();
		// 连接链接
		HttpGet request = new HttpGet(httpUrl);
		// 设置编码
		request.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 发送请求
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String str = EntityUtils.toString(response.getEntity());
				try {
					// 解析 json对象 root_Json获得最开始的JSON对象
					JSONObject root_Json = new JSONObject(str);
					// 得到 数组
					JSONArray json = new JSONArray(root_Json.get("brandVos")
							.toString());
					for (int i = 0; i < json.length(); i++) {
						JSONObject json_2 = json.getJSONObject(i);
						@SuppressWarnings("unchecked")
						Iterator<String> keys = json_2.keys();
						Map<String, String> map = new HashMap<String, String>();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = json_2.getString(key);
							if ("id".endsWith(key)) {
								map.put("id", value);
							} else if ("brandName".endsWith(key)) {
								map.put("brandName", value);
							}
						}
						listCar.add(map);
					}
					return listCar;
				} catch (JSONException e) {
					BaseActivity.exceptionHandler(e);
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return null;
	}
	
	/**
	 * Builds a flat list from commonBrandVos in which each brand row is followed directly by its
	 * series rows. For example, {id:"7", commonBrandName:"B", carSeriesVos:[{id:"70",
	 * seriesName:"S"}]} yields {Id=7, CarSeries=B, Mid=7} and then {Id=70, CarSeries="     S",
	 * Mid=NULL}. The Mid value tells brand rows from series rows, and the five leading spaces
	 * indent series names.
	 */
	public static List<Map<String, String>> showCarInfoSeries2(String httpUrl) {
		// 存放品牌及车系信息的链表
		List<Map<String, String>> listCar = new ArrayList<Map<String, String>>();
		// 连接链接
		HttpGet request = new HttpGet(httpUrl);
		// 设置编码
		request.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 发送请求
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String str = EntityUtils.toString(response.getEntity());
				try {
					// 解析 json对象 root_Json获得最开始的JSON对象
					JSONObject root_Json = new JSONObject(str);
					// 得到 数组
					JSONArray json = new JSONArray(root_Json.get("commonBrandVos")
							.toString());
					for (int i = 0; i < json.length(); i++) {
						JSONObject json_2 = json.getJSONObject(i);
						// getString throws when id or commonBrandName is missing; that discards
						// the whole list and the method returns null.
						String id=json_2.getString("id");
						String commonBrandName=json_2.getString("commonBrandName");
						Map<String, String> map = new HashMap<String, String>();
						map.put("Id", id);
						map.put("CarSeries", commonBrandName);
						map.put("Mid", id);
						listCar.add(map);
						// carSeriesVos is read as text and parsed again as an array; a brand
						// without it fails the whole call in the same way.
						JSONArray carArr=new JSONArray(json_2.getString("carSeriesVos"));
						for (int j = 0; j < carArr.length(); j++) {
							JSONObject json3=carArr.getJSONObject(j);
							@SuppressWarnings("unchecked")
							Iterator<String> keys = json3.keys();
							Map<String, String> map2 = new HashMap<String, String>();
							while (keys.hasNext()) {
								String key = keys.next();
								if ("id".equals(key)){
									map2.put("Id", json3.getString(key));
								}else if ("seriesName".equals(key)) {
									map2.put("CarSeries", "     "+json3.getString(key));
								}
							}
							// Every series row gets the literal text NULL here, not a null
							// reference.
							map2.put("Mid", "NULL");
							listCar.add(map2);
						}
					}
					return listCar;
				} catch (JSONException e) {
					BaseActivity.exceptionHandler(e);
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return null;
	}
	
	/**
	 * 显示故障描述
	 * 
	 * @param httpUrl 请求地址
	 * @return 故障码及中英文解释，没有结果时返回null
	 */
	public static Map<String, String> getFaultCode(String httpUrl) {
		// 存放故障信息的map
		Map<String, String> map = new HashMap<String, String>();

		// 连接链接
		HttpGet request = new HttpGet(httpUrl);
		// 设置编码
		request.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 发送请求
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String str = EntityUtils.toString(response.getEntity());
				try {
					// 解析 json对象 root_Json获得最开始的JSON对象
					JSONObject root_Json = new JSONObject(str);
					// 得到 model字段
					String ret = root_Json.get("model").toString();
					// get throws when model is absent, while a JSON null value converts to the
					// text "null", which this check treats as no result.
					if (ret != null && !ret.equals("null")) {
						root_Json = new JSONObject(ret.toString());
						// The three fields are read in order; if one is missing, the JSONException
						// is reported and the map keeps only the fields put before it.
						map.put("chinaExplain", root_Json.get("chinaExplain")
								.toString());
						map.put("englishExplain", root_Json
								.get("englishExplain").toString());
						map.put("code", root_Json.get("code").toString());
					} else {
						map = null;
					}
				} catch (JSONException e) {
					BaseActivity.exceptionHandler(e);
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		// The result is a filled map, null when the server sent no model, or an empty map when the
		// status was not 200 or the request failed.
		return map;
	}

	// 根据VIN解析车型信息
	public static List<Map<String, String>> showCarInfo(Context content,
			String VIN) {
		// 定义一个列表用来存放车型信息
		List<Map<String, String>> car_list = new ArrayList<Map<String, String>>();
		// Decodes a VIN into one map per manufacturer row whose VinValue equals the VIN's first
		// three characters. Each map holds the decoded attributes plus year, state and Firm. A
		// null VIN throws NullPointerException here, which is caught below and yields an empty
		// list.
		try {
			System.out.println("VIN length"+VIN.length());
			// Both bounds are exclusive, so lengths 11 to 17 pass; a length of at least 11 also
			// guarantees that the tenth character read for the model year exists.
			if (VIN.length() > 10 && VIN.length() < 18) {
				SQLiteDatabase db = DbUtils.getDb(content);

				// 取VIN中的前3位厂商标识符

				String mvin = VIN.substring(0, 3);


				// 根据厂商标识符查询表 t_manufacturer
				String[] col = { "Id", "VinValue", "ManufacturerName",
						"GroupRule", "Firm" };
				// Several manufacturers can share one three-character prefix, and each one
				// produces its own result map.
				Cursor cur = db.query("t_manufacturer", col, "VinValue=?",
						new String[] { mvin }, null, null, null);

				// 将查询到的数据存放到 Map中
				List<Map<String, String>> t_manufacturer_list = new ArrayList<Map<String, String>>();
				// Rows are copied into maps first because cur is reassigned by every later query.
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

					Map<String, String> map = new HashMap<String, String>();
					map.put("Id", cur.getString(0));
					map.put("VinValue", cur.getString(1));
					map.put("ManufacturerName", cur.getString(2));
					map.put("GroupRule", cur.getString(3));
					map.put("Firm", cur.getString(4));
					// 添加到元素到链表中
					t_manufacturer_list.add(map);
				}

				// 遍历符合VIN前三位的厂商
				for (int i = 0; i < t_manufacturer_list.size(); i++) {

					// One result map per manufacturer, filled across the loops below and added to
					// car_list only at the end.
					Map<String, String> car_map = new HashMap<String, String>();
					Map<String, String> t_manufacturer_map = t_manufacturer_list
							.get(i);

					List<Map<String, String>> row_list = new ArrayList<Map<String, String>>();
					// GroupRule lists extra VIN positions for particular index groups. With the
					// angle brackets removed, it is split on & into entries of the form
					// index|positions; for example, "<4,5|7>&<6|8>" becomes "4,5|7" and "6|8".
					String gps = t_manufacturer_map.get("GroupRule");

					// 删除不需要的数据
					gps = gps.replace("<", "");
					gps = gps.replace(">", "");
					String[] gp = gps.split("&");
					String[] col1 = { "VinIndex", "VinExplain" };
					// Distinct VinIndex and VinExplain pairs for this manufacturer, grouped and
					// ordered by VinIndex, decide which VIN positions are decoded.
					cur = db.query("t_vin_explain", col1, "Mid=?",
							new String[] { t_manufacturer_map.get("Id") },
							"VinIndex,VinExplain", null, "VinIndex");

					// 将查询到的内容存放到链表中
					for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("VinIndex", cur.getString(0));
						map.put("VinExplain", cur.getString(1));
						row_list.add(map);
					}

					/* 循环每一行，按VinIndex取出VIN中对应位置的值并查询解释 */
					for (int j = 0; j < row_list.size(); j++) {
						int g;
						Map<String, String> row_map = row_list.get(j);
						// 值所在的行
						String RowVinValue = row_map.get("VinIndex");
						String VinValue = "";
						// VinIndex is a comma-separated list of 1-based positions whose characters
						// are joined; with VIN "ABCDEFGHJKL" and VinIndex "4,5" this gives "DE". A
						// position past the VIN end or a non-number throws, and the outer catch
						// returns only the manufacturer maps completed before it.
						String z[] = RowVinValue.split(",");
						for (int k = 0; k < z.length; k++) {
							String value = VIN.substring(
									Integer.parseInt(z[k]) - 1,
									Integer.parseInt(z[k]));
							if (k == 0) {
								VinValue = value;
							} else {
								VinValue = VinValue + value;
							}
						}

						/* 按GroupRule判断特别情况，取出附加位置的值 */
						String v = "";
						// Looks for GroupRule entries whose index part equals this row's VinIndex
						// text exactly, and joins the positions after the bar the same way. For
						// the VIN above, entry "4,5|7" gives v = "G". When several entries match,
						// the last one wins; an entry without a bar throws and ends decoding like
						// a bad position.
						for (g = 0; g < gp.length; g++) {
							String ggp[] = gp[g].trim().split("\\|");
							if (ggp[0].equals(RowVinValue)) {
								String gggp[] = ggp[1].split(",");
								for (int ggg = 0; ggg < gggp.length; ggg++) {
									if (ggg == 0) {
										v = VIN.substring(
												Integer.parseInt(gggp[ggg]) - 1,
												Integer.parseInt(gggp[ggg]));
									} else {
										v = v
												+ VIN.substring(Integer
														.parseInt(gggp[ggg]) - 1,
														Integer.parseInt(gggp[ggg]));
									}
								}
							}
						}

						String[] col2 = { "VinIndex", "VinValue", "ShowValue",
								"VinExplain" };

						// v still holds its initial empty literal when no entry matched, and the
						// lookup uses the plain value; otherwise the extra characters are appended
						// in angle brackets, giving "DE<G>" in the example.
						if ("" == v) {
							cur = db.query("t_vin_explain", col2,
									"Mid =? and VinIndex=?  and VinValue=? ",
									new String[] { t_manufacturer_map.get("Id"),
											RowVinValue, VinValue }, null, null,
									null);
						} else {
							cur = db.query("t_vin_explain", col2,
									"Mid =? and VinIndex=? and  VinValue=? ",
									new String[] {
											t_manufacturer_map.get("Id"),
											RowVinValue,
											VinValue + "<" + v + ">" }, null,
									null, null);
						}
						cur.moveToFirst();
						// Only the first matching row is used. The name inside the first <...> of
						// its VinExplain becomes the key and ShowValue the value, so VinExplain
						// "<Brand>" stores Brand=ShowValue; an explanation without brackets adds
						// nothing.
						if (!cur.isAfterLast()) {
							// 运用正则表达式取VinExplain中<>内的名称作为键
							Pattern pattern = Pattern.compile("<(.+?)>");
							Matcher matcher = pattern.matcher(cur.getString(3));
							if (matcher.find()) {
								car_map.put(matcher.group(1).toString(),
										cur.getString(2));
							}
						}
					}
					String[] col2 = { "ModelYear" };
					// The tenth VIN character looks up the model year; with no matching row, year
					// is left out of the map.
					cur = db.query("t_year", col2, "VinValue=?",
							new String[] { VIN.substring(9, 10) }, null, null,
							null);
					cur.moveToFirst();
					if (!cur.isAfterLast()) {
						car_map.put("year", cur.getString(0));
					}
					String[] col3 = { "state" };
					// The first VIN character looks up state. The keys year and state are the same
					// ones showCarInfos renames to ProductiveYear and Country.
					cur = db.query("t_state", col3, "VinValue=?",
							new String[] { VIN.substring(0, 1) }, null, null,
							null);
					cur.moveToFirst();
					if (!cur.isAfterLast()) {
						car_map.put("state", cur.getString(0));
					}
					
					
					// Firm is copied from the manufacturer row, not decoded from the VIN.
					car_map.put("Firm", t_manufacturer_map.get("Firm"));
					car_list.add(car_map);
				}
				// Reached only when every manufacturer was decoded without an exception.
				db.close();
				System.out
						.println("*******************************************************");
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		// Empty when the length check fails or no manufacturer matches the prefix.
		return car_list;
	}

	/**
	 * Runs one SAX pass over xmlStr with a ReadXml handler built from a fresh result list, the
	 * requested attribute names and the node name, then returns that list. If the parser cannot be
	 * created or the XML is malformed, the failure is reported and the list is returned as it
	 * stood, possibly empty. The settings loader then skips the section unless exactly one entry
	 * was gathered.
	 */
	private static List<Map<String, String>> parse(String xmlStr,
			List<String> array, String Node) {
		// 取得SAXParserFactory实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 从factory获取SAXParser实例
		SAXParser parser;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			parser = factory.newSAXParser();
			// 获取XMLReader并设置Handler
			XMLReader xml = parser.getXMLReader();
			xml.setContentHandler(new ReadXml(list, array, Node));
			xml.parse(new InputSource(new StringReader(
					xmlStr)));
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return list;
	}
}
