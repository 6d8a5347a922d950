/*
 * Receives callbacks from the push SDK and turns them into app state. onBind records a successful
 * binding through PushUtils. onMessage parses pass-through message text into a TransparentMessage;
 * when that message carries custom content, it broadcasts GOT_NEW_MESSAGE locally, shows a
 * notification that opens MessageCenterActivity and sets the newmessage preference. A tap on a
 * notification shown by the SDK lands in onNotificationClicked, which opens the same screen. The
 * tag and unbind callbacks do nothing.
 */
package com.melnevan.ramcharity.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melnevan.ramcharity.MainActivity;
import com.melnevan.ramcharity.MessageCenterActivity;
import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.model.TransparentMessage;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.PushUtils;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        // Built only for the log line below.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.i(TAG, "baidu push onBind = " + responseString);
        // The order of the && matters: trim runs only when errorCode is 0, because userId is null
        // otherwise. A blank id that comes with a success code is not recorded.
        if (errorCode == 0 && !TextUtils.isEmpty(userId.trim())) {
            // Bind Succeed
            PushUtils.setBind(context, userId, true);
        }
    }

    /**
     * 接收透传推送的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message + "\" customContentString="
                + customContentString;
        Logger.i(TAG, messageString);

        // A null message is only logged.
        if (message != null) {
            // fastjson maps the JSON fields onto TransparentMessage. Text that is not JSON makes
            // parseObject throw out of onMessage.
            TransparentMessage transMessage = JSON.parseObject(message,
                    TransparentMessage.class);

            // Messages without custom content get no broadcast, no notification and no stored
            // flag.
            if (transMessage != null
                    && transMessage.getCustom_content() != null) {
                // 收到新消息，发送本地广播
                Intent intent = new Intent();
                intent.setAction(MainActivity.GOT_NEW_MESSAGE);
                // LocalBroadcastManager keeps the intent inside this process, so only receivers
                // registered with it in the app see GOT_NEW_MESSAGE.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                NotificationManager nm = (NotificationManager) context
                        .getApplicationContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                // NEW_TASK is needed because the activity is started from an application context,
                // not from an activity.
                Intent intentNoti = new Intent(context.getApplicationContext(),
                        MessageCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With request code 0 and FLAG_CANCEL_CURRENT, each message cancels the previous
                // pending intent and creates a fresh one.
                PendingIntent pi = PendingIntent.getActivity(
                        context.getApplicationContext(), 0, intentNoti,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                Notification notification = new NotificationCompat.Builder(
                        context.getApplicationContext())
                        .setContentTitle(transMessage.getTitle())
                        .setContentText(transMessage.getDescription())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pi).getNotification();

                // This is a plain assignment, not |=, so auto-cancel is the only flag set here,
                // and a tap dismisses the notification.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // The fixed id 0 makes each new message replace the one already shown, so at most
                // one of these notifications is visible.
                nm.notify(0, notification);

                // 存储到本地
                PrefsUtils.put("newmessage", 1);
            }
        }
    }

    /**
     * 接收通知点击的函数。注：推送通知被用户点击前，不会进入此函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {

        // Title, description and custom content are ignored; every tap opens the message center.
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(),
                MessageCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id。在追查问题时有用
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id。在追查问题时有用
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id。在追查问题时有用
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id。在追查问题时有用
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

}
