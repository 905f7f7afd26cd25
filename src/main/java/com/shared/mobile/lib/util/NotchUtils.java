package com.shared.mobile.lib.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Display-cutout (notch) facts for an attached activity window.
 */
public class NotchUtils {

    public static boolean hasNotch(Activity activity) {
        return getNotchHeight(activity) > 0;
    }

    /**
     * The height in pixels that the cutout takes from the top of the window, 0 when there is none.
     */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
