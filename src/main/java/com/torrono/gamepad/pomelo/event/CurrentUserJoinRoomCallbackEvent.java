/*
 * Carries the outcome of a room join in public fields, and the constructor chosen decides which
 * fields get filled.
 */
package com.torrono.gamepad.pomelo.event;

public class CurrentUserJoinRoomCallbackEvent {

    public boolean isJoinRoomSuccess;

    public String roomId;
    public String routId;
    public String tvUserId;

    /**
     * The only way to report failure: passing false leaves roomId, routId and tvUserId all null.
     */
    public CurrentUserJoinRoomCallbackEvent(boolean isJoinRoomSuccess) {
        this.isJoinRoomSuccess = isJoinRoomSuccess;
    }

    public CurrentUserJoinRoomCallbackEvent(String roomId, String routId) {
        this.roomId = roomId;
        this.routId = routId;
        isJoinRoomSuccess = true;
    }

    public CurrentUserJoinRoomCallbackEvent(String tvUserId) {
        this.tvUserId = tvUserId;
        isJoinRoomSuccess = true;
    }
}
