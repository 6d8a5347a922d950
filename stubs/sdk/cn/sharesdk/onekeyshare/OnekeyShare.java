// Stand-in for ShareSDK's OnekeyShare (no registry serves it): keeps what is to be shared, and show() reports the share
// to the chosen platform as done (as cancelled when no platform was chosen) on the main looper.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private static OnekeyShare lastShown;

    private int notificationIcon;
    private String notificationTitle;
    private String text;
    private String title;
    private String url;
    private String imageUrl;
    private String platform;
    private boolean silent;
    private boolean ssoDisabled;
    private PlatformActionListener callback;

    public void setNotification(int icon, String title) {
        notificationIcon = icon;
        notificationTitle = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        lastShown = this;
        final PlatformActionListener listener = callback;
        final String name = platform;
        // Unlike ShareSDK's OnekeyShare, which opens its share panel or edit page and sends the
        // content to the platform, this only posts a result. No screen appears, nothing leaves the
        // app, and the silent, SSO and notification settings change nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    listener.onCancel(null, Platform.ACTION_SHARE);
                } else {
                    listener.onComplete(new Platform(name), Platform.ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /** The share shown last, to see what was shared. */
    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPlatform() {
        return platform;
    }
}
