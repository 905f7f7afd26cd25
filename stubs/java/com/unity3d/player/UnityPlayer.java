// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (a native engine and game data
// that cannot be had): a plain view that takes what the host activity forwards and keeps it, in
// order, in received. It consumes no input.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Forwarded events, configurations and intents, and the names of the argument-less calls. */
    public final List<Object> received = new ArrayList<>();

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public boolean injectEvent(InputEvent event) {
        received.add(event);
        return false;
    }

    public void configurationChanged(Configuration newConfig) {
        received.add(newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        received.add(hasFocus ? "focus" : "unfocus");
    }

    public void newIntent(Intent intent) {
        received.add(intent);
    }

    public void lowMemory() {
        received.add("lowMemory");
    }

    public void pause() {
        received.add("pause");
    }

    public void resume() {
        received.add("resume");
    }

    public void destroy() {
        received.add("destroy");
    }
}
