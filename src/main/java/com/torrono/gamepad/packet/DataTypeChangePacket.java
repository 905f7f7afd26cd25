/*
 * Packet reporting a change of input mode, holding the single byte that PacketParser takes from
 * the first body byte after the 7-byte header.
 */
package com.torrono.gamepad.packet;

/**
 * 游戏输入方式改变协议
 */
public class DataTypeChangePacket extends Packet {

    public static final byte DATA_TYPE_KEYBOARD = 1;
    public static final byte DATA_TYPE_ROCKER = 2;
    public static final byte DATA_TYPE_GYROSCOPE = 3;
    public static final byte DATA_TYPE_CAMERA = 4;


    /**
     * Not checked against the four constants; PacketParser stores whatever byte arrives.
     */
    private byte dataType;

    public DataTypeChangePacket(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length, byte dataType) {
        super(buffer, version, msgType, serialNo, devId, length);
        this.dataType = dataType;
    }

    public byte getDataType() {
        return dataType;
    }

    public void setDataType(byte dataType) {
        this.dataType = dataType;
    }
}
