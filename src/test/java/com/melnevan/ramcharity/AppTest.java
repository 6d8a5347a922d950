package com.melnevan.ramcharity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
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

    /** Runs the main looper until the condition holds (replies of the stand-in arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
