/*
 * Holds the 7-byte header that PacketParser decodes (version, message type, serial number, device
 * id and length) plus the whole received array in buffer. Subclasses add decoded body fields, and
 * heartbeat messages use this class directly. parse compares the TYPE_MSG constants against header
 * byte 1 to choose the subclass.
 */
package com.torrono.gamepad.parser;

public class Packet {
    /**
     * 1 version byte + 1 type byte + 2 serial bytes + 1 device id byte + 2 length bytes = 7, and
     * PacketParser starts every body at this offset.
     */
    public final static int SIZE_HEADER = 7;

    public final static byte TYPE_MSG_DATA = 0x00;
    public final static byte TYPE_MSG_HEARTBEAT = 0x01;
    public final static byte TYPE_MSG_KEYBOARD = 0x02;
    public final static byte TYPE_MSG_ROCKER = 0x03;
    public final static byte TYPE_MSG_GYROSCOPE = 0x04;
    public final static byte TYPE_MSG_POSE = 0x05;
    public final static byte TYPE_MSG_GAMEPAD_STYLE = 0x64;
    public final static byte TYPE_MSG_CONNECTION = 0x65;


    public final static byte STATE_KEY_NONE = 0x00;
    public final static byte STATE_KEY_DOWN = 0x01;
    public final static byte STATE_KEY_PRESS = 0x02;
    public final static byte STATE_KEY_UP = 0x03;

    protected byte version;
    protected byte msgType;
    /**
     * serialNo and length come from 2-byte little-endian fields, so each lies in 0 to 65535.
     */
    protected int serialNo;
    protected byte devId;
    protected int length;
    /**
     * Holds the array reference passed to the constructor, header included, so later writes to
     * that array show through here.
     */
    protected byte[] buffer;

    public byte[] getBuffer() {
        return buffer;
    }

    public byte getDevId() {
        return devId;
    }

    public int getLength() {
        return length;
    }

    public byte getMsgType() {
        return msgType;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public byte getVersion() {
        return version;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public void setDevId(byte devId) {
        this.devId = devId;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Leaves the numbers at zero and buffer null until the setters run.
     */
    public Packet() {

    }

    public Packet(byte[] buffer, byte ver, byte msgType, int serialNo, byte devId, int length) {
        this.version = ver;
        this.msgType = msgType;
        this.serialNo = serialNo;
        this.devId = devId;
        this.length = length;
        this.buffer = buffer;
    }
}
