/*
 * Handles the result of an HTTP download started from SplashActivity; on success it streams the
 * response body into an .mp4 file from DownloadUtils.getDownloadFile for the "splash" group and
 * the given video name.
 */
package app.main;

import app.util.DownloadUtils;

import com.torrono.mobile.jszs.SplashActivity;
import com.torrono.mobile.jszs.net.HttpHelper;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SplashDownloadCallback implements HttpHelper.ResponseCallback<Response<ResponseBody>> {
    public final SplashActivity activity;
    public final String videoName;

    public SplashDownloadCallback(SplashActivity activity, String videoName) {
        this.activity = activity;
        this.videoName = videoName;
    }

    @Override
    public void success(Response<ResponseBody> response) {
        // The progress listener is empty, so the read and total byte counts are discarded;
        // failures are ignored too.
        DownloadUtils.saveResponseBody(response, DownloadUtils.getDownloadFile(activity, "splash", "", videoName, ".mp4"),
                (readLength, totalLength) -> {
        });
    }

    @Override
    public void failure(String errorMsg) {

    }
}
