// Stand-in for the Baidu Push SDK's PushManager (no registry serves it): binding and pushed messages reach the app's
// FrontiaPushMessageReceiver as broadcasts sent within the app.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {
    /** The error code of a bind without an API key (0 = bound). */
    public static final int ERROR_NO_API_KEY = 1;

    private static final Random RANDOM = new Random();

    /** Binds with a new user id and channel id; the result arrives in the receiver's onBind. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = newIntent(context, FrontiaPushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        if (TextUtils.isEmpty(apiKey)) {
            intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
        } else {
            intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
            intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & 0x7fffffff));
            intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, digits(18));
            intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, digits(19));
        }
        context.sendBroadcast(intent);
    }

    public static void enableLbs(Context context) {
    }

    /** Stands for the push service: a pass-through message arrives in the receiver's onMessage. */
    public static void deliverMessage(Context context, String message, String customContent) {
        Intent intent = newIntent(context, FrontiaPushMessageReceiver.ACTION_MESSAGE);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }

    /** Stands for a tap on a notification shown by the push service: arrives in onNotificationClicked. */
    public static void deliverNotificationClick(Context context, String title, String description, String customContent) {
        Intent intent = newIntent(context, FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_DESCRIPTION, description);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }

    private static Intent newIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + RANDOM.nextInt(9));
        while (sb.length() < count) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
