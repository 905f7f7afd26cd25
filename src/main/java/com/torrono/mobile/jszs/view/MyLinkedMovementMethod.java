/*
 * A LinkMovementMethod shared as one lazily created instance. On each touch it lets the span
 * handling run first. A finger lift that no span consumed is turned into a click on the TextView's
 * direct parent.
 */
package com.torrono.mobile.jszs.view;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * @description：TextView 设置可点击文字
 **/
public class MyLinkedMovementMethod extends LinkMovementMethod {
    private static MyLinkedMovementMethod sInstance;

    /**
     * The instance is created on the first call and reused by every later caller.
     */
    public static MyLinkedMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkedMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        //先执行LinkMovementMethod本身的onTouchEvent方法，获取是否触发了ClickableSpan
        boolean result = super.onTouchEvent(widget, buffer, event);
        //如果没有触发ClickableSpan的onClick回调，则手动调用该TextView父布局的performClick()方法，
        //最终执行的是父布局设置的OnClickListener
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent parent = widget.getParent();
            // Only the direct parent gets the click, and nothing happens if that parent is not a
            // ViewGroup.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).performClick();
            }
        }

        // The super result is returned unchanged, so the forwarded parent click never marks the
        // event as handled.
        return result;
    }
}
