/*
 * Reacts to connection events from the IM client; disconnects and connect errors are only logged.
 * On a successful connect, it waits 100 ms and then, on the Android main thread, asks ImHelper to
 * continue the route handshake. It uses the connector route when ImHelper.shuntServerIp is set,
 * and the gate route otherwise.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import k3.ConnectListener;

import r3.LogUtil;

/**
 * Im重连回调
 */
public class OnImConnectListener implements ConnectListener, Consumer<Long> {
    public final String TAG = "PomeloClient";

    @Override
    public void onConnected() {
        // The listener is its own timer consumer. The subscription is not kept, so nothing here
        // can cancel it.
        Observable.timer(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onDisconnected() {
        LogUtil.d(TAG, "OnImConnectListener>> onDisconnected");
    }

    @Override
    public void onConnectError(int status, String info) {
        LogUtil.d(TAG, "OnImConnectListener>> onConnectError:" + info);
    }

    @Override
    public void accept(Long aLong) throws Exception {
        LogUtil.v(TAG, "OnImConnectListener>> accept: ");
        // A known shunt server ip skips the gate step and goes straight to the connector.
        if (!TextUtils.isEmpty(ImHelper.shuntServerIp)) {
            ImHelper.connectRoute();
        } else {
            ImHelper.gateRoute();
        }
    }
}
