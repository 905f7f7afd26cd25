/*
 * Hides the soft keyboard from an activity's focused view. Given a touch event and a view, it also
 * hides the keyboard when the touch lands outside that EditText's bounds.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具类
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when an input method is active and a focused view with a window token exists;
        // otherwise it does nothing.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * 在EditText外点击可收起键盘
     */
    public static void hideKeyboardIfOutside(MotionEvent ev, View view, Activity activity) {
        try {
            // Null views and views that are not EditText are ignored.
            if (view != null && view instanceof EditText) {
                int[] location = {0, 0};
                // Window coordinates are compared with raw screen coordinates from the event; the
                // two agree when the window starts at the screen origin.
                view.getLocationInWindow(location);

                float x1 = location[0];
                float y1 = location[1];
                float x2 = x1 + view.getWidth();
                float y2 = y1 + view.getHeight();
                // Example: an EditText at (100,200) of size 300x80 spans x 100–400 and y 200–280.
                // A touch at (50,250) is outside and hides the keyboard. Points on the edges count
                // as inside.
                if (ev.getRawX() < x1 || ev.getRawX() > x2 || ev.getRawY() < y1 ||
                        ev.getRawY() > y2) {
                    hideKeyboard(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
