/*
 * Type 100 packet holding the mode byte read from offset 7.
 */
package app.packet;

public class ModePacket extends Packet2 {
    public byte mode;
    public ModePacket(byte[] data, byte header, byte type, int sequence, byte flag, int length, byte mode) {
        super(data, header, type, sequence, flag, length);
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }
}
