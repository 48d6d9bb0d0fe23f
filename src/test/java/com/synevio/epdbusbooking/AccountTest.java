package com.synevio.epdbusbooking;

import static com.synevio.epdbusbooking.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.synevio.epdbusbooking.activity.DashboardActivity;
import com.synevio.epdbusbooking.activity.LoginActivity;
import com.synevio.epdbusbooking.activity.SplashActivity;
import com.synevio.epdbusbooking.helper.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startOpensLoginWithoutUserAndDashboardWithOne() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        new UserData(RuntimeEnvironment.getApplication()).setStringData("user-id", "7");
        assertEquals(DashboardActivity.class.getName(), launch().getComponent().getClassName());
    }
}
