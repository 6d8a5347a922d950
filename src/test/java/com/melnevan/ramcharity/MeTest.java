package com.melnevan.ramcharity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import java.util.function.BooleanSupplier;

import appservice.AppService;

/** Helpers of the "me" tab tests: the tab, list rows, popups, and the stand-in called as another client. */
public abstract class MeTest extends AppTest {

    /** Waits for the condition and fails if it does not come. */
    static void until(BooleanSupplier condition) {
        waitFor(condition);
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the "me" tab and returns its view once the profile has come. */
    static View meTab(MainActivity main) {
        main.mTabHost.getTabWidget().getChildAt(3).performClick();
        until(() -> tabView(main) != null && shown(tabView(main), R.id.my_name).length() > 0);
        return tabView(main);
    }

    static View tabView(MainActivity main) {
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("3");
        return f == null ? null : f.getView();
    }

    /** Launches the activity of class cls that from has started. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return launch(cls, waitForStart(from, cls));
    }

    /** The rows of a list, headers and footer left out. */
    static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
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

    static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The view of list position i (the headers count). */
    static View view(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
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

    static void clickRow(ListView lv, int i) {
        lv.performItemClick(view(lv, i), i, i);
    }

    /** Taps the "more" footer. */
    static void loadMore(ListView lv) {
        view(lv, lv.getCount() - 1).findViewById(R.id.xlistview_footer_hint_textview).performClick();
    }

    /** The view of a that shows text (buttons without an id). */
    static View withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The content of the newest shown popup that holds a view with the id, once there is one. */
    static View popup(int id) {
        until(() -> shownPopup(id) != null);
        return shownPopup(id);
    }

    private static View shownPopup(int id) {
        View v = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = WindowManagerGlobal.getInstance().getRootView(name).findViewById(id);
            v = found != null && found.isShown() ? found : v;
        }
        while (v != null && v.getParent() instanceof View && !v.getParent().getClass().getName().startsWith(PopupWindow.class.getName())) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a button of the newest popup that has it, and waits until that popup is gone. */
    static void tap(int buttonId) {
        View button = popup(buttonId).findViewById(buttonId);
        button.performClick();
        until(() -> !button.isShown());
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
}
