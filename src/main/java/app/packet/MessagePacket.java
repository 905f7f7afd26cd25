/*
 * Type 0 packet whose payload is a JSON string; building one applies that JSON straight away to
 * the global GamePadConfig switches.
 */
package app.packet;

import android.util.Log;

import app.config.GamePadConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息包，用于传递json消息
 */
public class MessagePacket extends Packet2 {
    public String json;

    public MessagePacket(byte[] data, byte header, byte type, int sequence, byte flag, int length, String json) {
        super(data, header, type, sequence, flag, length);
        this.json = json;
        parseData();
    }

    /**
     * Only keys present in the object change a flag, so a message can set one switch and leave the
     * other alone. Malformed JSON is logged and leaves both flags as they were.
     */
    public final void parseData() {
        Log.i("MessagePacket", "parseData dataStr: " + json);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("MessagePacket", "MessagePacket: json parse error");
            return;
        }
        if (jsonObject.has("isDelayMotionControl")) {
            GamePadConfig.delayMotionControl = jsonObject.optBoolean("isDelayMotionControl", false);
            Log.i("MessagePacket", "parseData GamePadConfig.IS_DELAY_MOTION_CONTROL=" + GamePadConfig.delayMotionControl);
        }

        if (jsonObject.has("isOpenMotionControl")) {
            GamePadConfig.openMotionControl = jsonObject.optBoolean("isOpenMotionControl", true);
            Log.i("MessagePacket", "parseData GamePadConfig.IS_OPEN_MOTION_CONTROL=" + GamePadConfig.openMotionControl);
        }

    }
}
