// Stand-in for the Baidu map SDK's walking-route search result; the app only names the type.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
