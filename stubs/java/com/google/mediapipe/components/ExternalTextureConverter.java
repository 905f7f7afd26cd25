package com.google.mediapipe.components;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for MediaPipe's ExternalTextureConverter, which copies camera frames from a preview
 * texture into GL frames for a consumer: once attached to a texture, each frame the texture
 * reports goes on to the consumer (the FrameProcessor), until close.
 */
public class ExternalTextureConverter {
    private FrameProcessor consumer;
    private SurfaceTexture surfaceTexture;

    public ExternalTextureConverter(EGLContext parentContext, int numBuffers) {
    }

    public void setFlipY(boolean flip) {
    }

    public void setConsumer(FrameProcessor consumer) {
        this.consumer = consumer;
    }

    public void setSurfaceTextureAndAttachToGLContext(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        texture.setOnFrameAvailableListener(t -> {
            if (consumer != null) {
                consumer.onNewFrame();
            }
        });
    }

    public void close() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
        }
        consumer = null;
    }
}
