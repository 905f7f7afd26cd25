/*
 * Shows a full-screen portrait splash video and then moves on to the sensor scan screen. onCreate
 * sets up full-screen and cutout handling and reads the "isPlayDownloadVideo" extra.
 * initVideoPlayer then picks either the downloaded file in the app's external "splash" directory
 * or the bundled raw video, and plays it once the container has been laid out. A tap on the
 * container, playback completion and playback errors all call goToSensorScan. The lifecycle
 * callbacks pause, restart and release the same VideoPlayer.
 */
package com.torrono.mobile.jszs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import app.player.PlayJsonFactory;
import app.player.VideoPlayer;
import app.player.VideoPlayerListener;
import com.shared.mobile.lib.util.NotchUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.torrono.mobile.jszs.base.BaseActivity;
import com.torrono.mobile.jszs.sensor.SensorScanActivity;

import java.io.File;

import org.json.JSONObject;

public class StartVideoActivity extends BaseActivity {

    public RxPermissions permissionHelper;
    public VideoPlayer videoPlayer;
    public FrameLayout videoContainer;
    public boolean playDownloadVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_video);

        // Created before initVideoPlayer runs, because that method checks
        // permissionHelper.isGranted.
        permissionHelper = new RxPermissions(this);

        //全屏相关
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // From API 28, short-edges cutout mode lets the full-screen layout extend into the notch
        // area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(false);
        immersionBar.transparentStatusBar();
        immersionBar.init();

        // Must be read before initVideoPlayer. With no extras the flag stays false, so the bundled
        // video plays.
        if (getIntent() != null && getIntent().getExtras() != null) {
            playDownloadVideo = getIntent().getExtras().getBoolean("isPlayDownloadVideo");
        }

        // Must run before bindClickListener, because videoContainer is assigned here and would
        // still be null otherwise.
        initVideoPlayer();
        bindClickListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindClickListener() {
        videoContainer.setOnClickListener((v) -> goToSensorScan());
    }

    public final void initVideoPlayer() {
        videoContainer = findViewById(R.id.rl_video_container);
        TextView skipTextView = findViewById(R.id.tv_skip);

        // Moves the skip label down by the notch height so the cutout does not cover it. The
        // compound assignment truncates the double to the int margin.
        if (NotchUtils.hasNotch(this)) {
            double notchHeight = NotchUtils.getNotchHeight(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipTextView.getLayoutParams();
            layoutParams.topMargin += notchHeight;
            skipTextView.setLayoutParams(layoutParams);
        }

        videoPlayer = new VideoPlayer();

        // The downloaded video is used only if storage permission was already granted, since none
        // is requested here. If the file is missing, no playback starts in this branch and only a
        // tap leaves the screen.
        if (playDownloadVideo && permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            File file = new File(getExternalFilesDir("splash") + "/startVideo.mp4");
            if (file.exists()) {
                String videoPlayPath = "file://" + file.getAbsolutePath();
                // Posting waits for layout, so getHeight and getWidth return real sizes instead of
                // 0.
                videoContainer.post(() -> {
                    // Only portrait containers start playback. For a 1080x1920 container, the
                    // width is 1920*1280/720 = 3413 (integer division). The offset is
                    // -((3413-1080)/2) = -1166, minus half of how far that width exceeds the
                    // container's.
                    if (videoContainer.getHeight() > videoContainer.getWidth()) {
                        //竖屏
                        JSONObject playJson = PlayJsonFactory.createPlayJson(videoPlayPath,
                                -((videoContainer.getHeight() * 1280 / 720 - videoContainer.getWidth()) / 2),
                                0,
                                videoContainer.getHeight() * 1280 / 720,
                                videoContainer.getHeight(),
                                0, false, true);
                        videoPlayer.play(videoContainer, playJson, playerListener);
                    } else {
                        //目前只支持竖屏
                    }
                });
            }
        } else {
            String videoPlayPath = "android.resource://" + getPackageName() + "/" + R.raw.app_start_video;
            videoContainer.post(() -> {
                // This branch scales by 720/1280 instead. A 1080x1920 container gives width 1080
                // and offset 0. A 1080x2400 container gives width 1350 and offset -((1350-1080)/2)
                // = -135.
                if (videoContainer.getHeight() > videoContainer.getWidth()) {
                    //竖屏
                    JSONObject playJson = PlayJsonFactory.createPlayJson(videoPlayPath,
                            -((videoContainer.getHeight() * 720 / 1280 - videoContainer.getWidth()) / 2),
                            0,
                            videoContainer.getHeight() * 720 / 1280,
                            videoContainer.getHeight(),
                            0, false, true);
                    videoPlayer.play(videoContainer, playJson, playerListener);
                } else {
                    //目前只支持竖屏
                }
            });
        }

    }

    /**
     * 跳转至扫码页面
     */
    public final void goToSensorScan() {
        // Returns without navigating while videoPlayer has not been created yet.
        if (videoPlayer == null) {
            return;
        }
        startActivity(new Intent(this, SensorScanActivity.class));
        // Finishing removes the splash, so Back from the scan screen does not return to it.
        finish();
    }

    /**
     * Only completion and error act. Both leave for the scan screen, so a video that fails to play
     * does not hold the user on the splash.
     */
    public VideoPlayerListener playerListener = new VideoPlayerListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            goToSensorScan();
        }

        @Override
        public void onError(MediaPlayer mediaPlayer, int what, int extra) {
            goToSensorScan();
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onInfo(MediaPlayer mediaPlayer, int what, int extra) {

        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the player when the activity is destroyed, including after finish in
        // goToSensorScan.
        videoPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        videoPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the same player when the activity returns to the foreground.
        videoPlayer.start();
    }

}
