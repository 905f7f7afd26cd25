package com.torrono.gamepad.packet;

/**
 * 陀螺仪事件协议: the 13 floats of a type-4 packet, in the order they were sent.
 */
public class GyroscopePacket extends Packet {
    private float[] values;

    public GyroscopePacket(byte[] buffer, byte version, byte msgType, int serialNo, byte devId, int length,
                           float f1, float f2, float f3, float f4, float f5, float f6, float f7, float f8,
                           float f9, float f10, float f11, float f12, float f13) {
        super(buffer, version, msgType, serialNo, devId, length);
        this.values = new float[]{f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13};
    }

    public float[] getValues() {
        return values;
    }
}
