// Stand-in for the Baidu Location SDK's BDLocationListener (no registry serves it): receives location fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
