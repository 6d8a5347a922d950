/*
 * Lets the user pick a spot on a map and returns targetAddr, targetLat, targetLng and targetZone
 * to the caller. The map centre is the chosen point, and an edit box holds the address text. On
 * confirm, a reverse geocode of the centre fills what is missing. Empty text gets filled in; text
 * with no zone gets the zone, and then the activity finishes. The flags isGettingAddr and
 * isFinishing tell the shared geocode callback which request asked. A place picked in the search
 * screen fills the text, moves the map and starts a geocode that only refreshes mZone.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class PickAddrActivity extends TopBannerActivity implements
		OnGetGeoCoderResultListener {
	Context mContext;
	private static final int POI_RESULT = 1;
	private static final String TAG = "PickAddrActivity";
	private boolean isSatelliteOn = false;
	/**
	 * Province and city from the last successful geocode, joined by a space; null until one
	 * arrives, and reset to null when a search result moves the map.
	 */
	private String mZone;

	GeoCoder mSearch = null; // 搜索模块
	private LatLng myPoint;
	private BaiduMap mBaiduMap = null;
	private Button mBtnSwitch;
	private Button mBtnConfirm;
	private TextView mSearchWindow;
	private EditText mEdtAddrDetail = null;
	/**
	 * Set by confirm when text exists but no zone; the next successful geocode then returns the
	 * result and finishes.
	 */
	private boolean isFinishing = false;
	/**
	 * Set by confirm when the text is empty; the next successful geocode writes its address into
	 * the text box.
	 */
	private boolean isGettingAddr = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_pick_addr, R.string.activity_pick_addr);
		super.onCreate(savedInstanceState);
		mContext = this;
		double myLat = getIntent().getDoubleExtra("myLat", 0D);
		double myLng = getIntent().getDoubleExtra("myLng", 0D);

		// A point is kept only when both extras are non-zero; otherwise the map is not moved.
		if (myLat != 0D && myLng != 0D) {
			myPoint = new LatLng(myLat, myLng);
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder created in initView.
		mSearch.destroy();
		super.onDestroy();
	}

	private void initView() {
		// top bar
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PickAddrActivity.this.finish();
			}
		});

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mSearchWindow = (TextView) findViewById(R.id.txt_search_window);
		mEdtAddrDetail = (EditText) findViewById(R.id.edt_addr_detail);
		mBaiduMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getBaiduMap();
		mBtnSwitch = (Button) findViewById(R.id.qiehuan);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

		if (myPoint != null) {
			mBaiduMap
					.animateMapStatus(MapStatusUpdateFactory.newLatLng(myPoint));
		}

		setListener();
	}

	private void setListener() {
		mBtnSwitch.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		mSearchWindow.setOnClickListener(this);
		// A map tap hides any open info window; POI taps are left unhandled.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			public void onMapClick(LatLng latLng) {
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	/**
	 * Every successful result updates mZone, whichever request asked for it.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// The confirm that asked is undone: no popup, and no flag left for a later result.
			isGettingAddr = isFinishing = false;
			hideProgressPopup();
			RamCharityApp.toast(R.string.sorry_can_not_find_result);
			return;
		}
		mZone = result.getAddressDetail().province + " "
				+ result.getAddressDetail().city;
		// Returns the typed text with the current map centre, not the geocoded point, and the zone
		// just found.
		if (isFinishing) {
			hideProgressPopup();
			LatLng center = mBaiduMap.getMapStatus().target;
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("targetAddr", mEdtAddrDetail.getText().toString());
			bundle.putDouble("targetLat", center.latitude);
			bundle.putDouble("targetLng", center.longitude);
			bundle.putString("targetZone", mZone);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}

		// By now mZone is set, so the user's next confirm returns at once.
		if (isGettingAddr) {
			isGettingAddr = false;
			hideProgressPopup();
			mEdtAddrDetail.setText(result.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.qiehuan:
			// 切换地图模式
			isSatelliteOn = !isSatelliteOn;
			if (isSatelliteOn) {
				// 卫星图模式
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			} else {
				// 普通地图模式
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
			break;
		// Example: empty text fetches the address; text without a zone fetches the zone and then
		// finishes; text with a zone returns at once.
		case R.id.btn_confirm:
			if (TextUtils.isEmpty(mEdtAddrDetail.getText().toString())) {
				isGettingAddr = true;
				showProgressPopup(this, getString(R.string.xlistview_header_hint_loading));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(mBaiduMap.getMapStatus().target));
				
			} else if (TextUtils.isEmpty(mZone)) {
				showProgressPopup(this, getString(R.string.xlistview_header_hint_loading));
				isFinishing = true;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(mBaiduMap.getMapStatus().target));
			} else {
				LatLng center = mBaiduMap.getMapStatus().target;
				Intent result = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("targetAddr", mEdtAddrDetail.getText()
						.toString());
				bundle.putDouble("targetLat", center.latitude);
				bundle.putDouble("targetLng", center.longitude);
				bundle.putString("targetZone", mZone);
				result.putExtras(bundle);
				setResult(RESULT_OK, result);
				finish();
			}
			break;
		case R.id.txt_search_window:
			startActivityForResult(new Intent(this, POISearchActivity.class),
					POI_RESULT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case POI_RESULT:
			if (resultCode == RESULT_OK) {
				// The search screen is expected to return targetAddr, targetLat and targetLng in
				// the extras.
				mEdtAddrDetail.setText(data.getExtras().getString("targetAddr"));
				final LatLng target = new LatLng(data.getExtras().getDouble(
						"targetLat"), data.getExtras().getDouble("targetLng"));
				Logger.i(
						"got latlng",
						data.getExtras().getDouble("targetLat") + "  "
								+ data.getExtras().getDouble("targetLng"));
				// The camera move is posted to run after this callback returns; zoom 18 frames the
				// picked place closely.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory
								.newLatLngZoom(target, 18));
					}
				});

				// Clearing the zone makes a confirm before this geocode returns fetch it again;
				// neither flag is set, so the result only refreshes mZone.
				mZone = null;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(target));
			}
			break;
		default:
			break;
		}
	}
}
