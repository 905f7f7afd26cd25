/*
 * Type 2 packet: value is the little-endian 16-bit number at offsets 7–8 (0 to 65535), and extra
 * is the byte at offset 9.
 */
package app.packet;

public class IntPacket extends Packet2 {
    public int value;
    public byte extra;

    public IntPacket(byte[] data, byte header, byte type, int sequence, byte flag, int length, int value, byte extra) {
        super(data, header, type, sequence, flag, length);
        this.value = value;
        this.extra = extra;
    }

}
