/*
 * Holds one rocker reading on top of the header values passed to the Packet constructor: an index
 * byte, x and y floats, a key code and a state byte. The constructor sets all five, and setters
 * can replace any of them later without any range check.
 */
package com.torrono.gamepad.parser;

public class RockerPacket extends Packet {
    private byte rid;//摇杆索引
    private float x;//摇杆x坐标
    private float y;//摇杆y坐标
    private int keyCode;

    public RockerPacket(byte[] buffer, byte ver, byte msgType, int serialNo, byte devId, int length, byte rid, float x, float y, int keyCode, byte state) {
        super(buffer, ver, msgType, serialNo, devId, length);
        this.rid = rid;
        this.x = x;
        this.y = y;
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

    /**
     * Declared last, but the constructor assigns it along with the other four fields.
     */
    private byte state;
}
