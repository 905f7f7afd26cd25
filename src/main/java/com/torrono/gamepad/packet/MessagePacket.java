/*
 * Data-command packet whose body is JSON text. Building one parses the text at once and copies any
 * isDelayMotionControl and isOpenMotionControl flags into static fields of GamePadConfig, so
 * constructing it changes global configuration as a side effect.
 */
package com.torrono.gamepad.packet;

import android.util.Log;

import com.torrono.gamepad.manager.GamePadConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePacket extends Packet {
    private static final String TAG = "MessagePacket";
    private String dataStr;

    public MessagePacket(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length, String dataStr) {
        super(buffer, version, msgType, serialNo, devId, length);
        this.dataStr = dataStr;
        parseData();
    }

    //根据协议解析消息体
    private void parseData() {
        Log.i(TAG, "parseData dataStr: " + dataStr);
        JSONObject jsonObject = null;
        try {
            // Invalid JSON is logged and leaves both config flags untouched.
            jsonObject = new JSONObject(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "MessagePacket: json parse error");
            return;
        }
        // has() guards each key, so an absent key keeps the current value. The optBoolean defaults
        // apply only when the key exists but cannot be read as a boolean.
        if (jsonObject.has("isDelayMotionControl")) {
            GamePadConfig.IS_DELAY_MOTION_CONTROL = jsonObject.optBoolean("isDelayMotionControl", false);
            Log.i(TAG, "parseData GamePadConfig.IS_DELAY_MOTION_CONTROL=" + GamePadConfig.IS_DELAY_MOTION_CONTROL);
        }
        if (jsonObject.has("isOpenMotionControl")) {
            GamePadConfig.IS_OPEN_MOTION_CONTROL = jsonObject.optBoolean("isOpenMotionControl", true);
            Log.i(TAG, "parseData GamePadConfig.IS_OPEN_MOTION_CONTROL=" + GamePadConfig.IS_OPEN_MOTION_CONTROL);
        }
    }

    public String getDataStr() {
        return dataStr;
    }
}
