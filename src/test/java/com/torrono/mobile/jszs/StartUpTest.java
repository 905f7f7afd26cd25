/*
 * Checks the start-up path: MyApplication installs a new default uncaught-exception handler only
 * once consent is stored, and SplashActivity goes full screen, swallows keys, and after three
 * seconds opens the consent screen or, with consent stored, SensorScanActivity, finishing itself
 * either way.
 */
package com.torrono.mobile.jszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.torrono.mobile.jszs.sensor.SensorScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.time.Duration;

import app.activity.AppConfig;
import app.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void applicationLoadsConfigAndStartsCrashReportOnlyAfterConsent() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("jszs", AppConfig.appCode);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // onCreate is called again by hand; without consent the default handler must stay the same
        // object.
        app.onCreate();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        PrefsUtils.putBoolean(app, "has_agree_privacy_policy", true);
        // With has_agree_privacy_policy set, the same call replaces the handler.
        app.onCreate();
        assertNotSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void splashSwallowsKeysAndOpensConsentAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Returning true means the back key is consumed rather than closing the splash.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // At 2900 ms nothing has started; 100 ms more reaches 3000 ms, when the next screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AgreePolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensHomeOnceConsentIsStored() {
        // Consent is stored before the activity is built, so the splash sees it when choosing
        // where to go.
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "has_agree_privacy_policy", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SensorScanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
