/*
 * Shows an HTML description, passed in the "description" extra, inside a WebView, with a back
 * button in the banner that closes the screen.
 */
package com.melnevan.ramcharity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.melnevan.ramcharity.ui.TopBannerActivity;

public class RamDetailActivity extends TopBannerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and string resource go to the banner base class before super.onCreate, the same
		// order every screen here uses.
		setActivityView(R.layout.activity_ram_detail, R.string.detail);
		super.onCreate(savedInstanceState);

		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webViewRamDescription = (WebView) findViewById(R.id.wv_ram_description);
		String description = getIntent().getStringExtra("description");
		// With a null base URL and the text/html type in utf-8, the extra is rendered as markup
		// rather than loaded as an address.
		webViewRamDescription.loadDataWithBaseURL(null, description,
				"text/html", "utf-8", null);
	}
}
