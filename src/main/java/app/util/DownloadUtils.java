/*
 * Builds destination files under the app-specific external files directory, or under the internal
 * files directory when external storage is not mounted. It also streams a Retrofit ResponseBody
 * into such a file and reports running byte counts to a DownLoadCallBack. getDownloadFile creates
 * the parent directory before returning, so saveResponseBody can open the returned file directly.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torrono.mobile.jszs.net.DownLoadCallBack;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadUtils {

    /**
     * The path is base/dirName/fileName+extension; for example, dirName "apk", fileName "app" and
     * extension ".apk" end in ".../apk/app.apk". When external storage is not mounted, type is
     * ignored.
     */
    public static File getDownloadFile(Context context, String type, String dirName, String fileName, String extension) {
        File file;
        // 判断sd卡是否挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!TextUtils.isEmpty(dirName)) {
                // getExternalFilesDir creates its own directory, so ensureDir only has to add the
                // single dirName level.
                ensureDir(context.getExternalFilesDir(type) + File.separator + dirName);
                file = new File(context.getExternalFilesDir(type) + File.separator + dirName + File.separator + fileName + extension);
            } else {
                ensureDir(context.getExternalFilesDir(type) + File.separator);
                file = new File(context.getExternalFilesDir(type) + File.separator + fileName + extension);
            }
        } else {
            ensureDir(context.getFilesDir() + File.separator + dirName);
            file = new File(context.getFilesDir() + File.separator + dirName + File.separator + fileName + extension);
        }
        return file;
    }

    /**
     * mkdir creates one level only, so a path with missing parents is not created. Errors are
     * swallowed.
     */
    public static void ensureDir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 写入文件
     */
    public static void saveResponseBody(Response<ResponseBody> response, File dest, DownLoadCallBack callBack) {
        if (response.body() == null) {
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        is = response.body().byteStream();
        // Writing always starts at byte 0. rangeTo is the full content length, or -1 when unknown,
        // and is passed to onLoading as the total.
        long rangeFrom = 0;
        long rangeTo = response.body().contentLength();
        try {
            long current = rangeFrom;
            os = new FileOutputStream(dest);
            //读取写入本地
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                current += len;
                // Fires after each chunk of up to 1024 bytes, so a 10 KB body gives about 10 calls
                // with running totals.
                callBack.onLoading(current, rangeTo);
            }

        } catch (FileNotFoundException e) {
            // If dest cannot be opened, only the stack trace is printed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // 下载不完整，不留半截文件
            dest.delete();
        } finally {
            // Both streams are closed even after an error; the output stream is closed first.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
