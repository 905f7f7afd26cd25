package com.torrono.gamepad.pomelo;

import android.annotation.SuppressLint;

import com.torrono.gamepad.pomelo.constant.ImErrorCode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import k3.DataCallback;

import org.json.JSONObject;

import r3.LogUtil;

/**
 * Turns the gate's JSON reply into a call to onGateSuccess or onGateFail.
 */
public abstract class AbstractImGateListener implements DataCallback, Consumer<String> {

    public final String TAG = "PomeloClient";

    @SuppressLint("CheckResult")
    @Override
    public void onData(String data) {
        // Passes the reply through a stream observed on the main thread, which hands it to accept below.
        Observable.just(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void accept(String data) throws Exception {
        LogUtil.d(TAG,"OnImGateListener >> accept: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            String host = jsonObject.optString("host");
            int port = jsonObject.optInt("port");

            // Only code 200 counts as success, and a missing code reads as 0. On success, a
            // missing host arrives empty and a missing port arrives as 0.
            if (code == ImErrorCode.POMELO_OK) {
                onGateSuccess(host, port);
            } else {
                onGateFail("gate fail,errorCode is " + code);
            }

        } catch (Exception e) {
            // This also catches anything thrown from onGateSuccess, so a subclass can get
            // onGateFail after its success call.
            onGateFail("gate Exception of " + e.getMessage());
        }
    }

    /**
     * 获取Host 和 Port 成功
     *
     * @param host host
     * @param port port
     */
    public abstract void onGateSuccess(String host, int port);

    /**
     * 获取Host 和 Port 失败
     *
     * @param error 失败原因
     */
    public abstract void onGateFail(String error);
}
