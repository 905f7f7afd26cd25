/*
 * Carries a text message: dataStr is every byte after the 7-byte header decoded as a String,
 * whatever the header's length field says.
 */
package com.torrono.gamepad.parser;

public class MessagePacket extends Packet {
    private String dataStr;

    public MessagePacket(byte[] buffer, byte ver, byte msgType, int serialNo, byte devId, int length, String dataStr) {
        super(buffer, ver, msgType, serialNo, devId, length);
        this.dataStr = dataStr;
    }

    public String getDataStr() {
        return dataStr;
    }
}
