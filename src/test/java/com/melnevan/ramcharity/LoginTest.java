/*
 * Two tests drive the login screen through helpers inherited from AppTest. One signs in with a
 * known phone and password and checks the static session fields that MainActivity keeps. The other
 * feeds bad input in turn and checks the alert popup each case raises, and that no screen opens
 * afterwards.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class LoginTest extends AppTest {

    @Test
    public void loginWithPhoneAndPasswordOpensMain() {
        MainActivity main = login("13800000002", "123456");
        assertNotNull(MainActivity.user_ak);
        // The power read from this account's login reply; MainTest treats power at or below 1 as
        // "me"-only mode.
        assertEquals(30, MainActivity.user_power);
        assertNotNull(main.findViewById(R.id.baidutabhost));
    }

    /** Empty fields, a phone that is not 11 digits and a wrong password each show their message. */
    @Test
    public void loginMessages() {
        LoginActivity login = launch(LoginActivity.class, null);
        // Each row holds the phone, the password and the expected popup body. The cases are an
        // empty password, an empty phone, a 10-digit phone, and a wrong password that only the
        // server can reject.
        String[][] cases = {
                { "13800000002", "", login.getString(R.string.error_pwd_required) },
                { "", "123456", login.getString(R.string.error_field_required) },
                { "1380000000", "123456", login.getString(R.string.error_invalid_account) },
                { "13800000002", "654321", login.getString(R.string.login_fail) },
        };
        for (String[] c : cases) {
            type(login, R.id.edt_account, c[0]);
            type(login, R.id.edt_password, c[1]);
            click(login, R.id.sign_in_button);
            waitFor(() -> c[2].equals(popupText(R.id.dialog_body)));
            // The message argument names the failing phone/password pair, so a failure shows which
            // case broke.
            assertEquals(c[0] + "/" + c[1], c[2], popupText(R.id.dialog_body));
            assertEquals(login.getString(R.string.alert_title), popupText(R.id.dialog_title));
            // Tapping the body dismisses the popup. The next wait keeps a later case from reading
            // this popup's text.
            popup(R.id.dialog_body).performClick();
            waitFor(() -> shownPopup(R.id.dialog_body) == null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the login screen's 2 s
        // No case may lead past the login screen.
        assertEquals(null, nextStarted(login));
    }
}
