/*
 * Holds only a session id string, in a public mutable field.
 */
package com.torrono.gamepad.event;

public class SessionDestroyEvent {
    public String sessionId;

    public SessionDestroyEvent(String sessionId) {
        this.sessionId = sessionId;
    }
}
