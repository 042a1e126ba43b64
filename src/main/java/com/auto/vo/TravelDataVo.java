/*
 * A plain holder for one travel-data record: driving distance, a flag, a set of engine and vehicle
 * readings, and a creation date. Every reading is kept as a String exactly as set, with no
 * parsing, units or validation, so any numeric conversion falls to the caller. Getters return what
 * was last set, or null if nothing was.
 */
package com.auto.vo;

public class TravelDataVo {

	/**
	 * Kept apart from dist; nothing here links the two values or keeps them consistent.
	 */
	private String distSubtotal;//行驶里程
	
	public String getDistSubtotal() {
		return distSubtotal;
	}




	public void setDistSubtotal(String distSubtotal) {
		this.distSubtotal = distSubtotal;
	}






	/**
	 * Boxed Integer, so it is null until set; unboxing it into an int while unset throws a
	 * NullPointerException.
	 */
	private Integer onlyFlag;//1 日程 2 累计

    // S0 计算负荷值 %
    private String	engineLoadValue;

    // S1 引擎水温 摄氏度
    private String	engineCoolant;

    // S2 长期燃油修正1 %
    private String	ltfuelTrim;

    // S3 短期燃油修正1 %
    private String	stfuelTrim;

    // S4 燃油压力 kpa
    private String	fuelPressure;

    // S5 发动机进气MAP kpa
    private String	map;

    //S6发动机转速 /分
    private String	engineRpm;

    //S7车速 km/h
    private String	vehicleSpeed;

    //S8点火提前 度
    private String	timingAdvance;

    //S9进气温度 摄氏度
    private String	intakeTemp;

    //S10进气质量流量 gr/s
    private String	airFlowRate;

    //S11节气门位置 %
    private String	acceleratorPedalPosition;

    //S12一公里油耗
    private String	lkm;
    
    //里程
    private String dist;

 // 创建日期
 	private String createDate;

    

	/**
	 * Stored as a String as set; no date format is checked or enforced here.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}



	/**
	 * May return null; compare with equals or check null before unboxing, e.g. against 1 or 2.
	 */
	public Integer getOnlyFlag() {
		return onlyFlag;
	}

	public void setOnlyFlag(Integer onlyFlag) {
		this.onlyFlag = onlyFlag;
	}

	public String getEngineLoadValue() {
		return engineLoadValue;
	}

	public void setEngineLoadValue(String engineLoadValue) {
		this.engineLoadValue = engineLoadValue;
	}

	public String getEngineCoolant() {
		return engineCoolant;
	}

	public void setEngineCoolant(String engineCoolant) {
		this.engineCoolant = engineCoolant;
	}

	public String getLtfuelTrim() {
		return ltfuelTrim;
	}

	public void setLtfuelTrim(String ltfuelTrim) {
		this.ltfuelTrim = ltfuelTrim;
	}

	public String getStfuelTrim() {
		return stfuelTrim;
	}

	public void setStfuelTrim(String stfuelTrim) {
		this.stfuelTrim = stfuelTrim;
	}

	public String getFuelPressure() {
		return fuelPressure;
	}

	public void setFuelPressure(String fuelPressure) {
		this.fuelPressure = fuelPressure;
	}

	/**
	 * Returns the reading string for the field of this name, not a collection.
	 */
	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getEngineRpm() {
		return engineRpm;
	}

	public void setEngineRpm(String engineRpm) {
		this.engineRpm = engineRpm;
	}

	public String getVehicleSpeed() {
		return vehicleSpeed;
	}

	public void setVehicleSpeed(String vehicleSpeed) {
		this.vehicleSpeed = vehicleSpeed;
	}

	public String getTimingAdvance() {
		return timingAdvance;
	}

	public void setTimingAdvance(String timingAdvance) {
		this.timingAdvance = timingAdvance;
	}

	public String getIntakeTemp() {
		return intakeTemp;
	}

	public void setIntakeTemp(String intakeTemp) {
		this.intakeTemp = intakeTemp;
	}

	public String getAirFlowRate() {
		return airFlowRate;
	}

	public void setAirFlowRate(String airFlowRate) {
		this.airFlowRate = airFlowRate;
	}

	public String getAcceleratorPedalPosition() {
		return acceleratorPedalPosition;
	}

	public void setAcceleratorPedalPosition(String acceleratorPedalPosition) {
		this.acceleratorPedalPosition = acceleratorPedalPosition;
	}

	/**
	 * A String like the other readings; parsing it, e.g. with Double.parseDouble, throws on null
	 * or non-numeric text.
	 */
	public String getLkm() {
		return lkm;
	}

	public void setLkm(String lkm) {
		this.lkm = lkm;
	}

	/**
	 * Independent of distSubtotal; setting one leaves the other unchanged.
	 */
	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}
	
	
	
	
}
