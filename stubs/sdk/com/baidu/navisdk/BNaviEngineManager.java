// Stand-in for the Baidu Navi SDK's BNaviEngineManager (no registry serves it): only its engine init listener is used.
package com.baidu.navisdk;

public class BNaviEngineManager {
    public interface NaviEngineInitListener {
        void engineInitSuccess();

        void engineInitStart();

        void engineInitFail();
    }
}
