/*
 * Describes one maintenance entry: an id, a mileage value, a month value and a list of integer
 * item codes. The list starts empty and is filled only through the reference getMaintenanceitems
 * returns.
 */
package com.auto.bean;

import java.util.ArrayList;

public class MaintainBean {
	private int id;
	private int MaintenanceMileage;
	private int MaintenanceMonth;
	private ArrayList<Integer> Maintenanceitems = new ArrayList<Integer>();

	public MaintainBean(int id, int MaintenanceMileage, int MaintenanceMonth) {
		this.id = id;
		this.MaintenanceMileage = MaintenanceMileage;
		this.MaintenanceMonth = MaintenanceMonth;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMaintenanceMileage() {
		return MaintenanceMileage;
	}

	public void setMaintenanceMileage(int maintenanceMileage) {
		MaintenanceMileage = maintenanceMileage;
	}

	public int getMaintenanceMonth() {
		return MaintenanceMonth;
	}

	public void setMaintenanceMonth(int maintenanceMonth) {
		MaintenanceMonth = maintenanceMonth;
	}

	/**
	 * Returns the field's own list rather than a copy, so items the caller adds or removes change
	 * this bean directly.
	 */
	public ArrayList<Integer> getMaintenanceitems() {
		return Maintenanceitems;
	}

}
