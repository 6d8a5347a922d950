// Stand-in for the Baidu Map SDK's BitmapDescriptor (no registry serves it): names the drawable of a marker icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
