package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.nio.ByteBuffer;
import java.util.Arrays;

import standin.LandmarkFeed;

/**
 * Stand-in for Tencent's TRTC SDK (native on the phone): the local camera preview and the live
 * room. startLocalPreview opens the front camera, which hands a grey 360x640 NV21 frame (rotation
 * 0) to the local render listener every LandmarkFeed.FRAME_MS on the main thread, until
 * stopLocalPreview; frames sent with sendCustomVideoData go to that listener too. Entering and
 * leaving a room is reported to the listener (onEnterRoom with 1 ms, onExitRoom with 0); no video
 * leaves the phone.
 */
public class TRTCCloud {
    private static final int WIDTH = 360;
    private static final int HEIGHT = 640;
    private static TRTCCloud instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable capture = this::captureFrame;
    private final byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
    private TRTCCloudListener listener;
    private TRTCCloudListener.TRTCVideoRenderListener localRenderListener;
    private int pixelFormat;
    private int bufferType;

    private TRTCCloud() {
        Arrays.fill(nv21, (byte) 128);
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public int setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        this.pixelFormat = pixelFormat;
        this.bufferType = bufferType;
        this.localRenderListener = listener;
        return 0;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        handler.post(() -> {
            if (listener != null) listener.onEnterRoom(1);
        });
    }

    public void exitRoom() {
        handler.post(() -> {
            if (listener != null) listener.onExitRoom(0);
        });
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        handler.removeCallbacks(capture);
        handler.postDelayed(capture, LandmarkFeed.FRAME_MS);
    }

    public void stopLocalPreview() {
        handler.removeCallbacks(capture);
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void enableCustomVideoCapture(int streamType, boolean enable) {
    }

    public void sendCustomVideoData(int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        if (localRenderListener != null) {
            localRenderListener.onRenderVideoFrame("", streamType, frame);
        }
    }

    private void captureFrame() {
        TRTCCloudDef.TRTCVideoFrame frame = new TRTCCloudDef.TRTCVideoFrame();
        frame.pixelFormat = pixelFormat;
        frame.bufferType = bufferType;
        frame.width = WIDTH;
        frame.height = HEIGHT;
        frame.buffer = ByteBuffer.wrap(nv21);
        if (localRenderListener != null) {
            localRenderListener.onRenderVideoFrame("", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, frame);
        }
        handler.postDelayed(capture, LandmarkFeed.FRAME_MS);
    }
}
