package t3;

import android.content.Context;

/**
 * Preferences helper of the pomelo code: string values kept in a named SharedPreferences file.
 * MyApplication hands it the application context at start.
 */
public class SpUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Object get(String spName, String key, Object def) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, (String) def);
    }

    public static void put(String spName, String key, Object value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, (String) value).apply();
    }
}
