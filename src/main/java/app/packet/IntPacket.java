package app.packet;

public class IntPacket extends Packet2 {
    public IntPacket(byte[] data, byte header, byte type, int sequence, byte flag, int length, int value, byte extra) {
        super(data, header, type, sequence, flag, length);
    }

}
