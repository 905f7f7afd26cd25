// Stand-in for the Unity engine's com.unity3d.player.MultiWindowSupport: whether the player keeps
// running while the activity is visible but unfocused, i.e. the activity is in multi-window mode.
package com.unity3d.player;

import android.app.Activity;
import android.os.Build;

public class MultiWindowSupport {

    public static boolean getAllowResizableWindow(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }
}
