/*
 * Bridges Java to a native KCP client: the constructor opens a native session and keeps its
 * handle, send forwards bytes through it, and native code calls onRecv to hand incoming data to
 * the Callback.
 */
package com.torrono.module.kcp.client;

public class KCPClient {

    static {
        System.loadLibrary("kcpclient");
    }

    /**
     * Native session handle; while it is zero (no session, or released), send returns -1 and
     * release does nothing, without calling native code.
     */
    private long mPtr = 0;
    private Callback mCallback;
    public KCPClient(long conv, String ip, int port, Callback callback) {
        mPtr = native_init(conv, ip, port);
        mCallback = callback;
    }

    public void release() {
        if (mPtr == 0) return;
        native_release(mPtr);
        mPtr = 0;
    }

    public int send(byte[] buf, int len) {
        if (mPtr == 0) return -1;
        return native_send(mPtr, buf, len);
    }

    // Called from native code when data arrives.
    private void onRecv(byte[] buf, int len) {
        if (mCallback != null) {
            mCallback.onKCPRecv(buf, len);
        }
    }

    private native long native_init(long conv, String ip, int port);
    private native void native_release(long ptr);
    private native int native_send(long ptr, byte[] buf, int len);

    public interface Callback {
        void onKCPRecv(byte[] buf, int len);
    }
}
