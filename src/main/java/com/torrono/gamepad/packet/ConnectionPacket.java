/*
 * Connection-state packet carrying one state byte, which PacketParser takes from the first byte
 * after the 7-byte header.
 */
package com.torrono.gamepad.packet;

/**
 * 连接状态通知协议
 */
public class ConnectionPacket extends Packet {

    public static final byte STATE_CONNECTION_LOGIN = 0x001;
    public static final byte STATE_CONNECTION_LOGOUT = 0x002;
    public static final byte STATE_CONNECTION_FAILED = 0x003;

    /**
     * Any byte is stored; nothing checks it against the three constants.
     */
    private byte state;

    public ConnectionPacket(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length, byte state) {
        super(buffer, version, msgType, serialNo, devId, length);
        this.state = state;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }


}
