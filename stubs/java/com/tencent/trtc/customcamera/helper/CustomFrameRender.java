package com.tencent.trtc.customcamera.helper;

import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Stand-in for the TextureView renderer of TRTC's custom-capture example: the render listener for
 * one user's stream. It takes the frames it is given; there is no GL here to draw them with.
 */
public class CustomFrameRender implements TRTCCloudListener.TRTCVideoRenderListener {

    public CustomFrameRender(String userId, int streamType) {
    }

    public void start(TextureView view) {
    }

    @Override
    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
    }
}
