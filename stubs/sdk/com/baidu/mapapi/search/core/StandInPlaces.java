// Stand-in data for the Baidu search stand-ins (no registry serves the SDK): a small table of places in Hangzhou around the app's default point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public final class StandInPlaces {
    public static final String PROVINCE = "浙江省";
    public static final String CITY = "杭州市";

    public final String name;
    public final String address;
    public final String district;
    public final String street;
    public final LatLng location;

    private StandInPlaces(String name, String district, String street, String number, double lat, double lng) {
        this.name = name;
        this.address = PROVINCE + CITY + district + street + number;
        this.district = district;
        this.street = street;
        this.location = new LatLng(lat, lng);
    }

    public static final StandInPlaces[] ALL = {
            new StandInPlaces("钱江社区服务中心", "滨江区", "江南大道", "100号", 30.204293, 120.204999),
            new StandInPlaces("城南慈善驿站", "滨江区", "滨盛路", "1200号", 30.211500, 120.204000),
            new StandInPlaces("西兴公园", "滨江区", "西兴路", "88号", 30.207500, 120.201200),
            new StandInPlaces("滨江区图书馆", "滨江区", "江汉路", "15号", 30.210200, 120.209500),
            new StandInPlaces("长河中学", "滨江区", "长河路", "360号", 30.196800, 120.200300),
            new StandInPlaces("江南体育中心", "滨江区", "江南大道", "560号", 30.205500, 120.215000),
            new StandInPlaces("星光广场", "滨江区", "江南大道", "228号", 30.209000, 120.211000),
            new StandInPlaces("闻涛路公交站", "滨江区", "闻涛路", "1号", 30.215000, 120.206000),
            new StandInPlaces("浦沿社区医院", "滨江区", "浦沿路", "210号", 30.189000, 120.178000),
            new StandInPlaces("钱江新城市民中心", "上城区", "市民街", "200号", 30.245000, 120.210000),
            new StandInPlaces("吴山广场", "上城区", "延安路", "1号", 30.244000, 120.169000),
            new StandInPlaces("杭州东站", "上城区", "全福桥路", "2号", 30.291000, 120.213000),
            new StandInPlaces("西湖文化广场", "拱墅区", "中山北路", "580号", 30.276000, 120.165000),
    };

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The place nearest to the point, or null when none lies within maxMetres. */
    public static StandInPlaces nearest(LatLng point, double maxMetres) {
        StandInPlaces best = null;
        double bestDistance = maxMetres;
        for (StandInPlaces place : ALL) {
            double d = distance(point, place.location);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Whether a city name given by a caller ("杭州", "杭州市") means the table's city. */
    public static boolean isCity(String city) {
        return city != null && city.length() > 0 && (CITY.startsWith(city) || city.startsWith(CITY));
    }
}
