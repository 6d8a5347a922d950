/*
 * Reads the route's end points from the launching intent's extras and writes them into one text
 * view, with the start on the first line and the end on the second.
 */
package com.melnevan.ramcharity.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.BaiduNaviManager;
import com.melnevan.ramcharity.R;

/**
 * Stands in for the Baidu navigator screen: shows the start and end of the route in the Bundle
 * that BaiduNaviManager.launchNavigator handed to onJumpToNavigator.
 */
public class BNavigatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnavigator);

        Bundle configParams = getIntent().getExtras();
        // With no extras an empty Bundle is used, so describe still runs and prints the defaults.
        if (configParams == null) {
            configParams = new Bundle();
        }
        String route = "起点：" + describe(configParams, BaiduNaviManager.KEY_START_NAME,
                BaiduNaviManager.KEY_START_LAT, BaiduNaviManager.KEY_START_LNG)
                + "\n终点：" + describe(configParams, BaiduNaviManager.KEY_END_NAME,
                BaiduNaviManager.KEY_END_LAT, BaiduNaviManager.KEY_END_LNG);
        ((TextView) findViewById(R.id.txt_navigator_route)).setText(route);
    }

    private static String describe(Bundle b, String nameKey, String latKey, String lngKey) {
        // Bundle returns null for a missing name, which concatenation prints as null, and 0.0 for
        // a missing coordinate; a start named A at 1.5, 2.5 reads A (1.5, 2.5).
        return b.getString(nameKey) + " (" + b.getDouble(latKey) + ", " + b.getDouble(lngKey) + ")";
    }
}
