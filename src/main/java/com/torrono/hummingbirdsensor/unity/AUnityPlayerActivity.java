/*
 * Hosts a UnityPlayer as the whole content view of an Activity and forwards lifecycle, focus,
 * configuration, memory and input events to it. onCreate builds the player, so every other
 * callback here assumes it has already run. Pause and resume normally follow onPause and onResume.
 * When MultiWindowSupport allows resizable windows, they move to onStop and onStart instead, which
 * keeps the player running while the window is visible but not focused.
 */
package com.torrono.hummingbirdsensor.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

public class AUnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    public UnityPlayer unityPlayer;

    /**
     * Subclass hook whose return value replaces the "unity" intent extra before the UnityPlayer is
     * created, so the player sees the rewritten value; here null passes through unchanged.
     */
    public String resolveUnityArgument(String unityArgument) {
        // Override in a subclass
        return unityArgument;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player; other key events take normal dispatch
        // and reach onKeyDown or onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return unityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be set
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String unityArgument = getIntent().getStringExtra("unity");
        unityArgument = resolveUnityArgument(unityArgument);
        getIntent().putExtra("unity", unityArgument);
        setContentView(unityPlayer = new UnityPlayer(this, this));
        unityPlayer.requestFocus();
    }

    @Override
    public void onDestroy() {
        unityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keep the latest intent as the activity's intent and forward it to Unity.
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns early in resizable-window mode, where onStop handles pausing instead.
        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;
        unityPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;
        unityPlayer.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;
        unityPlayer.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;
        unityPlayer.pause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return unityPlayer.injectEvent(motionEvent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level reaches the player, as the same low-memory signal that
        // onLowMemory sends.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }
}
