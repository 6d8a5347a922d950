package com.melnevan.ramcharity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.melnevan.ramcharity.http.HomeClient;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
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
import java.util.List;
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
    static ThreadPoolExecutor requestPool;

    @Before
    public void reliableHttp() {
        ((DefaultHttpClient) HomeClient.getClient().getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
        if (requestPool != null) {
            requestPool.shutdownNow(); // replies to the screens of earlier tests come no more
        }
        REQUESTS.clear();
        requestPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public Future<?> submit(Runnable request) {
                synchronized (REQUESTS) {
                    REQUESTS.add(request); // keeps the request's response handler alive
                }
                return super.submit(request);
            }
        };
        HomeClient.getClient().setThreadPool(requestPool);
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

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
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
