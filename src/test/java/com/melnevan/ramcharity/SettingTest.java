/*
 * Walks the settings screen, opened from the Me tab's banner button, step by step. The steps are
 * the membership fee popup and the pay page it opens, the version check, the about page and
 * logging out. Each step clicks a row, reads the popup or activity it brings up, and dismisses or
 * follows it before the next click. Logging out must finish both activities, clear the stored
 * phone, password and ak, and make the server refuse the old ak.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.melnevan.ramcharity.utils.PrefsUtils;

import org.junit.Test;

import java.net.URL;
import java.text.SimpleDateFormat;

public class SettingTest extends MeTest {

    static SettingActivity open(MainActivity main) {
        meTab(main).findViewById(R.id.banner_right_button).performClick();
        return follow(main, SettingActivity.class);
    }

    @Test
    public void feeAndItsPayPageVersionAboutAndLogOut() throws Exception { // J30
        MainActivity main = login("13800000005", "123456"); // membership ran out on 2026-11-01
        SettingActivity setting = open(main);
        // The ak is saved here because logging out clears MainActivity.user_ak, and the final
        // server check needs the old value.
        String ak = MainActivity.user_ak;

        click(setting, R.id.rl_jiao_fei);
        View fee = popup(R.id.txt_year_fee);
        // Gives the days since expiry as a whole number. The time difference is divided into days
        // as a float, and the cast drops the fraction toward zero. For example, 3.6 days past
        // gives -3.6, which the cast turns into -3, and the negation turns into 3.
        long over = -(long) ((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-11-01 00:00:00").getTime()
                - System.currentTimeMillis()) / 86400000f);
        assertEquals(setting.getString(R.string.popup_member_fee_body_b).replace("xx", "" + over), text(fee, R.id.txt_body));
        assertEquals("普通会员 200.00", text(fee, R.id.txt_rank) + " " + text(fee, R.id.txt_year_fee));
        fee.findViewById(R.id.btn_pop_contribute).performClick();
        MemberFeeWebviewActivity pay = follow(setting, MemberFeeWebviewActivity.class);
        String url = shadowOf((WebView) pay.findViewById(R.id.pay_webview)).getLastLoadedUrl();
        // The pay URL must carry this session's ak and the 200.0 fee; whatever follows the last
        // ampersand is not checked.
        assertTrue(url, url.startsWith(host + "/appservice/payMembership/alipay.action?ak=" + ak + "&payAmount=200.0&"));
        // Fetches the pay page over HTTP to check that it names the amount, the payer and an
        // unpaid state.
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("金额：200.0 元") && page.contains("陈会员") && page.contains("未支付"));

        click(setting, R.id.rl_check_new_version);
        assertEquals(setting.getString(R.string.alreadyNewestVer) + " 当前版本是1.3",
                text(popup(R.id.dialog_body), R.id.dialog_title) + " " + text(popup(R.id.dialog_body), R.id.dialog_body));
        tap(R.id.bt_confirm);

        click(setting, R.id.rl_about_us);
        AboutActivity about = follow(setting, AboutActivity.class);
        assertEquals("file:///android_asset/about/index.html", shadowOf((WebView) about.findViewById(R.id.wv_about_us)).getLastLoadedUrl());

        click(setting, R.id.btn_quit);
        assertEquals(setting.getString(R.string.pls_confirm_logout), text(popup(R.id.bt_cancel), R.id.dialog_body));
        tap(R.id.bt_confirm);
        waitForStart(setting, LoginActivity.class);
        assertTrue(setting.isFinishing() && main.isFinishing());
        assertNull(PrefsUtils.getLoginedName());
        assertNull(PrefsUtils.getLoginedPwd());
        assertNull(MainActivity.user_ak);
        assertEquals("", PrefsUtils.get("user_ak", null));
        until(() -> api("ptuser/findUserInfoByak.action", "ak", ak).getIntValue("code") == 100); // the ak is given up
    }
}
