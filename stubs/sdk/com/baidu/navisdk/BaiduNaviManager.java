// Stand-in for the Baidu Navi SDK's BaiduNaviManager (no registry serves it): the engine always initialises, and a launch
// hands the route's points to the listener in a Bundle (keys below) on the main looper.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

/**
 * Engine start always succeeds here, with auth status 0, unlike the Baidu Navi SDK, whose init and
 * key check can fail. A launch plans no route: it only copies both points and the options into a
 * Bundle posted to the listener, so onJumpToDownloader is never called.
 */
public class BaiduNaviManager {
    public static final String KEY_START_LNG = "start_lng";
    public static final String KEY_START_LAT = "start_lat";
    public static final String KEY_START_NAME = "start_name";
    public static final String KEY_END_LNG = "end_lng";
    public static final String KEY_END_LAT = "end_lat";
    public static final String KEY_END_NAME = "end_name";
    public static final String KEY_COORDINATE_TYPE = "coordinate_type";
    public static final String KEY_CALC_MODE = "calc_mode";
    public static final String KEY_REAL_NAV = "real_nav";
    public static final String KEY_PREFERENCE = "preference";

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }

    public void initEngine(Activity activity, String sdcardDir, final BNaviEngineManager.NaviEngineInitListener initListener,
            final LBSAuthManagerListener authListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.engineInitStart();
                }
                if (authListener != null) {
                    authListener.onAuthResult(0, "");
                }
                if (initListener != null) {
                    initListener.engineInitSuccess();
                }
            }
        });
    }

    public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode, boolean realNav,
            int preference, final OnStartNavigationListener listener) {
        final Bundle bundle = new Bundle();
        bundle.putDouble(KEY_START_LNG, start.longitude);
        bundle.putDouble(KEY_START_LAT, start.latitude);
        bundle.putString(KEY_START_NAME, start.name);
        bundle.putDouble(KEY_END_LNG, end.longitude);
        bundle.putDouble(KEY_END_LAT, end.latitude);
        bundle.putString(KEY_END_NAME, end.name);
        bundle.putString(KEY_COORDINATE_TYPE, start.coordinateType.name());
        bundle.putInt(KEY_CALC_MODE, calcMode);
        bundle.putBoolean(KEY_REAL_NAV, realNav);
        bundle.putInt(KEY_PREFERENCE, preference);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJumpToNavigator(bundle);
                }
            }
        });
    }
}
