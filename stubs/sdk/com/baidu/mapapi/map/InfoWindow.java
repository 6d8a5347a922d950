// Stand-in for the Baidu Map SDK's InfoWindow (no registry serves it): the app only declares a field of this type.
package com.baidu.mapapi.map;

public class InfoWindow {
}
