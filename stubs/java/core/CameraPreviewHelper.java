package core;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.google.mediapipe.components.CameraHelper;

import standin.LandmarkFeed;

/**
 * Stand-in for the phone camera behind the controller's CameraX preview helper. startCamera opens
 * a preview texture, hands it to the started listener, and from then on, every
 * LandmarkFeed.FRAME_MS on the main thread, tells the texture's frame listener (the
 * ExternalTextureConverter attached to it) that a frame is available, until stopCamera. The
 * display size is the view size; the frames are not rotated.
 */
public class CameraPreviewHelper extends CameraHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraTexture texture;

    public void startCamera(Activity activity, CameraFacing cameraFacing, SurfaceTexture surfaceTexture, Size targetSize) {
        texture = new CameraTexture();
        handler.postDelayed(this::deliverFrame, LandmarkFeed.FRAME_MS);
        if (onCameraStartedListener != null) {
            onCameraStartedListener.onCameraStarted(texture);
        }
    }

    public boolean isCameraStarted() {
        return texture != null;
    }

    public void stopCamera() {
        handler.removeCallbacksAndMessages(null);
        texture = null;
    }

    public Size computeDisplaySizeFromViewSize(Size viewSize) {
        return viewSize;
    }

    public boolean isCameraRotated() {
        return false;
    }

    private void deliverFrame() {
        if (texture == null) return;
        texture.frameAvailable();
        handler.postDelayed(this::deliverFrame, LandmarkFeed.FRAME_MS);
    }

    /**
     * The preview texture; its frame listener hears of each camera frame.
     */
    private static class CameraTexture extends SurfaceTexture {
        private OnFrameAvailableListener listener;

        CameraTexture() {
            super(0);
        }

        @Override
        public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateTexImage() {
        }

        void frameAvailable() {
            if (listener != null) {
                listener.onFrameAvailable(this);
            }
        }
    }
}
