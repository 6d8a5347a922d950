/*
 * Drives the push flow from binding to notification taps. The first login must bind a push id, and
 * the next login must send that id to the server. A delivered push message must then broadcast
 * got_new_message, count one unread message, show the red dot and post a notification that cancels
 * itself. Both a tap on that notification and a click reported by the push service must start
 * MessageCenterActivity.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.PushUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J7: push binding, a pushed message, and the taps on its notification. */
public class PushTest extends AppTest {

    @Test
    public void boundIdIsSentAndMessageRaisesNotificationAndRedDot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No push id is stored before the first login, so the id seen later comes from this run's
        // binding.
        assertNull(PushUtils.getBaidu_BindUserId(app));
        login("13800000003", "123456").finish(); // MainActivity starts push work, which binds
        waitFor(() -> PushUtils.getBaidu_BindUserId(app) != null);
        String pushId = PushUtils.getBaidu_BindUserId(app);
        assertNotNull(pushId);
        // Logs in again now that an id is bound; the server's user row, read next, must carry that
        // same id.
        MainActivity main = login("13800000003", "123456");
        assertEquals(pushId, LocationTest.user("13800000003").getString("baiduUserId"));

        // Starts at -1 so the wait below can tell the receiver has run; an array lets the
        // anonymous receiver write to it.
        final int[] unread = { -1 };
        BroadcastReceiver gotNewMessage = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unread[0] = PrefsUtils.get("newmessage", 0);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(gotNewMessage, new IntentFilter("got_new_message"));
        PushManager.deliverMessage(app, "{\"title\":\"新消息\",\"description\":\"张会长向你打了个招呼\","
                + "\"custom_content\":{\"msgType\":\"1\"}}", null);
        waitFor(() -> unread[0] >= 0);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(gotNewMessage);
        assertEquals(1, unread[0]); // the broadcast came, and the message was stored as unread
        assertEquals(View.VISIBLE, MainTest.redDot(main));
        // getNotification(0) expects the app to post this message under notification id 0.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("新消息", shadowOf(n).getContentTitle());
        assertEquals("张会长向你打了个招呼", shadowOf(n).getContentText());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        n.contentIntent.send(); // the user taps the notification
        // getNextStartedActivity takes this intent off the queue, so the wait that follows can
        // only see the start caused by the push service's click.
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PushManager.deliverNotificationClick(app, "新消息", "张会长向你打了个招呼", null); // a notification of the push service
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
