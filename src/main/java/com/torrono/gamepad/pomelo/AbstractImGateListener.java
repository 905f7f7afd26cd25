package com.torrono.gamepad.pomelo;

import android.annotation.SuppressLint;

import h4.a_2;

import k3.b_2;

import k4.c_2;

import org.json.JSONObject;

/**
 * Turns the gate's JSON reply into a call to onGateSuccess or onGateFail.
 */
public abstract class AbstractImGateListener implements b_2,c_2<String> {

    public final String TAG = "PomeloClient";

    @SuppressLint("CheckResult")
    @Override
    public void onData(String data) {
        // Passes the reply through a stream scheduled with h4.a_2, which hands it to accept below.
        f4.c_2.v(data)
                .x(a_2.a())
                .z(this);
    }

    @Override
    public void accept(String data) throws Exception {
        r3.a_2.a(TAG,"OnImGateListener >> accept: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            String host = jsonObject.optString("host");
            int port = jsonObject.optInt("port");

            // Only code 200 counts as success, and a missing code reads as 0. On success, a
            // missing host arrives empty and a missing port arrives as 0.
            if (code == 200) {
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
