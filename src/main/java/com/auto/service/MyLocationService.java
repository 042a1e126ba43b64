/*
 * Runs as a started service that asks the system for GPS fixes every second with no minimum
 * distance. On each fix it writes the latitude, longitude and accuracy into static fields of
 * MainActivity. The inner listener also keeps a stored previous point and replaces it only when
 * the scaled distance from that point reaches 10. Updates are requested in onCreate and removed in
 * onDestroy, so they last as long as the service instance.
 */
package com.auto.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.auto.activity.MainActivity;

public class MyLocationService extends Service {
	
	public static final String RECORDID = "recordid";

	LocationManager locMag;
	LocationListener locLis;
	LocationProvider locPro;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locMag = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locLis = new MyLocationListener(MyLocationService.this);
		locMag.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000, 0,locLis);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		if (locMag != null && locLis != null) {
			locMag.removeUpdates(locLis);
		}
		super.onDestroy();
	}
	
	public static final String BROADCAST_ROUTE_UPDATE = "broadcast_route_update";
	
	/**
	 * The stored previous point starts at latitude 0, longitude 0, so the first fix is measured
	 * against that point.
	 */
	public double preLog = 0.0;
	public double preLat = 0.0;
	public double endLog = 0.0;
	public double endLat = 0.0;
	
	private class MyLocationListener implements LocationListener {
		
		MyLocationService myLocationService;
		
		MyLocationListener(MyLocationService paramMyLocationService){
			this.myLocationService = paramMyLocationService;
		}

		@Override
		public void onLocationChanged(Location location) {
			
			Double speed = 0.0;
			float[] results = new float[3];
			
			location.getSpeed();
			
			// lat 维度 指南北  log 经度，指东西
			Double startlat = preLat;
			Double startlog = preLog;
			
			// 系统提供的今时位置 wgs84
			Double lat = location.getLatitude();
			Double log = location.getLongitude();
			MainActivity.latitude = lat;
			MainActivity.longitude = log;
			MainActivity.locRadius = location.getAccuracy();
			
			Log.i("override", "系统定位,如何lat：" +  lat + ",log：" + log);
			
			Location.distanceBetween(startlat, startlog, lat, log, results);
			
			// Multiplies the distance in metres by 1.609344. For example, 5 m gives about 8.05,
			// which is below 10 and keeps the old point, while 7 m gives about 11.27 and replaces
			// it.
			speed = results[0] * 1.609344;
			
			Log.i("override", "系统定位,arrayOfFloat1：" + speed);
			
			
			if(!(speed < 10.0)){
				preLat = lat;
				preLog = log;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

}
