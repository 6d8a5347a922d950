// Stand-in for the Baidu Map SDK's Overlay (no registry serves it): something added to a BaiduMap that can be removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
