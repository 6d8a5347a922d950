/*
 * Checks the ranking screen in two forms: the ranking over all projects, reached from the charity
 * tab, and a single project's ranking, reached from its detail page. The open helper launches
 * RankingListActivity and returns once the first place's amount has text, which shows the ranking
 * reply has been applied. The tests then read the three podium places and the list of further
 * ranks, and check what a tap on a row or a portrait starts.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevan.ramcharity.fragment.CharityFragment;

import org.junit.Test;

public class RankingListTest extends AppTest {

    static RankingListActivity open(Intent intent) {
        RankingListActivity r = launch(RankingListActivity.class, intent);
        waitFor(() -> text(r, R.id.txt_ranking_list_first_num).length() > 0);
        return r;
    }

    @Test
    public void wholeRankingShowsPodiumAndListAndOpensPersons() throws Exception {
        CharityListTest.arrange();
        MainActivity main = login("13800000002", "123456");
        CharityFragment f = CharityListTest.openCharityTab(main);
        f.getView().findViewById(R.id.banner_right_button).performClick();
        Intent intent = waitForStart(main, RankingListActivity.class);
        // A missing ctbtId asks for the ranking over all projects; the project ranking below
        // passes its id.
        assertNull(intent.getStringExtra("ctbtId"));
        RankingListActivity r = open(intent);

        // 张会长 and 陈会员 500 each, a deleted user 300, then 李理事 100 and 王会员 70
        String firstTwo = text(r, R.id.txt_ranking_list_first_name) + text(r, R.id.txt_ranking_list_second_name);
        // The two leaders tie at 500, and the server gives no fixed order to equal sums, so either
        // order is accepted.
        assertTrue(firstTwo, firstTwo.equals("张会长陈会员") || firstTwo.equals("陈会员张会长"));
        assertEquals("500", text(r, R.id.txt_ranking_list_second_num));
        // Third place belongs to a deleted user, who shows an empty name but keeps the amount.
        assertEquals("", text(r, R.id.txt_ranking_list_third_name));
        assertEquals("300", text(r, R.id.txt_ranking_list_third_num));
        assertEquals(r.getResources().getColor(R.color.pure_black),
                ((TextView) r.findViewById(R.id.txt_ranking_list_first)).getCurrentTextColor());
        ListView l = (ListView) r.findViewById(R.id.lv_ranking_list);
        // Only places four and five reach the list, because the first three sit on the podium.
        assertEquals(2, l.getAdapter().getCount());
        View row = view(l, 1);
        assertEquals("#5", text(row, R.id.txt_ranking_list_item_rank));
        assertEquals("王会员", text(row, R.id.txt_ranking_list_item_name));
        assertEquals("70", text(row, R.id.txt_ranking_list_item_num));

        // a list row and a podium portrait open the person
        l.performItemClick(row, 1, 1);
        Intent person = waitForStart(r, PersonInfoActivity.class);
        // The row at index 1 is fifth place; type "1" is what a ranking tap passes to the person
        // page.
        assertEquals("3", person.getStringExtra("userId"));
        assertEquals("1", person.getStringExtra("type"));
        click(r, R.id.img_ranking_list_second);
        String second = waitForStart(r, PersonInfoActivity.class).getStringExtra("userId");
        // The second portrait opens whichever tied leader landed second, so the expected user id
        // follows the name shown there.
        assertEquals(text(r, R.id.txt_ranking_list_second_name).equals("张会长") ? "1" : "5", second);
    }

    @Test
    public void projectRankingOfADeletedDonor() throws Exception {
        // 善款超额's only donor has been deleted: a tap tells so instead of opening the person
        CharityDetailActivity d = CharityDetailTest.openDetail("13800000001", "善款超额").get();
        click(d, R.id.banner_right_button);
        Intent intent = waitForStart(d, RankingListActivity.class);
        // The project's id travels in the intent as ctbtId, which makes this a per-project
        // ranking.
        assertEquals("j7-over", intent.getStringExtra("ctbtId"));
        RankingListActivity r = open(intent);
        assertEquals("300", text(r, R.id.txt_ranking_list_first_num));
        assertEquals("", text(r, R.id.txt_ranking_list_second_num));
        // With a single donor there are no ranks past the podium, and the list is given no adapter
        // at all.
        assertNull(((ListView) r.findViewById(R.id.lv_ranking_list)).getAdapter());
        click(r, R.id.img_ranking_list_first);
        // The deleted donor's row has an empty user id, so the tap shows a popup instead of
        // starting PersonInfoActivity.
        assertNotNull(shownPopup(R.id.dialog_body));
        assertEquals(r.getString(R.string.this_user_has_been_deleted), popupText(R.id.dialog_body));
        click(r, R.id.img_ranking_list_second); // no second: not joined
        assertNull(nextStarted(r));
    }
}
