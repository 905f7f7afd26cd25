/*
 * Runs HttpHelper's singleton calls against the ApiServer from TestSupport.api() and collects
 * their asynchronous callbacks in Result, stepping the main looper until one arrives. The
 * signature and start-up tests read fields of the parsed responses. The access-log test empties
 * the server's tokens before logging and expects exactly one new token and one new record. The
 * download test saves a full video into the splash screen's external files directory, then hands
 * SplashDownloadCallback a body that ends early and expects the file to be gone.
 */
package com.torrono.mobile.jszs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torrono.mobile.jszs.SplashActivity;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.net.reponse.BaseResponse;
import com.torrono.mobile.jszs.net.reponse.BaseResponseBean;
import com.torrono.mobile.jszs.net.reponse.GsgValidStartUpResponse;
import com.torrono.mobile.jszs.net.request.GetSigRequest;
import com.torrono.mobile.jszs.net.request.LogAccessRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.main.SplashDownloadCallback;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Response;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /** Collects what a call hands back; failures as "failure: <message>". */
    static class Result<T> implements HttpHelper.ResponseCallback<T> {
        /**
         * Both callbacks append here, so entry 0 is whichever outcome came first; a failure is a
         * String, so the cast in a test that expects data throws instead of passing.
         */
        final List<Object> values = new ArrayList<>();

        @Override
        public void success(T data) {
            values.add(data);
        }

        @Override
        public void failure(String e) {
            values.add("failure: " + e);
        }

        Object await() throws InterruptedException {
            // TestSupport.until steps the main looper 1 ms at a time until some callback is
            // recorded, and fails after 20 s.
            TestSupport.until(() -> !values.isEmpty());
            return values.get(0);
        }
    }

    @Test
    public void signatureAndStartUpCheckComeFromTheApi() throws Exception {
        // Only its side effects are needed: it starts the shared ApiServer on the jszs.apiUrl port
        // on first use and clears FileProvider's path cache.
        TestSupport.api();
        GetSigRequest sigRequest = new GetSigRequest();
        sigRequest.setUserId("phone-1");
        Result<BaseResponseBean<String>> sig = new Result<>();
        HttpHelper.getInstance().getSig(sigRequest, sig);
        BaseResponseBean<?> userSig = (BaseResponseBean<?>) sig.await();
        assertEquals(0, userSig.getCode());
        assertFalse(((String) userSig.getData()).isEmpty());

        Result<GsgValidStartUpResponse> startUp = new Result<>();
        HttpHelper.getInstance().gsgValidStartUp(startUp);
        assertEquals("1", ((GsgValidStartUpResponse) startUp.await()).getData().getStartVideoSwitch());
    }

    @Test
    public void accessLogFetchesANewTokenAfter401() throws Exception {
        ApiServer api = TestSupport.api();
        // With the server's tokens cleared, no token the app still holds matches; the assertions
        // then expect a single newly issued token.
        api.tokens.clear();
        // The record count before the call gives the new record's index even when earlier tests
        // logged to the same server.
        int logged = api.accessLog.size();
        LogAccessRequest request = new LogAccessRequest();
        request.setAccessCode("mb_gamepad_home_column");
        Result<BaseResponse> result = new Result<>();
        HttpHelper.getInstance().logAccess(request, result);
        assertEquals(0, ((BaseResponse) result.await()).getCode());
        assertEquals(1, api.tokens.size());
        assertEquals(logged + 1, api.accessLog.size());
        assertEquals("mb_gamepad_home_column", api.accessLog.get(logged).get("accessCode").getAsString());
    }

    @Test
    public void downloadSavesTheStartVideoWhereItsScreenReadsIt() throws Exception {
        ApiServer api = TestSupport.api();
        // External storage must report mounted for the splash screen's getExternalFilesDir to give
        // a directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The file is checked right after this returns, with no looper wait, so the assertions
        // rely on the download having finished by then.
        HttpHelper.getInstance().download(api.baseUrl() + "res/startVideo.mp4", new SplashDownloadCallback(splash, "startVideo"));
        File video = new File(splash.getExternalFilesDir("splash") + "/startVideo.mp4");
        assertTrue(video.exists());
        // 64 * 1024 = 65536 bytes, the full size of res/startVideo.mp4 as served.
        assertEquals(64 * 1024, video.length());

        // A download that breaks off after 1 KB of the 64 KB announced keeps no part of the video.
        ForwardingSource cut = new ForwardingSource(new Buffer().write(new byte[1024])) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read == -1) throw new IOException("unexpected end of stream");
                return read;
            }
        };
        // The body declares 65536 bytes but only 1024 can be read, so the copy fails partway; the
        // earlier complete file must be removed as well, not left behind.
        new SplashDownloadCallback(splash, "startVideo").success(Response.success(ResponseBody.create(null, 64 * 1024, Okio.buffer(cut))));
        assertFalse(video.exists());
    }
}
