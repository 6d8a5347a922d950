package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void loginWithPhoneAndPasswordOpensMain() {
        MainActivity main = login("13800000002", "123456");
        assertNotNull(MainActivity.user_ak);
        assertEquals(30, MainActivity.user_power);
        assertNotNull(main.findViewById(R.id.baidutabhost));
    }
}
