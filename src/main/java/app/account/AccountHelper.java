/*
 * Keeps two account identifiers, a device code and a UUID, in a private SharedPreferences file and
 * mirrors them as one JSON object with keys UUID and DEVICECODE in LTACCOUNT.txt, inside a folder
 * named after the app's package on external storage. Reads check preferences first, then fall back
 * to the file and copy any non-empty value found there back into preferences. getDeviceCode also
 * queries a fixed list of content providers and then DeviceIdProvider before saving the result to
 * both stores. The four annotated methods are exposed to WebView JavaScript, and each write
 * rebuilds the whole file from the value just set plus the other value read from preferences.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.util.DeviceIdProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper {

    /**
     * Set once by getInstance; the Context passed on that first call is the one every later call
     * uses.
     */
    public static AccountHelper sInstance;

    public Context context;

    public String[] packageNames = {"com.example.kalaok2", "com.example.ott.health", "com.example.ott.ggly",
            "com.example.ott.mxly", "com.example.ott.ysj", "com.example.ott.erge", "com.example.ott.lama",
            "com.example.ott.mcsj", "com.example.ott.qzly", "com.example.ott.affiche", "com.example.ott.ahdj",
            "com.example.ott.sxdj"};

    public AccountHelper(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the outer test avoids taking the lock once the instance exists, and
     * the inner test stops two racing threads from both constructing one. Later calls ignore their
     * context argument.
     */
    public static AccountHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccountHelper.class) {
                if (sInstance == null) {
                    sInstance = new AccountHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the stored device code, or "" if there is none. Preferences win over the file, and a
     * code found only in the file is copied into preferences so the next call skips file I/O.
     * Malformed JSON is logged and treated as no code, because deviceCode still holds the empty
     * default from preferences.
     */
    public String loadDeviceCode() {

        SharedPreferences sp = context.getSharedPreferences("ACOUNT", Context.MODE_PRIVATE);
        String deviceCode = sp.getString("DEVICECODE", "");

        if (!TextUtils.isEmpty(deviceCode)) {
            return deviceCode;
        }
        String json = readAccountFile(context);

        if (TextUtils.isEmpty(json)) {
            deviceCode = "";
        } else {
            try {
                JSONObject jsonObj = new JSONObject(json);
                deviceCode = jsonObj.optString("DEVICECODE", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("DEVICECODE", deviceCode);
            editor.commit();
            return deviceCode;
        }
        return "";
    }


    /**
     * Supplies the folder name under external storage, so each app reads and writes its own
     * LTACCOUNT.txt.
     */
    public final String packageNameOf(Context context) {
        return context.getPackageName();
    }

    /**
     * Tries sources in this order: preferences and then the account file (both through
     * loadDeviceCode), then the provider list, then DeviceIdProvider. Only a code from the last
     * two sources is written back, to preferences and to the file along with the current UUID. A
     * code that is already stored is returned without rewriting anything, and "" comes back if
     * every source is empty.
     */
    @JavascriptInterface
    public String getDeviceCode() {
        String deviceCode = loadDeviceCode();
        Log.d("AccountHelper", "getDeviceCode() called 11 deviceCode = [" + deviceCode + "]");
        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = queryDeviceCodeFromProviders();
            Log.d("AccountHelper", "getDeviceCode() called 22 deviceCode = [" + deviceCode + "]");
            if (TextUtils.isEmpty(deviceCode)) {
                deviceCode = DeviceIdProvider.getDeviceId();
            }
            if (!TextUtils.isEmpty(deviceCode)) {
                SharedPreferences sp = context.getSharedPreferences("ACOUNT", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("DEVICECODE", deviceCode);
                editor.commit();
                String uuid = sp.getString("UUID", "");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("UUID", uuid);
                    jsonObject.put("DEVICECODE", deviceCode);
                    writeAccountFile(context, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("AccountHelper", "getDeviceCode() called 44 deviceCode = [" + deviceCode + "]");
        return deviceCode;
    }

    /**
     * Same lookup as loadDeviceCode, but for the UUID key: preferences first, then the file, with
     * a value from the file cached into preferences. Returns "" when neither has one or the file's
     * JSON does not parse.
     */
    @JavascriptInterface
    public String getUUID() {

        SharedPreferences sp = context.getSharedPreferences("ACOUNT", Context.MODE_PRIVATE);
        String uuid = sp.getString("UUID", "");

        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        String json = readAccountFile(context);

        if (TextUtils.isEmpty(json)) {
            uuid = "";
        } else {
            try {
                JSONObject jsonObj = new JSONObject(json);
                uuid = jsonObj.optString("UUID", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(uuid)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("UUID", uuid);
            editor.commit();
            return uuid;
        }
        return "";
    }

    /**
     * Write-once: if a device code already exists in preferences or the file, the argument is
     * ignored and 0 is returned. Otherwise it is committed to preferences and written to the file
     * with the stored UUID, and 1 is returned once the JSON is built; the boolean from
     * writeAccountFile is not checked.
     */
    @JavascriptInterface
    public int setDeviceCode(String deviceCode) {
        Log.d("AccountHelper", "setDeviceCode() called with: deviceCode = [" + deviceCode + "]");
        String localDeviceCode = loadDeviceCode();
        if (!TextUtils.isEmpty(localDeviceCode)) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences("ACOUNT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DEVICECODE", deviceCode);
        editor.commit();
        String uuid = sp.getString("UUID", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UUID", uuid);
            jsonObject.put("DEVICECODE", deviceCode);
            writeAccountFile(context, jsonObject.toString());
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike setDeviceCode, always overwrites the stored UUID. It then rewrites the file using the
     * device code currently in preferences, so a device code that exists only in the file is
     * written out as "".
     */
    @JavascriptInterface
    public void setUUID(String uuid) {
        SharedPreferences sp = context.getSharedPreferences("ACOUNT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UUID", uuid);
        editor.commit();
        String deviceCode = sp.getString("DEVICECODE", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UUID", uuid);
            jsonObject.put("DEVICECODE", deviceCode);
            writeAccountFile(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns column 0 of the first row from the first provider that gives a non-empty value, or
     * "" if none does. try-with-resources closes each cursor and skips the close when query
     * returns null, so a null cursor just moves the loop to the next name.
     */
    public final String queryDeviceCodeFromProviders() {
        for (String packageName : packageNames) {
            Uri uri = Uri.parse("content://" + packageName + "/deviceCode");
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String deviceCode = cursor.getString(0);
                    if (!TextUtils.isEmpty(deviceCode)) {
                        return deviceCode;
                    }
                }
            }
        }
        return "";
    }

    public final String readAccountFile(Context context) {
        // Returns the whole file decoded with the platform default charset, or "" when storage is
        // not mounted, the file is missing or reading fails.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + packageNameOf(context) + File.separator + "LTACCOUNT.txt";
            File file = new File(filePath);
            if (file.exists()) {
                try (InputStream inputStream = new FileInputStream(file)) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((len = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, len);
                    }
                    outputStream.close();
                    return outputStream.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Returns true only after the bytes are written. It creates the package folder (one level,
     * through mkdir) and the file when they are missing, and returns false if either step fails or
     * storage is not mounted. FileOutputStream truncates the file, so it holds only the latest
     * JSON.
     */
    public final boolean writeAccountFile(Context context, String data) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            String filePath = path + File.separator + packageNameOf(context) + File.separator + "LTACCOUNT.txt";
            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    File dir = new File(path + File.separator + packageNameOf(context));
                    if (!dir.exists() && !dir.mkdir()) return false;
                    if (!file.createNewFile()) return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            try (OutputStream outputStream = new FileOutputStream(file)) {
                // Encoded with the platform default charset, which matches the decoding in
                // readAccountFile.
                byte[] bytes = data.getBytes();
                outputStream.write(bytes, 0, bytes.length);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}
