package com.tencent.trtc.customcamera.helper;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import standin.LandmarkFeed;

/**
 * Stand-in for the front camera behind the Camera1 capture helper of TRTC's custom-capture
 * example. startInternal opens it: every LandmarkFeed.FRAME_MS on the main thread it hands a grey
 * 1280x720 NV21 preview frame to the preview callback and the frame's texture (id 0, no GL
 * context) to the frame listener, until stop. The display orientation is 90 degrees (phone
 * upright).
 */
public class CustomCameraCapture {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    public interface VideoFrameReadListener {
        void onFrameAvailable(EGLContext eglContext, int textureId, int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
    private Camera.PreviewCallback previewCallback;
    private VideoFrameReadListener frameListener;

    public CustomCameraCapture(Context context) {
        Arrays.fill(nv21, (byte) 128);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    public void startInternal(VideoFrameReadListener listener) {
        frameListener = listener;
        handler.postDelayed(this::captureFrame, LandmarkFeed.FRAME_MS);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public int getDisplayOrientation() {
        return 90;
    }

    private void captureFrame() {
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(nv21, null);
        }
        frameListener.onFrameAvailable(null, 0, WIDTH, HEIGHT);
        handler.postDelayed(this::captureFrame, LandmarkFeed.FRAME_MS);
    }
}
