package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyCharityTest extends AppTest {

    /** Logs in, opens the "me" tab and taps its "my charity" row; returns the screen it opens. */
    static MyCharityActivity openMyCharity(String phone) {
        final MainActivity main = login(phone, "123456");
        ((TabHost) main.findViewById(R.id.baidutabhost)).getTabWidget().getChildAt(3).performClick();
        final Fragment[] f = new Fragment[1];
        waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag("3")) != null && f[0].getView() != null);
        f[0].getView().findViewById(R.id.ll_my_charity).performClick();
        MyCharityActivity a = launch(MyCharityActivity.class, waitForStart(main, MyCharityActivity.class));
        int toasts = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return a;
    }

    static ListView list(MyCharityActivity a) {
        return (ListView) a.findViewById(R.id.lv_my_charity);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myContributionsListOpensTheirDetail() {
        MyCharityActivity a = openMyCharity("13800000003");
        ListView l = list(a);
        assertEquals(2, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
        int first = l.getHeaderViewsCount();
        View row = l.getAdapter().getView(first, null, l);
        assertEquals("20", text(row, R.id.txt_date));
        assertEquals("11月", text(row, R.id.txt_month));
        assertEquals("冬衣送暖", text(row, R.id.txt_my_charity_item_title));
        assertEquals("为社区独居老人购置冬衣", text(row, R.id.txt_my_charity_item_desc));
        assertEquals("20", text(row, R.id.txt_my_charity_item_num_charity));
        assertEquals(View.GONE, row.findViewById(R.id.rl_has_finished).getVisibility());
        assertEquals("山区助学", text(l.getAdapter().getView(first + 1, null, l), R.id.txt_my_charity_item_title));

        // a short page was the last: load more asks for nothing (the footer is not left loading)
        TextView more = (TextView) a.findViewById(R.id.xlistview_footer_hint_textview);
        String idle = more.getText().toString();
        more.performClick();
        assertEquals(idle, more.getText().toString());
        assertEquals(2, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());

        l.performItemClick(row, first + 1, 0);
        Intent detail = waitForStart(a, CharityDetailActivity.class);
        assertEquals("1", detail.getStringExtra("CharityId"));
    }

    @Test
    public void noContributionsShowsTheEmptyViewWithoutLoadMore() {
        MyCharityActivity a = openMyCharity("13800000004");
        ListView l = list(a);
        assertEquals(2, l.getHeaderViewsCount()); // the list's own and the empty view
        assertEquals(0, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
        assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
        l.performItemClick(l.getChildAt(1), 1, 0); // the empty view opens nothing
        assertEquals(null, nextStarted(a));
    }
}
