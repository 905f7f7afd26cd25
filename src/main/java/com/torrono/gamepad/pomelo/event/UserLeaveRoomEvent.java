/*
 * Carries one userId string in a public field that callers can change.
 */
package com.torrono.gamepad.pomelo.event;

public class UserLeaveRoomEvent {

    public String userId;

    public UserLeaveRoomEvent(String userId) {
        this.userId = userId;
    }
}
