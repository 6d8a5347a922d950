package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melnevan.ramcharity.utils.PrefsUtils;

import org.junit.Test;

import java.util.Arrays;

import appservice.AppService;

/** J4: register and forgotten password (FirstLoginActivity, type "first" / "forget"). */
public class FirstLoginTest extends AppTest {

    /** Opens FirstLoginActivity through a link of the login screen. */
    private static FirstLoginActivity open(int link, int title) {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, link);
        FirstLoginActivity a = follow(login, FirstLoginActivity.class);
        assertEquals(a.getString(title), text(a, R.id.banner_title));
        return a;
    }

    /** Asks for a verify code and returns the one the stand-in sent; the countdown starts at 60. */
    private static String getCode(FirstLoginActivity a, String phone) {
        type(a, R.id.edt_user_phone, phone);
        assertTrue(a.findViewById(R.id.count_down).isClickable());
        click(a, R.id.count_down);
        waitFor(() -> text(a, R.id.count_down).matches("\\d+"));
        assertTrue(Integer.parseInt(text(a, R.id.count_down)) > 55);
        assertNotNull(AppService.lastVerifyCode(phone));
        return AppService.lastVerifyCode(phone);
    }

    /** Sets phone's password with a verify code, taps the success popup and returns the MainActivity it opens. */
    private static MainActivity setPassword(int link, int title, String phone, String pwd) {
        FirstLoginActivity a = open(link, title);
        type(a, R.id.edt_user_verify, getCode(a, phone));
        type(a, R.id.edt_pwd, pwd);
        type(a, R.id.edt_pwd2, pwd);
        click(a, R.id.btn_register);
        waitFor(() -> a.getString(R.string.succeed_title).equals(popupText(R.id.dialog_title)));
        assertEquals(a.getString(R.string.succeed_title), popupText(R.id.dialog_title));
        popup(R.id.dialog_body).performClick();
        return startMain(waitForStart(a, MainActivity.class));
    }

    @Test
    public void registerThenResetForgottenPassword() {
        String phone = "13900000051";
        setPassword(R.id.txt_first_login, R.string.sign_up, phone, "abc123");
        assertEquals("139****0051", MainActivity.user_name);
        assertEquals(phone, PrefsUtils.getLoginedName());

        MainActivity.user_ak = null;
        setPassword(R.id.txt_forget_pwd, R.string.find_pwd, phone, "xyz789"); // its login works only with the new one
        assertNotNull(MainActivity.user_ak);
        assertEquals("xyz789", PrefsUtils.getLoginedPwd());
    }

    /** The countdown, the checks before submitting, and a wrong verify code. */
    @Test
    public void countdownAndChecks() throws InterruptedException {
        FirstLoginActivity a = open(R.id.txt_first_login, R.string.sign_up);
        type(a, R.id.edt_user_phone, "1390000005");
        assertFalse(a.findViewById(R.id.count_down).isClickable());
        String phone = "13900000052", code = getCode(a, phone);
        final String first = text(a, R.id.count_down);
        waitFor(() -> !first.equals(text(a, R.id.count_down)));
        assertEquals(Integer.parseInt(first) - 1, Integer.parseInt(text(a, R.id.count_down)));
        click(a, R.id.count_down); // while counting down no new code is sent
        Thread.sleep(500);
        assertEquals(code, AppService.lastVerifyCode(phone));

        String[][] cases = { // phone, code, pwd, pwd2, message
                { "1390000005", "", "", "", a.getString(R.string.pls_input_phone_num) },
                { phone, "", "", "", a.getString(R.string.input_verify) },
                { phone, "000000", "", "", a.getString(R.string.input_pwd) },
                { phone, "000000", "abc123", "", a.getString(R.string.input_pwd_again) },
                { phone, "000000", "abc123", "abc124", a.getString(R.string.pwd_not_match) },
                { phone, code.equals("000000") ? "000001" : "000000", "abc123", "abc123", "验证码错误" },
        };
        for (String[] c : cases) {
            type(a, R.id.edt_user_phone, c[0]);
            type(a, R.id.edt_user_verify, c[1]);
            type(a, R.id.edt_pwd, c[2]);
            type(a, R.id.edt_pwd2, c[3]);
            click(a, R.id.btn_register);
            waitFor(() -> c[4].equals(popupText(R.id.dialog_body)));
            assertEquals(c[4], popupText(R.id.dialog_body));
            popup(R.id.dialog_body).performClick();
            waitFor(() -> shownPopup(R.id.dialog_body) == null);
        }
        assertEquals(null, nextStarted(a));

        long ticking = ticking(); // the countdown's ticks end with the screen
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        until(() -> ticking() == ticking - 1);
    }

    /** The threads that tick the countdowns of FirstLoginActivity screens. */
    private static long ticking() {
        return Thread.getAllStackTraces().values().stream()
                .filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().endsWith("FirstLoginActivity$MyThread"))).count();
    }
}
