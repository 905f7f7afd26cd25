package com.google.mediapipe.glutil;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for MediaPipe's EglManager, which owns the GL context the graph renders in; there is
 * no GL here, so it has no context.
 */
public class EglManager {

    public EglManager(Object parentContext) {
    }

    public EGLContext getContext() {
        return null;
    }

    public long getNativeContext() {
        return 0;
    }
}
