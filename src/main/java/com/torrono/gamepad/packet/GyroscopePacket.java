package com.torrono.gamepad.packet;

/**
 * 陀螺仪事件协议: a type-4 packet; its 13 floats stay in the buffer, in the order they were sent.
 */
public class GyroscopePacket extends Packet {
    public GyroscopePacket(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length,
                           float f1, float f2, float f3, float f4, float f5, float f6, float f7, float f8,
                           float f9, float f10, float f11, float f12, float f13) {
        super(buffer, version, msgType, serialNo, devId, length);
    }
}
