/*
 * Turns a video URL into a path that can be played. An android.resource URL is copied once from
 * its raw resource into the app cache directory as <id>.mp4, and the file path is returned. Any
 * other URL comes back unchanged, and an empty one comes back as an empty string.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import com.torrono.mobile.jszs.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ResourceVideoResolver {

    public static String resolvePath(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"android.resource".equals(scheme)) {
            return url;
        }

        File file = null;
        try {
            // The raw resource id is the last path segment, so a URL ending in /42 is cached as
            // 42.mp4. A segment that is not a number throws, and the original URL is returned
            // instead.
            int rawId = Integer.valueOf(url.substring(url.lastIndexOf("/") + 1));

            String cachePath = MyApplication.getInstance().getCacheDir().getPath();
            file = new File(cachePath + File.separator + rawId + ".mp4");
            // An existing file is taken as the finished copy and reused without reading the
            // resource again.
            if (file.exists()) {
                return file.getPath();
            }

            file.createNewFile();

            try (InputStream inputStream = MyApplication.getInstance().getResources().openRawResource(rawId);
                 FileOutputStream outputStream = new FileOutputStream(file)) {

                byte[] buf = new byte[1024];
                int count = 0;
                while ((count = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, count);
                }

                outputStream.flush();
            }

            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // An empty or partly copied file must not be taken for the cached copy later.
            if (file != null) {
                file.delete();
            }
        }

        return url;
    }
}
