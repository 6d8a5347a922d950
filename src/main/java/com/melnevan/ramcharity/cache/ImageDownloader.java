package com.melnevan.ramcharity.cache;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.ui.CircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * Loads server pictures into ImageViews through Picasso. A url that does not start with "http"
 * is a path on the image service and is appended to HomeClient.img_service.
 */
public class ImageDownloader {
    private Context mContext;

    public ImageDownloader(Context context) {
        mContext = context;
    }

    public void download(String url, ImageView imageView, ImageView.ScaleType scaleType) {
        download(url, imageView, scaleType, false);
    }

    /**
     * @param round true crops the picture to a circle (user portraits)
     */
    public void download(String url, ImageView imageView, ImageView.ScaleType scaleType, boolean round) {
        imageView.setScaleType(scaleType);
        Picasso picasso = Picasso.with(mContext);
        if (TextUtils.isEmpty(url)) {
            // A recycled row must not keep showing the picture of its previous item.
            picasso.cancelRequest(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        if (round) {
            picasso.load(getFullUrl(url)).transform(new CircleTransformation(mContext, 0)).into(imageView);
        } else {
            picasso.load(getFullUrl(url)).into(imageView);
        }
    }

    private static String getFullUrl(String url) {
        if (url.startsWith("http")) {
            return url;
        }
        return HomeClient.img_service + (url.startsWith("/") ? url : "/" + url);
    }
}
