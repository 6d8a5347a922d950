// Stand-in for the Baidu Map SDK's OverlayOptions (no registry serves it): the description from which an Overlay is made.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
