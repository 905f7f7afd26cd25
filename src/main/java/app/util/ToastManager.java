/*
 * Keeps one process-wide Toast with a custom layout, centered and short, and reuses it for every
 * message by changing its text and optional top icon before showing it. getInstance builds it
 * lazily with double-checked locking from the first context passed; later contexts are ignored.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.mobile.jszs.R;

/**
 * 方便管理Toast的工具类
 */
public class ToastManager {
    public Toast toast;
    public Context context;
    public static ToastManager instance;
    public TextView textView;

    public ToastManager(Context context) {
        this.context = context;
        // In a fresh constructor toast is always null, so this block always runs.
        if (toast == null) {
            View toastView = LayoutInflater.from(this.context).inflate(R.layout.toast, null);
            textView = toastView.findViewById(R.id.toast_notice_tv);
            toast = new Toast(this.context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
        }
    }

    public static ToastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    // The first caller's context is kept for the lifetime of the instance.
                    instance = new ToastManager(context);
                }
            }
        }
        return instance;
    }

    public void show(CharSequence text) {
        showWithIcon(text, 0, 0);
    }

    /**
     * resId 0 clears any icon left from an earlier call, because the same TextView is reused.
     * padding is in dp and is converted to px.
     */
    public void showWithIcon(CharSequence text, int resId, int padding) {
        textView.setText(text);
        if (resId == 0) {
            textView.setCompoundDrawablePadding(0);
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            textView.setCompoundDrawablePadding(DensityUtils.dpToPx(context, padding));
            Drawable drawable = context.getResources().getDrawable(resId);
            // setCompoundDrawables does not size the drawable itself, so bounds are set from its
            // minimum size.
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        }
        toast.show();
    }
}
