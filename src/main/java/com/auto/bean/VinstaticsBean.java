/*
 * Carries one set of statistics as a single object: usage counts, test counts and best results,
 * check scores, fuel, distance and time totals, plus an optional type value and a province. Every
 * numeric statistic, counts included, is a double, and the three constructors differ only in
 * whether they also take the type value first or the province last. After construction each value
 * can be read or replaced through its own getter and setter, and the package-private fields can
 * also be reached directly by other classes in this package.
 */
package com.auto.bean;

public class VinstaticsBean {
	/**
	 * Set only by the third constructor or by setStaticsType; the other constructors leave it at
	 * 0.0.
	 */
	double StaticsType;
	double fuelCount;// 加油次数
	double bmtestBestBeat;// 百秒跑击败人数
	double lastCarCheck;// 最新体检分
	double decelerCount;// 急减速次数
	double carCheckCount;// 体检次数
	double avgFuel;// 平均百公里油耗
	double bltestBestBeat;// 百里加速击败人数
	double distCount;// 行程
	double bltestCount;// 百里加速次数
	double faultCodeCount;// 故障码次数
	double zdtestCount;// 制动测试次数
	double bmSeriesBestScore;// 百秒跑最优连胜
	double carCheckAvg;// 体检平均分
	double blSeriesBestScore;// 百里加速最优连胜
	double bmtestBestScore;// 百秒跑最高速度
	double zdSeriesBestScore;// 制动最优连胜
	double zdtestBestBeat;// 制动击败人数
	double timeCount;// 总机时
	double bltestBestScore;// 百里加速最优成绩
	double zdtestBestScore;// 制动最高速度
	double clearCodeCount;// 清码次数
	double accelerCount;// 急加速次数
	double bmtestCount;// 百秒跑次数
	double wzcxCount;// 违章查询次数
	/**
	 * Set only by the second constructor or by setProvince; otherwise null.
	 */
	String province;// 省份

	/**
	 * Takes the 24 statistics in field declaration order; because every parameter is a double,
	 * swapping two arguments still compiles, so call sites must follow this order exactly.
	 * StaticsType stays 0.0 and province stays null.
	 */
	public VinstaticsBean(double fuelCount, double bmtestBestBeat, double lastCarCheck, double decelerCount,
			double carCheckCount, double avgFuel, double bltestBestBeat, double distCount, double bltestCount,
			double faultCodeCount, double zdtestCount, double bmSeriesBestScore, double carCheckAvg,
			double blSeriesBestScore, double bmtestBestScore, double zdSeriesBestScore, double zdtestBestBeat,
			double timeCount, double bltestBestScore, double zdtestBestScore, double clearCodeCount,
			double accelerCount, double bmtestCount, double wzcxCount) {
		super();
		this.fuelCount = fuelCount;
		this.bmtestBestBeat = bmtestBestBeat;
		this.lastCarCheck = lastCarCheck;
		this.decelerCount = decelerCount;
		this.carCheckCount = carCheckCount;
		this.avgFuel = avgFuel;
		this.bltestBestBeat = bltestBestBeat;
		this.distCount = distCount;
		this.bltestCount = bltestCount;
		this.faultCodeCount = faultCodeCount;
		this.zdtestCount = zdtestCount;
		this.bmSeriesBestScore = bmSeriesBestScore;
		this.carCheckAvg = carCheckAvg;
		this.blSeriesBestScore = blSeriesBestScore;
		this.bmtestBestScore = bmtestBestScore;
		this.zdSeriesBestScore = zdSeriesBestScore;
		this.zdtestBestBeat = zdtestBestBeat;
		this.timeCount = timeCount;
		this.bltestBestScore = bltestBestScore;
		this.zdtestBestScore = zdtestBestScore;
		this.clearCodeCount = clearCodeCount;
		this.accelerCount = accelerCount;
		this.bmtestCount = bmtestCount;
		this.wzcxCount = wzcxCount;
	}

	/**
	 * Takes the same 24 values in the same order as the first constructor, followed by the
	 * province string, the only non-double parameter, which is what selects this overload.
	 */
	public VinstaticsBean(double fuelCount, double bmtestBestBeat, double lastCarCheck, double decelerCount,
			double carCheckCount, double avgFuel, double bltestBestBeat, double distCount, double bltestCount,
			double faultCodeCount, double zdtestCount, double bmSeriesBestScore, double carCheckAvg,
			double blSeriesBestScore, double bmtestBestScore, double zdSeriesBestScore, double zdtestBestBeat,
			double timeCount, double bltestBestScore, double zdtestBestScore, double clearCodeCount,
			double accelerCount, double bmtestCount, double wzcxCount, String province) {
		super();
		this.fuelCount = fuelCount;
		this.bmtestBestBeat = bmtestBestBeat;
		this.lastCarCheck = lastCarCheck;
		this.decelerCount = decelerCount;
		this.carCheckCount = carCheckCount;
		this.avgFuel = avgFuel;
		this.bltestBestBeat = bltestBestBeat;
		this.distCount = distCount;
		this.bltestCount = bltestCount;
		this.faultCodeCount = faultCodeCount;
		this.zdtestCount = zdtestCount;
		this.bmSeriesBestScore = bmSeriesBestScore;
		this.carCheckAvg = carCheckAvg;
		this.blSeriesBestScore = blSeriesBestScore;
		this.bmtestBestScore = bmtestBestScore;
		this.zdSeriesBestScore = zdSeriesBestScore;
		this.zdtestBestBeat = zdtestBestBeat;
		this.timeCount = timeCount;
		this.bltestBestScore = bltestBestScore;
		this.zdtestBestScore = zdtestBestScore;
		this.clearCodeCount = clearCodeCount;
		this.accelerCount = accelerCount;
		this.bmtestCount = bmtestCount;
		this.wzcxCount = wzcxCount;
		this.province = province;
	}

	/**
	 * Puts the type value in front of the same 24 statistics, making 25 doubles; Java picks the
	 * overload by argument count, so 24 doubles reach the first constructor and one extra double
	 * shifts every value into this one. Province stays null.
	 */
	public VinstaticsBean(double staticsType,double fuelCount, double bmtestBestBeat, double lastCarCheck, double decelerCount,
			double carCheckCount, double avgFuel, double bltestBestBeat, double distCount, double bltestCount,
			double faultCodeCount, double zdtestCount, double bmSeriesBestScore, double carCheckAvg,
			double blSeriesBestScore, double bmtestBestScore, double zdSeriesBestScore, double zdtestBestBeat,
			double timeCount, double bltestBestScore, double zdtestBestScore, double clearCodeCount,
			double accelerCount, double bmtestCount, double wzcxCount) {
		super();
		this.StaticsType=staticsType;
		this.fuelCount = fuelCount;
		this.bmtestBestBeat = bmtestBestBeat;
		this.lastCarCheck = lastCarCheck;
		this.decelerCount = decelerCount;
		this.carCheckCount = carCheckCount;
		this.avgFuel = avgFuel;
		this.bltestBestBeat = bltestBestBeat;
		this.distCount = distCount;
		this.bltestCount = bltestCount;
		this.faultCodeCount = faultCodeCount;
		this.zdtestCount = zdtestCount;
		this.bmSeriesBestScore = bmSeriesBestScore;
		this.carCheckAvg = carCheckAvg;
		this.blSeriesBestScore = blSeriesBestScore;
		this.bmtestBestScore = bmtestBestScore;
		this.zdSeriesBestScore = zdSeriesBestScore;
		this.zdtestBestBeat = zdtestBestBeat;
		this.timeCount = timeCount;
		this.bltestBestScore = bltestBestScore;
		this.zdtestBestScore = zdtestBestScore;
		this.clearCodeCount = clearCodeCount;
		this.accelerCount = accelerCount;
		this.bmtestCount = bmtestCount;
		this.wzcxCount = wzcxCount;
	}

	/**
	 * Returns null unless the second constructor or setProvince supplied a value.
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * Accepts any string, including null; the value is not checked against any list.
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Returns 0.0 for objects built by the first two constructors unless setStaticsType was
	 * called.
	 */
	public double getStaticsType() {
		return StaticsType;
	}

	/**
	 * The parameter is lower case and the field capitalised, so the plain assignment writes the
	 * field without this.
	 */
	public void setStaticsType(double staticsType) {
		StaticsType = staticsType;
	}

	/**
	 * Counts like this one are stored as doubles, so a value of 3 reads back as 3.0 and callers
	 * wanting whole numbers must convert.
	 */
	public double getFuelCount() {
		return fuelCount;
	}

	public void setFuelCount(double fuelCount) {
		this.fuelCount = fuelCount;
	}

	/**
	 * Values come back exactly as stored; the bean does no calculation or range check on any
	 * statistic.
	 */
	public double getBmtestBestBeat() {
		return bmtestBestBeat;
	}

	public void setBmtestBestBeat(double bmtestBestBeat) {
		this.bmtestBestBeat = bmtestBestBeat;
	}

	public double getLastCarCheck() {
		return lastCarCheck;
	}

	/**
	 * Setting a new latest score leaves carCheckCount and carCheckAvg untouched, so callers must
	 * update all three together to keep them consistent.
	 */
	public void setLastCarCheck(double lastCarCheck) {
		this.lastCarCheck = lastCarCheck;
	}

	public double getDecelerCount() {
		return decelerCount;
	}

	public void setDecelerCount(double decelerCount) {
		this.decelerCount = decelerCount;
	}

	public double getCarCheckCount() {
		return carCheckCount;
	}

	public void setCarCheckCount(double carCheckCount) {
		this.carCheckCount = carCheckCount;
	}

	/**
	 * The average is stored as passed in, not derived from distCount or fuelCount.
	 */
	public double getAvgFuel() {
		return avgFuel;
	}

	public void setAvgFuel(double avgFuel) {
		this.avgFuel = avgFuel;
	}

	public double getBltestBestBeat() {
		return bltestBestBeat;
	}

	public void setBltestBestBeat(double bltestBestBeat) {
		this.bltestBestBeat = bltestBestBeat;
	}

	/**
	 * distCount and timeCount are totals supplied by the caller; nothing in this bean adds to
	 * them.
	 */
	public double getDistCount() {
		return distCount;
	}

	public void setDistCount(double distCount) {
		this.distCount = distCount;
	}

	public double getBltestCount() {
		return bltestCount;
	}

	public void setBltestCount(double bltestCount) {
		this.bltestCount = bltestCount;
	}

	public double getFaultCodeCount() {
		return faultCodeCount;
	}

	public void setFaultCodeCount(double faultCodeCount) {
		this.faultCodeCount = faultCodeCount;
	}

	public double getZdtestCount() {
		return zdtestCount;
	}

	public void setZdtestCount(double zdtestCount) {
		this.zdtestCount = zdtestCount;
	}

	/**
	 * bmSeriesBestScore is kept apart from bmtestBestScore, and setting one never changes the
	 * other; the bl and zd pairs behave the same way.
	 */
	public double getBmSeriesBestScore() {
		return bmSeriesBestScore;
	}

	public void setBmSeriesBestScore(double bmSeriesBestScore) {
		this.bmSeriesBestScore = bmSeriesBestScore;
	}

	public double getCarCheckAvg() {
		return carCheckAvg;
	}

	public void setCarCheckAvg(double carCheckAvg) {
		this.carCheckAvg = carCheckAvg;
	}

	public double getBlSeriesBestScore() {
		return blSeriesBestScore;
	}

	public void setBlSeriesBestScore(double blSeriesBestScore) {
		this.blSeriesBestScore = blSeriesBestScore;
	}

	public double getBmtestBestScore() {
		return bmtestBestScore;
	}

	public void setBmtestBestScore(double bmtestBestScore) {
		this.bmtestBestScore = bmtestBestScore;
	}

	public double getZdSeriesBestScore() {
		return zdSeriesBestScore;
	}

	public void setZdSeriesBestScore(double zdSeriesBestScore) {
		this.zdSeriesBestScore = zdSeriesBestScore;
	}

	public double getZdtestBestBeat() {
		return zdtestBestBeat;
	}

	public void setZdtestBestBeat(double zdtestBestBeat) {
		this.zdtestBestBeat = zdtestBestBeat;
	}

	public double getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(double timeCount) {
		this.timeCount = timeCount;
	}

	public double getBltestBestScore() {
		return bltestBestScore;
	}

	public void setBltestBestScore(double bltestBestScore) {
		this.bltestBestScore = bltestBestScore;
	}

	public double getZdtestBestScore() {
		return zdtestBestScore;
	}

	public void setZdtestBestScore(double zdtestBestScore) {
		this.zdtestBestScore = zdtestBestScore;
	}

	/**
	 * clearCodeCount and faultCodeCount are separate values; raising one does not lower the other.
	 */
	public double getClearCodeCount() {
		return clearCodeCount;
	}

	public void setClearCodeCount(double clearCodeCount) {
		this.clearCodeCount = clearCodeCount;
	}

	/**
	 * accelerCount and decelerCount are independent; neither setter touches the other.
	 */
	public double getAccelerCount() {
		return accelerCount;
	}

	public void setAccelerCount(double accelerCount) {
		this.accelerCount = accelerCount;
	}

	public double getBmtestCount() {
		return bmtestCount;
	}

	public void setBmtestCount(double bmtestCount) {
		this.bmtestCount = bmtestCount;
	}

	/**
	 * wzcxCount is the last of the 24 constructor statistics, so a new statistic needs a field, a
	 * parameter in all three constructors and a getter and setter pair.
	 */
	public double getWzcxCount() {
		return wzcxCount;
	}

	public void setWzcxCount(double wzcxCount) {
		this.wzcxCount = wzcxCount;
	}

}
