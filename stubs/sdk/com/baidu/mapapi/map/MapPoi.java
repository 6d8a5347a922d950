// Stand-in for the Baidu Map SDK's MapPoi (no registry serves it): a point of interest on the map, passed to OnMapClickListener.
package com.baidu.mapapi.map;

public class MapPoi {
}
