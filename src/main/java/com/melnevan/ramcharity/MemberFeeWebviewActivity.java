/*
 * Shows the member-fee payment page in a WebView, built from HomeClient.base_url with the user's
 * ak, the amount passed in the intent and a random value. JavaScript is on, and links open inside
 * the same view.
 */
package com.melnevan.ramcharity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;

import java.util.Random;

public class MemberFeeWebviewActivity extends TopBannerActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_member_fee_webview, R.string.title_activity_member_webview);
		super.onCreate(savedInstanceState);
		
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The amount arrives as a float extra and defaults to 0 when absent; it goes into the
		// query with a decimal part, so 50 is sent as "50.0".
		float amount = getIntent().getFloatExtra("payAmount", 0);
		// A float in [0, 1) is sent as the random parameter, so each opening of the screen
		// requests a different URL.
		float random = new Random().nextFloat();
		
		WebView webView = (WebView) findViewById(R.id.pay_webview);

		// Loading the URL here and returning true keeps every followed link inside this WebView
		// instead of passing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		// The logged URL shows "***" in place of the ak.
		Logger.i("MemberFeeWebviewActivity", HomeClient.base_url
				+ HomeClient.PAY_DONATION + "?ak="
				+ "***" + "&payAmount=" + amount + "&ver=2&random=" + random);
		
		// The ak comes from the static MainActivity.user_ak, so it must be set before this screen
		// opens.
		webView.loadUrl(HomeClient.base_url
				+ HomeClient.PAY_MEMBER_FEE + "?ak="
				+ MainActivity.user_ak + "&payAmount=" + amount + "&ver=2&random=" + random);
		
		
	}
}
