// Stand-in for the Baidu map SDK's route-search node: a point and/or a place name.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	public GeoPoint pt;
	public String name;
}
