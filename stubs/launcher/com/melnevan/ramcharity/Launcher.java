// Launcher of the app in its host here: Robolectric stands in for the device. Not a test; see README.
package com.melnevan.ramcharity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the service stand-in, launches the manifest's launcher activity, lets the splash run and
 * follows the screens the app opens, printing each one with its visible texts. The ids named in
 * the system property "tap" (comma-separated, e.g. btn_guide_start) are tapped in order as they appear.
 */
public class Launcher extends AppTest {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] taps = System.getProperty("tap", "").split(",");
        int tapped = 0;
        Activity screen = launch(StartActivity.class, null);
        for (int step = 0; screen != null && step < 10; step++) {
            final Activity current = screen;
            final Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = nextStarted(current)) != null);
            if (next[0] == null && tapped < taps.length && !taps[tapped].isEmpty()) {
                print(current);
                current.findViewById(current.getResources().getIdentifier(taps[tapped++], "id", current.getPackageName())).performClick();
                waitFor(() -> (next[0] = nextStarted(current)) != null);
            }
            if (next[0] == null) {
                print(current);
                return;
            }
            Class<?> cls = Class.forName(next[0].getComponent().getClassName());
            screen = cls == MainActivity.class ? startMain(next[0]) : launch(cls.asSubclass(Activity.class), next[0]);
        }
    }

    static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView());
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
