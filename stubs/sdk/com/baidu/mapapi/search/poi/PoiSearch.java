// Stand-in for the Baidu Map SDK's PoiSearch (no registry serves it): keyword search in a city over the small place table in StandInPlaces.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final int PAGE_CAPACITY = 10;

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper with the requested page of the places whose name or address
     * contains the keyword. A keyword known only outside the given city gives AMBIGUOUS_KEYWORD
     * with the city that has it; an empty page gives RESULT_NOT_FOUND.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (option.keyword != null && option.keyword.length() > 0) {
            for (StandInPlaces place : StandInPlaces.ALL) {
                if (place.name.contains(option.keyword) || place.address.contains(option.keyword)) {
                    PoiInfo info = new PoiInfo();
                    info.name = place.name;
                    info.address = place.address;
                    info.location = place.location;
                    found.add(info);
                }
            }
        }
        final PoiResult result = new PoiResult();
        if (!found.isEmpty() && !StandInPlaces.isCity(option.city)) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            CityInfo city = new CityInfo();
            city.city = StandInPlaces.CITY;
            result.suggestCityList = new ArrayList<CityInfo>();
            result.suggestCityList.add(city);
        } else {
            int from = option.pageNum * PAGE_CAPACITY;
            if (option.pageNum < 0 || from >= found.size()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + PAGE_CAPACITY)));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
