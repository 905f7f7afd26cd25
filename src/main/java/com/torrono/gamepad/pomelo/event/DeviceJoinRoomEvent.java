/*
 * Carries one tvUserId string in a public, mutable field.
 */
package com.torrono.gamepad.pomelo.event;

public class DeviceJoinRoomEvent {

    public String tvUserId;

    public DeviceJoinRoomEvent(String tvUserId) {
        this.tvUserId = tvUserId;
    }
}
