package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's PacketCallback: receives the packets of one output stream.
 */
public interface PacketCallback {
    void process(Packet packet);
}
