package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyCharityTest extends AppTest {

    /** Logs in, opens the "me" tab and taps its "my charity" row; returns the screen it opens. */
    static MyCharityActivity openMyCharity(String phone) {
        MainActivity main = login(phone, "123456");
        openTab(main, 3).findViewById(R.id.ll_my_charity).performClick();
        MyCharityActivity a = follow(main, MyCharityActivity.class);
        int toasts = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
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
