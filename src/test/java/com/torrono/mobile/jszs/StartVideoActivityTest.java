/*
 * Plays the start video through StartVideoActivity with Robolectric's media player shadow and
 * checks each way out of it: completion, a tap on the video container and a playback error all
 * open SensorScanActivity and finish the activity. The video comes either from a file named after
 * the raw resource in the cache directory or, with isPlayDownloadVideo set, from the downloaded
 * file.
 */
package com.torrono.mobile.jszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torrono.mobile.jszs.sensor.SensorScanActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.util.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StartVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen; Robolectric makes no surfaces, so the holder's callbacks are called as the system would. */
    private StartVideoActivity start(Intent intent, String source, MediaInfo media) {
        // Registered before the activity is built, keyed by the data source the activity is
        // expected to set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), media);
        StartVideoActivity activity = Robolectric.buildActivity(StartVideoActivity.class, intent).setup().get();
        // Idling lets posted set-up work run before the surface view is taken as the container's
        // first child.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surfaceView = (SurfaceView) activity.videoContainer.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // A second idle lets work posted by the surface callbacks run before the test checks
        // playback.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertWentHome(StartVideoActivity activity) {
        assertEquals(SensorScanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bundledVideoPlaysAndCompletionGoesHome() {
        // The bundled video is expected at the cache directory as the resource id followed by
        // .mp4.
        String cached = new File(app.getCacheDir(), R.raw.app_start_video + ".mp4").getPath();
        StartVideoActivity activity = start(new Intent(app, StartVideoActivity.class), cached, new MediaInfo(1000, 0));
        // MediaInfo(1000, 0) gives a 1000 ms duration with no prepare delay;
        // videoPlayer.getDuration reports it as 1, and 2000 ms below as 2.
        assertEquals(1, activity.videoPlayer.getDuration());

        // Advancing one second reaches the end of the 1000 ms clip, and completion opens home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertWentHome(activity);
    }

    @Test
    public void downloadedVideoPlaysAndTapSkipsHome() throws Exception {
        // Read permission and a mounted state are granted so the activity can read external
        // storage; the raw resource's bytes are written to the path DownloadUtils gives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloaded = DownloadUtils.getDownloadFile(app, "splash", "", "startVideo", ".mp4");
        Files.write(downloaded.toPath(), app.getResources().openRawResource(R.raw.app_start_video).readAllBytes());
        Intent intent = new Intent(app, StartVideoActivity.class).putExtra("isPlayDownloadVideo", true);
        StartVideoActivity activity = start(intent, "file://" + downloaded.getAbsolutePath(), new MediaInfo(2000, 0));
        assertEquals(2, activity.videoPlayer.getDuration());

        // A tap on the container skips to home before playback ends.
        activity.videoContainer.performClick();
        assertWentHome(activity);
    }

    @Test
    public void playbackErrorGoesHome() {
        String cached = new File(app.getCacheDir(), R.raw.app_start_video + ".mp4").getPath();
        MediaInfo broken = new MediaInfo(5000, 0);
        // An error is scheduled 500 ms into the 5000 ms clip; advancing exactly 500 ms fires it,
        // and the error handling opens home.
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        StartVideoActivity activity = start(new Intent(app, StartVideoActivity.class), cached, broken);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertWentHome(activity);
    }
}
