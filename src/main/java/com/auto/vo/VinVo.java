/*
 * A plain holder for one vehicle's record: VIN data, brand, plate, owner, purchase date,
 * maintenance details, and int ids for the user, car type, series and manufacturer. Getters and
 * setters copy values straight through with no checks. Text fields start as null and int ids start
 * as 0 until set, so a stored 0 looks the same as one never set. toString prints only the
 * VIN-related subset of the fields.
 */
package com.auto.vo;

public class VinVo {

    //汽车品牌
    private String	brand;

    //VIN码
    private String	vinCode;

    //VIN码国别
    private String	country;

    //VIN码生产厂商
    private String	manufacturerAddress;

    //车型
    private String	carType;
    
    //车的号牌
    private String	carNumber;

    //VIN码生产年份
    private String	productiveYear;

    //核心软件信息
    private String	calibrationId;

    //核心软件信息表示符
    private String	calibrationIdDataSource;


    //SP值
    private String	spValue;

    //总里程
    private String	totalMileage;

    //是否测评过衡锋模块
    private String	isTestSteer;

    //所有者名称
    private String	ownerName;

    //购车日期
    private String	buyDate;

    //油箱容积
    private String	literAvg;
	
	
	//保养周期  
	private String maintenanceInterval;
	
	//车辆颜色
	private String carColor;
	
	//油品标号
	private String fuelOilType;
	
	//车辆图片

    private String	carPic;
    
    //车主id
    private int userId;
    //数据码
    private int id;

    /**
     * Paired with vinCode in the same way calibrationIdDataSource is paired with calibrationId;
     * all four appear in toString.
     */
    private String vinCodeDataSource;

    /**
     * The only field whose name starts with a capital letter. Its getter and setter still use the
     * usual getUpdateStatus and setUpdateStatus names.
     */
    private String UpdateStatus;

    //车主id
    private int mid;
    
    //车型id
    private int carTypeId;

    /**
     * Name text kept alongside carSeriesId; nothing here keeps the name and the id consistent.
     */
    private String carSeries;
    
    //生产厂商id
    private int manufacturerId;

    private String nick;
    
    //车系id
    private int carSeriesId;
    
    
    
    
    
	/**
	 * Returns 0 when never set, since int fields default to 0.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * userId and mid are stored separately; setting one does not update the other.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getVinCode() {
		return vinCode;
	}

	public void setVinCode(String vinCode) {
		this.vinCode = vinCode;
	}

	public String getVinCodeDataSource() {
		return vinCodeDataSource;
	}

	public void setVinCodeDataSource(String vinCodeDataSource) {
		this.vinCodeDataSource = vinCodeDataSource;
	}

	public String getCalibrationId() {
		return calibrationId;
	}

	public void setCalibrationId(String calibrationId) {
		this.calibrationId = calibrationId;
	}

	public String getCalibrationIdDataSource() {
		return calibrationIdDataSource;
	}

	public void setCalibrationIdDataSource(String calibrationIdDataSource) {
		this.calibrationIdDataSource = calibrationIdDataSource;
	}

	public String getSpValue() {
		return spValue;
	}

	public void setSpValue(String spValue) {
		this.spValue = spValue;
	}

	/**
	 * Kept as a String; a caller doing arithmetic must parse it and handle null or non-numeric
	 * text.
	 */
	public String getTotalMileage() {
		return totalMileage;
	}

	public void setTotalMileage(String totalMileage) {
		this.totalMileage = totalMileage;
	}

	/**
	 * A String rather than a boolean, so callers must compare by value, and null means not set.
	 */
	public String getIsTestSteer() {
		return isTestSteer;
	}

	public void setIsTestSteer(String isTestSteer) {
		this.isTestSteer = isTestSteer;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getManufacturerAddress() {
		return manufacturerAddress;
	}

	public void setManufacturerAddress(String manufacturerAddress) {
		this.manufacturerAddress = manufacturerAddress;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getProductiveYear() {
		return productiveYear;
	}

	public void setProductiveYear(String productiveYear) {
		this.productiveYear = productiveYear;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Kept as text like the other measures here; no unit or number format is enforced.
	 */
	public String getLiterAvg() {
		return literAvg;
	}

	public void setLiterAvg(String literAvg) {
		this.literAvg = literAvg;
	}

	public String getMaintenanceInterval() {
		return maintenanceInterval;
	}

	public void setMaintenanceInterval(String maintenanceInterval) {
		this.maintenanceInterval = maintenanceInterval;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getFuelOilType() {
		return fuelOilType;
	}

	public void setFuelOilType(String fuelOilType) {
		this.fuelOilType = fuelOilType;
	}

	public String getCarPic() {
		return carPic;
	}

	public void setCarPic(String carPic) {
		this.carPic = carPic;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(int carTypeId) {
		this.carTypeId = carTypeId;
	}

	public String getCarSeries() {
		return carSeries;
	}

	public void setCarSeries(String carSeries) {
		this.carSeries = carSeries;
	}

	public String getUpdateStatus() {
		return UpdateStatus;
	}

	/**
	 * The parameter differs from the field only in case, so the plain assignment needs no this.
	 * prefix.
	 */
	public void setUpdateStatus(String updateStatus) {
		UpdateStatus = updateStatus;
	}

	public int getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(int manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * Defaults to 0 like the other ids until set.
	 */
	public int getCarSeriesId() {
		return carSeriesId;
	}

	public void setCarSeriesId(int carSeriesId) {
		this.carSeriesId = carSeriesId;
	}

	/**
	 * The label reads TVIN rather than the class name. Only six fields are printed: vinCode,
	 * vinCodeDataSource, calibrationId, calibrationIdDataSource, spValue and totalMileage, so logs
	 * omit brand, owner and ids.
	 */
	@Override
	public String toString() {
		// String concatenation prints any unset field as the text null instead of throwing.
		return "TVIN [vinCode=" + vinCode + ", vinCodeDataSource=" + vinCodeDataSource + ", calibrationId="
				+ calibrationId + ", calibrationIdDataSource=" + calibrationIdDataSource + ", spValue=" + spValue
				+ ", totalMileage=" + totalMileage + "]";
	}
	
	

    

}
