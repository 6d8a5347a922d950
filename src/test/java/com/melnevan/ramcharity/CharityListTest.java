package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.fragment.CharityFragment;
import com.melnevan.ramcharity.model.ItemCharityList;

import org.junit.Test;

import java.lang.reflect.Field;

import appservice.AppService;

public class CharityListTest extends AppTest {

    /** Logs in and opens the charity tab (index 1) as the user would. */
    static CharityFragment openCharityTab(MainActivity main) {
        ((TabHost) main.findViewById(R.id.baidutabhost)).getTabWidget().getChildAt(1).performClick();
        final CharityFragment f = (CharityFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        waitFor(() -> f != null && f.getView() != null && rows(f) > 0 && f.mImageList.size() > 0);
        return f;
    }

    static ListView list(CharityFragment f) {
        return (ListView) f.getView().findViewById(R.id.lv_charity);
    }

    static int rows(CharityFragment f) {
        ListView l = list(f);
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The title shown by the row of the i-th charity (after the list's headers). */
    static String title(CharityFragment f, int i) {
        ListView l = list(f);
        int pos = l.getHeaderViewsCount() + i;
        View row = l.getAdapter().getView(pos, null, l);
        return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
    }

    static JSONArray table(String name) throws Exception {
        Field db = AppService.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((JSONObject) db.get(null)).getJSONArray(name);
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = login("13800000001", "123456");
        CharityFragment f = openCharityTab(main);
        System.out.println("rows " + rows(f) + " pages " + f.mTopViewPager.getAdapter().getCount());
        for (int i = 0; i < rows(f); i++) System.out.println(title(f, i));
        System.out.println("cur " + f.mTopViewPager.getCurrentItem() + " " + f.curTopPage);
    }
}
