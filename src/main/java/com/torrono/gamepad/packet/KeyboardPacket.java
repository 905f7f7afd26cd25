/*
 * Key event packet. PacketParser fills keyCode from two unsigned little-endian body bytes, so it
 * ranges from 0 to 65535, and fills state from the third body byte, which the STATE_KEY constants
 * in Packet describe.
 */
package com.torrono.gamepad.packet;

/**
 * 键盘事件协议
 */
public class KeyboardPacket extends Packet {
    //键值
    private int keyCode;

    //是否按下，up/down/press
    private byte state;


    public KeyboardPacket(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length,
                          int keyCode, byte state) {
        super(buffer, version, msgType, serialNo, devId, length);
        this.keyCode = keyCode;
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
