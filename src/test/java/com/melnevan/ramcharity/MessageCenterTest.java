/*
 * Tests the message center, which opens from the left banner button of the "me" tab. The first
 * test reads an existing account's inbox. It checks the events header at list position 1, and that
 * a greeting, an activity notice and a system notice each open their own screen or popup. The
 * second test registers a fresh member and greets it from other accounts through the service API.
 * It then deletes one message, clears all, has a push reload the list, and pages through eleven
 * messages.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;

import org.junit.Test;

public class MessageCenterTest extends MeTest {

    /** The message list of the message center opened from the "me" tab, once its first page has come. */
    static ListView open(MainActivity main) {
        meTab(main).findViewById(R.id.banner_left_button).performClick();
        ListView list = (ListView) follow(main, MessageCenterActivity.class)
                .findViewById(R.id.lv_my_message);
        // The list is filled by an asynchronous request, so rows are waited for before the list is
        // returned.
        until(() -> rows(list) > 0);
        return list;
    }

    @Test
    public void messagesByTypeOpenTheirPersonActivityOrTextAndTheHeaderTheEvents() { // J29
        ListView list = open(login("13800000003", "123456"));
        MessageCenterActivity center = (MessageCenterActivity) list.getContext();
        // List position 1 is the events header. Its content comes from a separate request, so the
        // next line waits for its text.
        View head = view(list, 1);
        until(() -> text(head, R.id.txt_message_content).length() > 0);
        assertEquals("会员突破一千人 11-30 10:00", text(head, R.id.txt_message_content) + " " + text(head, R.id.txt_message_time));

        // find returns a list position that counts headers, which is the form row and clickRow
        // take.
        int hi = find(list, "向你打了个招呼");
        assertTrue(row(list, hi).contains("张会长"));
        clickRow(list, hi);
        Intent person = waitForStart(center, PersonInfoActivity.class);
        // The greeter's userId and the type extra, joined by a space to compare in one assertion.
        assertEquals("1 3", person.getStringExtra("userId") + " " + person.getStringExtra("type"));
        int activity = find(list, "新活动：西湖净滩行动");
        assertTrue(row(list, activity).contains(center.getString(R.string.activity_message)));
        clickRow(list, activity);
        assertEquals("1", waitForStart(center, ActivityDetailActivity.class).getStringExtra("ActivityId"));
        int fee = find(list, "您的年费将于 2027-03-01 到期");
        assertTrue(row(list, fee).contains(center.getString(R.string.system_message)));
        clickRow(list, fee);
        // A system message opens no screen. It shows a popup whose title is the system-message
        // label and whose body is the message text.
        assertEquals(center.getString(R.string.system_message) + " 您的年费将于 2027-03-01 到期",
                text(popup(R.id.dialog_body), R.id.dialog_title) + " " + text(popup(R.id.dialog_body), R.id.dialog_body));

        head.performClick();
        RamMessageActivity events = follow(center, RamMessageActivity.class);
        ListView timeline = (ListView) events.findViewById(R.id.lv_ram_message);
        // The result must be above 0 because find gives -1 when the row is absent and position 0
        // is a header.
        until(() -> find(timeline, "会员突破一千人") > 0);
        clickRow(timeline, find(timeline, "会员突破一千人"));
        RamDetailActivity detail = follow(events, RamDetailActivity.class);
        // The detail page loads its HTML with loadDataWithBaseURL, which the Robolectric shadow
        // records.
        assertEquals("<p>会员人数突破一千。</p>",
                shadowOf((WebView) detail.findViewById(R.id.wv_ram_description)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void deleteOneClearAllThenANewMessageTakesTheEmptyViewAway() {
        // A freshly registered member, so the inbox holds only the greetings sent below.
        String phone = newUser();
        String me = signIn(phone).getString("userId");
        // Each greeting is sent with another account's ak, so it comes from that account.
        api("message/greet.action", "ak", signIn("13800000001").getString("ak"), "userId", me);
        api("message/greet.action", "ak", signIn("13800000002").getString("ak"), "userId", me);
        ListView list = open(login(phone, "123456"));
        MessageCenterActivity center = (MessageCenterActivity) list.getContext();
        until(() -> rows(list) == 2);

        int li = find(list, "李理事"); // a long press deletes one
        // The long-click listener is called directly, with the row's position passed both as
        // position and as id.
        list.getOnItemLongClickListener().onItemLongClick(list, view(list, li), li, li);
        assertEquals(center.getString(R.string.pls_confirm_clean_this_message), text(popup(R.id.bt_cancel), R.id.dialog_body));
        tap(R.id.bt_confirm);
        until(() -> rows(list) == 1 && find(list, "张会长") > 0);

        click(center, R.id.banner_right_text); // clear all
        assertEquals(center.getString(R.string.pls_confirm_clean_all), text(popup(R.id.bt_cancel), R.id.dialog_body));
        tap(R.id.bt_confirm);
        // With the list empty, the empty view is counted as one more header: 3 here against 2 once
        // a row returns.
        until(() -> rows(list) == 0 && list.getHeaderViewsCount() == 3); // the empty view shows
        // The server's page is empty too, so the clear reached the backend and not just the
        // screen.
        assertEquals("[]", api("message/findMessagePageList.action", "ak", signIn(phone).getString("ak")).getString("result"));

        // a greeting comes and its push reloads the list: the empty view goes
        api("message/greet.action", "ak", signIn("13800000001").getString("ak"), "userId", me);
        // A push delivered to the center makes it reload the list.
        PushManager.deliverMessage(center, "{\"title\":\"新消息\",\"description\":\"张会长向你打了个招呼\",\"custom_content\":\"{}\"}", null);
        until(() -> rows(list) == 1 && list.getHeaderViewsCount() == 2);

        // ten more come: back on the screen, a full page, and "more" brings the rest
        String second = signIn("13800000002").getString("ak");
        // Ten more greetings bring the inbox to eleven, one more than the ten-row first page.
        for (int i = 0; i < 10; i++) {
            api("message/greet.action", "ak", second, "userId", me);
        }
        // Resuming reloads the first page, which holds only ten rows; the footer then fetches the
        // eleventh.
        pauseAndResume(center);
        until(() -> rows(list) == 10);
        loadMore(list);
        until(() -> rows(list) == 11);
    }
}
