/*
 * Downloads an APK over HTTP on a background thread into the app cache directory, then starts the
 * system package installer, and reports each stage to one shared UpdateListener. downloadApk takes
 * the file name from the last path segment of the URL and hands off to downloadToFile.
 * downloadToFile streams the body, reports percentage changes, and on success chooses how to
 * install by API level: install directly, ask for the install permission on the UI thread first,
 * or on older APIs install directly. The static listener and downloading flag are shared by every
 * call, so a later downloadApk or setListener call changes the listener that a running download
 * reports to. needsUpdate compares dotted numeric version names and is separate from the download
 * path.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater {
    /**
     * Static, so one listener serves every download; callbacks read this field each time they
     * fire.
     */
    public static UpdateListener listener;
    /**
     * Set true once downloadToFile passes its checks; set false on a non-200 response, on an
     * exception, or after installApk starts the installer activity.
     */
    public static boolean downloading = false;

    /**
     * 下载回调接口,通知下载进度
     */
    public interface UpdateListener {

        /**
         * Called once per download, after validation and before the connection opens.
         */
        void onStart();

        // 下载中...
        void onProgress(int progress, int current, int target);

        // 下载成功
        void onComplete();

        // 下载失败
        void onFailure();

        // 取消
        void onCancel();

        // 安装中...
        default void onInstallStart() {
        }
    }

    /**
     * Because callbacks read the static field, the new listener also takes over a download that is
     * already running.
     */
    public static void setListener(UpdateListener listener) {
        AppUpdater.listener = listener;
    }

    /**
     * 下载apk
     */
    public static void downloadApk(final Context context, String saveUrl, UpdateListener listener) {
        if (context == null) {
            Log.i("wtf", "上下文为空");
            return;
        }
        if (TextUtils.isEmpty(saveUrl)) {
            Log.i("wtf", "apk下载地址为空");
            return;
        }
        AppUpdater.listener = listener;
        // Network I/O runs on a new thread, since Android throws NetworkOnMainThreadException for
        // HTTP on the main thread.
        Thread thread = new Thread(() -> {
            String[] strings = saveUrl.split("/");
            // Example: ".../files/app-2.1.apk" gives "app-2.1.apk". A query string after the name
            // stays in the name, and downloadToFile rejects the path unless it still ends in
            // ".apk".
            String apkName = strings[strings.length - 1];
            String savePath = context.getCacheDir() + File.separator + apkName;
            downloadToFile(context, saveUrl, savePath);
        });
        thread.start();
    }


    /**
     * 下载apk
     */
    @SuppressLint("CheckResult")
    public static void downloadToFile(Context context, String saveUrl, String savePath) {
        if (context == null) {
            Log.i("wft", "上下文为空");
            return;
        }
        if (TextUtils.isEmpty(saveUrl)) {
            Log.i("wft", "apk升级回调为空");
            return;
        }
        // Without the ".apk" suffix nothing is downloaded and no listener callback fires.
        if (TextUtils.isEmpty(savePath) || !savePath.endsWith(".apk")) {
            Log.i("wtf", "apk保存路径有误");
            return;
        }
        downloading = true;
        if (null != listener) {
            listener.onStart();
        }
        try {
            URL url = new URL(saveUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                File file = new File(savePath);
                // Any earlier file with the same name is removed before writing.
                if (file.exists())
                    file.delete();
                OutputStream os = new FileOutputStream(file);
                InputStream is = conn.getInputStream();
                // getContentLength returns -1 when the server sends no length.
                int fileSize = conn.getContentLength();
                byte[] buffer = new byte[1024];
                int progress = 0;
                int downloadSize = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    downloadSize += len;
                    // Example: 51200 of 102400 bytes gives 50. The callback fires only when the
                    // integer percentage changes and the length is positive, so there are at most
                    // about 100 calls, and none when the length is unknown.
                    int newProgress = (int) (((float) downloadSize / (float) fileSize) * 100.0f);
                    if (fileSize > 0 && newProgress != progress) {
                        progress = newProgress;
                        if (listener != null) {
                            listener.onProgress(newProgress, downloadSize, fileSize);
                        }
                    }
                }
                is.close();
                os.close();

                if (listener != null) {
                    listener.onComplete();
                }

                // From API 26 the user must allow this app to install packages, which
                // canRequestPackageInstalls reports.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (context.getPackageManager().canRequestPackageInstalls()) {
                        installApk(context, savePath);
                    } else {
                        ((Activity) context).runOnUiThread(() -> {
                            // This path casts context to Activity for runOnUiThread and
                            // RxPermissions; any other Context type throws ClassCastException.
                            RxPermissions rxPermissions = new RxPermissions((Activity) context);
                            rxPermissions.request(Manifest.permission.REQUEST_INSTALL_PACKAGES).subscribe(granted -> {
                                if (granted) {
                                    installApk(context, savePath);
                                } else {
                                    ToastUtils.showToast(context, "安装权限被拒绝");
                                    openUnknownSourcesSettings(context);
                                    installApk(context, savePath);
                                }
                            });
                        });
                    }
                } else {
                    installApk(context, savePath);
                }

            } else {
                // Any status other than 200 counts as failure, and nothing is written to disk.
                downloading = false;
                if (null != listener) {
                    listener.onFailure();
                }
            }
        } catch (Exception e) {
            // Connection, read, write and install errors all end here, so an install error after
            // onComplete is followed by onFailure.
            e.printStackTrace();
            downloading = false;
            if (null != listener) {
                listener.onFailure();
            }
        }
    }

    /**
     * Opens the system screen where the user lets this app install unknown apps. The result
     * returns to the Activity's onActivityResult with request code 10086. context must be an
     * Activity.
     */
    public static void openUnknownSourcesSettings(Context context) {
        Uri packageUrl = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUrl);
        ((Activity) context).startActivityForResult(intent, 10086);
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, String apkPath) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        File file = new File(apkPath);
        // If the file is missing, nothing happens: no callback fires and downloading keeps its
        // value.
        if (file.exists()) {
            // Read and execute are granted to every user (ownerOnly false); write stays
            // owner-only.
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true);
            if (listener != null) {
                listener.onInstallStart();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.d("lcm", "适配安卓7.0权根");
                //对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, "com.torrono.mobile.jszs.fileProvider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                Log.d("lcm", "不适配安卓7.0权根");
                // Below API 24 the raw file URI is used, together with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            downloading = false;
        }
    }

    /**
     * 判断是否需要升级
     */
    public static boolean needsUpdate(Context context, String updateVersionName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(updateVersionName)) {
            return false;
        }
        String localVersion = VersionUtils.getVersionName(context);
        if (TextUtils.isEmpty(localVersion)) {
            return false;
        }
        // Example: local "1.2" vs "1.10" compares 1=1, then 2<10, and returns true. "1.2" vs
        // "1.2.0" treats the missing third segment as 0 and returns false. A segment such as
        // "2-beta" throws NumberFormatException, which is not caught here.
        String[] oldVersionArray = localVersion.split("\\.");
        String[] newVersionArray = updateVersionName.split("\\.");
        // 段数不同时，缺的段按 0 比较
        for (int i = 0; i < Math.max(oldVersionArray.length, newVersionArray.length); i++) {
            int oldVersionIndex = i < oldVersionArray.length ? Integer.parseInt(oldVersionArray[i]) : 0;
            int newVersionIndex = i < newVersionArray.length ? Integer.parseInt(newVersionArray[i]) : 0;
            if (oldVersionIndex < newVersionIndex) {
                return true;
            } else if (oldVersionIndex > newVersionIndex) {
                return false;
            }
        }
        return false;
    }

}
