/*
 * Handles messages pushed on the chat channel. It reads the sender, message, time and room id from
 * the JSON, drops messages whose sender is this device's own user id, and posts a PomeloDataEvent
 * with the sender and message text on the default EventBus. Parse failures are printed and the
 * push is discarded.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import com.torrono.gamepad.pomelo.constant.ImKeyEvent;
import com.torrono.gamepad.pomelo.constant.ImMessageType;
import com.torrono.gamepad.pomelo.event.PomeloDataEvent;

import k3.MessageListener;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import r3.LogUtil;

/**
 * 消息通道推送的消息
 */
public class OnReceiveMessageListener implements MessageListener, ImMessageType, ImKeyEvent {
    public final String TAG = "PomeloClient";
    /**
     * JSON keys read from each pushed message.
     */
    private static final String MESSAGE_KEY_TIME = "time";
    private static final String MESSAGE_KEY_FROM = "from";
    private static final String MESSAGE_KEY_RID = "rid";
    private static final String MESSAGE_KEY_MESSAGE = "message";
    private static final String MESSAGE_KEY_MESSAGE_CONTENT = "content";
    private static final String KEY_EMPTY = "无";

    @Override
    public void receiveData(String data) {
        LogUtil.d(TAG, "OnReceiveMessageListener>> receiveData: " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            parseMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseMessage(String data) throws Exception {
        JSONObject dataJSON = new JSONObject(data);
        // optString gives "" for a missing key, so from is never null and the equals check below
        // cannot throw. A nested message object comes back as its JSON text, and a missing time
        // reads as 0.
        String from = dataJSON.optString(MESSAGE_KEY_FROM);
        String message = dataJSON.optString(MESSAGE_KEY_MESSAGE);
        long time = dataJSON.optLong(MESSAGE_KEY_TIME);
        String roomNumber = dataJSON.optString(MESSAGE_KEY_RID);

        // Skips echoes of this device's own sends.
        if (from.equals(ImUserInfoHelper.getInstance().getUserId())) {
            LogUtil.v(TAG, "OnReceiveMessageListener>> parseMessage > self  :" + data);
            return;
        }
        LogUtil.i(TAG, "OnReceiveMessageListener>> parseMessage > other :" + data);
        handleMessage(from, message, time, roomNumber);
    }

    /**
     * Public, so it can also be called directly. The event carries only the sender id and message
     * text, not the time or room id.
     */
    public void handleMessage(String remoteId, String message, long time, String roomNumber) throws JSONException {
        EventBus.getDefault().post(new PomeloDataEvent(remoteId, message));

    }

}
