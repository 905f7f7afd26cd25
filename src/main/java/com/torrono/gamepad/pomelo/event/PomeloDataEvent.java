/*
 * Carries a data string and its sender device id, and the constructor takes the sender first.
 */
package com.torrono.gamepad.pomelo.event;

public class PomeloDataEvent {
    public String data;
    public String senderDeviceId;

    public PomeloDataEvent(String senderDeviceId, String data) {
        this.senderDeviceId = senderDeviceId;
        this.data = data;
    }
}
