/*
 * Reads the installed app's version name from the package manager.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * 获取已安装的版本名，读取失败时为 null
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
