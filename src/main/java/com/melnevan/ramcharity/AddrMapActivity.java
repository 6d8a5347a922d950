/*
 * Shows a target place on a Baidu map and, once the user's own position is known, a second marker,
 * a driving route and a button that starts turn-by-turn navigation between the two. Both positions
 * start from intent extras. Later positions arrive as local broadcasts from MyLocationService, and
 * each one moves the user's marker and reframes the camera. The route search is started from
 * initView, and its callback draws the route overlay. The map view's lifecycle is forwarded from
 * this activity. onDestroy unregisters the receiver and destroys both searchers that onCreate
 * created.
 */
package com.melnevan.ramcharity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.melnevan.ramcharity.navigation.BNavigatorActivity;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;

/**
 * 地址地图
 */
public class AddrMapActivity extends TopBannerActivity implements OnGetRoutePlanResultListener, OnGetGeoCoderResultListener {

	private static final String TAG = "AddrMapActivity";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Flipped on each tap of the switch button; true means the satellite layer is shown.
	 */
	private boolean isSatelliteOn = false;
	private Button mBtnSwitch;

	private LatLng mLocation;
	/**
	 * The user's position; stays null until a position with two non-zero coordinates is known.
	 */
	private LatLng myPoint;
	Context mContext;
	/**
	 * Kept so that showMyMarker can remove the old marker before adding one at a new position.
	 */
	private Marker myLocationMarker;
	private MyLocationReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_addr_map, R.string.activity_detail_addr);
		super.onCreate(savedInstanceState);
		mContext = this;
		// Missing extras fall back to fixed default coordinates, so mLocation is never null.
		mLocation = new LatLng(getIntent().getDoubleExtra("lat", 30.204293), getIntent().getDoubleExtra("lng", 120.204999));
		double myLat = getIntent().getDoubleExtra("myLat", 0);
		double myLng = getIntent().getDoubleExtra("myLng", 0);
		// A zero in either coordinate counts as no position: myLat=0, myLng=120 leaves myPoint
		// null.
		if (myLat != 0 && myLng != 0) {
			myPoint = new LatLng(myLat, myLng);
		}
		// Both searchers must exist before initView, which may call drivingSearch right away.
		mRouteSearch = RoutePlanSearch.newInstance();
		mRouteSearch.setOnGetRoutePlanResultListener(this);
		mGeoSearch = GeoCoder.newInstance();
		mGeoSearch.setOnGetGeoCodeResultListener(this);
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyLocationService.GotNewLocation);
		receiver = new MyLocationReceiver();
		// Unregistered in onDestroy; updates are handled by MyLocationReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The marker is removed before the map view is destroyed.
		if (myLocationMarker != null) {
			myLocationMarker.remove();
			myLocationMarker = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		mRouteSearch.destroy();
		mGeoSearch.destroy();
		super.onDestroy();
	}

	private void initView() {

		showRightText();
		setRightText(R.string.show_track);
		setRightClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation needs both ends, so the button does nothing until the user's position
				// is known.
				if (myPoint == null || mLocation == null) {
					return;
				}
				// BNaviPoint takes the longitude before the latitude, and both points are marked
				// as BD09_MC coordinates.
				BNaviPoint startPoint = new BNaviPoint(myPoint.longitude, myPoint.latitude, getString(R.string.your_location),
						BNaviPoint.CoordinateType.BD09_MC);
				BNaviPoint endPoint = new BNaviPoint(mLocation.longitude, mLocation.latitude, getString(R.string.activity_location),
						BNaviPoint.CoordinateType.BD09_MC);
				BaiduNaviManager.getInstance().launchNavigator(AddrMapActivity.this, startPoint, endPoint, 2, // 算路方式
						true, // 真实导航
						1, // 在离线策略
						new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

							@Override
							public void onJumpToNavigator(Bundle configParams) {
								// The SDK supplies the config bundle, which is passed unchanged to
								// BNavigatorActivity.
								Intent intent = new Intent(AddrMapActivity.this, BNavigatorActivity.class);
								intent.putExtras(configParams);
								startActivity(intent);

							}

							@Override
							public void onJumpToDownloader() {
							}
						});

			}

		});
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.mapView_addr);
		mBaiduMap = mMapView.getMap();
		mBtnSwitch = (Button) findViewById(R.id.qiehuan);
		Bundle bundle = new Bundle();
		bundle.putString("type", "activityAddr");
		// The target marker is tagged "activityAddr" in its extra info, while the user's marker
		// uses "my".
		mBaiduMap.addOverlay(new MarkerOptions().extraInfo(bundle).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_txtheader)).position(mLocation)
				.zIndex(100));
		// With only the target, the camera centers on it at zoom 18. With both points, it fits a
		// bounds box around them and a route search starts.
		if (myPoint == null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mLocation, 18.0f));
		} else {
			showMyMarker();
			LatLngBounds bounds = new LatLngBounds.Builder().include(myPoint).include(mLocation).build();
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
			
			// 搜索从当前位置到活动地点的驾车路线
			PlanNode stNode = PlanNode.withLocation(myPoint);
			PlanNode enNode = PlanNode.withLocation(mLocation);
			// The result arrives asynchronously in onGetDrivingRouteResult.
			mRouteSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
		}
		setListener();
	}

	private void setListener() {
		// Taps on the switch button go to this activity's onClick.
		mBtnSwitch.setOnClickListener(this);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on empty map hides any open info window.
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener(mBaiduMap, this));

	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first, and only the switch button id is acted on
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.qiehuan:
			isSatelliteOn = !isSatelliteOn;
			if (isSatelliteOn) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			} else {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
			break;
		default:
			break;
		}
	}

	class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		private InfoWindow mInfoWindow;
		BaiduMap mBaiduMap;
		AddrMapActivity mAddrMapActivity;
		Bundle bundle;

		public MyOnMarkerClickListener(BaiduMap mBaiduMap, AddrMapActivity addrMapActivity) {
			this.mBaiduMap = mBaiduMap;
			this.mAddrMapActivity = addrMapActivity;
		}

		@Override
		public boolean onMarkerClick(final Marker marker) {
			return false;
		}

	}

	private class MyLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MyLocationService.GotNewLocation.equals(action)) {
				double tempLat = intent.getDoubleExtra("lat", 0);
				double tempLng = intent.getDoubleExtra("lng", 0);
				Logger.i(TAG, "got myBDPoint");
				// The position is replaced when none exists yet, or when the broadcast differs and
				// both its coordinates are non-zero. With myPoint (30.1, 120.1), a broadcast of
				// (0, 0) is ignored and (30.2, 120.1) is taken. The route is not searched again,
				// so an existing overlay keeps its old start.
				if (myPoint == null
						|| ((tempLat != myPoint.latitude || tempLng != myPoint.longitude) && tempLat != 0 && tempLng != 0)) {
					// The extras are read again with the default coordinates, so a broadcast
					// without extras while myPoint is null puts the point at those defaults.
					myPoint = new LatLng(intent.getDoubleExtra("lat", 30.204293), intent.getDoubleExtra("lng", 120.204999));
					showMyMarker();
					animateToRoute();
				}

			}
		}

	}
	
	/**
	 * Removes any previous user marker and adds a new one at myPoint; it does nothing while
	 * myPoint is null.
	 */
	public void showMyMarker() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "my");
		if (myPoint != null) {
			if (myLocationMarker == null) {
				myLocationMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().extraInfo(bundle).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_my))
						.position(myPoint).zIndex(100));
			} else {
				myLocationMarker.remove();
				myLocationMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().extraInfo(bundle).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_my))
						.position(myPoint).zIndex(100));
			}
		}
	}
	
	/**
	 * Animates, rather than jumps, to a box holding both points; callers reach it only after
	 * myPoint is set.
	 */
	private void animateToRoute() {

		LatLngBounds bounds = new LatLngBounds.Builder().include(myPoint).include(mLocation).build();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
	}
	
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		
	}
	RoutePlanSearch mRouteSearch = null;
	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		
	}
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
		// Only an error-free result is drawn, and only the first route line is used.
		if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			RouteTool overlay = new RouteTool(mBaiduMap);
			overlay.setData(drivingRouteResult.getRouteLines().get(0));
			overlay.addToMap();
			animateToRoute();
		}
	}
	GeoCoder mGeoSearch = null;
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		
	}
	
	/**
	 * A route overlay that shows the same unit icon at the start and at the terminal.
	 */
	public class RouteTool extends DrivingRouteOverlay {

		public RouteTool(BaiduMap baiduMap) {
			super(baiduMap);
			
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.unit);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.unit);
		}
	
	}
}
