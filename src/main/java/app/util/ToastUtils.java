/*
 * Shows non-empty text through the shared ToastManager and skips null contexts and empty text
 * without notice.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * toast工具类
 */
public class ToastUtils {
    public static void showToast(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            ToastManager.getInstance(context).show(text);
        }
    }
}
