/*
 * Shows the about screen: a WebView loads a page bundled in the app's assets, and the back button
 * closes the activity. When MainActivity.isForPublic is false, the title is replaced by the
 * installed version name.
 */
package com.melnevan.ramcharity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.melnevan.ramcharity.ui.TopBannerActivity;

/**
 * 关于
 *
 */
public class AboutActivity extends TopBannerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and title are given before super.onCreate, the same order every screen in
        // this document uses.
        setActivityView(R.layout.activity_about, R.string.about_us);
        super.onCreate(savedInstanceState);
        if (!MainActivity.isForPublic) {
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                setTitle(pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        showLeftButton();
        setLeftButtonImage(R.drawable.back);
        setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final WebView wv = (WebView) findViewById(R.id.wv_about_us);
        wv.loadUrl("file:///android_asset/about/index.html");
    }
}
