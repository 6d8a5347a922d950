/*
 * Tests of the friends screen and the contacts list reached from it. The test registers twelve
 * members with server-side positions, fakes the device location through system properties while
 * logging in, and then checks the nearby list's order and paging. It switches between the two
 * relationship tabs, where one is empty, and opens a person's info. Finally it pages the contacts
 * list through one failed load and opens a contact, checking the extras each route passes.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MyFriendTest extends MeTest {

    @Test
    public void nearbyPagesPredecessorsJuniorsAndContactsOpenPersonInfo() throws Exception { // J26
        // Member i sits at latitude 39.92 + 0.02 * i; the phone is stored masked as the list shows
        // it, e.g. 13812345678 becomes 138****5678.
        List<String> near = new ArrayList<String>(); // twelve members in Beijing, 2 km apart northwards
        for (int i = 0; i < 12; i++) {
            String phone = newUser();
            api("ptuser/updateLatAndLonByAk.action", "ak", signIn(phone).getString("ak"), "lat", "" + (39.92 + 0.02 * i), "lon", "116.40");
            near.add(phone.substring(0, 3) + "****" + phone.substring(7));
        }
        System.setProperty("ramcharity.lat", "39.90"); // I am in Beijing too
        System.setProperty("ramcharity.lng", "116.40");
        MyFriendActivity friends;
        ListView list;
        // The properties are cleared in finally so later tests never see the faked position, even
        // when a wait here fails.
        try {
            MainActivity main = login("13800000001", "123456");
            // The list is opened only after the located latitude is above 39, so it is sorted from
            // the faked point.
            waitFor(() -> MainActivity.myBDPoint != null && MainActivity.myBDPoint.latitude > 39);
            meTab(main).findViewById(R.id.ll_my_friend).performClick();
            friends = follow(main, MyFriendActivity.class);
            list = (ListView) friends.findViewById(R.id.lv_my_friend);
            until(() -> rows(list) == 10); // nearest first, a page of ten
        } finally {
            System.clearProperty("ramcharity.lat");
            System.clearProperty("ramcharity.lng");
        }
        // Positions start at 1, after the list's header; the i-th nearest member must lead the
        // i-th row.
        for (int i = 0; i < 10; i++) {
            assertTrue(row(list, 1 + i).startsWith(near.get(i)));
        }
        loadMoreFailing(list); // the next page is asked for again
        loadMore(list);
        until(() -> rows(list) >= 12);
        assertTrue(row(list, 11).startsWith(near.get(10)) && row(list, 12).startsWith(near.get(11)));
        // The logged-in member is not listed among its own nearby members.
        assertEquals(-1, find(list, "张会长"));

        click(friends, R.id.txt_my_friend_houbei);
        until(() -> rows(list) == 2 && find(list, "李理事") > 0 && find(list, "王会员") > 0);
        click(friends, R.id.txt_my_friend_qianbei); // the president has none: the empty view
        until(() -> rows(list) == 0 && list.getHeaderViewsCount() == 2);
        click(friends, R.id.txt_my_friend_houbei);
        until(() -> rows(list) == 2 && list.getHeaderViewsCount() == 1);
        clickRow(list, find(list, "王会员"));
        Intent person = waitForStart(friends, PersonInfoActivity.class);
        // userId and type are joined; an entry from this tab passes type 1.
        assertEquals("3 1", person.getStringExtra("userId") + " " + person.getStringExtra("type"));

        click(friends, R.id.banner_right_text);
        ContactsActivity contacts = follow(friends, ContactsActivity.class);
        ListView all = (ListView) contacts.findViewById(R.id.lv_contacts_list);
        until(() -> rows(all) == 10);
        // The second page's first name, asked of the server directly with pageSize 10 and pageNo
        // 2, must be the eleventh row after more is loaded.
        String second = JSON.parseArray(api("ptuser/findAddressList.action", "ak", MainActivity.user_ak, "pageSize", "10", "pageNo", "2")
                .getString("result")).getJSONObject(0).getString("userName");
        loadMoreFailing(all);
        // A failed page load is reported with the server_failed toast.
        assertEquals(contacts.getString(R.string.server_failed), ShadowToast.getTextOfLatestToast());
        loadMore(all);
        until(() -> rows(all) > 10);
        assertTrue(row(all, 11).contains(second));
        int li = find(all, "李理事");
        assertTrue(row(all, li).contains("杭州 理事"));
        clickRow(all, li);
        person = waitForStart(contacts, PersonInfoActivity.class);
        // From the contacts list the type extra is 2, not 1.
        assertEquals("2 2", person.getStringExtra("userId") + " " + person.getStringExtra("type"));
    }
}
