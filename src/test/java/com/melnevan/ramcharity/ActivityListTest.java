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

import java.util.List;

public class ActivityListTest extends AppTest {

    @Test
    public void activitiesByTimeOrDistanceRefreshMoreAndOpen() { // J8
        MainActivity main = login("13800000002", "123456");
        ListView list = tabList(main, 0);
        sortsAndPages(list, "理事会年会 西湖净滩行动 敬老院探访", "西湖净滩行动 敬老院探访 理事会年会");
        clickRow(list, R.id.txt_title, "西湖净滩行动");
        assertEquals("1", waitForStart(main, ActivityDetailActivity.class).getStringExtra("ActivityId"));
    }

    @Test
    public void welfareByTimeOrDistanceRefreshMoreAndDetail() { // J22
        MainActivity main = login("13800000003", "123456");
        ListView list = tabList(main, 2);
        sortsAndPages(list, "电影票团购 会员体检福利", "会员体检福利 电影票团购");
        clickRow(list, R.id.txt_title, "会员体检福利");
        FuliDetailActivity d = follow(main, FuliDetailActivity.class);
        waitFor(() -> text(d, R.id.txt_activity_detail_title).equals("会员体检福利"));
        assertEquals("张会长 03月01日 08:00 03月31日 17:00 杭州市上城区体检中心", text(d, R.id.txt_activity_detail_holder_name) + " "
                + text(d, R.id.txt_activity_detail_start_time) + " " + text(d, R.id.txt_activity_detail_end_time) + " "
                + text(d, R.id.txt_activity_detail_addr));
        click(d, R.id.img_activity_detail_header_avatar);
        assertEquals("1", waitForStart(d, PersonInfoActivity.class).getStringExtra("userId"));
        click(d, R.id.rl_activity_detail_addr);
        Intent map = waitForStart(d, AddrMapActivity.class);
        assertEquals(30.2420, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.17, map.getDoubleExtra("lng", 0), 1e-9);
    }

    /** The list comes by time, then by distance; a refresh and a "more" add nothing already shown. */
    static void sortsAndPages(ListView list, String byTime, String byDistance) {
        waitFor(() -> inOrder(texts(list, R.id.txt_title), byTime));
        assertTrue(texts(list, R.id.txt_title).toString(), inOrder(texts(list, R.id.txt_title), byTime));
        list.findViewById(R.id.mid_banner_right_text).performClick();
        waitFor(() -> inOrder(texts(list, R.id.txt_title), byDistance));
        assertTrue(texts(list, R.id.txt_title).toString(), inOrder(texts(list, R.id.txt_title), byDistance));
        List<String> shown = texts(list, R.id.txt_title);
        pullDown(list);
        TextView more = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        more.performClick();
        waitFor(() -> more.getText().toString().equals("查看更多"));
        assertEquals(shown, texts(list, R.id.txt_title));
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
