/*
 * Reads and writes booleans and strings in one private SharedPreferences file named "JSZS". Writes
 * use commit, which blocks until the data is saved.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("JSZS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key,
                                    boolean defaultValue) {
        // Only getBoolean tolerates a null context; the other methods throw NullPointerException.
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences("JSZS",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("JSZS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences("JSZS",
                Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

}
