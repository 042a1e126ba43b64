// Stand-in for the Baidu map SDK's POI-search result: its places, and results split by city.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {

	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
	private final ArrayList<MKPoiResult> multi = new ArrayList<MKPoiResult>();

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public ArrayList<MKPoiResult> getMultiPoiResult() {
		return multi;
	}
}
