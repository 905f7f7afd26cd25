// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not on Maven Central; its
// ffmpeg core is a native library). It plays through android.media.MediaPlayer instead, and hands
// each MediaPlayer event to the ijk listener with itself as the player. Only the members that
// app.player.VideoPlayer calls.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** The RV32 overlay pixel format, as a FourCC. */
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /** There are no native libraries to load: MediaPlayer does the work. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * Does nothing here, whereas in ijkplayer this is a native call that begins profiling the
     * named library.
     */
    public static void native_profileBegin(String libName) {
    }

    /** ffmpeg's tuning options have no MediaPlayer counterpart; they are accepted and unused. */
    public void setOption(int category, String name, long value) {
    }

    /**
     * String-valued options are dropped too, whereas ijkplayer passes them on to ffmpeg.
     */
    public void setOption(int category, String name, String value) {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void seekTo(long msec) {
        // Narrowed to int here because MediaPlayer.seekTo takes an int.
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(mp -> listener.onSeekComplete(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // The sample aspect ratio always arrives as 1/1 because MediaPlayer does not report it,
        // whereas ijkplayer gives the stream's own ratio.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mediaPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mediaPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
