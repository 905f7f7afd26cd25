package com.google.mediapipe.framework;

import android.content.Context;

/**
 * Stand-in for MediaPipe's AndroidAssetUtil, which lets the native graph read the app's assets;
 * the stand-in graph reads none.
 */
public class AndroidAssetUtil {
    public static boolean initializeNativeAssetManager(Context context) {
        return true;
    }
}
