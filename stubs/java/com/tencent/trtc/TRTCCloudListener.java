/*
 * Each callback is empty by default, as in the SDK.
 */
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the TRTC SDK's event listener and its video render callback.
 */
public abstract class TRTCCloudListener {

    public interface TRTCVideoRenderListener {
        void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame);
    }

    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }
}
