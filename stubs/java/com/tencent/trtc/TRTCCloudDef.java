/*
 * Only public fields and constants, with no checks; TRTCTexture lacks the SDK's eglContext10
 * field.
 */
package com.tencent.trtc;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/**
 * Stand-in for the TRTC SDK's constants and parameter types (the fields and values the app uses).
 */
public class TRTCCloudDef {
    public static final int TRTCRoleAnchor = 20;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_BUFFER_TYPE_TEXTURE = 3;
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 108;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
    }

    public static class TRTCTexture {
        public int textureId;
        public EGLContext eglContext14;
    }

    /**
     * A video frame: NV21 bytes in buffer, or a GL texture.
     */
    public static class TRTCVideoFrame {
        public int pixelFormat;
        public int bufferType;
        public TRTCTexture texture;
        public ByteBuffer buffer;
        public int width;
        public int height;
        public int rotation;
    }

    public static class TRTCRenderParams {
        public int fillMode;
        public int mirrorType;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }
}
