/*
 * Looks up the active network through the system connectivity service.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 当前网络类型：ConnectivityManager.TYPE_WIFI (1)、TYPE_MOBILE (0)，无网络时 -1
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none, so callers get -1 rather
        // than its type.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
