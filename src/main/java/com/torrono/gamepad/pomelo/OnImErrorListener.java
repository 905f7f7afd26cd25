/*
 * Logs every IM client exception with its stack trace under the PomeloClient tag.
 */
package com.torrono.gamepad.pomelo;

import android.util.Log;

import k3.ErrorListener;

/**
 * Im异常监听
 */
public class OnImErrorListener implements ErrorListener {
    @Override
    public void onError(Exception e) {
        Log.e("PomeloClient", "onError: ", e);
    }
}
