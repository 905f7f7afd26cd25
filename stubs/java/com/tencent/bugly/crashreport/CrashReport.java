/*
 * Stand-in for Tencent Bugly's CrashReport (its AAR ships a native library and reports to a remote
 * service). initCrashReport installs a handler that logs an uncaught crash under the app id, then
 * hands it on to the handler that was there before; nothing leaves the machine.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("CrashReport", "crash in " + context.getPackageName() + " (" + appId + ") on " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
