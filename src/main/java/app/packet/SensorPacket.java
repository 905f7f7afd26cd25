/*
 * Type 3 packet holding a joystick number, two float coordinates, an unsigned 16-bit angle (0 to
 * 65535) and a trailing extra byte, decoded by PacketParser from offsets 7 to 18.
 */
package app.packet;

public class SensorPacket extends Packet2 {
    public byte joystickNum;
    public float x;
    public float y;
    public int angle;
    public byte extra;

    public SensorPacket(byte[] data, byte header, byte type, int sequence, byte flag, int length, byte joystickNum, float x, float y, int angle, byte extra) {
        super(data, header, type, sequence, flag, length);
        this.joystickNum = joystickNum;
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.extra = extra;
    }

}
