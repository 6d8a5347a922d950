/*
 * Shows one image at full size from the "imagePath" extra and closes when the image is tapped,
 * using a custom exit animation.
 */
package com.melnevan.ramcharity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.ui.TopBannerActivity;

public class ImageViewActivity extends TopBannerActivity {
	private ImageDownloader mImageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		
		ImageView imgAvatar = (ImageView) findViewById(R.id.img_big_avatar);
		String imagePath = getIntent().getStringExtra("imagePath");
		
		// Replace a trailing "64" size suffix of a remote image with "0"
		if (imagePath.startsWith("http") && imagePath.endsWith("64"))
			imagePath = imagePath.substring(0, imagePath.length() - 2) + "0";
		
		// For example, a remote path ending in "/64" becomes "/0"; only the last two characters
		// are checked, so a path ending in "164" is changed as well.
		mImageDownloader = new ImageDownloader(this);
		mImageDownloader.download(imagePath, imgAvatar, ImageView.ScaleType.FIT_CENTER);

		imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		// The first argument, 0, means no enter animation for the screen being revealed;
		// image_activity_close animates this screen out on every finish, including the tap.
		overridePendingTransition(0, R.anim.image_activity_close);
	}

}
