/*
 * Keeps live vehicle readings and running figures as static fields, so every part of the program
 * reads and writes one shared set of values no matter which object it holds. getInstance lazily
 * creates a single object, which carries no instance state of its own.
 */
package com.auto.bean;

public class CarInfo {
	private static CarInfo carInfo;

	public static double engineRpm;// 发动机转速
	public static double engineRpmAve;// 发动机转速平均值
	public static double maxEngineRpm;// 发动机最大转速

	public static double vehicleSpeed;// 车速
	public static double vehicleSpeedAve;// 车速平均值
	public static double maxVehicleSpeed;// 车速最大值

	public static double engineCoolant;// 发动机冷却液

	public static double engineLoadValue;// 发动机负荷
	public static double dist;// 行程
	public static double instantFuel;// 瞬时油耗
	public static double idlingFuel;// 怠速百公里油耗
	public static double customIdlingFuel;// 自定义1怠百公里油耗
	public static double beginMileage;// 起始里程

	public static double acceleratorPedalPosition;// 加速踏板位置
	public static double acceleratorPedalPositionAvg;// 加速踏板位置平均值
	public static double maxAcceleratorPedalPosition;// 加速器最大位置

	public static double intakeTemp;// 进气温度
	public static double lTFuelTrim;// 长期燃油修正系数
	public static double sTFuelTrim;// 短期燃油修正系数
	public static double map;// 进气歧管压力
	public static double airFlowRate;// 主警风量
	public static double timingAdvance;// 点火提前角
	public static double fuelPressure;// 燃油压力
	public static double showUsaLiter;
	public static double showLastUsaLiter;

	public static double totalTime;// 运行时间

	/**
	 * The private constructor leaves getInstance as the only way to obtain an object.
	 */
	private CarInfo() {

	}

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static CarInfo getInstance() {
		if (carInfo == null) {
			carInfo = new CarInfo();
		}
		return carInfo;
	}
}
