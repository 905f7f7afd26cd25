/*
 * Rocker event packet holding a rid byte, x and y floats, a key code and a state byte.
 * PacketParser fills them, in that order, from a 12-byte body that follows the 7-byte header.
 */
package com.torrono.gamepad.packet;

/**
 * 摇杆事件协议
 */
public class RockerPacket extends Packet {

    //摇杆的种类
    private byte rid;

    //摇杆的x坐标
    private float x;

    //摇杆的y坐标
    private float y;

    //摇杆触发的事件码
    private int keyCode;

    //摇杆事件的状态，如触发/按住/松开
    private byte state;


    public RockerPacket(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length, byte rid, float x, float y,
                        int keyCode, byte state) {
        super(buffer, version, msgType, serialNo, devId, length);
        this.rid = rid;
        // x and y are raw IEEE 754 values rebuilt from little-endian bytes; nothing limits their
        // range or rejects NaN.
        this.x = x;
        this.y = y;
        // When PacketParser builds the packet, keyCode comes from two unsigned little-endian
        // bytes, so it ranges from 0 to 65535.
        this.keyCode = keyCode;
        this.state = state;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public byte getRid() {
        return rid;
    }

    public byte getState() {
        return state;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setRid(byte rid) {
        this.rid = rid;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
