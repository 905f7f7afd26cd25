/*
 * Parses the server's kick notification into ImUserKickedEntity and reads its code. Nothing is
 * posted and no client state changes.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import com.torrono.gamepad.pomelo.entity.ImUserKickedEntity;

import k3.MessageListener;

import s3.JsonUtil;

import r3.LogUtil;

/**
 * 服务器主动踢用户下线通知
 */
public class OnImUserKickedListener implements MessageListener {
    public final String TAG = "PomeloClient";

    @Override
    public void receiveData(String data) {
        LogUtil.v(TAG, "OnImUserKickedListener >> receiveData() called with: data = [" + data + "]");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            parseMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseMessage(String data) {
        ImUserKickedEntity userKickedEntity = JsonUtil.parse(data, ImUserKickedEntity.class);
        // A payload that parses to null ends handling quietly.
        if (userKickedEntity == null) {
            return;
        }
        userKickedEntity.getCode();
    }
}
