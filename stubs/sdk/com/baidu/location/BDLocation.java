// Stand-in for the Baidu Location SDK's BDLocation (no registry serves it): one location fix.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String time;
    private final int locType;

    BDLocation(double latitude, double longitude, String time, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getTime() {
        return time;
    }

    /** 61 = GPS fix. */
    public int getLocType() {
        return locType;
    }
}
