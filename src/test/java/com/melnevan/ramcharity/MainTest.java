/*
 * Exercises the main screen's tab host. Tabs are found by the fragment manager under the tab's
 * tag, "0" to "3". One test switches through all four tabs and then presses Back twice. Another
 * logs in a low-power account and checks that only the last tab stays enabled and that its red dot
 * follows a preference. A third destroys the screen while a tab's list request is still pending.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.melnevan.ramcharity.fragment.ActivityFragment;
import com.melnevan.ramcharity.fragment.CharityFragment;
import com.melnevan.ramcharity.fragment.FuliFragment;
import com.melnevan.ramcharity.fragment.MyselfFragment;
import com.melnevan.ramcharity.utils.PrefsUtils;


import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5: the main screen's four tabs, the "me"-only mode, Back twice to exit and the red dot. */
public class MainTest extends AppTest {

    /**
     * Works only after the tab's fragment has been added, because each fragment is registered
     * under its tab tag; until then this returns null.
     */
    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(tabs(main).getCurrentTabTag());
    }

    /**
     * The dot is the number_view inside the fourth tab's indicator; this returns its visibility
     * constant.
     */
    static int redDot(MainActivity main) {
        return tabs(main).getTabWidget().getChildAt(3).findViewById(R.id.number_view).getVisibility();
    }

    /**
     * A full press is sent, down then up, so the key handler sees it whichever edge it reacts to.
     */
    static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The user leaves the main screen while a tab's list is loading: its reply comes to a tab without a screen. */
    @Test
    public void leavingWhileATabLoadsBreaksNothing() throws Exception {
        String giver = MeTest.giver(13); // more than a page in the "me" tab's list
        // Tabs 0 to 2 use the first account. Tab 3 uses the giver, whose 13 contributions make the
        // "me" list page.
        for (int i = 0; i < 4; i++) {
            MainActivity main = login(i < 3 ? "13800000001" : giver, "123456");
            View tab = openTab(main, i);
            settle();
            if (i < 3) {
                tab.findViewById(R.id.mid_banner_left_text).performClick(); // the list loads again
            } else {
                // This requests the list's second page, so a reply is still pending when the
                // screen is destroyed.
                MeTest.loadMore((ListView) tab.findViewById(R.id.lv_activity));
            }
            // The screen goes away with the request in flight, and settle then lets the late reply
            // arrive. The test passes as long as nothing throws.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            settle();
        }
    }

    @Test
    public void fourTabsShowTheirFragmentsAndBackTwiceExits() {
        MainActivity main = login("13800000002", "123456");
        String[] labels = { "活动", "公益", "福利", "我" };
        Class<?>[] fragments = { ActivityFragment.class, CharityFragment.class, FuliFragment.class, MyselfFragment.class };
        assertEquals(4, tabs(main).getTabWidget().getChildCount());
        assertEquals("0", tabs(main).getCurrentTabTag());
        // Going from 3 down to 0 means tab 0, the one open after login, is also reached by a real
        // switch.
        for (int i = 3; i >= 0; i--) {
            View tab = tabs(main).getTabWidget().getChildAt(i);
            assertEquals(labels[i], text(tab, R.id.tab_item_textview));
            assertTrue(tab.isEnabled());
            tab.performClick();
            // The fragment and its view are created after the click returns, hence the wait.
            waitFor(() -> current(main) != null && current(main).getView() != null);
            assertEquals(fragments[i], current(main).getClass());
        }
        // The first Back only shows the exit toast; the second, sent soon after, finishes the
        // activity.
        back(main);
        assertEquals(main.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** Power <= 1 lands on "me" with the other tabs disabled; the red dot follows the pref "newmessage". */
    @Test
    public void newcomerSeesOnlyMeAndRedDotFollowsPref() {
        // An account expected to have power at most 1, so main opens on tag "3".
        MainActivity main = login("13800000004", "123456");
        assertEquals("3", tabs(main).getCurrentTabTag());
        waitFor(() -> current(main) instanceof MyselfFragment);
        assertTrue(current(main) instanceof MyselfFragment);
        for (int i = 0; i < 3; i++)
            assertFalse(tabs(main).getTabWidget().getChildAt(i).isEnabled());
        assertTrue(tabs(main).getTabWidget().getChildAt(3).isEnabled());

        assertEquals(View.INVISIBLE, redDot(main));
        // The preference is read when main resumes, so pauseAndResume is needed before each check
        // of the dot.
        PrefsUtils.put("newmessage", 1);
        pauseAndResume(main);
        assertEquals(View.VISIBLE, redDot(main));
        PrefsUtils.put("newmessage", 0);
        pauseAndResume(main);
        assertEquals(View.INVISIBLE, redDot(main));
    }
}
