package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MyCharityTest extends MeTest {

    /** Logs in, opens the "me" tab and taps its "my charity" row; returns the screen it opens. */
    static MyCharityActivity openMyCharity(String phone) {
        MainActivity main = login(phone, "123456");
        openTab(main, 3).findViewById(R.id.ll_my_charity).performClick();
        MyCharityActivity a = follow(main, MyCharityActivity.class);
        waitFor(() -> rows(list(a)) > 0 || list(a).getHeaderViewsCount() > 1); // its rows, or the empty view
        return a;
    }

    static ListView list(MyCharityActivity a) {
        return (ListView) a.findViewById(R.id.lv_my_charity);
    }

    @Test
    public void myContributionsListOpensTheirDetail() {
        MyCharityActivity a = openMyCharity("13800000003");
        ListView l = list(a);
        assertEquals(2, rows(l));
        int first = l.getHeaderViewsCount();
        View row = view(l, first);
        assertEquals("20", text(row, R.id.txt_date));
        assertEquals("11月", text(row, R.id.txt_month));
        assertEquals("冬衣送暖", text(row, R.id.txt_my_charity_item_title));
        assertEquals("为社区独居老人购置冬衣", text(row, R.id.txt_my_charity_item_desc));
        assertEquals("20", text(row, R.id.txt_my_charity_item_num_charity));
        assertEquals(View.GONE, row.findViewById(R.id.rl_has_finished).getVisibility());
        assertEquals("山区助学", text(view(l, first + 1), R.id.txt_my_charity_item_title));

        // a short page was the last: load more asks for nothing (the footer is not left loading)
        TextView more = (TextView) a.findViewById(R.id.xlistview_footer_hint_textview);
        String idle = more.getText().toString();
        more.performClick();
        assertEquals(idle, more.getText().toString());
        assertEquals(2, rows(l));

        l.performItemClick(row, first + 1, 0);
        Intent detail = waitForStart(a, CharityDetailActivity.class);
        assertEquals("1", detail.getStringExtra("CharityId"));
    }

    @Test
    public void moreThanAPageComesOnceEachAlsoAfterComingBack() throws Exception {
        MyCharityActivity a = openMyCharity(giver(13));
        ListView l = list(a);
        assertEquals(amounts(13, 4), texts(l, R.id.txt_my_charity_item_num_charity));
        loadMore(l);
        until(() -> rows(l) == 13);
        assertEquals(amounts(13, 1), texts(l, R.id.txt_my_charity_item_num_charity));

        l.performItemClick(view(l, 2), 2, 0);
        waitForStart(a, CharityDetailActivity.class);
        pauseAndResume(a); // back from the detail: the first page again
        waitFor(() -> rows(l) != 13);
        assertEquals(amounts(13, 4), texts(l, R.id.txt_my_charity_item_num_charity));
    }

    /** The amounts from down to to, newest gift first. */
    static List<String> amounts(int from, int to) {
        List<String> l = new ArrayList<String>();
        for (int i = from; i >= to; i--) {
            l.add("" + i);
        }
        return l;
    }

    @Test
    public void noContributionsShowsTheEmptyViewWithoutLoadMore() {
        MyCharityActivity a = openMyCharity("13800000004");
        ListView l = list(a);
        assertEquals(2, l.getHeaderViewsCount()); // the list's own and the empty view
        assertEquals(0, rows(l));
        assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
        l.performItemClick(l.getChildAt(1), 1, 0); // the empty view opens nothing
        assertEquals(null, nextStarted(a));
    }
}
