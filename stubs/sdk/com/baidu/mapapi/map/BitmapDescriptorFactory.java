// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (no registry serves it): icons from drawable resources.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
