/*
 * Shows the activity_contribute layout under the top-banner base, setting content before
 * super.onCreate.
 */
package com.melnevan.ramcharity;

import android.os.Bundle;

import com.melnevan.ramcharity.ui.TopBannerActivity;

/**
 * 捐款界面
 */
public class ContributeActivity extends TopBannerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_contribute);
		super.onCreate(savedInstanceState);
	}
}
