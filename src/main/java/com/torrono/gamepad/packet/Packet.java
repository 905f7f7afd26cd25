/*
 * Base value object for the compact binary packet protocol. It stores the fields decoded from the
 * 7-byte header (a version byte, a command byte, a two-byte serial number, a device byte and a
 * two-byte length) together with the whole raw buffer. Subclasses add the fields of their bodies.
 * PacketParser builds instances from received bytes, and the setters let callers overwrite any
 * header value afterwards.
 */
package com.torrono.gamepad.packet;

public class Packet {

    public static final byte STATE_KEY_NONE = 0x000;    //无事件
    public static final byte STATE_KEY_DOWN = 0x001;    //按下
    public static final byte STATE_KEY_PRESS = 0x002;   //按住不放
    public static final byte STATE_KEY_UP = 0x003;      //松开

    /**
     * Command codes stored in msgType. PacketParser chooses the subclass from these, and codes 5
     * to 7 have no branch there, so such packets parse to null.
     */
    public static final byte TYPE_MSG_DATA = 0x000;     //数据指令的消息
    public static final byte TYPE_MSG_HEARTBEAT = 0x001;    //心跳包
    public static final byte TYPE_MSG_KEYBOARD = 0x002;   //键盘事件
    public static final byte TYPE_MSG_ROCKER = 0x003;    //摇杆事件
    public static final byte TYPE_MSG_GYROSCOPE = 0x004;    //陀螺仪事件
    public static final byte TYPE_MSG_CAMERA = 0x005;    //照相机事件

    public static final byte TYPE_MSG_POSE_GAME = 0x006;    //动作游戏图像数据

    public static final byte TYPE_MSG_PERSON_POSTURE = 0x007;    //人体姿态

    /**
     * In decimal, 0x064 is 100 and 0x065 is 101; the literal is hex because it starts with 0x, and
     * the leading zero does not make it octal.
     */
    public static final byte TYPE_MSG_HANDLER = 0x064;  //输入方式改变


    public static final byte TYPE_MSG_CONNECTION = 0x065;
    /**
     * Equals PacketParser's private PACKET_HEADER_LENGTH, which is the value the parser actually
     * uses.
     */
    public static final int SIZE_HEADER = 7;

    protected byte version;
    protected byte msgType;
    protected int serialNo;
    protected byte devId;
    /**
     * The body length announced in the header; it is not checked against buffer.length here.
     */
    protected int length;
    /**
     * The whole received packet including the header, stored by reference.
     */
    protected byte[] buffer;

    public Packet(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length) {
        this.version = version;
        this.msgType = msgType;
        this.serialNo = serialNo;
        this.devId = devId;
        this.length = length;
        this.buffer = buffer;
    }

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
}
