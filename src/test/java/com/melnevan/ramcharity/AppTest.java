package com.melnevan.ramcharity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.http.HomeClient;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import appservice.AppService;

/** Base of the app's tests: the service stand-in on this machine, and the steps Android would take. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static String host;

    @BeforeClass
    public static void startService() throws Exception {
        if (host == null) {
            host = AppService.start(0);
        }
        System.setProperty("ramcharity.host", host);
    }

    /**
     * Robolectric resets Android's state for each test, not the support library's: a new
     * LocalBroadcastManager keeps screens left by earlier tests from hearing this test's broadcasts.
     */
    @Before
    public void forgetLocalReceivers() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Works round two faults of loopj 1.4.4 that lose replies here (not faults of the app):
     * its handler reaches the app's response handler through a weak reference only, so a GC
     * before the main looper runs drops the callbacks (fixed upstream in 1.4.5); and all its
     * requests share one HttpContext, from which httpclient 4.5's RequestProxyAuthentication
     * reads a connection that a request beside may have released (no proxy is used here).
     */
    static final List<Runnable> REQUESTS = new ArrayList<Runnable>();
    static final List<Future<?>> SENT = new ArrayList<Future<?>>();
    static ThreadPoolExecutor requestPool;

    @Before
    public void reliableHttp() {
        ((DefaultHttpClient) HomeClient.getClient().getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
        if (requestPool != null) {
            requestPool.shutdownNow(); // replies to the screens of earlier tests come no more
        }
        REQUESTS.clear();
        SENT.clear();
        requestPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public Future<?> submit(Runnable request) {
                synchronized (REQUESTS) {
                    REQUESTS.add(request); // keeps the request's response handler alive
                    SENT.add(super.submit(request));
                    return SENT.get(SENT.size() - 1);
                }
            }
        };
        HomeClient.getClient().setThreadPool(requestPool);
    }

    /** Waits until each request sent so far has ended and the main looper has handled its reply. */
    static void settle() {
        waitFor(() -> {
            synchronized (REQUESTS) {
                return SENT.stream().allMatch(Future::isDone);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs step with the service out of reach, as on a lost network: the requests it makes fail. */
    static void offline(Runnable step) throws Exception {
        Field host = HomeClient.class.getDeclaredField("host"); // of image uploads
        host.setAccessible(true);
        String base = HomeClient.base_url, uploads = (String) host.get(null);
        HomeClient.base_url = "http://127.0.0.1:1/appservice/";
        host.set(null, "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            HomeClient.base_url = base;
            host.set(null, uploads);
        }
    }

    /**
     * Opens a detail screen of an activity or welfare item while the network is lost: with no
     * detail yet its organizer and address open nothing. Then the user comes back to it and it loads.
     */
    static <T extends Activity> T detailAfterALostNetwork(Class<T> cls, String activityId) throws Exception {
        List<T> opened = new ArrayList<T>();
        offline(() -> opened.add(launch(cls, new Intent().putExtra("ActivityId", activityId))));
        settle();
        T d = opened.get(0);
        click(d, R.id.img_activity_detail_header_avatar);
        click(d, R.id.rl_activity_detail_addr);
        assertNull(nextStarted(d));
        pauseAndResume(d);
        return d;
    }

    // ---- the stand-in's store ----

    /** A table of the stand-in's store (to arrange data that the seed does not have). */
    static JSONArray table(String name) throws Exception {
        Field db = AppService.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((JSONObject) db.get(null)).getJSONArray(name);
    }

    /** Rows added by the running test, with their tables: taken out after it. */
    static final Map<JSONObject, String> ADDED = new IdentityHashMap<JSONObject, String>();

    /** Adds a row of the given keys and values to a table for the running test only. */
    static void add(String table, Object... kv) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        table(table).add(row);
        ADDED.put(row, table);
    }

    @After
    public void takeAddedRowsOut() throws Exception {
        for (Map.Entry<JSONObject, String> row : ADDED.entrySet()) {
            table(row.getValue()).remove(row.getKey());
        }
        ADDED.clear();
    }

    /**
     * Runs the main looper until the condition holds (replies of the stand-in arrive on it): 10 s
     * of the looper's time, then, on a busy machine, up to 15 s of real time more without moving the clock.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; !condition.getAsBoolean() && (i < 200 || System.currentTimeMillis() < end); i++) {
            if (i < 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the condition and fails if it does not come. */
    static void until(BooleanSupplier condition) {
        waitFor(condition);
        assertTrue(condition.getAsBoolean());
    }

    /** The next activity that a has started, or null. */
    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until a starts an activity of the given class and returns its intent. */
    static Intent waitForStart(final Activity a, final Class<?> cls) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = nextStarted(a);
            while (i != null && found[0] == null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
                i = nextStarted(a);
            }
            return found[0] != null;
        });
        assertNotNull("expected " + cls.getSimpleName(), found[0]);
        return found[0];
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** The user leaves a screen and comes back to it. */
    static void pauseAndResume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Launches the activity of class cls that from has started. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return launch(cls, waitForStart(from, cls));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    // ---- popups: found through the window manager, as the popup Robolectric saw last may be another ----

    /** The content of the newest shown popup that holds a view with the id, or null. */
    static View shownPopup(int id) {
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

    /** The content of the newest shown popup that holds a view with the id, once there is one. */
    static View popup(int id) {
        until(() -> shownPopup(id) != null);
        return shownPopup(id);
    }

    /** The text of view id of the newest shown popup that has it, or null. */
    static String popupText(int id) {
        View p = shownPopup(id);
        return p == null ? null : text(p, id);
    }

    /** Taps a view of the newest shown popup that has it, and returns the view. */
    static View popupButton(int id) {
        View button = popup(id).findViewById(id);
        button.performClick();
        return button;
    }

    /** Taps a button of the newest popup that has it, and waits until that popup is gone. */
    static void tap(int buttonId) {
        View button = popupButton(buttonId);
        until(() -> !button.isShown());
    }

    // ---- tabs of MainActivity and rows of lists ----

    static TabHost tabs(MainActivity main) {
        return (TabHost) main.findViewById(R.id.baidutabhost);
    }

    /** The view of tab i of main, or null while it has none. */
    static View tabView(MainActivity main, int i) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("" + i);
        return f == null ? null : f.getView();
    }

    /** Taps tab i of main and returns its view once it is there. */
    static View openTab(MainActivity main, int i) {
        tabs(main).getTabWidget().getChildAt(i).performClick();
        waitFor(() -> tabView(main, i) != null);
        return tabView(main, i);
    }

    /** The rows of a list, headers and footer left out. */
    static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The view of list position i (the headers count), as the adapter makes it. */
    static View view(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static void clickRow(ListView lv, int i) {
        lv.performItemClick(view(lv, i), i, i);
    }

    /** The text of view id in each data row of the list, as the adapter shows it. */
    static List<String> texts(ListView list, int id) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                l.add(text(view(list, i), id));
            }
        }
        return l;
    }

    /** Taps the first data row whose view id shows text. */
    static void clickRow(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null && text.equals(text(view(list, i), id))) {
                clickRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Logs in through LoginActivity as the user would and returns the MainActivity it opens. */
    static MainActivity login(String phone, String pwd) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.edt_account, phone);
        type(login, R.id.edt_password, pwd);
        click(login, R.id.sign_in_button);
        return startMain(waitForStart(login, MainActivity.class));
    }

    /** Opens MainActivity, doing Android's part for its location service (create, bind, start). */
    static MainActivity startMain(Intent intent) {
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyLocationService.class),
                service.get().onBind(intent));
        MainActivity main = launch(MainActivity.class, intent);
        service.startCommand(0, 1);
        return main;
    }
}
