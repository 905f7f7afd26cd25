/*
 * Tests VideoPlayer against Robolectric's ShadowMediaPlayer: clips are registered by data source
 * with a 3000 ms duration, one with a media error scheduled, and played into a FrameLayout whose
 * first child is the SurfaceView the player adds. Robolectric creates no surface, so createSurface
 * calls the holder callbacks by hand and idles the main looper, and playback only moves on after
 * that. A proxy listener records the name of every callback in order, and the test compares those
 * lists. The last test checks that ResourceVideoResolver copies a raw resource into the cache and
 * passes other URLs through.
 */
package app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.torrono.mobile.jszs.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private final List<String> events = new ArrayList<>();

    /**
     * The proxy implements each VideoPlayerListener method by recording its name; for onError it
     * adds the second and third arguments, so MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO is recorded
     * as "onError 1,-1004".
     */
    private final VideoPlayerListener listener = (VideoPlayerListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{VideoPlayerListener.class}, (proxy, method, args) -> {
                events.add(method.getName().equals("onError") ? "onError " + args[1] + "," + args[2] : method.getName());
                return null;
            });

    /** Robolectric makes no surfaces: the holder's callbacks are called as the system would. */
    private void createSurface(FrameLayout container) {
        SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
        SurfaceHolder holder = surfaceView.getHolder();
        // Every callback registered on the fake holder is called, the player's included.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playReportsStartSeekPauseCompletionAndError() {
        // MediaInfo(3000, 0) gives a 3000 ms clip with no preparation delay, so preparing
        // completes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///clip.mp4"), new MediaInfo(3000, 0));
        MediaInfo broken = new MediaInfo(3000, 0);
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///broken.mp4"), broken);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        VideoPlayer player = new VideoPlayer();

        // With 1 in this position of the play JSON, the asserts expect an onSeekComplete and a
        // current position of 1; positions and durations come back in seconds, so the 3000 ms clip
        // reports 3.
        player.play(container, PlayJsonFactory.createPlayJson("file:///clip.mp4", 0, 0, 72, 128, 1, false, true), listener);
        createSurface(container);
        assertEquals(Arrays.asList("surfaceCreated", "onPrepared", "onStarted", "onSeekComplete"), events);
        assertTrue(player.isReady());
        assertEquals(3, player.getDuration());
        assertEquals(1, player.getCurrentPosition());

        player.seekTo(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, player.getCurrentPosition());
        player.pause();
        // Five seconds of looper time while paused leave the position at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, player.getCurrentPosition());
        player.start();
        // Resuming at 2 s, one more second reaches the 3 s end, giving onCompletion and a player
        // that is no longer ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("onCompletion", events.get(events.size() - 1));
        assertFalse(player.isReady());

        events.clear();
        player.play(container, PlayJsonFactory.createPlayJson("file:///broken.mp4", 0, 0, 72, 128, 0, false, true), listener);
        // The second play reuses the container and leaves one child, so the new surface view
        // replaces the earlier one.
        assertEquals(1, container.getChildCount());
        createSurface(container);
        // The error scheduled at the 1000 ms offset fires within this second of looper time, after
        // onStarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("surfaceCreated", "onPrepared", "onStarted", "onError 1,-1004"), events);
        assertFalse(player.isReady());
    }

    @Test
    public void aSurfaceMadeAgainReleasesTheEarlierPlayer() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///clip.mp4"), new MediaInfo(3000, 0));
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        VideoPlayer player = new VideoPlayer();
        player.play(container, PlayJsonFactory.createPlayJson("file:///clip.mp4", 0, 0, 72, 128, 0, false, true), listener);
        createSurface(container);
        // Reads the MediaPlayer held inside player.player by reflection, so its state can be
        // checked after the surface comes back.
        MediaPlayer first = ReflectionHelpers.getField(player.player, "mediaPlayer");
        player.surfaceDestroyed(((SurfaceView) container.getChildAt(0)).getHolder());
        createSurface(container);
        // A surface destroyed and then created again puts the first MediaPlayer in END, i.e.
        // released, while the new one is ready.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player.isReady());
    }

    @Test
    public void resolvesRawResourceToCachedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "android.resource://" + app.getPackageName() + "/" + R.raw.app_start_video;

        String path = ResourceVideoResolver.resolvePath(url);

        // The raw resource is copied to <cacheDir>/<id>.mp4 with the same bytes as the resource
        // itself.
        assertEquals(new File(app.getCacheDir(), R.raw.app_start_video + ".mp4").getPath(), path);
        assertArrayEquals(app.getResources().openRawResource(R.raw.app_start_video).readAllBytes(),
                Files.readAllBytes(new File(path).toPath()));
        assertEquals("file:///clip.mp4", ResourceVideoResolver.resolvePath("file:///clip.mp4"));
        // An unknown id leaves no cache file behind: every call gives the URL back.
        String missing = "android.resource://" + app.getPackageName() + "/12345";
        // An id with no resource returns the URL unchanged, and a repeated call gives the same
        // result.
        assertEquals(missing, ResourceVideoResolver.resolvePath(missing));
        assertEquals(missing, ResourceVideoResolver.resolvePath(missing));
    }
}
