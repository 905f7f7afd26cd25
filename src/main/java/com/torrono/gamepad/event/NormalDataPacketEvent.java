/*
 * Pairs a parsed Packet with a byte array, both stored exactly as given.
 */
package com.torrono.gamepad.event;

import com.torrono.gamepad.parser.Packet;

public class NormalDataPacketEvent {
    public Packet packet;
    public byte[] data;

    public NormalDataPacketEvent(Packet packet, byte[] data) {
        this.packet = packet;
        this.data = data;
    }
}
