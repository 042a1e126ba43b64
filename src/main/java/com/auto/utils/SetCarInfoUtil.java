/*
 * Lets the user pick a vehicle's brand, series and model from lists fetched over HTTP, and saves
 * the choice into the local t_vin row for the current VIN. A fetch method clears listCar, sets the
 * shared action and httpUrl fields, and starts a thread running runs. That thread parses the
 * response into listCar and posts to myHandler, which dispatches on action to one of the choice
 * methods, each showing an AlertDialog list. Click callbacks put the picked values into mapcar,
 * updateMap or a fresh map and pass it to updateCarInfo, which writes the database and reloads
 * XmlValue.CarInfoMap through setCarInfo2. Because action, httpUrl and listCar are single shared
 * fields, a new fetch should start only after the previous one's handler has run.
 */
package com.auto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.auto.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds the state of one lookup session; the Activity given to the constructor is
 * the context for every dialog it shows.
 */
public class SetCarInfoUtil {
	/**
	 * Set to true when a fetch thread starts and back to false when runs finishes, whether or not
	 * parsing succeeded.
	 */
	boolean isGetData = false;
	EditText txt;
	public Activity activity;
	/**
	 * Starts as null; the two brand-choice dialogs put Brand and Mid into it, so it has to be
	 * assigned before those dialogs are clicked (choiceCarSeries's 更多 path assigns a new HashMap).
	 */
	public Map<String, String> updateMap=null;//存放修改后的数据表的数据
	/**
	 * Result of the last fetch: replaced by an empty list when a fetch starts, then by the
	 * parser's result on the worker thread; the handler treats null as a network failure.
	 */
	public List<Map<String,String>> listCar=new ArrayList<Map<String,String>>();
	/**
	 * The entry being edited across the chained dialogs; choiceCarInfoCarSeries and
	 * choiceCarInfoCarType read and change it in place and then save it.
	 */
	public Map<String,String> mapcar=null;
	/**
	 * Progress dialog created by getCarSeries and getCarType; the choice methods and showMessage
	 * dismiss it once data arrives.
	 */
	AlertDialog Datadialog=null;
	AlertDialog Listdialog=null;
	Toast toast=null;
	
	/**
	 * Request URL built by the fetch methods before the thread starts; runs reads it on the worker
	 * thread.
	 */
	String httpUrl="";
	/**
	 * Names the request in flight; runs uses it to choose a parser and myHandler uses it to choose
	 * the dialog to show.
	 */
	String action="";
	
	
	ArrayAdapter<CharSequence> fuel_type_set=null;//定义一个ArrayAdapter  
	ArrayAdapter<CharSequence> car_color_set=null;//定义一个ArrayAdapter
	ArrayAdapter<CharSequence> car_baoyang_set=null;//定义一个ArrayAdapter
	/**
	 * activity is kept for building dialogs and must be able to show them.
	 */
	public SetCarInfoUtil(Activity activity){
		this.activity=activity;
		
	}
	//根据VIN获取相应的车系车型信息
	public void getCarInfo(){
		try{
			listCar=new ArrayList<Map<String,String>>();
			Thread updateThread = new Thread(runs);
			isGetData=true;
			action="searchCarInfo";
			httpUrl = "http://www.carinfo.example/json/doCodeVin.action?query=3&vin="+XmlValue.CarInfoMap.get("Vin")+"&action="+action;
			// The thread is started only after action and httpUrl are set, so runs reads this
			// request's values.
			updateThread.start();
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that created
	 * this object, which is where the dialogs below are shown.
	 */
	final Handler myHandler = new Handler() {         
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				if(action.equals("searchCarInfo")){
					
				}
				
				// Only a null result counts as a request failure here; an empty list still reaches
				// a choice method, which then shows its own failure message.
				if(listCar==null){
					if(Datadialog!=null){
						Datadialog.dismiss();
					}
					new AlertDialog.Builder(activity).setTitle("提示").setMessage("请求数据失败,请检查网络").setPositiveButton("确定", null).show();
					
				}else{
					// Dispatch on the action of the request that produced listCar: VIN lookup,
					// plain series list, full series list, full model list, brand list and
					// common-brand list each have their own dialog.
					if(action.equals("searchCarInfo")){
						choiceCarInfo();
					}else if(action.equals("searchCarSeries")){
						choiceCarSeries();
					}else if(action.equals("searchallcarseries")){
						choiceCarAllSeries();
					}else if(action.equals("searchallcartype")){
						choiceAllCarType();
					}else if(action.equals("searchallbrand")){
						choiceCarBrandByVin();
					}else if(action.equals("json_commonbrand_list_all")){
						choiceCommonBrand();
					}
				}
			}catch(Exception ex){
				BaseActivity.exceptionHandler(ex);
			}
		}
	};

	/**
	 * Worker body: a common-brand request is parsed with showCarInfoCommonBrand and every other
	 * action with showCarInfos. If parsing throws, no message is posted, so no dialog follows.
	 */
	Runnable runs = new Runnable() {
		public void run() {
			try {
				if(action.equals("json_commonbrand_list_all")){
					listCar = GetXmlValue.showCarInfoCommonBrand(httpUrl);
				}else{
					listCar = GetXmlValue.showCarInfos(httpUrl);
				}
				Message msg = new Message();// 创建一个空的消息对象
				Bundle bundle = new Bundle();
				msg.arg1 = 1;
				bundle.putString("msg", "success");
				msg.setData(bundle);
				myHandler.sendMessage(msg); // 向Handler发送消息,更新UI
			} catch (Exception ex) {
				BaseActivity.exceptionHandler(ex);
			}
			// Outside the try, so the flag is reset even after an exception.
			isGetData = false;
		}
	};
	/**
	 * Reads the first entry, which must carry Brand, carBrandArray and carBrandIdArray. With
	 * several brand ids and no <all> marker, it merges the series of every entry into one list.
	 * With several ids and the marker, it asks for a brand first. With one id, it goes straight to
	 * the series of the first entry.
	 */
	public void choiceCarInfo(){
		try{
			if(listCar.size()>0){
				mapcar=listCar.get(0);
				if(mapcar!=null&&mapcar.containsKey("Brand")&&mapcar.containsKey("carBrandArray")&&mapcar.containsKey("carBrandIdArray")){
					//获得品牌下拉列表中品牌汉字信息和品牌id信息
					String CommonBrandName=mapcar.get("carBrandArray");
					boolean isAll=CommonBrandName.contains("<all>");
					if(isAll){
						CommonBrandName=CommonBrandName.replace("<all>", "");
					}
					// carBrandArray is an '&'-joined list whose <all> marker was stripped above,
					// for example "A&B<all>" becomes the names A and B.
					final String[] brandArray=CommonBrandName.split("&");
					final String[] brandIdArray=mapcar.get("carBrandIdArray").split("&");
					if(brandIdArray.length>1&&!isAll){//如果需要选择多个品牌，那么需要到listCar中去找出含有brandIdArray元素的索引
						String carSeries="";
						String carSeriesId="";
						// Builds one combined series list, tagging each id with the index of its
						// entry. For example, entry 0 with series "S1&S2" and ids "10&11", plus
						// entry 2 with series "S3" and id "20", gives "S1&S2&S3" and
						// "10-0&11-0&20-2". Entries whose CarSeries contains "empty" are skipped.
						for(int i=0;i<listCar.size();i++){//先获取所有车系集合
							if(listCar.get(i).containsKey("CarSeries")&&!listCar.get(i).get("CarSeries").contains("empty")){
									String[] carSeriesArr=listCar.get(i).get("CarSeries").split("&");
									String[] carSeriesIdArr=listCar.get(i).get("CarSeriesId").split("&");
									// The loop runs over the id count, so each entry's CarSeries
									// needs at least as many parts as its CarSeriesId.
									for(int j=0;j<carSeriesIdArr.length;j++){
										if("".equals(carSeries)){
											carSeries= carSeriesArr[j];
											carSeriesId= carSeriesIdArr[j];
										}else{
											carSeries +="&"+ carSeriesArr[j];
											carSeriesId +="&"+carSeriesIdArr[j];
										}
										carSeriesId +="-"+i;//在carSeriesId中保存集合的索引
									}
							}
						}
						final String[] carSeriesArray=carSeries.split("&");
						final String[] carSeriesIdArray=carSeriesId.split("&");
						new AlertDialog.Builder(activity).setTitle("请选择相应的车系")
						.setItems(carSeriesArray, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Splits a tagged id back into id and entry index, for example
								// "20-2" gives id 20 and entry 2. That entry becomes mapcar,
								// narrowed to the one chosen series before the model step.
								String[] seriesArr=carSeriesIdArray[which].split("-");
								int index=Integer.parseInt(seriesArr[1]);//集合的索引
								mapcar=listCar.get(index);
								mapcar.put("CarSeries", carSeriesArray[which]);
								mapcar.put("CarSeriesId", seriesArr[0]);
								choiceCarInfoCarType();
							}
						}).show();
					}else{
						//如果可以选择多个品牌，那么需要弹出一个对话框让用户选择品牌
						if(brandIdArray.length>1){
							new AlertDialog.Builder(activity).setTitle("请选择相应的品牌")
							.setItems(brandArray, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									boolean exist=false;
									// The first entry whose Brand contains the chosen name is
									// used. exist reports whether any entry matched.
									for(int i=0;i<listCar.size();i++){
										if(listCar.get(i).get("Brand").contains(brandArray[which])){
											mapcar=listCar.get(i);
											// The chosen name and id replace the '&'-lists, so the
											// series step and the saved row see a single brand.
											mapcar.put("Brand", brandArray[which]);
											mapcar.put("Mid", brandIdArray[which]);
											choiceCarInfoCarSeries();
											exist =true;
											break;
										}
									}
									if(!exist){
										showMessage("抱歉没有找到车系数据");
									}
								}
							}).show();
						}else{//如果只有一个品牌，那么直接选择车系
							choiceCarInfoCarSeries();
						}
					}
				}else{
					showMessage("获取车辆信息失败");
				}
			}else{
				showMessage("获取车辆信息失败");
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Builds a list from each entry's commonBrandName and id. Choosing the brand already stored
	 * does nothing; any other brand is saved through updateMap. Datadialog is dismissed directly,
	 * so it expects a progress dialog from getCarSeries or getCarType.
	 */
	public void choiceCommonBrand(){
		try{
			if(listCar.size()>0){
				Datadialog.dismiss();
				final String[] array=new String[listCar.size()];
				final String[] arrayId=new String[listCar.size()];
				for(int i=0;i<listCar.size();i++){
					arrayId[i]=listCar.get(i).get("id");
					array[i]=listCar.get(i).get("commonBrandName");
				}
				new AlertDialog.Builder(activity).setTitle("请选择相应的品牌")
				.setItems(array, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						if(!array[which].equals(XmlValue.CarInfoMap.get("Brand"))){
							updateMap.put("Brand", array[which]);
							updateMap.put("Mid", arrayId[which]);
							log(arrayId[which]+array[which]);
							updateCarInfo(updateMap);
						}
					}
				}).show();
			}else{
				showMessage("获取车辆信息失败");
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}	
	}
	/**
	 * Uses the first entry's Brand and Mid as parallel '&'-joined name and id lists. A Brand of
	 * "empty" means nothing was found. Choosing the stored brand changes nothing.
	 */
	public void choiceCarBrandByVin(){
		try{
			if(listCar.size()>0){
				mapcar=listCar.get(0);
				if(mapcar==null){
					showMessage("获取车辆信息失败");
				}else{
					String value="";
					if(mapcar.containsKey("Brand")&&mapcar.containsKey("Mid")){
						if("empty".equals(mapcar.get("Brand"))){
							showMessage("抱歉没有找到数据");
							return;
						}
						value=mapcar.get("Brand").trim();
						
					}
					// When Brand or Mid is missing, value keeps its initial empty literal and the
					// failure message is shown.
					if(value==null||""==value){
						showMessage("获取车辆信息失败");
					}else{
						Datadialog.dismiss();
						final String[] array=value.split("&");
						// Mid is split like Brand, so the two lists must have the same order for
						// arrayId[which] to match the chosen name.
						final String[] arrayId=mapcar.get("Mid").split("&");
						AlertDialog.Builder builder2=new AlertDialog.Builder(activity).setTitle("请选择相应的品牌");
						builder2.setItems(array, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								if(!array[which].equals(XmlValue.CarInfoMap.get("Brand"))){
									updateMap.put("Brand", array[which]);
									updateMap.put("Mid", arrayId[which]);
									updateCarInfo(updateMap);
								}
							}
						});
						builder2.show();
					}
				}
			}else{
				showMessage("获取车辆信息失败");
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Shows mapcar's series list, ending with an extra 更多 item unless the list carries <all>.
	 * Missing series data saves mapcar as it is, and an "empty" marker removes the series keys
	 * before saving. Choosing 更多 clears series and model data and fetches the full series list for
	 * the brand. Choosing a real series either saves it or moves on to model selection.
	 */
	public void choiceCarInfoCarSeries(){
		try{
			if(mapcar.containsKey("CarSeries")){
				if(mapcar.get("CarSeries").contains("empty")){
					mapcar.remove("CarSeries");
					mapcar.remove("CarSeriesId");
					updateCarInfo(mapcar);
					showMessage("抱歉没有找到车系数据");
					return;
				}
				if(Datadialog!=null){
					Datadialog.dismiss();
				}
				String value=mapcar.get("CarSeries");
				boolean isAll=value.contains("<all>");
				if(isAll){
					value=value.replace("<all>", "");
				}
				final String[] array=value.split("&");
				// One extra slot is reserved for 更多 when the list is partial. For example, "S1&S2"
				// gives S1, S2 and 更多 (length 3), while "S1&S2<all>" gives only S1 and S2.
				final String[] arrays=new String[isAll?array.length:array.length+1];
				final String[] arrayId=mapcar.get("CarSeriesId").split("&");
				for(int i=0;i<array.length;i++){
					arrays[i]=array[i];
				}
				if(!isAll){
					arrays[arrays.length-1]="更多";
				}
				if(arrays.length>0){
					new AlertDialog.Builder(activity).setTitle("请选择相应的车系")
					.setItems(arrays, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The last item is 更多 only on a partial list; on a full list, the last
							// index is a real series.
							if(which==arrays.length-1&&!isAll){
								//选择更多的时候，先清除掉车系数据
								mapcar.remove("CarSeries");
								mapcar.remove("CarSeriesId");
								if(mapcar.containsKey("CarType")){
									mapcar.remove("CarType");
								}
								if(mapcar.containsKey("CarTypeId")){
									mapcar.remove("CarTypeId");
								}
								if(mapcar.containsKey("Displacement")){
									mapcar.remove("Displacement");
								}
								if(mapcar.containsKey("FuelOilType")){
									mapcar.remove("FuelOilType");
								}
								// The cleared state is saved before the new fetch, so the row has
								// no series or model even if the request fails. The fetch then
								// comes back to choiceCarAllSeries.
								updateCarInfo(mapcar);
								getCarSeries(mapcar.get("Mid"),"searchallcarseries");
							}else{
								mapcar.put("CarSeries", arrays[which]);
								mapcar.put("CarSeriesId", arrayId[which]);
								// A plain series request, or data with no models attached, ends
								// here with a save; otherwise the model list is filtered for the
								// chosen series.
								if(action.equals("searchCarSeries")||!mapcar.containsKey("CarType")){
									updateCarInfo(mapcar);
								}else{
									choiceCarInfoCarType();
								}
							}
						}
					}).show();
				}else{
					if(action.equals("searchCarSeries")||!mapcar.containsKey("CarType")){
						updateCarInfo(mapcar);
					}else{
						choiceCarInfoCarType();
					}
				}
			}else{
				updateCarInfo(mapcar);
				showMessage("抱歉没有找到车系数据");
				return;
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * mapcar's CarType, CarTypeId, FuelOilType and Displacement are parallel '&'-lists that may
	 * cover several series. Each type id embeds the series id in angle brackets. Only types tagged
	 * with the chosen series are offered, plus 更多 unless <all> is present. All four keys must be
	 * present and aligned by index.
	 */
	public void choiceCarInfoCarType(){
		try{
			if(mapcar.containsKey("CarType")){
				if("empty".equals(mapcar.get("CarType"))){
					mapcar.remove("CarType");
					mapcar.remove("CarTypeId");
					mapcar.remove("Displacement");
					mapcar.remove("FuelOilType");
					updateCarInfo(mapcar);
					showMessage("抱歉没有找到车型数据");
					return;
				}		
				// Example: series id 20 gives the tag <20>. With types "T1&T2&T3" and ids
				// "5<20>&6<21>&7<20>", the loop keeps T1 and T3 with ids 5 and 7, together with
				// their fuel and displacement parts at the same positions.
				String carSeriesId="<"+mapcar.get("CarSeriesId")+">";
				String[] array=mapcar.get("CarType").split("&");
				String[] arrayId=mapcar.get("CarTypeId").split("&");
				String[] arrayFuelOilType=mapcar.get("FuelOilType").split("&");
				String[] arrayDisplacement=mapcar.get("Displacement").split("&");
				String carTypeStr="";
				String carTypeIdStr="";
				String FuelOilTypeStr="";
				String DisplacementStr="";
				for(int i=0;i<array.length;i++){//先找出车型中包含CarSeriesId的车型
					if(!array[i].contains("empty")&&arrayId[i].contains(carSeriesId)){
						if("".equals(carTypeStr)){
							carTypeStr= array[i];
						}else{
							carTypeStr +="&"+ array[i];
						}
						if("".equals(carTypeIdStr)){
							carTypeIdStr= arrayId[i].replace(carSeriesId, "");
						}else{
							carTypeIdStr +="&"+arrayId[i].replace(carSeriesId, "");
						}
						if("".equals(FuelOilTypeStr)){
							FuelOilTypeStr= arrayFuelOilType[i];
						}else{
							FuelOilTypeStr +="&"+arrayFuelOilType[i];
						}
						if("".equals(DisplacementStr)){
							DisplacementStr= arrayDisplacement[i];
						}else{
							DisplacementStr +="&" +arrayDisplacement[i];
						}
					}
				}
				// The <all> marker is checked after filtering, so it counts only if it sits in a
				// type that matched the chosen series.
				final boolean isAll=carTypeStr.contains("<all>");
				if(isAll){
					carTypeStr=carTypeStr.replace("<all>", "");
				}
				// No model matched the series, so the model fields are cleared, saved and
				// reported.
				if("".equals(carTypeStr)){
					mapcar.remove("CarType");
					mapcar.remove("CarTypeId");
					mapcar.remove("Displacement");
					mapcar.remove("FuelOilType");
					updateCarInfo(mapcar);
					showMessage("抱歉没有找到车型数据");
					return;
				}
				if(!isAll){
					// 更多 has no entry in arrId or the other lists; its index is handled separately
					// in the click callback.
					carTypeStr=carTypeStr+"&更多";
				}
				if(!"".equals(carTypeStr)){
					final String[] aray=carTypeStr.split("&");
					final String[] arrId=carTypeIdStr.split("&");
					final String[] arayFuelOilType=FuelOilTypeStr.split("&");
					final String[] arayDisplacement=DisplacementStr.split("&");
					new AlertDialog.Builder(activity).setTitle("请选择相应的车型")
					.setItems(aray, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The model fields are cleared and saved before fetching every model
							// of the series; that result is handled by choiceAllCarType.
							if(which==aray.length-1&&!isAll){//选择更多时，先把需要更新的字段清除掉
								mapcar.remove("CarType");
								mapcar.remove("CarTypeId");
								mapcar.remove("Displacement");
								mapcar.remove("FuelOilType");
								updateCarInfo(mapcar);
								getCarType(mapcar.get("CarSeriesId"),"searchallcartype");
							}else{
								mapcar.put("CarType", aray[which]);
								mapcar.put("CarTypeId", arrId[which]);
								String FuelOilTypeStr=arayFuelOilType[which];
								// The server's "empty" placeholder is saved as an empty string.
								if(FuelOilTypeStr.equals("empty")){
									FuelOilTypeStr="";
								}
								String displacement=arayDisplacement[which];
								if(displacement.equals("empty")){
									displacement="";
								}
								mapcar.put("FuelOilType", FuelOilTypeStr);
								mapcar.put("Displacement", displacement);
								updateCarInfo(mapcar);
							}
						}
					}).show();
				}else{
					mapcar.remove("CarType");
					mapcar.remove("CarTypeId");
					mapcar.remove("Displacement");
					mapcar.remove("FuelOilType");
					updateCarInfo(mapcar);
					return;
				}		
			}else{
				updateCarInfo(mapcar);
				showMessage("抱歉没有找到车型数据");
				return;
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Handles a plain series list from the first entry. A real choice is saved as a new map with
	 * only CarSeries and CarSeriesId, so updateCarInfo clears the model fields when the series
	 * changes. Choosing 更多 resets updateMap and fetches every model of the series already stored
	 * in CarInfoMap.
	 */
	public void choiceCarSeries(){
		try{
			if(listCar.size()>0){
				mapcar=listCar.get(0);
				if(mapcar==null){
					showMessage("获取车辆信息失败");
				}else{
					String value="";
					if(mapcar.containsKey("CarSeries")){
						if("empty".equals(mapcar.get("CarSeries"))){
							showMessage("抱歉没有找到数据");
							return;
						}
						value=mapcar.get("CarSeries").trim();
						
					}
					if(value==null||""==value){
						showMessage("获取车辆信息失败");
					}else{
						Datadialog.dismiss();
						boolean isAll=value.contains("<all>");
						if(isAll){
							value=value.replace("<all>", "");
						}
						String[] array=value.split("&");
						String[] arrayId=mapcar.get("CarSeriesId").split("&");
						// Same sizing as in choiceCarInfoCarSeries: one extra slot for 更多 unless
						// <all> was present.
						final String[] arrays=new String[isAll?array.length:array.length+1];
						final String[] arrayIds=arrayId;
						for(int i=0;i<array.length;i++){
							arrays[i]=array[i];
						}
						if(!isAll){
							arrays[arrays.length-1]="更多";
						}
						AlertDialog.Builder builder2=new AlertDialog.Builder(activity).setTitle("请选择相应的车系");
						builder2.setItems(arrays, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								if(which==arrays.length-1&&!isAll){
									updateMap=new HashMap<String, String>();
									getCarType(XmlValue.CarInfoMap.get("CarSeriesId"),"searchallcartype");
								}else{
									Map<String,String> map=new HashMap<String,String>();
									map.put("CarSeries", arrays[which]);
									map.put("CarSeriesId", arrayIds[which]);
									updateCarInfo(map);
								}
							}
						});
						builder2.show();
					}
				}
			}else{
				showMessage("获取车辆信息失败");
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Result of a 更多 series fetch: the first entry replaces mapcar, and the same series dialog is
	 * reused for it.
	 */
	public void choiceCarAllSeries(){
		try{

			if(listCar.size()>0){
				mapcar=listCar.get(0);
				if(mapcar==null){
					showMessage("获取车辆信息失败");
				}else{
					choiceCarInfoCarSeries();
				}
			}else{
				showMessage("获取车辆信息失败");
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Result of a 更多 model fetch. The <all> marker is stripped and no 更多 item is added, so every
	 * index maps to a real model. A choice is saved with its type, id, fuel type and displacement.
	 * The dismiss at the top expects Datadialog to have been created by getCarType.
	 */
	public void choiceAllCarType(){
		try{
			Datadialog.dismiss();
			if(listCar.size()>0){
				mapcar=listCar.get(0);
				if(mapcar==null){
					showMessage("获取车辆信息失败");
				}else{
					String value="";
					if(mapcar.containsKey("CarType")){
						if("empty".equals(mapcar.get("CarType"))){
							showMessage("抱歉没有找到数据");
							return;
						}
						value=mapcar.get("CarType").trim();
						
					}
					if(value==null||""==value){
						showMessage("获取车辆信息失败");
					}else{
						String[] array=value.replace("<all>", "").split("&");
						// FuelOilType, Displacement and CarTypeId must have the same number of '&'
						// parts as CarType, or the click lookup goes out of range.
						String[] arrayFuelOilType=mapcar.get("FuelOilType").split("&");
						String[] arrayDisplacement=mapcar.get("Displacement").split("&");
						String[] arrayId=mapcar.get("CarTypeId").split("&");
						final String[] arrays=array;
						final String[] arrayIds=arrayId;
						AlertDialog.Builder builder2=new AlertDialog.Builder(activity).setTitle("请选择相应的车型");
						builder2.setItems(arrays, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								Map<String,String> map=new HashMap<String,String>();
								map.put("CarType", arrays[which]);
								map.put("CarTypeId", arrayIds[which]);
								String FuelOilTypeStr=arrayFuelOilType[which];
								if(FuelOilTypeStr.equals("empty")){
									FuelOilTypeStr="";
								}
								String displacement=arrayDisplacement[which];
								if(displacement.equals("empty")){
									displacement="";
								}
								map.put("FuelOilType", FuelOilTypeStr);
								map.put("Displacement", displacement);
								updateCarInfo(map);
							}
						});
						builder2.show();
					}
				}
			}else{
				showMessage("获取车辆信息失败");
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Dismisses any progress dialog first, so it does not stay open behind the message.
	 */
	public void showMessage(String msg){
		if(Datadialog!=null){
			Datadialog.dismiss();
		}
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
		.setPositiveButton("确定", null).show();
	}
	/**
	 * Saves map into the t_vin row of the current VIN, with cascades based on the values stored in
	 * CarInfoMap. A changed brand (stored value not "NULL") blanks series and model fields the map
	 * lacks. A changed series blanks the model fields the same way. For example, stored brand A
	 * and map {Brand:B, Mid:9} add empty CarSeries, CarSeriesId, CarType, CarTypeId and
	 * Displacement. An empty map writes nothing. The caller's map is changed in place.
	 */
	public void updateCarInfo(final Map<String,String> map){
		try{
			if(map.size()>0){
				ContentValues values = new ContentValues();
				// These '&'-lists come from the VIN response and are removed before map keys are
				// used as column names.
				if(map.containsKey("carBrandArray")){//更新数据的时候不需要这两个值
					map.remove("carBrandArray");
				}
				if(map.containsKey("carBrandIdArray")){
					map.remove("carBrandIdArray");
				}
				boolean isBrand=false;
				boolean isNotNull=false;
				if(map.containsKey("Brand")){
					// The stored Brand must not be null; setCarInfo2 stores "NULL" instead of
					// null, which is why "NULL" is treated as having no earlier brand.
					if(XmlValue.CarInfoMap.get("Brand").equals(map.get("Brand"))){
						isBrand=false;
					}else
						isBrand=true;
					if(XmlValue.CarInfoMap.get("Brand").equals("NULL")){
						isNotNull=false;
					}else
						isNotNull=true;
				}
				if(map.containsKey("Brand")&&isBrand&&isNotNull){//只有当之前有品牌，在现在的品牌不同的情况下
					if(!map.containsKey("CarSeries")){//品牌改变的时候，车系数据需要清除
						map.put("CarSeries", "");
						map.put("CarSeriesId", "");
						map.put("CarType", "");
						map.put("CarTypeId", "");
						map.put("Displacement", "");
					}
					
					if(!map.containsKey("CarType")){//车系改变的时候，车型数据需要清除
						map.put("CarType", "");
						map.put("CarTypeId", "");
						map.put("Displacement", "");
					}
				}
				isBrand=false;
				isNotNull=false;
				if(map.containsKey("CarSeries")){
					if(XmlValue.CarInfoMap.get("CarSeries").equals(map.get("CarSeries"))){
						isBrand=false;
					}else
						isBrand=true;
					if(XmlValue.CarInfoMap.get("CarSeries").equals("NULL")){
						isNotNull=false;
					}else
						isNotNull=true;
				}
				if(map.containsKey("CarSeries")&&isBrand&&isNotNull){
					// An empty series, for example from the brand cascade above, always blanks the
					// model fields even if the map already has them.
					if(map.get("CarSeries").equals("")){
						map.put("CarType", "");
						map.put("CarTypeId", "");
						map.put("Displacement", "");
					}else if(!map.containsKey("CarType")){//车系改变的时候，车型数据需要清除
						map.put("CarType", "");
						map.put("CarTypeId", "");
						map.put("Displacement", "");
					}
				}
				// Every remaining key becomes a column, so the map must hold only t_vin column
				// names.
				for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
				    String key = it.next();
				    String value = map.get(key);
				    values.put(key, value);
				}
				values.put("UpdateStatus", "1");
				values.put("EndUpdateDate", DateTime.getTimeString());
				// The row is found by the VIN in CarInfoMap, and setCarInfo2 then reloads the
				// cache so the next comparison in this method sees the saved values.
				BaseActivity.db.update("t_vin", values, "VinCode=?",new String[]{XmlValue.CarInfoMap.get("Vin")});
				setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
				String maxSpeedR=XmlValue.CarInfoMap.get("CarSeries");
				if(maxSpeedR!=null&&!"".equals(maxSpeedR)){
					maxSpeedR.equals("NULL");
				}		
			}
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Shows the progress dialog, resets listCar, records action and builds a URL with the brand id
	 * before starting runs. The action given here decides which choice method handles the result.
	 */
	public void getCarSeries(String commonBrandId,String action){
		try{
			Datadialog = new AlertDialog.Builder(activity).setTitle("正在获取数据...").show();
			listCar=new ArrayList<Map<String,String>>();
			Thread updateThread = new Thread(runs);
			isGetData = true;
			this.action=action;
			httpUrl = "http://www.carinfo.example/json/doCodeVin.action?action="+action+"&commonBrandId="+commonBrandId;
			updateThread.start();
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	/**
	 * Same flow as getCarSeries, but the URL carries a series id; the "searchallcartype" action
	 * leads to choiceAllCarType.
	 */
	public void getCarType(String carSeriesId,String action){
		try{
			Datadialog = new AlertDialog.Builder(activity).setTitle("正在获取数据...").show();
			listCar=new ArrayList<Map<String,String>>();
			Thread updateThread = new Thread(runs);
			isGetData = true;
			this.action=action;
			httpUrl = "http://www.carinfo.example/json/doCodeVin.action?action="+action+"&carSeriesId="+carSeriesId;
			updateThread.start();
		}catch(Exception ex){
			BaseActivity.exceptionHandler(ex);
		}
	}
	public static void log(String msg){
		Log.i("override SetCarInfoUtil", ":");
	}
	/**
	 * Reloads XmlValue.CarInfoMap from the t_vin row of vinCode. Null, empty and "null" values are
	 * stored as the "NULL" marker that updateCarInfo compares against. If no row matches, the map
	 * is left unchanged.
	 */
	public static void setCarInfo2(String vinCode) {
		Cursor cur = BaseActivity.db.rawQuery("Select * from t_vin where VinCode is ?", new String[]{String.valueOf(vinCode)});
		cur.moveToFirst();
		// After moveToFirst on an empty result the cursor is after the last row, so an unknown VIN
		// skips every column.
		if (!cur.isAfterLast()) {
			String value = cur.getString(cur.getColumnIndex("VinCode"));
			if (value == null || "" == value || value.equals("value")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("Vin", value);

			value = cur.getString(cur.getColumnIndex("IsTestSteer"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("IsTestSteer", value);

			value = cur.getString(cur.getColumnIndex("CarNumber"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("CarNumber", value);

			value = cur.getString(cur.getColumnIndex("OwnerName"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("OwnerName", value);

			value = cur.getString(cur.getColumnIndex("BuyDate"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("BuyDate", value);

			value = cur.getString(cur.getColumnIndex("Brand"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("Brand", value);

			value = cur.getString(cur
					.getColumnIndex("ManufacturerAddress"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("ManufacturerAddress", value);

			value = cur.getString(cur.getColumnIndex("CarType"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("CarType", value);

			value = cur.getString(cur.getColumnIndex("CarTypeId"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("CarTypeId", value);

			value = cur.getString(cur.getColumnIndex("ProductiveYear"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("ProductiveYear", value);

			value = cur.getString(cur.getColumnIndex("Country"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("Country", value);

			value = cur.getString(cur.getColumnIndex("LiterAvg"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("LiterAvg", value);

			value = cur.getString(cur
					.getColumnIndex("MaintenanceInterval"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("MaintenanceInterval", value);

			value = cur.getString(cur.getColumnIndex("CarColor"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("CarColor", value);

			value = cur.getString(cur.getColumnIndex("FuelOilType"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("FuelOilType", value);

			value = cur.getString(cur.getColumnIndex("CarPic"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("CarPic", value);

			value = cur.getString(cur.getColumnIndex("CarSeries"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("CarSeries", value);

			value = cur.getString(cur.getColumnIndex("Manufacturer"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("Manufacturer", value);

			value = cur.getString(cur.getColumnIndex("Mid"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("Mid", value);

			value = cur.getString(cur.getColumnIndex("CarSeriesId"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("CarSeriesId", value);

			value = cur.getString(cur.getColumnIndex("Nick"));
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("Nick", value);

			value = cur.getString(cur.getColumnIndex("TotalMileage"));
			log("总里程为：" + value);
			if (value == null || "" == value || value.equals("null")) {
				value = "NULL";
			}
			XmlValue.CarInfoMap.put("TotalMileage", value);

		} 


	}
}
