/*
 * Base for every parsed packet, holding the common header fields; PacketParser returns it as is
 * for type 1.
 */
package app.packet;

/**
 * packet2 header
 *
 */
public class Packet2 {

    /**
     * 包类型
     */
    public byte type;
    /**
     * 序列号
     */
    public int sequence;
    /**
     * flag
     */
    public byte flag;

    /**
     * Only type, sequence and flag are kept; the buffer, header byte and declared length are
     * accepted but dropped.
     */
    public Packet2(byte[] data, byte header, byte type, int sequence, byte flag, int length) {
        this.type = type;
        this.sequence = sequence;
        this.flag = flag;

    }

    public byte getFlag() {
        return flag;
    }

    public byte getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }
}
