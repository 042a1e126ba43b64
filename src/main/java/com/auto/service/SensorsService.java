package com.auto.service;

/**
 * 从OBD适配器读取车辆数据的服务。当前连接车辆的VIN码在这里保存。
 */
public class SensorsService {

	private static String vin;

	/** 当前连接车辆的VIN码，未读到时为null */
	public static String vinCode() {
		return vin;
	}
}
