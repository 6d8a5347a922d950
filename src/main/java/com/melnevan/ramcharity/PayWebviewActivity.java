/*
 * Opens the donation payment page in a WebView, built from the "ctbtId" and "payAmount" extras,
 * the user's ak from MainActivity, a fixed ver=2 and a random value. The back button closes the
 * screen.
 */
package com.melnevan.ramcharity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.ui.TopBannerActivity;

import java.util.Random;

/**
 * @description 第三方支付 支付宝
 */
public class PayWebviewActivity extends TopBannerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActivityView(R.layout.activity_pay_webview, R.string.title_activity_pay_webview);
        super.onCreate(savedInstanceState);
        showLeftButton();
        setLeftButtonImage(R.drawable.back);
        setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        String ctbtId = getIntent().getStringExtra("ctbtId");
        // A missing amount extra becomes 0 in the URL.
        int amount = getIntent().getIntExtra("payAmount", 0);
        // 生成随机数 避免在 webview中无刷新内容
        float random = new Random().nextFloat();
        WebView webView = (WebView) findViewById(R.id.pay_webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link the page opens is loaded in this same WebView; returning true tells
                // the WebView the app has handled the URL itself.
                view.loadUrl(url);
                return true;

            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The URL is HomeClient.base_url plus the PAY_DONATION path, with ak, ctbtId, payAmount,
        // ver and random appended as query parameters in that order.
        String url = HomeClient.base_url + HomeClient.PAY_DONATION + "?ak="
                + MainActivity.user_ak + "&ctbtId=" + ctbtId + "&payAmount=" + amount + "&ver=2"
                + "&random=" + random;
        webView.loadUrl(url);
    }
}
