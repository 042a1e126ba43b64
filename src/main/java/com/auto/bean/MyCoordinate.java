/*
 * Pairs a GeoPoint from the imported map library with the readings recorded at that point: engine
 * speed, vehicle speed, accelerator position, distance and time, all held as strings. The
 * constructor sets every value, and each one can later be replaced through its own setter, so one
 * object can be updated in place as readings change.
 */
package com.auto.bean;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyCoordinate {
	private GeoPoint geoPoint;
	private String EngineRpm;
	private String VehicleSpeed;
	private String AcceleratorPedalPosition;
	private String Distance;
	private String Time;

	/**
	 * Stores every argument as given, with no parsing or checking, so numeric readings keep
	 * whatever text form the caller chose.
	 */
	public MyCoordinate(GeoPoint geoPoint, String EngineRpm,
			String VehicleSpeed, String AcceleratorPedalPosition,
			String Distance, String Time) {
		this.geoPoint = geoPoint;
		this.EngineRpm = EngineRpm;
		this.VehicleSpeed = VehicleSpeed;
		this.AcceleratorPedalPosition = AcceleratorPedalPosition;
		this.Distance = Distance;
		this.Time = Time;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
	
	public void setGeoPoint(GeoPoint geoPoint) {
		 this.geoPoint = geoPoint;
	}

	public String getEngineRpm() {
		return EngineRpm;
	}

	public void setEngineRpm(String EngineRpm) {
		this.EngineRpm = EngineRpm;
	}

	public String getVehicleSpeed() {
		return VehicleSpeed;
	}

	public void setVehicleSpeed(String VehicleSpeed) {
		this.VehicleSpeed = VehicleSpeed;
	}

	public String getAcceleratorPedalPosition() {
		return AcceleratorPedalPosition;
	}

	public void setAcceleratorPedalPosition(String AcceleratorPedalPosition) {
		this.AcceleratorPedalPosition = AcceleratorPedalPosition;
	}

	public String getDistance() {
		return this.Distance;
	}

	public void setDistance(String Distance) {
		this.Distance = Distance;
	}

	public String getTime() {
		return this.Time;
	}

	public void setTime(String Time) {
		this.Time = Time;
	}
}
