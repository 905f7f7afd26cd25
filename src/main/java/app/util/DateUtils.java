/*
 * Checks whether the current device time lies in a closed range given as two "yyyy-MM-dd HH:mm:ss"
 * strings in the default time zone. Empty or unparseable input returns false.
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 判断当前时间是在开始时间和结束时间之间
     */
    public static boolean isNowBetween(String startDateStr, String endDateStr) {
        if (TextUtils.isEmpty(startDateStr) || TextUtils.isEmpty(endDateStr)) {
            return false;
        }
        // A fresh SimpleDateFormat is built on each call, because instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = format.parse(startDateStr);
            Date endDate = format.parse(endDateStr);
            long startLong = startDate.getTime();
            long endLong = endDate.getTime();
            Date nowDate = new Date();
            long nowLong = nowDate.getTime();
            // Both bounds are inclusive. If the start is after the end, no time matches.
            if (nowLong >= startLong && nowLong <= endLong) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
