package com.melnevan.ramcharity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import appservice.AppService;

/** Helpers of the "me" tab tests: the tab, list rows, and the stand-in called as another client. */
public abstract class MeTest extends AppTest {

    /** Opens the "me" tab and returns its view once the profile has come. */
    static View meTab(MainActivity main) {
        tabs(main).getTabWidget().getChildAt(3).performClick();
        until(() -> tabView(main, 3) != null && text(tabView(main, 3), R.id.my_name).length() > 0);
        return tabView(main, 3);
    }

    /** The shown texts of a view, each followed by a space. */
    static String text(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            s += c.getVisibility() == View.VISIBLE ? text(c) : "";
        }
        return s;
    }

    static String row(ListView lv, int i) {
        return text(view(lv, i));
    }

    /** The list position of the first row that shows s, or -1. */
    static int find(ListView lv, String s) {
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            if (row(lv, i).contains(s)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the "more" footer. */
    static void loadMore(ListView lv) {
        view(lv, lv.getCount() - 1).findViewById(R.id.xlistview_footer_hint_textview).performClick();
    }

    /** Taps the "more" footer while the network is lost, and waits until the list has stopped loading. */
    static void loadMoreFailing(ListView lv) throws Exception {
        offline(() -> loadMore(lv));
        settle();
    }

    /** The view of a that shows text (buttons without an id). */
    static View withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** POSTs to the stand-in as another client would and returns the reply. */
    static JSONObject api(String path, String... kv) {
        try {
            URLConnection c = new URL(host + "/appservice/" + path).openConnection();
            c.setDoOutput(true);
            String form = "";
            for (int i = 0; i < kv.length; i += 2) {
                form += "&" + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8");
            }
            c.getOutputStream().write(form.getBytes("UTF-8"));
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A stand-in login with password 123456: userId, ak, ... */
    static JSONObject signIn(String phone) {
        return JSON.parseObject(api("login/userLogin.action", "phone", phone, "pwd", "123456").getString("result"));
    }

    /** Registers a new member (password 123456) as FirstLoginActivity does; returns the phone. */
    static String newUser() {
        String phone = "137" + (10000000 + new Random().nextInt(90000000));
        api("login/verifyCode.action", "phone", phone, "verifyType", "2");
        api("login/updatePassword.action", "phone", phone, "verifyCode", AppService.lastVerifyCode(phone), "pwd", "123456");
        return phone;
    }

    /** A new member who gave n times, i yuan on 2025-01-i, to projects 1 and 2 in turn; returns the phone. */
    static String giver(int n) throws Exception {
        String phone = newUser();
        String userId = signIn(phone).getString("userId");
        for (int i = 1; i <= n; i++) {
            add("contributions", "userId", userId, "ctbtId", "" + (1 + i % 2), "amount", i, "time", String.format("2025-01-%02d 10:00:00", i));
        }
        return phone;
    }
}
