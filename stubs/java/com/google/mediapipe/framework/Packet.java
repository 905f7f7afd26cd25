package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's Packet: here it holds a serialized proto message.
 */
public class Packet {
    final byte[] protoBytes;

    public Packet(byte[] protoBytes) {
        this.protoBytes = protoBytes;
    }
}
