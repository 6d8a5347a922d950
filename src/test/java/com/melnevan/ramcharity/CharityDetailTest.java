/*
 * Robolectric tests of the charity project's detail screen, run against the service that AppTest
 * starts. Each test reaches the screen through openDetail: it calls CharityListTest.arrange, logs
 * in, taps the project's row in the charity tab, and builds CharityDetailActivity from the intent
 * that the tap started. The tests then read the amounts, the progress bar, the intro and the
 * user's own gifts, and drive the amount popup, which they find through the window manager. The
 * donation test also follows the pay page and fetches its HTML from the service. Rows a test adds
 * are put in ADDED, so AppTest removes them after the test.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.fragment.CharityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CharityDetailTest extends AppTest {

    /** Logs in, taps the project's row in the charity tab and opens the detail it starts. */
    static ActivityController<CharityDetailActivity> openDetail(String phone, String conName) throws Exception {
        CharityListTest.arrange();
        MainActivity main = login(phone, "123456");
        CharityFragment f = CharityListTest.openCharityTab(main);
        // Sorting reloads the list from the service, so the test waits until the reply has put
        // this project on row 0 before it taps.
        if (conName.equals("善款超额")) { // the most contributed to: first when sorted by count
            f.getView().findViewById(R.id.mid_banner_right_text).performClick();
            waitFor(() -> CharityListTest.title(f, 0).equals(conName));
        }
        Intent intent = CharityListTest.tapRow(main, f, conName);
        ActivityController<CharityDetailActivity> c = Robolectric.buildActivity(CharityDetailActivity.class, intent).setup();
        // The detail fills in from an asynchronous reply, so the fields are only read once the
        // title has text.
        waitFor(() -> text(c.get(), R.id.txt_charity_detail_title).length() > 0);
        return c;
    }

    static int progress(CharityDetailActivity a) {
        return ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress();
    }

    /** Opens the amount popup with the contribute button. */
    static View contributePopup(CharityDetailActivity a) {
        click(a, R.id.btn_i_wana_contribute);
        // The popup is looked up at once, with no wait, so it must be showing as soon as the click
        // returns.
        View p = shownPopup(R.id.btn_pop_contribute);
        assertNotNull(p);
        return p;
    }

    @Test
    public void detailShowsAmountsProgressIntroAndMyContributions() throws Exception {
        CharityDetailActivity a = openDetail("13800000003", "山区助学").get();
        assertEquals("山区助学", text(a, R.id.txt_charity_detail_title));
        assertEquals("为山区孩子添一本书", text(a, R.id.txt_charity_detail_sub_title));
        assertEquals("20000", text(a, R.id.txt_charity_detail_total));
        assertEquals("8550", text(a, R.id.txt_charity_detail_yi_chou));
        assertEquals("42", text(a, R.id.txt_charity_detail_juankuan_num));
        assertEquals("550", text(a, R.id.txt_charity_detail_juankuan_yuan));
        // The asserted values match raised times 1000 over target, cut down: 8550 of 20000 gives
        // 427.5, which is shown as 427.
        assertEquals(427, progress(a));
        assertEquals("为浙西山区小学建图书角", text(a, R.id.txt_charity_detail_intro));
        assertEquals("善款使用情况每月公示", text(a, R.id.txt_charity_detail_raisedPublic_desc));
        assertEquals("收款单位：羊年慈善会\n反馈单位：淳安县教育局", text(a, R.id.txt_charity_detail_receiptionOrg_desc));
        String page = shadowOf((WebView) a.findViewById(R.id.webview_charity_detail_detailedIntro_desc))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<p>每个图书角约需 <b>2000</b> 元。</p>"));
        // 王会员's own gift to it
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_i_have_contributed).getVisibility());
        ListView mine = (ListView) a.findViewById(R.id.lv_charity_detail_my_contribution);
        assertEquals(1, mine.getAdapter().getCount());
        View row = view(mine, 0);
        assertEquals("2026-10-01", text(row, R.id.txt_item_time));
        assertEquals("50", text(row, R.id.txt_item_money));
    }

    @Test
    public void overTargetProgressIsFullAndNoGiftsHidesMyBlock() throws Exception {
        // 300 of 100 raised, none of it by 张会长
        CharityDetailActivity a = openDetail("13800000001", "善款超额").get();
        assertEquals("300", text(a, R.id.txt_charity_detail_yi_chou));
        // 300 of 100 would give 3000, but the bar stops at 1000.
        assertEquals(1000, progress(a));
        assertEquals(View.GONE, a.findViewById(R.id.ll_i_have_contributed).getVisibility());
    }

    @Test
    public void progressHoldsForMillionsAndForNoTarget() throws Exception {
        JSONObject big = CharityListTest.charity("j7-big", "百万善款", "2028-01-01 09:00:00", 5000000, 0);
        big.put("raised", 3000000);
        // The row is built by CharityListTest.charity and given a raised amount before it is
        // added. Registering it in ADDED lets takeAddedRowsOut remove it after the test.
        table("charities").add(big);
        ADDED.put(big, "charities");
        // 3000000 of 5000000 gives 600, even though 3000000 times 1000 is beyond the range of an
        // int.
        assertEquals(600, progress(openDetail("13800000001", "百万善款").get()));
        // This screen is launched with no login. With a target of 0 the bar must stay at 0.
        CharityDetailActivity none = launch(CharityDetailActivity.class, new Intent().putExtra("CharityId", "j7-2")); // target 0
        waitFor(() -> text(none, R.id.txt_charity_detail_title).equals("旧项目02"));
        assertEquals(0, progress(none));
    }

    @Test
    public void donateOpensThePayPageWhichAnswersUnpaid() throws Exception {
        ActivityController<CharityDetailActivity> c = openDetail("13800000002", "冬衣送暖");
        CharityDetailActivity a = c.get();
        String raised = text(a, R.id.txt_charity_detail_yi_chou);

        View pop = contributePopup(a);
        // With no preset tapped and nothing typed, the button only shows a toast and leaves the
        // popup open.
        click(pop, R.id.btn_pop_contribute); // nothing chosen
        assertEquals(a.getString(R.string.pls_choose_or_input_contribution), ShadowToast.getTextOfLatestToast());
        assertNotNull(shownPopup(R.id.btn_pop_contribute));
        click(pop, R.id.txt_fifty);
        click(pop, R.id.btn_pop_contribute);
        assertNull(shownPopup(R.id.btn_pop_contribute));
        Intent pay = waitForStart(a, PayWebviewActivity.class);
        assertEquals(50, pay.getIntExtra("payAmount", 0));
        assertEquals("2", pay.getStringExtra("ctbtId"));

        PayWebviewActivity p = launch(PayWebviewActivity.class, pay);
        String url = shadowOf((WebView) p.findViewById(R.id.pay_webview)).getLastLoadedUrl();
        // Only the prefix is compared, because the query ends with a random value.
        assertTrue(url, url.startsWith(host + "/appservice/payDonation/alipay.action?ak=" + MainActivity.user_ak
                + "&ctbtId=2&payAmount=50&ver=2&random="));
        String html;
        // The page is fetched from the running service and read as UTF-8. It must name the
        // project, show the amount and report it as unpaid.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("冬衣送暖") && html.contains("50 元") && html.contains("未支付"));
        click(p, R.id.banner_left_button);
        assertTrue(p.isFinishing());

        // back on the detail, which loads again: nothing was raised
        int toasts = ShadowToast.shownToastCount();
        // Pausing and resuming reloads the detail. The reload counts as done once a new toast has
        // appeared, and then the raised amount must be unchanged.
        c.pause().resume();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(raised, text(a, R.id.txt_charity_detail_yi_chou));
    }

    @Test
    public void typedAmountDropsItsDotsAndTheCrossCloses() throws Exception {
        CharityDetailActivity a = openDetail("13800000002", "冬衣送暖").get();
        View pop = contributePopup(a);
        click(pop, R.id.fr_edt_contribute);
        ((TextView) pop.findViewById(R.id.edt_contribute_amount)).setText("12.5");
        // The dot is dropped as the text is set, so "12.5" becomes 125 and is sent to the pay page
        // as 125.
        assertEquals("125", text(pop, R.id.edt_contribute_amount));
        click(pop, R.id.btn_pop_contribute);
        assertEquals(125, waitForStart(a, PayWebviewActivity.class).getIntExtra("payAmount", 0));
        // Once the popup has closed, the window's alpha is back to 1. While a popup shows, it is
        // dimmed to 0.5, as checked below.
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);

        // a preset chosen after typing clears the typed amount; the cross closes without paying
        pop = contributePopup(a);
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
        click(pop, R.id.fr_edt_contribute);
        ((TextView) pop.findViewById(R.id.edt_contribute_amount)).setText("7");
        click(pop, R.id.txt_one_hundred);
        // Tapping a preset empties the typed field, so only one of the two amounts is ever set.
        assertEquals("", text(pop, R.id.edt_contribute_amount));
        click(pop, R.id.img_cross);
        assertNull(shownPopup(R.id.btn_pop_contribute));
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
        // Closing the popup with the cross starts no activity.
        assertEquals(null, nextStarted(a));
    }
}
