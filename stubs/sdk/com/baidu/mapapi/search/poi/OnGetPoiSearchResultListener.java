// Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener (no registry serves it): receives POI search results.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
