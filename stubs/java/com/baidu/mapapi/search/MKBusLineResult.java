// Stand-in for the Baidu map SDK's bus-line search result; the app only names the type.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
