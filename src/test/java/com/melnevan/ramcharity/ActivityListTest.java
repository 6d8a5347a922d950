package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevan.ramcharity.http.HomeClient;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

public class ActivityListTest extends AppTest {

    @Test
    public void activitiesByTimeOrDistanceRefreshMoreAndOpen() throws Exception { // J8
        aPageMore("2");
        MainActivity main = login("13800000002", "123456");
        ListView list = tabList(main, 0);
        sortsAndPages(list, "理事会年会 西湖净滩行动 敬老院探访", "西湖净滩行动 敬老院探访 理事会年会");
        clickRow(list, R.id.txt_title, "西湖净滩行动");
        assertEquals("1", waitForStart(main, ActivityDetailActivity.class).getStringExtra("ActivityId"));
    }

    @Test
    public void welfareByTimeOrDistanceRefreshMoreAndDetail() throws Exception { // J22
        aPageMore("3");
        MainActivity main = login("13800000003", "123456");
        ListView list = tabList(main, 2);
        sortsAndPages(list, "电影票团购 会员体检福利", "会员体检福利 电影票团购");
        clickRow(list, R.id.txt_title, "会员体检福利");
        FuliDetailActivity d = follow(main, FuliDetailActivity.class);
        waitFor(() -> text(d, R.id.txt_activity_detail_title).equals("会员体检福利"));
        assertEquals("张会长 03月01日 08:00 03月31日 17:00 杭州市上城区体检中心", text(d, R.id.txt_activity_detail_holder_name) + " "
                + text(d, R.id.txt_activity_detail_start_time) + " " + text(d, R.id.txt_activity_detail_end_time) + " "
                + text(d, R.id.txt_activity_detail_addr));
        FuliDetailActivity other = detailAfterALostNetwork(FuliDetailActivity.class, "5");
        waitFor(() -> text(other, R.id.txt_activity_detail_title).equals("电影票团购"));
        click(d, R.id.img_activity_detail_header_avatar); // the first keeps its own organizer
        assertEquals("1", waitForStart(d, PersonInfoActivity.class).getStringExtra("userId"));
        click(d, R.id.rl_activity_detail_addr);
        Intent map = waitForStart(d, AddrMapActivity.class);
        assertEquals(30.2420, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.17, map.getDoubleExtra("lng", 0), 1e-9);
    }

    /** A list whose first load failed fills when the user asks for more once the network is back. */
    @Test
    public void listsWhoseFirstLoadFailedFillOnMore() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.edt_account, "13800000001");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.sign_in_button);
        Intent opened = waitForStart(login, MainActivity.class);
        MainActivity[] main = new MainActivity[1];
        offline(() -> main[0] = startMain(opened)); // the activities tab loads as the screen opens
        settle();
        moreFills((ListView) tabView(main[0], 0).findViewById(R.id.lv_activity));
        ListView[] welfare = new ListView[1];
        offline(() -> welfare[0] = tabList(main[0], 2)); // the welfare tab loads as it first opens
        settle();
        moreFills(welfare[0]);
    }

    /** The list that a failed first load left empty fills when the user asks for more. */
    static void moreFills(ListView list) {
        assertEquals(0, rows(list));
        list.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        until(() -> rows(list) > 0);
    }

    /** Ten past items of the type, older than the seed's and with no place: last by time and by distance. */
    static void aPageMore(String type) throws Exception {
        for (int i = 1; i <= 10; i++) {
            add("activities", "activityId", "past" + i, "type", type, "userId", "1", "activityName", "往期" + i,
                    "activityImg", "/a/1.png", "startTime", "2025-01-01 09:00:00", "endTime", "2025-01-01 12:00:00",
                    "hostCity", "浙江省 杭州市", "limitCount", 30, "orgDuty", 1, "created", "2025-01-" + (10 + i) + " 10:00:00");
        }
    }

    /** The list comes by time, then by distance; after a refresh, "more" adds the rest of the list, each row once. */
    static void sortsAndPages(ListView list, String byTime, String byDistance) {
        waitFor(() -> inOrder(texts(list, R.id.txt_title), byTime));
        assertTrue(texts(list, R.id.txt_title).toString(), inOrder(texts(list, R.id.txt_title), byTime));
        list.findViewById(R.id.mid_banner_right_text).performClick();
        waitFor(() -> inOrder(texts(list, R.id.txt_title), byDistance));
        assertTrue(texts(list, R.id.txt_title).toString(), inOrder(texts(list, R.id.txt_title), byDistance));
        pullDown(list);
        List<String> shown = texts(list, R.id.txt_title);
        assertEquals(10, shown.size());
        TextView more = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        more.performClick();
        waitFor(() -> more.getText().toString().equals("查看更多") && texts(list, R.id.txt_title).size() > 10);
        List<String> all = texts(list, R.id.txt_title);
        assertEquals(shown, all.subList(0, 10));
        assertEquals(all.toString(), new HashSet<String>(all).size(), all.size());
        for (int i = 1; i <= 10; i++) {
            assertTrue(all.toString(), all.contains("往期" + i));
        }
    }

    static boolean inOrder(List<String> l, String items) {
        int at = -1;
        for (String item : items.split(" ")) {
            if (l.indexOf(item) <= at) {
                return false;
            }
            at = l.indexOf(item);
        }
        return true;
    }

    // ---- helpers of the activities and welfare tests ----

    /** The list of tab i of MainActivity, once the tab is shown. */
    static ListView tabList(MainActivity main, int i) {
        return (ListView) openTab(main, i).findViewById(R.id.lv_activity);
    }

    /** The user pulls the list down past its header and lets go; waits until the refresh ends. */
    static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 50; y <= 450; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 450, 0));
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
        assertEquals(list.getContext().getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        waitFor(() -> hint.getText().toString().equals("下拉刷新"));
    }
}
