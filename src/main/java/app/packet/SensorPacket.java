package app.packet;

public class SensorPacket extends Packet2 {

    public SensorPacket(byte[] data, byte header, byte type, int sequence, byte flag, int length, byte joystickNum, float x, float y, int angle, byte extra) {
        super(data, header, type, sequence, flag, length);
    }

}
