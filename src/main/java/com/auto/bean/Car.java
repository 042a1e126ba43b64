/*
 * Holds one car's id, brand, series, type and number as public fields, all set once by the
 * constructor.
 */
package com.auto.bean;

public class Car {
	public int id;
	public String brand;
	public String series;
	public String type;
	public String number;

	public Car(int id, String brand, String series, String type, String number) {
		super();
		this.id = id;
		this.brand = brand;
		this.series = series;
		this.type = type;
		this.number = number;
	}
}
