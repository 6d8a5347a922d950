/*
 * Covers the launch screen in three cases, each set up through the preferences StartActivity reads
 * before it is launched. On a first run the app must go from splash to guide to login. On a later
 * run it must log in with the stored phone and password and reach MainActivity. When the version
 * file's compatible version is above the app's, it must stop at a forced-upgrade popup. The
 * upgrade test replaces AppService.versionFile and sets it back in a finally block.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.utils.PrefsUtils;

import org.junit.Test;

import java.time.Duration;

import appservice.AppService;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsSplashThenGuideThenLogin() {
        StartActivity start = launch(StartActivity.class, null);
        // Nothing starts at once, because the splash is shown first; the guide only starts after
        // the wait.
        assertEquals(null, nextStarted(start));
        Intent guide = waitForStart(start, GuideActivity.class);
        GuideActivity g = launch(GuideActivity.class, guide);
        click(g, R.id.btn_guide_start);
        waitForStart(g, LoginActivity.class);
    }

    /** A later run: the phone and password stored by the last login log in by themselves. */
    @Test
    public void laterRunLogsInWithStoredPhoneAndPassword() {
        PrefsUtils.putboolean(PrefsUtils.FIRST_START, false); // the first run showed the guide,
        PrefsUtils.setLoginedName("13800000003"); // and the last login stored these
        PrefsUtils.setLoginedPwd("123456");
        // Clears the static session so the checks below can only pass if this launch logged in
        // again.
        MainActivity.user_ak = null;
        MainActivity.user_name = null;
        StartActivity start = launch(StartActivity.class, null);
        startMain(waitForStart(start, MainActivity.class));
        assertEquals("王会员", MainActivity.user_name);
        assertEquals(10, MainActivity.user_power);
        assertEquals(MainActivity.user_ak, PrefsUtils.get("user_ak", null));
        assertFalse(PrefsUtils.getboolean(PrefsUtils.NEW_VERSION_NAME, true)); // newversioncode 5 is not newer
        assertTrue(start.isFinishing());
    }

    /** A version file whose compatibleVersionCode is above 5 shows the upgrade popup and goes no further. */
    @Test
    public void incompatibleVersionForcesUpgrade() {
        PrefsUtils.putboolean(PrefsUtils.FIRST_START, false);
        PrefsUtils.setLoginedName("13800000003");
        PrefsUtils.setLoginedPwd("123456");
        // compatibleVersionCode 6 is above the app's version code 5, which is what forces the
        // upgrade.
        AppService.versionFile = "{\"version\":\"1.4\",\"description\":\"1.4：请更新\",\"newversioncode\":6,"
                + "\"versioncode\":6,\"upgradeApp\":\"\",\"compatibleVersionCode\":6}";
        try {
            StartActivity start = launch(StartActivity.class, null);
            waitFor(() -> popupText(R.id.dialog_body) != null);
            assertEquals("1.4：请更新", popupText(R.id.dialog_body));
            assertEquals("发现一个新版本,请立即更新", popupText(R.id.dialog_title));
            // Lets five seconds of main-looper time pass, so any delayed move to another screen
            // would already have happened; none may.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(nextStarted(start));
            popup(R.id.dialog_body).performClick(); // the tap goes to the upgrade
            Intent upgrade = nextStarted(start);
            assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
            // The tap must view HomeClient.upgradeApp and finish the launch screen.
            assertEquals(HomeClient.upgradeApp, upgrade.getDataString());
            assertTrue(start.isFinishing());
        } finally {
            // With null, the server serves its android_app.json again, so later tests are not
            // forced to upgrade.
            AppService.versionFile = null;
        }
    }
}
