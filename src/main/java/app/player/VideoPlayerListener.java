/*
 * Receives surface and playback events from VideoPlayer. The MediaPlayer argument is always null
 * when VideoPlayer calls, and onError also carries 500 or 501 for failures that happen inside
 * VideoPlayer.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public interface VideoPlayerListener {

    void surfaceCreated(SurfaceHolder surfaceHolder);

    void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height);

    void surfaceDestroyed(SurfaceHolder surfaceHolder);

    void onPrepared(MediaPlayer mediaPlayer);

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    void onCompletion(MediaPlayer mediaPlayer);

    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

    void onSeekComplete(MediaPlayer mediaPlayer);

    void onStarted();

    void onError(MediaPlayer mediaPlayer, int what, int extra);

    void onInfo(MediaPlayer mediaPlayer, int what, int extra);
}
