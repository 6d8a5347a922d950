/*
 * Tests of the person-info screen. The first reaches it through friends and contacts and checks
 * the profile header, the gender icon and history rows grouped under one year header per year,
 * newest first. It also checks the full-size avatar, the call confirmation and the greeting, which
 * must arrive as the greeted member's newest message. The second opens the screen directly for a
 * member with 13 gifts and checks history paging through a failed load. It also checks that the
 * list goes back to its first page after the screen resumes.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PersonInfoTest extends MeTest {

    @Test
    public void personInfoShowsProfileHistoryByYearAvatarCallAndSaysHi() { // J27
        MainActivity main = login("13800000001", "123456");
        meTab(main).findViewById(R.id.ll_my_friend).performClick();
        MyFriendActivity friends = follow(main, MyFriendActivity.class);
        click(friends, R.id.banner_right_text);
        ContactsActivity contacts = follow(friends, ContactsActivity.class);
        ListView all = (ListView) contacts.findViewById(R.id.lv_contacts_list);
        until(() -> find(all, "李理事") > 0);
        clickRow(all, find(all, "李理事"));
        PersonInfoActivity person = follow(contacts, PersonInfoActivity.class);
        ListView list = (ListView) person.findViewById(R.id.lv_person_info);
        View head = view(list, 1);
        // Header fields and history fill asynchronously, so both are awaited.
        until(() -> rows(list) >= 4 && text(head, R.id.txt_person_info_phone).length() > 0);
        assertEquals("李理事 杭州 理事 " + person.getString(R.string.default_signature) + " 浙江省 杭州市 13800000002",
                text(head, R.id.txt_person_info_name) + " " + text(head, R.id.txt_person_info_title) + " "
                        + text(head, R.id.txt_person_info_signature) + " " + text(head, R.id.txt_person_info_zone) + " "
                        + text(head, R.id.txt_person_info_phone));
        // The gender icon is checked by the resource it was created from.
        assertEquals(R.drawable.female, shadowOf(((ImageView) head.findViewById(R.id.img_person_info_gender)).getDrawable()).getCreatedFromResId());
        List<String> years = new ArrayList<String>();
        // Starts past the list's header and the profile row at 1, and stops before the last
        // position.
        for (int i = 2; i < list.getCount() - 1; i++) {
            // Year headers are the rows whose text ends in 年 followed by a space.
            if (row(list, i).endsWith("年 ")) {
                years.add(row(list, i));
            }
        }
        // A TreeSet drops duplicates and descendingSet sorts newest first, so equality holds only
        // for unique years already in that order: [2030年, 2026年] passes, [2026年, 2030年] fails.
        assertEquals(new ArrayList<String>(new TreeSet<String>(years).descendingSet()), years); // one header a year, newest first
        assertTrue(years.contains("2030年 ") && years.contains("2026年 "));
        // Each history item lies below its own year's header.
        assertTrue(find(list, "2030年") < find(list, "05-01 " + person.getString(R.string.can_jia) + " 西湖净滩行动"));
        assertTrue(find(list, "2026年") < find(list, "11-12 " + person.getString(R.string.juan_zhu) + " 冬衣送暖"));

        head.findViewById(R.id.img_person_info_avatar).performClick();
        Intent big = waitForStart(person, ImageViewActivity.class);
        assertEquals("/u/2.png", big.getStringExtra("imagePath"));
        ImageView full = (ImageView) launch(ImageViewActivity.class, big).findViewById(R.id.img_big_avatar);
        until(() -> full.getDrawable() != null);

        head.findViewById(R.id.img_person_info_call).performClick();
        assertEquals(person.getString(R.string.pls_confirm_call), text(popup(R.id.bt_cancel), R.id.dialog_body));
        // Confirming must start ACTION_CALL with a tel: URI for the shown phone.
        tap(R.id.bt_confirm);
        Intent call = nextStarted(person);
        assertEquals(Intent.ACTION_CALL + " tel:13800000002", call.getAction() + " " + call.getDataString());

        click(person, R.id.btn_sayhi);
        assertEquals(person.getString(R.string.pls_confirm_greeting), text(popup(R.id.bt_cancel), R.id.dialog_body));
        tap(R.id.bt_confirm);
        until(() -> text(popup(R.id.dialog_body), R.id.dialog_body).equals(person.getString(R.string.say_hi_succeed)));
        JSONObject hi = JSON.parseArray(api("message/findMessagePageList.action", "ak", signIn("13800000002").getString("ak"))
                .getString("result")).getJSONObject(0); // the newest of 李理事's messages
        // The greeting has message type 1 and names the greeting member as its sender.
        assertEquals("1 1 张会长", hi.getString("msgType") + " " + hi.getString("optId") + " " + hi.getString("optName"));
    }

    @Test
    public void historyPagesOnceEachAlsoAfterComingBackFromTheAvatar() throws Exception {
        Intent intent = new Intent();
        // Opened directly by userId, without the contacts route.
        intent.putExtra("userId", signIn(giver(13)).getString("userId"));
        PersonInfoActivity person = launch(PersonInfoActivity.class, intent);
        ListView list = (ListView) person.findViewById(R.id.lv_person_info);
        until(() -> rows(list) == 11); // the year 2025 and a page of ten
        loadMoreFailing(list); // the next page is asked for again
        loadMore(list);
        // 14 rows are the year row plus all 13 gifts.
        until(() -> rows(list) == 14);
        view(list, 1).findViewById(R.id.img_person_info_avatar).performClick();
        waitForStart(person, ImageViewActivity.class);
        pauseAndResume(person); // back from the full-size avatar: the first page again
        // The list reloads after resuming and must be back to the first page.
        until(() -> rows(list) != 14);
        assertEquals(11, rows(list));
    }
}
