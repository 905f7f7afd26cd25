/*
 * Carries no data; only its type distinguishes it from other events.
 */
package com.torrono.gamepad.event;

public class DeviceDisconnectEvent {
}
