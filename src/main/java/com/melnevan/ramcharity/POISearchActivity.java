/*
 * Lets the user look up places by keyword within a city through the Baidu PoiSearch engine, shows
 * them page by page in an XListView, and returns the tapped place to the calling activity. Both
 * the search button (page 0) and pulling up for more (next page) send searchInCity with the
 * current city and search text. The results arrive asynchronously in onGetPoiResult, which clears
 * or appends to the one list the adapter shows. On an ambiguous keyword, mCity may switch to a
 * suggested city for the rest of the session.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melnevan.ramcharity.adapter.POIListViewAdapter;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.Utils;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 搜索 界面
 */
public class POISearchActivity extends TopBannerActivity implements OnGetPoiSearchResultListener,
        com.melnevan.ramcharity.ui.xlistview.XListView.IXListViewListener, AdapterView.OnItemClickListener {
    // 百度 Poi 搜索引擎
    private PoiSearch mPoiSearch = null;
    // PoiList ListView
    private XListView mLvPoiResult;
    // Poi搜索搜索结果Item的Adapter
    private POIListViewAdapter mPoiListAdapter;
    // 当前分页
    private int pageNo = 0;
    /**
     * The same list instance is handed to the adapter and is only cleared or appended to, never
     * replaced, so notifyDataSetChanged is enough to refresh the view.
     */
    private List<PoiInfo> mPoiInfoList = new ArrayList<PoiInfo>();
    // 获取请求的城市
    private String mCity;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The city is read once from MainActivity's static field; only an ambiguous-keyword result
        // changes it afterwards.
        mCity = MainActivity.myCity;
        // Layout and title go to the base class before super.onCreate, the same order all three
        // activities here use.
        setActivityView(R.layout.activity_poi_search, R.string.activity_pick_addr);
        super.onCreate(savedInstanceState);

        // 初始化 搜索引擎
        mPoiSearch = PoiSearch.newInstance();
        // 初始化搜索回调
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mContext = this;
        initView();

    }

    /**
     * 初始化视图
     */
    private void initView() {
        showLeftButton();
        setLeftButtonImage(R.drawable.back);
        setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showRightText();
        setRightText(R.string.search);
        setRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting again from page 0 makes onGetPoiResult clear the old results instead of
                // appending to them.
                pageNo = 0;
                // The popup is hidden in onGetPoiResult when the engine answers.
                showProgressPopup(POISearchActivity.this,
                        getString(R.string.xlistview_header_hint_loading));
                searchButtonProcess();

            }
        });
        showSearch();
        // 初始化ListView
        mLvPoiResult = (XListView) findViewById(R.id.lv_poi_list);
        // Poi 搜索结果的适配器
        mPoiListAdapter = new POIListViewAdapter(this, mPoiInfoList);
        // The adapter is built on mPoiInfoList itself, so later changes to the list show up after
        // notifyDataSetChanged.
        mLvPoiResult.setAdapter(mPoiListAdapter);
        // 是否第二屏可加载
        mLvPoiResult.setPullLoadEnable(true);
        // 是否第一屏可加载
        mLvPoiResult.setPullRefreshEnable(false);
        mLvPoiResult.setXListViewListener(this);
        mLvPoiResult.setDividerHeight(0);
        mLvPoiResult.setOnItemClickListener(this);

    }

    /**
     * 搜索
     */
    private void searchButtonProcess() {
        // 获取搜索内容
        String searchLocation = getSearchString();
        // The keyboard is hidden before the check, so it also closes when the empty-input alert
        // appears.
        Utils.hideInput(this);
        // An empty keyword sends no request; only the alert is shown.
        if (TextUtils.isEmpty(searchLocation)) {
            showAlertPopup(getString(R.string.pls_input_search_location),
                    getString(R.string.alert_title));
        } else {
            // pageNo is 0 when called from the search button and is read from the field, so the
            // same call shape also serves paging.
            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(mCity).keyword(searchLocation)
                    .pageNum(pageNo));
        }
    }

    /**
     * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回搜索结果
     * 
     * @param poiResult
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Footer loading and the progress popup are stopped before any early return, so they end
        // even for a null or not-found result.
        mLvPoiResult.stopLoadMore();
        hideProgressPopup();
        // A null or not-found result leaves the current list as it is.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // For example, after the search button sets pageNo to 0, the ten old rows are cleared
            // and this page's rows replace them; after onLoadMore sets pageNo to 1, the new rows
            // are added after the old ones.
            if (pageNo == 0) {
                mPoiInfoList.clear();
            }
            for (PoiInfo item : poiResult.getAllPoi()) {
                mPoiInfoList.add(item);
            }
            mPoiListAdapter.notifyDataSetChanged();
        } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            if (poiResult.getSuggestCityList() != null && poiResult.getSuggestCityList().size() > 0) {
                // The first suggested city becomes mCity, and the same keyword is searched again
                // there from page 0; later load-more requests also use this city.
                mCity = poiResult.getSuggestCityList().get(0).city;
                mPoiSearch.searchInCity((new PoiCitySearchOption()).city(mCity)
                        .keyword(getSearchString()).pageNum(0));
            } else {
                // With no suggested city, the user is asked to give city information.
                showAlertPopup(getString(R.string.pls_input_city_infomation),
                        getString(R.string.sorry_not_found));
            }
        }

    }

    /**
     * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
     * 
     * @param poiDetailResult
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    /** 下拉刷新 */
    @Override
    public void onRefresh() {

    }

    /** 加载更多 */
    @Override
    public void onLoadMore() {
        // The page index goes up before the request, and the keyword is read again from the search
        // box, so the next page follows whatever text is in the box now.
        pageNo++;
        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(mCity).keyword(getSearchString())
                .pageNum(pageNo));
    }

    /**
     * item点击事件，返回选中地址信息
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a non-null item is turned into a result; otherwise the screen stays open.
        if (parent.getAdapter().getItem(position) != null) {
            // 选择到的地址
            PoiInfo pickedPoiItem = (PoiInfo) parent.getAdapter().getItem(position);
            // 实例化返回Intent
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            // 目的地址
            bundle.putString("targetAddr", pickedPoiItem.address + pickedPoiItem.name);
            // 目的地经纬度
            bundle.putDouble("targetLat", pickedPoiItem.location.latitude);
            bundle.putDouble("targetLng", pickedPoiItem.location.longitude);

            result.putExtras(bundle);
            // 设置返回Activity的结果数据
            setResult(RESULT_OK, result);
            // The activity ends right after setting RESULT_OK, so the caller gets the bundle at
            // once.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 释放 百度地图
        mPoiSearch.destroy();
        super.onDestroy();
    }
}
