// Stand-in for the Baidu Map SDK's SDKInitializer (no registry serves it): nothing to load, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
