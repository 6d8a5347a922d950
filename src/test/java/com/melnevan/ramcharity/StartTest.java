package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsSplashThenGuideThenLogin() {
        StartActivity start = launch(StartActivity.class, null);
        assertEquals(null, nextStarted(start));
        Intent guide = waitForStart(start, GuideActivity.class);
        GuideActivity g = launch(GuideActivity.class, guide);
        click(g, R.id.btn_guide_start);
        waitForStart(g, LoginActivity.class);
    }
}
