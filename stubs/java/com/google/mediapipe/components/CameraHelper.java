package com.google.mediapipe.components;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for MediaPipe's CameraHelper: which camera to open, and the callback that hands over
 * the started camera's preview texture.
 */
public abstract class CameraHelper {

    public enum CameraFacing {
        FRONT,
        BACK
    }

    public interface OnCameraStartedListener {
        void onCameraStarted(SurfaceTexture surfaceTexture);
    }

    protected OnCameraStartedListener onCameraStartedListener;

    public void setOnCameraStartedListener(OnCameraStartedListener listener) {
        onCameraStartedListener = listener;
    }
}
