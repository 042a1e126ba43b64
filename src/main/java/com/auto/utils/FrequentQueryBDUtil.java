/*
 * Joins the Brand, CarSeries and CarType entries of XmlValue.CarInfoMap into one string separated
 * by single spaces.
 */
package com.auto.utils;

public class FrequentQueryBDUtil {
	
	/**
	 *  获取车辆信息
	 */
	public static String getCarInfo(){
		String carInfo = "";
		carInfo += XmlValue.CarInfoMap.get("Brand") + " ";
		carInfo += XmlValue.CarInfoMap.get("CarSeries") + " ";
		carInfo += XmlValue.CarInfoMap.get("CarType");
		return carInfo;
	}
}
