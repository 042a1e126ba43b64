// Stand-in for the Baidu map SDK's overlay base: anything kept in MapView.getOverlays().
package com.baidu.mapapi.map;

public abstract class Overlay {
}
