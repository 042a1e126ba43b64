// Stand-in for the Baidu map SDK's search service: straight-line driving routes, and geocoding from a small seed of cities.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;

public class MKSearch {

	/** The error code of a search with no answer; 0 means success. */
	private static final int ERROR_NO_RESULT = 100;
	/** A point farther than this from every seed place has no address. */
	private static final double MAX_PLACE_DISTANCE_M = 500000;

	private static final Place[] SEED = {
		new Place("北京市", "北京市", "东城区", "东长安街", 39.90, 116.40),
		new Place("上海市", "上海市", "黄浦区", "南京东路", 31.23, 121.47),
		new Place("广东省", "广州市", "越秀区", "中山五路", 23.13, 113.26),
		new Place("广东省", "深圳市", "福田区", "深南大道", 22.54, 114.06),
		new Place("浙江省", "杭州市", "上城区", "延安路", 30.27, 120.15),
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int drivingPolicy;

	/**
	 * The manager is ignored, and no connection to Baidu's service is made.
	 */
	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/** Kept for the caller; a straight-line route is the same under every policy. */
	public void setDrivingPolicy(int policy) {
		drivingPolicy = policy;
	}

	/** Answers a route start, midpoint, end; a node without a point is placed by its name (or city) in the seed. */
	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint a = locate(start, startCity), b = locate(end, endCity);
		MKDrivingRouteResult result = null;
		if (a != null && b != null) {
			GeoPoint mid = new GeoPoint((int) (((long) a.getLatitudeE6() + b.getLatitudeE6()) / 2), (int) (((long) a.getLongitudeE6() + b.getLongitudeE6()) / 2));
			MKRoute route = new MKRoute();
			route.customizeRoute(a, b, new GeoPoint[] { a, mid, b });
			MKPlanNode from = new MKPlanNode();
			from.pt = a;
			from.name = start.name;
			result = new MKDrivingRouteResult(from, Collections.singletonList(new MKRoutePlan(Collections.singletonList(route))));
		}
		final MKDrivingRouteResult r = result;
		final int error = r == null ? ERROR_NO_RESULT : 0;
		// The answer is posted to the main looper, so the listener fires only once that looper
		// runs. The Baidu SDK answers from its servers instead.
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(r, error);
			}
		});
	}

	/** Answers the seed city named in the address, or else in the city argument. */
	public void geocode(String address, String city) {
		Place p = byName(address);
		if (p == null)
			p = byName(city);
		deliverAddr(p == null ? null : p.info(0, p.point()));
	}

	/** Answers the seed place nearest the point, or an error when none is within 500 km. */
	public void reverseGeocode(GeoPoint point) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		for (Place p : SEED) {
			double d = point == null ? Double.MAX_VALUE : MKRoute.distanceM(point, p.point());
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		// Only the five seed places can be answered. A null point, or one more than 500 km from
		// all of them, gets the no-result error.
		deliverAddr(bestD > MAX_PLACE_DISTANCE_M ? null : best.info(1, point));
	}

	private void deliverAddr(final MKAddrInfo info) {
		final int error = info == null ? ERROR_NO_RESULT : 0;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetAddrResult(info, error);
			}
		});
	}

	private static GeoPoint locate(MKPlanNode node, String city) {
		if (node == null)
			return null;
		if (node.pt != null)
			return node.pt;
		Place p = byName(node.name);
		if (p == null)
			p = byName(city);
		return p == null ? null : p.point();
	}

	private static Place byName(String text) {
		if (text == null)
			return null;
		for (Place p : SEED)
			if (text.contains(p.city.replace("市", "")))
				return p;
		return null;
	}

	private static final class Place {
		final String province, city, district, street;
		final double lat, lon;

		Place(String province, String city, String district, String street, double lat, double lon) {
			this.province = province;
			this.city = city;
			this.district = district;
			this.street = street;
			this.lat = lat;
			this.lon = lon;
		}

		GeoPoint point() {
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
		}

		MKAddrInfo info(int type, GeoPoint at) {
			MKAddrInfo info = new MKAddrInfo();
			info.type = type;
			info.geoPt = at;
			info.addressComponents = new MKGeocoderAddressComponent();
			info.addressComponents.province = province;
			info.addressComponents.city = city;
			info.addressComponents.district = district;
			info.addressComponents.street = street;
			info.strAddr = (province.equals(city) ? "" : province) + city + district + street;
			info.poiList = new ArrayList<MKPoiInfo>();
			return info;
		}
	}
}
