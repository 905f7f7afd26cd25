/*
 * Stand-in for ByteDance's BoostMultiDex (not on Maven Central, native code). The JVM host loads
 * every class from one class path, so there are no secondary dex files to install.
 */
package com.bytedance.boost_multidex;

import android.content.Context;
import android.util.Log;

public class BoostMultiDex {

    public static void install(Context context) {
        Log.i("BoostMultiDex", "install: single class path, nothing to load for " + context.getPackageName());
    }
}
