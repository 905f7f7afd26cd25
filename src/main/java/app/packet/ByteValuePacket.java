/*
 * Packet carrying the single payload byte at offset 7; PacketParser builds it for type 101.
 */
package app.packet;

public class ByteValuePacket extends Packet2{
    public byte value;

    public ByteValuePacket(byte[] data, byte header, byte type, int sequence, byte flag, int length, byte value) {
        super(data, header, type, sequence, flag, length);
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
