package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.fragment.CharityFragment;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;

public class CharityListTest extends AppTest {

    /** Opens the charity tab (index 1) of main and waits for its list and top pager. */
    static CharityFragment openCharityTab(MainActivity main) {
        openTab(main, 1);
        CharityFragment f = (CharityFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        waitFor(() -> rows(list(f)) > 0 && f.mImageList.size() > 0);
        return f;
    }

    static ListView list(CharityFragment f) {
        return (ListView) f.getView().findViewById(R.id.lv_charity);
    }

    /** The row view of the i-th charity, as the list builds it. */
    static View row(CharityFragment f, int i) {
        return view(list(f), list(f).getHeaderViewsCount() + i);
    }

    static String title(CharityFragment f, int i) {
        return text(row(f, i), R.id.txt_title);
    }

    /** Taps the row of the charity with the given title; returns the CharityId it opens. */
    static Intent tapRow(MainActivity main, CharityFragment f, String conName) {
        ListView l = list(f);
        String seen = "";
        for (int i = 0; i < rows(list(f)); i++) {
            seen += " " + title(f, i);
            if (title(f, i).equals(conName)) {
                l.performItemClick(row(f, i), l.getHeaderViewsCount() + i, 0);
                return waitForStart(main, CharityDetailActivity.class);
            }
        }
        throw new AssertionError("no row " + conName + " in" + seen);
    }

    static JSONObject charity(String id, String name, String startTime, int target, int count) {
        JSONObject c = new JSONObject();
        c.put("ctbtId", id);
        c.put("conName", name);
        c.put("intro", name);
        c.put("icon", "/c/" + id + ".png");
        c.put("detailicon", "/c/" + id + "d.png");
        c.put("targetPrice", target);
        c.put("raised", 0);
        c.put("count", count);
        c.put("startTime", startTime);
        return c;
    }

    /**
     * Data beyond the seed, added once per run: 11 finished projects older than the seed's three
     * (the oldest much contributed to), and an older project given 300 of its target 100 by a user
     * who has since been deleted (the most contributed to of all).
     */
    static void arrange() throws Exception {
        if (table("charities").size() > 3) {
            return;
        }
        for (int i = 1; i <= 11; i++) {
            table("charities").add(charity("j7-" + i, String.format("旧项目%02d", i),
                    String.format("2020-01-%02d 09:00:00", i), 0, i == 1 ? 100 : 0));
        }
        table("charities").add(charity("j7-over", "善款超额", "2019-06-01 09:00:00", 100, 200));
        JSONObject gift = new JSONObject();
        gift.put("userId", "j7-gone");
        gift.put("ctbtId", "j7-over");
        gift.put("amount", 300);
        gift.put("time", "2019-06-02 09:00:00");
        table("contributions").add(gift);
    }

    @Test
    public void charityListPagesSortsRefreshesAndOpensDetail() throws Exception {
        arrange();
        MainActivity main = login("13800000001", "123456");
        CharityFragment f = openCharityTab(main);

        // first page, newest first; the finished one has its cover, and 张会长 gave to 山区助学
        assertEquals(10, rows(list(f)));
        assertEquals("冬衣送暖", title(f, 0));
        assertEquals("山区助学", title(f, 1));
        assertEquals("爱心午餐", title(f, 2));
        assertEquals("旧项目11", title(f, 3));
        assertEquals(View.VISIBLE, row(f, 1).findViewById(R.id.rl_have_contributed).getVisibility());
        assertEquals(View.INVISIBLE, row(f, 0).findViewById(R.id.rl_have_contributed).getVisibility());
        assertEquals(View.VISIBLE, row(f, 2).findViewById(R.id.img_finished_cover).getVisibility());
        assertEquals("54", text(row(f, 0), R.id.txt_num_charity));

        // the top pager: the projects still raising, advanced every 30 s, round to the first
        assertEquals(2, f.mTopViewPager.getAdapter().getCount());
        assertEquals(0, f.mTopViewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, f.mTopViewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, f.mTopViewPager.getCurrentItem());

        // load more appends the older ones
        f.getView().findViewById(R.id.xlistview_footer_hint_textview).performClick();
        waitFor(() -> rows(list(f)) == 15);
        assertEquals("旧项目01", title(f, 13));
        assertEquals("善款超额", title(f, 14));

        // sort by count, then by time again
        TextView byTime = (TextView) f.getView().findViewById(R.id.mid_banner_left_text);
        TextView byCount = (TextView) f.getView().findViewById(R.id.mid_banner_right_text);
        byCount.performClick();
        assertFalse(byTime.isClickable() || byCount.isClickable()); // until the reply is in
        waitFor(() -> title(f, 0).equals("善款超额"));
        assertEquals("旧项目01", title(f, 1));
        assertEquals("冬衣送暖", title(f, 2));
        assertTrue(byTime.isClickable() && byCount.isClickable());
        assertTrue(byCount.isSelected());
        assertFalse(byTime.isSelected());
        byTime.performClick();
        waitFor(() -> title(f, 0).equals("冬衣送暖"));
        assertEquals(10, rows(list(f)));
        assertTrue(byTime.isSelected());

        // pull to refresh: a new project comes first, and joins the top pager
        table("charities").add(charity("j7-new", "新项目", "2027-01-01 09:00:00", 1000, 0));
        Method pull = list(f).getClass().getDeclaredMethod("startRefresh");
        pull.setAccessible(true);
        pull.invoke(list(f));
        waitFor(() -> rows(list(f)) == 11 && f.mTopViewPager.getAdapter().getCount() == 3);
        assertEquals("新项目", title(f, 0));
        assertEquals("冬衣送暖", title(f, 1));
        assertEquals(3, f.mTopViewPager.getAdapter().getCount());

        // a row and a top page open the detail of their project
        assertEquals("2", tapRow(main, f, "冬衣送暖").getStringExtra("CharityId"));
        f.mTopViewPager.getChildAt(0).performClick();
        assertEquals("j7-new", waitForStart(main, CharityDetailActivity.class).getStringExtra("CharityId"));
        list(f).performItemClick(list(f).getChildAt(0), 0, 0); // a tap on the header opens nothing
        assertNull(nextStarted(main));
    }
}
