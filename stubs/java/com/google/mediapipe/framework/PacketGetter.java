package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's PacketGetter: reads a packet's content.
 */
public class PacketGetter {
    public static byte[] getProtoBytes(Packet packet) {
        return packet.protoBytes;
    }
}
