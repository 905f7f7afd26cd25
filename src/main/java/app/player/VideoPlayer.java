/*
 * Plays one video with ijkplayer inside a SurfaceView placed at given pixel bounds in a caller's
 * FrameLayout, and reports events to a VideoPlayerListener. play stops any earlier playback, reads
 * the url, bounds, start position, looping flag and optional ijk options from JSON, and calls
 * attachSurface. The surfaceCreated callback then builds the player, sets the source and display,
 * and prepares asynchronously; onPrepared then calls startPlayback to start and seek. The control
 * methods share playerState and playMode with these callbacks and cancel the progress handler
 * first. Listener callbacks get null for the MediaPlayer argument, because the listener takes
 * android.media.MediaPlayer while this class drives IMediaPlayer.
 */
package app.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.mobile.jszs.MyApplication;

import java.io.IOException;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer implements PlayerControl, SurfaceHolder.Callback,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener {

    public Context context;

    public FrameLayout container;

    public IMediaPlayer player;

    public VideoPlayerListener listener;

    public SurfaceView surfaceView;

    /**
     * 播放器状态
     */
    public int playerState = -1;

    /**
     * play sets 5 and stop sets 6. attachSurface and startPlayback do nothing unless it is 5, so a
     * stopped player does not start from a prepare that finishes late.
     */
    public int playMode;
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean onTop;
    /**
     * Start offset in seconds, taken from the JSON. It is -1 when the key is absent, and only
     * values above 0 cause a seek.
     */
    public int position;
    /**
     * Holds overrides for the ijkplayer options used in createPlayer. It is an empty object when
     * the JSON has no ijkOption.
     */
    public JSONObject ijkOptions;
    public boolean looping;
    /**
     * play sets this to false. While it is true, attachSurface makes no new surface, and
     * startPlayback no longer needs surfaceReady.
     */
    public boolean ready;
    /**
     * True from surfaceCreated until surfaceDestroyed or stop.
     */
    public boolean surfaceReady;

    public VideoPlayer() {
        loadNativeLibs();
    }

    /**
     * Loads the native ijkplayer libraries once per process, before any IjkMediaPlayer is made.
     */
    public final void loadNativeLibs() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * Builds the SurfaceView only when play has set mode 5, a url, a context, a container and a
     * positive size. The player itself is made later, in surfaceCreated.
     */
    public final void attachSurface() {
        Log.d("IJKPlayer", "playVideo() called");
        if (playMode != 5) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (context == null || container == null) {
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        try {
            Log.i("IJKPlayer", "create surfaceView in");
            if (playMode != 5)
                return;

            // Any earlier surface is hidden and every view in the container is removed, so the
            // container holds at most this player's surface.
            if (surfaceView != null) {
                surfaceView.setVisibility(View.GONE);
                container.removeAllViews();
                surfaceView = null;
            }

            if (ready) {
                return;
            }

            surfaceView = new SurfaceView(context);
            // The view is sized in pixels and placed by margins. For example, x 20 and y 40 put
            // its top-left corner 20 px right of and 40 px below the container's corner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.leftMargin = x;
            lp.topMargin = y;
            surfaceView.setLayoutParams(lp);
            surfaceView.getHolder().addCallback(this);

            // When onTop is set, the surface is added last and ordered above the window. Otherwise
            // it goes in at index 0, behind any other children.
            if (onTop) {
                container.addView(surfaceView);

                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
            } else {
                container.addView(surfaceView, 0);
            }
        } catch (Exception e) {
            Log.e("IJKPlayer", "playVideo: ", e);
            if (listener != null) {
                // A failure while building the view is reported to the listener with what and
                // extra set to 501.
                listener.onError(null, 501, 501);
            }
            playerState = -1;
        }
    }

    /**
     * Called from onPrepared once the state becomes 1, and also from surfaceCreated. It starts
     * only a prepared player that has a surface (or has ready set), calling the listener's
     * onPrepared before starting and onStarted after.
     */
    public final void startPlayback() {
        if (playMode != 5 || player == null || playerState != 1) {
            return;
        }

        if (!ready && !surfaceReady)
            return;

        if (listener != null) {
            listener.onPrepared(null);
        }

        // start player
        try {
            Log.i("IJKPlayer", "ijk play position : " + position);
            player.start();

            if (position > 0) {
                // position is in seconds and ijkplayer seeks in milliseconds, so 12 becomes 12000.
                player.seekTo(position * 1000);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyError();
            return;
        }

        if (listener != null) {
            listener.onStarted();
        }
    }

    public final void notifyError() {
        if (listener != null) {
            // Failed start, pause or resume calls and a source that cannot be set are reported as
            // what and extra 500.
            listener.onError(null, 500, 500);
        }
    }

    /**
     * True once the player is prepared and until it is stopped, completes or fails. getDuration
     * and getCurrentPosition return -1 whenever this is false.
     */
    public boolean isReady() {
        return player != null && (playerState == 1 || playerState == 3 || playerState == 2);
    }

    public void pause() {
        resetProgress();

        if (player == null) {
            return;
        }

        try {
            player.pause();
            playerState = 3;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyError();
        }
    }

    /**
     * Detaches the surface and drops references but leaves the player alive. Only stop() stops and
     * releases it, or surfaceCreated when it makes the next one.
     */
    public void release() {
        resetProgress();

        if (container != null && surfaceView != null) {
            container.removeView(surfaceView);
        }

        // With these cleared, later callbacks reach no listener, and attachSurface returns at once
        // until play sets them again.
        container = null;
        listener = null;
        surfaceView = null;
        context = null;
    }

    /**
     * Resumes or starts playback without the prepared-state check that startPlayback makes and
     * without seeking to position.
     */
    public void start() {
        resetProgress();

        if (player == null) {
            return;
        }

        try {
            // start player
            player.start();
            playerState = 2;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyError();
        }
    }

    /**
     * Sets mode 6 and state 4 so that callbacks arriving later do not restart playback. It then
     * removes the surface, and stops and releases the player.
     */
    public void stop() {
        resetProgress();

        Log.i("IJKPlayer", "stop : " + url);

        playMode = 6;

        if (container != null && surfaceView != null) {
            container.removeView(surfaceView);
            surfaceView = null;
        }

        surfaceReady = false;

        playerState = 4;

        if (player == null) {
            return;
        }

        try {
            player.stop();
            player.release();
            player = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tick-driven progress: each tick moves the position by seekOffset*2 seconds, and
     * onSeekComplete schedules the next tick while progressTicking is true.
     */
    public boolean progressTicking = false;
    public int seekOffset = 0;
    public long lastTickTime = 0;
    public Handler progressHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both values are in whole seconds and are -1 when the player is not ready; a duration
            // of -1 fails the check below, so nothing happens.
            int duration = getDuration();
            int progress = getCurrentPosition() + seekOffset * 2;

            if (duration > 0) {
                // Example: with a duration of 60, a position of 30 and seekOffset 3, progress is
                // 36, which is not above 59, so the player seeks to 36 s. A position of 58 with
                // seekOffset 1 gives 60, which is above 59 and is treated as completion.
                if (progress > --duration) {
                    resetProgress();
                    onCompletion(player);
                } else {
                    // A backward offset that passes the start is clamped to 0 and ends the
                    // ticking.
                    if (progress < 0) {
                        progress = 0;
                        resetProgress();
                    }

                    // onSeekComplete uses this time to space the ticks about one second apart.
                    lastTickTime = System.currentTimeMillis();
                    seekTo(progress);
                }
            }
        }
    };

    /**
     * Each control method calls this so that no pending tick seeks after pause, start, stop or a
     * new play.
     */
    public final void resetProgress() {
        progressTicking = false;
        seekOffset = 0;
        lastTickTime = 0;
        progressHandler.removeCallbacksAndMessages(null);
    }

    public int getDuration() {
        // The long millisecond value is cast to int before the division, so 95500 ms gives 95 s.
        return isReady() ? (int) player.getDuration() / 1000 : -1;
    }

    public int getCurrentPosition() {
        return isReady() ? (int) player.getCurrentPosition() / 1000 : -1;
    }

    /**
     * Stops and releases any current player first, so one instance plays one video at a time.
     * Missing JSON keys fall back to an empty url, bounds of 0 and a position of -1.
     */
    public void play(FrameLayout container, JSONObject playJson, VideoPlayerListener listener) {
        stop();
        resetProgress();

        ready = false;
        context = MyApplication.getInstance();
        this.container = container;

        playMode = 5;
        url = playJson.optString("url", "");
        x = playJson.optInt("x");
        y = playJson.optInt("y");
        width = playJson.optInt("width");
        height = playJson.optInt("height");
        onTop = playJson.optBoolean("onTop", false);
        looping = playJson.optBoolean("looping", false);
        position = playJson.optInt("position", -1);
        ijkOptions = playJson.optJSONObject("ijkOption");
        if (ijkOptions == null) {
            ijkOptions = new JSONObject();
        }

        Log.d("IJKPlayer", "ijk playJson: " + playJson);
        this.listener = listener;

        attachSurface();
    }

    /**
     * Takes seconds, in the same unit as position.
     */
    public void seekTo(int position) {
        if (player == null) {
            return;
        }

        player.seekTo(position * 1000);
    }

    /**
     * Returns null when url is empty. Each option takes its value from ijkOptions when the key is
     * present and otherwise uses the default shown; overlay-format alone is fixed.
     */
    public IMediaPlayer createPlayer() {
        IjkMediaPlayer ijkPlayer = null;
        if (!TextUtils.isEmpty(url)) {
            ijkPlayer = new IjkMediaPlayer();

            // setup player
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", ijkOptions.optLong("start-on-prepared", 0));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", ijkOptions.optLong("http-detect-range-support", 0));
            //开启硬解码
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", ijkOptions.optLong("mediacodec", 0));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", ijkOptions.optLong("opensles", 0));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", ijkOptions.optLong("skip_loop_filter", 48));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", ijkOptions.optLong("framedrop", 1));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", ijkOptions.optLong("analyzemaxduration", 100));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", ijkOptions.optLong("probesize", 1024 * 200));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", ijkOptions.optLong("flush_packets", 1));

            //关闭播放器buffer作用--配合 使用最小探测大小
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", ijkOptions.optLong("packet-buffering", 0));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", ijkOptions.optString("protocol_whitelist", "rtp,crypto,file,http,https,tcp,tls,udp"));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec_mpeg4", ijkOptions.optLong("mediacodec_mpeg4", 0));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", ijkOptions.optLong("soundtouch", 1));
        }
        return ijkPlayer;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(null, percent);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        playerState = -1;

        if (listener != null) {
            listener.onCompletion(null);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        playerState = -1;

        if (listener != null) {
            listener.onError(null, what, extra);
        }

        // Returning true marks the error as handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (listener != null) {
            listener.onInfo(null, what, extra);
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // The identity check ignores a prepare callback from a player that surfaceCreated has
        // since replaced.
        if (playerState == 0 && iMediaPlayer == player) {
            playerState = 1;
            startPlayback();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        if (progressTicking) {
            // Example: a tick at 1000 ms whose seek completes at 1300 ms schedules the next tick
            // after 700 ms.
            long delay = 1000 - (System.currentTimeMillis() - lastTickTime);
            progressHandler.sendEmptyMessageDelayed(0, delay);
        }

        if (listener != null) {
            listener.onSeekComplete(null);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        if (listener != null) {
            listener.onVideoSizeChanged(null, width, height);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (listener != null) {
            listener.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    /**
     * Builds and wires up the player once a surface exists. The source path comes from
     * ResourceVideoResolver, so raw-resource URLs play from the cached file.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        Log.i("IJKPlayer", "IJKPlayer surfaceCreated");
        surfaceReady = true;
        // A surface made again (e.g. back from the background) gets a new player; the old one is released.
        if (player != null) {
            player.release();
        }
        player = createPlayer();

        String path = ResourceVideoResolver.resolvePath(url);

        // set data source
        try {
            // A source that cannot be opened is reported to the listener as 500, and no prepare is
            // started.
            player.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            notifyError();
            return;
        }

        player.setLooping(looping);

        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setScreenOnWhilePlaying(true);

        try {
            //重新设置
            player.setDisplay(null);
            player.setDisplay(surfaceHolder);

            // This call acts only when the state is already 1. For a fresh player, starting is
            // left to onPrepared.
            startPlayback();
        } catch (Exception e) {
            Log.d("IJKPlayer", "android: setDisplay failed");
        }

        // prepare player
        player.prepareAsync();
        // The state becomes 0 only after prepareAsync, and onPrepared checks for 0 before
        // starting.
        playerState = 0;

        if (listener != null) {
            listener.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the flag changes here. The player stays until stop or the next surfaceCreated.
        surfaceReady = false;

        if (listener != null) {
            listener.surfaceDestroyed(surfaceHolder);
        }
    }
}
