/*
 * Carries a gamepad-style message: PacketParser copies the byte at offset 7 into gamepadStyle as
 * received, without checking it against the four STYLE constants. The header fields and raw buffer
 * live in Packet.
 */
package com.torrono.gamepad.parser;

public class GamepadStylePacket extends Packet {
    public static final byte STYLE_KEYBOARD = 1;
    public static final byte STYLE_ROCKER = 2;
    public static final byte STYLE_GYROSCOPE = 3;
    public static final byte STYLE_POSE = 4;
    private byte gamepadStyle;

    public GamepadStylePacket(byte[] buffer, byte ver, byte msgType, int serialNo, byte devId, int length, byte style) {
        super(buffer, ver, msgType, serialNo, devId, length);
        this.gamepadStyle = style;
    }

    public byte getGamepadStyle() {
        return gamepadStyle;
    }

    public void setGamepadStyle(byte gamepadStyle) {
        this.gamepadStyle = gamepadStyle;
    }
}
