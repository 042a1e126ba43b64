// Stand-in for the Baidu map SDK's my-location overlay: it holds the location data set on it.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	final MapView mapView;
	LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}
}
