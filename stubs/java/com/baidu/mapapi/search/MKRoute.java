// Stand-in for the Baidu map SDK's route: its points in order and their length in metres.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private static final double EARTH_RADIUS_M = 6371000;

	private GeoPoint start, end;
	private GeoPoint[] points;
	private int distance;

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[] points) {
		this.start = start;
		this.end = end;
		this.points = points;
		double d = 0;
		for (int i = 1; points != null && i < points.length; i++)
			if (points[i - 1] != null && points[i] != null)
				d += distanceM(points[i - 1], points[i]);
		// The length is computed here as the sum of great-circle legs between neighbouring
		// non-null points, not taken from Baidu's route service.
		distance = (int) Math.round(d);
	}

	/** The route's points, start to end, as given to customizeRoute. */
	public GeoPoint[] getPoints() {
		return points;
	}

	/** The great-circle length of the route in metres. */
	public int getDistance() {
		return distance;
	}

	static double distanceM(GeoPoint a, GeoPoint b) {
		double la1 = Math.toRadians(a.getLatitudeE6() / 1e6), la2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLa = la2 - la1, dLo = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
