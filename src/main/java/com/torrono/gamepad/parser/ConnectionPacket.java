/*
 * Carries a connection-state message: PacketParser copies the single byte at offset 7, just after
 * the header, into state unchanged. It does not check that byte against the three STATE_CONNECTION
 * constants.
 */
package com.torrono.gamepad.parser;

public class ConnectionPacket extends Packet {
    public static final byte STATE_CONNECTION_LOGIN = 1;
    public static final byte STATE_CONNECTION_LOGOUT = 2;
    public static final byte STATE_CONNECTION_FAILED = 3;

    private byte state;

    public ConnectionPacket(byte[] buffer, byte ver, byte msgType, int serialNo, byte devId, int length, byte state) {
        super(buffer, ver, msgType, serialNo, devId, length);
        this.state = state;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }
}
