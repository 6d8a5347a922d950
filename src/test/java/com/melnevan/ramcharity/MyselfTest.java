/*
 * Tests of the me tab and the my-activities screen. They check the profile header and counters,
 * and a list mixing donations and joined activities whose rows open the matching detail screen.
 * They check that paging that list shows no row twice, and that the my-activities list goes from
 * empty to more than a page after the screen resumes. The last test points HomeClient at a local
 * HTTP server that answers state 0 and checks that the rebuilt tab shows its empty view.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melnevan.ramcharity.http.HomeClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

public class MyselfTest extends MeTest {

    @Test
    public void meTabShowsProfileAndMixedListOfActivitiesAndDonations() { // J23
        MainActivity main = login("13800000001", "123456");
        View tab = meTab(main);
        // Name and signature are joined with spaces, so the trailing space belongs to the expected
        // text.
        assertEquals("张会长 行善积德，以羊为本 ", text(tab, R.id.my_name) + " " + text(tab, R.id.my_sub_signature) + " ");
        assertEquals("1", text(tab, R.id.txt_num_charity));
        assertEquals("2", text(tab, R.id.num_friend));
        // The avatar is loaded asynchronously, so its drawable is polled.
        until(() -> ((ImageView) tab.findViewById(R.id.my_avatar)).getDrawable() != null);

        ListView list = (ListView) tab.findViewById(R.id.lv_activity);
        until(() -> rows(list) >= 2);
        int donation = find(list, "山区助学");
        int joined = find(list, "敬老院探访");
        // Rows begin with the two-digit day and then the month, e.g. 05 09月.
        assertTrue(row(list, donation).startsWith("05 09月"));
        assertTrue(row(list, joined).startsWith("10 10月"));
        clickRow(list, donation);
        // A donation row opens CharityDetailActivity with CharityId, while a joined activity row
        // opens ActivityDetailActivity with ActivityId.
        assertEquals("1", waitForStart(main, CharityDetailActivity.class).getStringExtra("CharityId"));
        clickRow(list, joined);
        assertEquals("2", waitForStart(main, ActivityDetailActivity.class).getStringExtra("ActivityId"));
    }

    @Test
    public void moreOfTheMixedListComesOnceEachWhenGiftsShareAProject() throws Exception {
        ListView list = (ListView) meTab(login(giver(13), "123456")).findViewById(R.id.lv_activity);
        until(() -> rows(list) == 10);
        loadMore(list);
        until(() -> rows(list) > 10);
        Set<String> shown = new HashSet<String>();
        // Rows are read from just after the headers; 13 distinct texts over 13 rows means no row
        // came twice.
        for (int i = 0; i < rows(list); i++) {
            shown.add(row(list, list.getHeaderViewsCount() + i));
        }
        assertEquals(13, shown.size());
        assertEquals(13, rows(list));
    }

    @Test
    public void myActivitiesListOpensActivityDetail() { // J24
        MainActivity main = login("13800000002", "123456");
        meTab(main).findViewById(R.id.ll_my_activity).performClick();
        MyActivityActivity mine = follow(main, MyActivityActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.lv_my_activity);
        until(() -> rows(list) >= 4);
        View past = view(list, find(list, "敬老院探访")); // organised by me, over
        assertEquals(View.VISIBLE, past.findViewById(R.id.img_my_activity_is_host).getVisibility());
        assertEquals(View.VISIBLE, past.findViewById(R.id.rl_has_finished).getVisibility());
        // A past activity the member did not sign for shows the not_signed text.
        assertTrue(text(past).contains(mine.getString(R.string.not_signed)));
        clickRow(list, find(list, "理事会年会"));
        assertEquals("3", waitForStart(mine, ActivityDetailActivity.class).getStringExtra("ActivityId"));
    }

    @Test
    public void myActivitiesFirstNoneThenMoreThanAPageOnComingBack() throws Exception {
        String phone = newUser();
        // The member's userId owns the activities added below.
        String me = signIn(phone).getString("userId");
        MainActivity main = login(phone, "123456");
        meTab(main).findViewById(R.id.ll_my_activity).performClick();
        MyActivityActivity mine = follow(main, MyActivityActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.lv_my_activity);
        until(() -> list.getHeaderViewsCount() == 2); // none yet: the empty view
        // Twelve type-2 activities, more than a page of ten; %02d gives two-digit days such as
        // 2025-02-05.
        for (int i = 1; i <= 12; i++) {
            add("activities", "activityId", me + "-" + i, "type", "2", "userId", me, "activityName", "我的活动" + i, "activityImg", "/a/1.png",
                    "content", "<p>" + i + "</p>", "startTime", String.format("2025-02-%02d 09:00:00", i), "endTime", String.format("2025-02-%02d 12:00:00", i));
        }
        pauseAndResume(mine); // back on the screen: a page of ten, then "more" brings the rest
        until(() -> rows(list) == 10 && list.getHeaderViewsCount() == 1);
        loadMore(list);
        until(() -> rows(list) == 12);
    }

    @Test
    public void aStateZeroAnswerShowsTheEmptyView() throws Exception {
        // Port 0 takes any free port; every path answers state 0 with a no-data message.
        HttpServer nothing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nothing.createContext("/", ex -> {
            byte[] b = "{\"state\":0,\"message\":\"暂无数据\"}".getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, since the message holds
            // multi-byte characters.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        nothing.start();
        MainActivity main = login("13800000002", "123456");
        ListView full = (ListView) meTab(main).findViewById(R.id.lv_activity);
        until(() -> rows(full) > 0 && full.getHeaderViewsCount() == 2); // its own header and the profile
        // The base URL is restored in finally so later tests reach the usual server again.
        String base = HomeClient.base_url;
        try {
            HomeClient.base_url = "http://127.0.0.1:" + nothing.getAddress().getPort() + "/appservice/";
            tabs(main).getTabWidget().getChildAt(1).performClick();
            tabs(main).getTabWidget().getChildAt(3).performClick(); // the tab's view is made anew and reloads
            // The rebuilt list must have three headers: its own, the profile and the empty view.
            until(() -> tabView(main, 3).findViewById(R.id.lv_activity) != full
                    && ((ListView) tabView(main, 3).findViewById(R.id.lv_activity)).getHeaderViewsCount() == 3);
        } finally {
            HomeClient.base_url = base;
            nothing.stop(0);
        }
    }
}
