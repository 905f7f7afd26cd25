/*
 * Holds a single integer ping value in a public mutable field.
 */
package com.torrono.gamepad.event;

public class DevicePingEvent {
    public int ping;

    public DevicePingEvent(int ping) {
        this.ping = ping;
    }
}
