// Stand-in for the overlay helper that Baidu ships as demo source (no registry serves it): puts a driving route's start and end markers on a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay {
    private final BaiduMap map;
    private DrivingRouteLine line;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine line) {
        this.line = line;
    }

    public void addToMap() {
        if (map == null || line == null) {
            return;
        }
        map.addOverlay(new MarkerOptions().position(line.getStarting().getLocation()).icon(getStartMarker()).zIndex(10));
        map.addOverlay(new MarkerOptions().position(line.getTerminal().getLocation()).icon(getTerminalMarker()).zIndex(10));
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
