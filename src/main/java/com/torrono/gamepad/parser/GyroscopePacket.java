package com.torrono.gamepad.parser;

/**
 * Built by PacketParser from a TYPE_MSG_GYROSCOPE packet; its floats (accelerometer, gyroscope and
 * gravity as x, y, z, then the rotation vector as x, y, z, w) stay in the buffer.
 */
public class GyroscopePacket extends Packet {
    public GyroscopePacket(byte[] buffer, byte ver, byte msgType, int serialNo, byte devId, int length,
                           float accelerometerX, float accelerometerY, float accelerometerZ,
                           float gyroscopeX, float gyroscopeY, float gyroscopeZ,
                           float gravitySensorX, float gravitySensorY, float gravitySensorZ,
                           float lRotationVectorSensorX, float lRotationVectorSensorY,
                           float lRotationVectorSensorZ, float lRotationVectorSensorW) {
        super(buffer, ver, msgType, serialNo, devId, length);
    }
}
