// Stand-in for the Baidu map SDK's point of interest; the app only names the type.
package com.baidu.mapapi.search;

public class MKPoiInfo {
}
