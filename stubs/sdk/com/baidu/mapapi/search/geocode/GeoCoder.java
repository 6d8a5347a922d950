// Stand-in for the Baidu Map SDK's GeoCoder (no registry serves it): reverse geocoding against the small place table in StandInPlaces.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInPlaces;

public class GeoCoder {
    /** Points farther than this from every known place are not found. */
    private static final double MAX_DISTANCE = 50000;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper with the address of the nearest known place. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        StandInPlaces place = option.location == null ? null : StandInPlaces.nearest(option.location, MAX_DISTANCE);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = place.address;
            result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
            result.addressDetail.province = StandInPlaces.PROVINCE;
            result.addressDetail.city = StandInPlaces.CITY;
            result.addressDetail.district = place.district;
            result.addressDetail.street = place.street;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
