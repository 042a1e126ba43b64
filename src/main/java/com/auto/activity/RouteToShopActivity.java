/*
 * Shows a shop's details and draws a driving route to it from the user's position, which is read
 * from MainActivity's static coordinates. The intent's mapPoint text is parsed as
 * "longitude,latitude"; when that works, a driving search starts at once, and otherwise the
 * address is geocoded in the given city and onGetAddrResult starts the same search. isHadGeoPoint
 * ties the two paths together. onGetDrivingRouteResult replaces every overlay with the route plus
 * the location marker. The buttons close the screen, pass start and end points to external
 * navigation, or call the number parsed from the phone label.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.utils.GeneralHelper;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class RouteToShopActivity extends Activity {

	/**
	 * Static, so each onCreate replaces it with a new manager on the application context; it is
	 * the manager handed to mKSearch.init.
	 */
	public static BMapManager mBMapMan = null;
	MapView mMapView = null;
	String city = "广州";

	MKSearch mKSearch;
	private Activity context;
	/**
	 * start is the user's position; end gets its point from mapPoint or from geocoding, and the
	 * navigation button reads both points at click time.
	 */
	MKPlanNode start, end;
	MyLocationOverlay myLocationOverlay;
	private LocationData locData = new LocationData();

	MKSearch mSearch = null;

	private TextView shop_pv_title, shop_tv_address, shop_tv_brandNames;
	private TextView shop_tv_phone;
	private Button shop_btn_back, shop_btn_navi;
	private Button shop_tv_callphone;
	
	/**
	 * Stays true only while mapPoint parses; onCreate reads it to decide whether to geocode, and
	 * onGetAddrResult reads it to decide whether a geocode should start a route search.
	 */
	boolean isHadGeoPoint = true;

	String companyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBMapMan = new BMapManager(getApplication());
		setContentView(R.layout.route_to_shop_activity);
		context = this;

		mMapView = (MapView) findViewById(R.id.shop_baidu_view);
		shop_pv_title = (TextView) findViewById(R.id.shop_pv_title);
		shop_tv_address = (TextView) findViewById(R.id.shop_tv_address);
		shop_tv_brandNames = (TextView) findViewById(R.id.shop_tv_brandNames);
		shop_tv_phone = (TextView) findViewById(R.id.shop_tv_phone);

		shop_btn_back = (Button) findViewById(R.id.shop_btn_back);
		shop_btn_navi = (Button) findViewById(R.id.shop_btn_navi);
		shop_tv_callphone = (Button) findViewById(R.id.shop_tv_callphone);

		Intent it = getIntent();
		String mapPoint = it.getStringExtra("mapPoint");
		companyName = it.getStringExtra("companyName");
		String address = it.getStringExtra("address");
		String brandNames = it.getStringExtra("brandNames");
		String phone = it.getStringExtra("phone");
		city = it.getStringExtra("city");
		// city must be checked for null before toUpperCase runs; any value containing "null" in
		// any case, such as "Null", also falls back.
		if(city == null || city.toUpperCase().contains("NULL") || city.equals(""))
		{
			city = "广州市";
		}
		log(city);
		shop_pv_title.setText(companyName);
		shop_tv_address.setText(address);
		shop_tv_brandNames.setText(brandNames);
		shop_tv_phone.setText(phone);

		start = new MKPlanNode();
		// GeoPoint takes integer microdegrees, so the degrees are scaled by a million and
		// truncated, e.g. 23.125 becomes 23125000.
		start.pt = new GeoPoint((int) (MainActivity.latitude * 1E6), (int) (MainActivity.longitude * 1E6));
		mKSearch = new MKSearch();

		end = new MKPlanNode();
		// mapPoint must not be null, because trim() would throw. An empty value, or one that does not
		// parse such as "null", means there are no coordinates, so the route waits for geocoding the
		// address below.
		if (mapPoint.trim().equals("")) {
			end.name = address;
			isHadGeoPoint = false;
		} else {
			try {
			// Text after the first comma is the latitude and text before it the longitude, e.g.
			// "113.3,23.1" gives latitude 23.1. With no comma, this line parses the whole string
			// but the next line calls substring(0, -1), which throws and lands in the catch.
			Double latitude = Double.parseDouble(mapPoint.substring(mapPoint.indexOf(",") + 1, mapPoint.length()));
			Double longtitude = Double.parseDouble(mapPoint.substring(0, mapPoint.indexOf(",")));
			log("起点" + MainActivity.latitude + ":" + MainActivity.longitude + "，终点：" + latitude + "," + longtitude);
			end.pt = new GeoPoint((int) (latitude * 1E6), (int) (longtitude * 1E6));

			mMapView.getController().setCenter(end.pt);
			mMapView.getController().setZoom(15);
			mMapView.refresh();

			mKSearch.setDrivingPolicy(0);
			mKSearch.drivingSearch(null, start, null, end);
			} catch (Exception e) {
				// Any parse or search failure falls back to geocoding the address.
				end.name = address;
				isHadGeoPoint = false;
			}
		}
		GeneralHelper.toastLong(this, "正在查询路线，请稍候...");

		myLocationOverlay = new MyLocationOverlay(mMapView);

		// The location marker is fed from MainActivity's last known fix and accuracy radius.
		locData.latitude = MainActivity.latitude;
		locData.longitude = MainActivity.longitude;
		locData.accuracy = MainActivity.locRadius;
		myLocationOverlay.setData(locData);

		mMapView.getOverlays().add(myLocationOverlay);

		// This one-point route only marks the destination until a real route arrives. If no
		// mapPoint was given, end.pt is still unset here, so no marker is drawn.
		if (end.pt != null) {
			MKRoute mkRoute = new MKRoute();
			mkRoute.customizeRoute(end.pt, end.pt, new GeoPoint[] { end.pt });
			RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
			routeOverlay.setData(mkRoute);
			mMapView.getOverlays().add(routeOverlay);
		}
		mKSearch.init(mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				// Suggestion and POI results are only logged; nothing on screen changes.
				log(arg0.getAllSuggestions().toString());
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				log(arg0.getAllPoi().toArray().toString());
				log(arg0.getMultiPoiResult().toArray().toString());
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				// On an error code or a null result the placeholder overlays stay as they were.
				if (error != 0 || res == null) {
					Toast.makeText(RouteToShopActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				GeneralHelper.toastLong(RouteToShopActivity.this, "查询路线成功！");
				try {
					RouteOverlay routeOverlay = new RouteOverlay(RouteToShopActivity.this, mMapView);
					// Only the first route of the first plan is drawn.
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					// Clearing also removes the location overlay, so it is added again after
					// locData is refreshed from MainActivity's current values.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);

					locData.latitude = MainActivity.latitude;
					locData.longitude = MainActivity.longitude;
					locData.accuracy = MainActivity.locRadius;
					myLocationOverlay.setData(locData);
					mMapView.getOverlays().add(myLocationOverlay);

					mMapView.refresh();
					// The zoom is fitted to the route's extent before the map pans to the route's
					// start.
					mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
				} catch (Exception e1) {
					BaseActivity.exceptionHandler(e1);
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A failed geocode shows the error number, and no route search starts.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(context, str, Toast.LENGTH_LONG).show();
				} else {
					mMapView.getController().animateTo(res.geoPt);
					// 0: geocode result
					if (res.type == 0) {
						ArrayList<MKPoiInfo> poiList = res.poiList;
						// Runs only when the intent gave no usable coordinates. The geocoded point
						// becomes end.pt, e.g. 23125000 microdegrees is logged as 23.125000, and
						// the driving search runs as on the parse path.
						if(!isHadGeoPoint){
							String strInfo = String.format("纬度：%f 经度：%f", res.geoPt.getLatitudeE6() / 1e6, res.geoPt.getLongitudeE6() / 1e6);
							log(strInfo);
							end.pt = new GeoPoint(res.geoPt.getLatitudeE6(), res.geoPt.getLongitudeE6());
							mMapView.getController().setCenter(end.pt);
							mMapView.getController().setZoom(15);
							mMapView.refresh();
							mKSearch.setDrivingPolicy(0);
							mKSearch.drivingSearch(null, start, null, end);
						}
						
					}
					// 1: reverse geocode result
					if (res.type == 1) {
						String strInfo = res.strAddr;
						Toast.makeText(context, strInfo, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// Geocoding is requested only after the listener is registered, so its result reaches
		// onGetAddrResult.
		if(!isHadGeoPoint){
			mKSearch.geocode(address, city);
		}
		
		shop_tv_callphone.setOnClickListener(clickListener);
		shop_btn_navi.setOnClickListener(clickListener);
		shop_btn_back.setOnClickListener(clickListener);

	}

	/**
	 * Built as a field initializer before onCreate runs; it reads start, end and companyName only
	 * when a button is clicked.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.shop_btn_back:
				finish();
				break;
			case R.id.shop_btn_navi:
				NaviPara para = new NaviPara();
				para.startPoint = start.pt;
				para.startName = "从这里开始";
				// If geocoding has not returned yet, end.pt is still unset at this point.
				para.endPoint = end.pt;
				para.endName = "目的地：" + companyName;
				try {
					GeneralHelper.toastLong(context, "提示：导航需安装 百度地图v5.0及其以上版本!");
					BaiduMapNavigation.openBaiduMapNavi(para, context);
				} catch (Exception e) {
					BaseActivity.exceptionHandler(e);
				}
				break;
			case R.id.shop_tv_callphone:
				try {
					String phoneStr = shop_tv_phone.getText().toString();
					// Drops everything up to the first full-width colon. When there is none,
					// indexOf returns -1 and the whole text is kept, e.g. "电话：020-1234转5" becomes
					// "020-1234转5".
					phoneStr = phoneStr.substring(phoneStr.indexOf("：") + 1, phoneStr.length());
					if (phoneStr.length() == 0) {
						GeneralHelper.toastShort(RouteToShopActivity.this, "数据异常,请稍候再试!");
						return;
					}
					// Text from the character 转 onward is cut off, so the example becomes
					// "020-1234". Here indexOf("：") is usually -1, which makes the start index 0.
					if (phoneStr.contains("转")) {
						phoneStr = phoneStr.substring(phoneStr.indexOf("：") + 1, phoneStr.indexOf("转"));
					} else {
						phoneStr = phoneStr.substring(phoneStr.indexOf("：") + 1, phoneStr.length());
					}

					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneStr));
					startActivity(phoneIntent);
				} catch (Exception e) {
					// Any failure while parsing or starting the call is reported with the same
					// toast as the empty case.
					BaseActivity.exceptionHandler(e);
					GeneralHelper.toastShort(RouteToShopActivity.this, "数据异常,请稍候再试!");
				}

				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view needs the activity's pause and resume forwarded to it.
		if (mMapView != null)
			mMapView.onPause();
		log("carTravel,pause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	public void log(String str) {
		// Every message gets this tag and a leading colon.
		Log.i("override RouteToShopActivity", ":" + str);
	}
}
