/*
 * Splits long strings into 500-character pieces logged at error level, adding the piece index to
 * the tag, when both static switches are on.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    public static boolean enableLog = true;
    public static boolean enableLogChunks = true;

    /**
     * 分段打印长文本
     */
    public static void logLongMessage(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (enableLog && enableLogChunks) {
            int maxLogSize = 500;
            int start = 0, i = 0;
            int end = maxLogSize;
            int msgLength = msg.length();
            // Example: 1,200 characters log tag0 for 0–500, tag1 for 500–1000 and tag2 for
            // 1000–1200. After 200 pieces (100,000 characters) the rest is dropped.
            for (i = 0; i < 200; i++) { // 最多打印 200 * 500 的文本
                if (msgLength <= end) {
                    Log.e(tag + i, msg.substring(start, msgLength));
                    break;
                }
                Log.e(tag + i, msg.substring(start, end));
                start = end;
                end = end + maxLogSize;
            }
        }
    }
}
