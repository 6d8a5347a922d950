/*
 * Shows the bundled license page in a web view; the right-hand agree text sets RESULT_OK and
 * closes, while back closes without setting a result.
 */
package com.melnevan.ramcharity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.melnevan.ramcharity.ui.TopBannerActivity;

public class ProtocolWebActivity extends TopBannerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_protocol_web, R.string.title_activity_protocol_web);
		super.onCreate(savedInstanceState);
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showRightText();
		setRightText(R.string.agree);
		setRightClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				setResult(RESULT_OK, result );
				finish();
			}
		});
		
		WebView wv =(WebView)findViewById(R.id.wv_protocol);
		
		// Loaded from the app's assets folder, so no network is needed.
		wv.loadUrl("file:///android_asset/license.htm");
	}
}
