/*
 * Holds one custom message string in a public mutable field.
 */
package com.torrono.gamepad.event;

public class DeviceCustomMessageEvent {
    public String customMessage;

    public DeviceCustomMessageEvent(String customMessage) {
        this.customMessage = customMessage;
    }
}
