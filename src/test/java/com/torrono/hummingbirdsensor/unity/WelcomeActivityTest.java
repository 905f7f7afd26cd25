/*
 * Drives WelcomeActivity through its lifecycle and input with a UnityPlayer whose received list
 * records what the activity hands it. The activity is expected to add the player as the first
 * child of its content view, give it focus and resume it, then pass key and touch events, focus
 * loss, a configuration change, low memory, a new intent and pause and resume straight to it, in
 * that order.
 */
package com.torrono.hummingbirdsensor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void hostsPlayerAndForwardsEvents() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("unity", "-level 1");
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        WelcomeActivity activity = controller.get();
        UnityPlayer player = activity.unityPlayer;
        assertSame(player, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(player.hasFocus());
        assertEquals("resume", player.received.get(player.received.size() - 1));
        // Clearing after setup leaves only the calls made below in the final comparison.
        player.received.clear();

        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        activity.dispatchKeyEvent(key);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(touch);
        controller.windowFocusChanged(false);
        // Turning the phone reaches the same player, the screen is not recreated.
        RuntimeEnvironment.setQualifiers("+land");
        // The player must be the same object afterwards, and the configuration it receives is the
        // landscape one read back here.
        controller.configurationChange();
        Configuration config = activity.getResources().getConfiguration();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, config.orientation);
        assertSame(player, controller.get().unityPlayer);
        activity.onLowMemory();
        Intent next = new Intent().putExtra("unity", "-level 2");
        controller.newIntent(next);
        controller.pause().resume();

        // Each forwarded call appends one entry, objects as passed and strings for the lifecycle
        // hooks, so the order of the calls above is part of the check.
        assertEquals(Arrays.asList(key, touch, "unfocus", config, "lowMemory", next, "pause", "resume"), player.received);
    }
}
