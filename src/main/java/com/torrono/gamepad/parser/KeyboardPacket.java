/*
 * Carries a key event decoded by PacketParser: keyCode is the little-endian 16-bit value at
 * offsets 7–8, so it lies in 0 to 65535 (bytes 0x0D,0x01 give 269), and state is the byte at
 * offset 9.
 */
package com.torrono.gamepad.parser;

public class KeyboardPacket extends Packet {
    private int keyCode;
    private byte state;

    public KeyboardPacket(byte[] buffer, byte ver, byte msgType, int serialNo, byte devId, int length, int code, byte state) {
        super(buffer, ver, msgType, serialNo, devId, length);
        this.keyCode = code;
        this.state = state;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public byte getState() {
        return state;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setState(byte state) {
        this.state = state;
    }
}
