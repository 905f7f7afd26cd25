/*
 * Pairs a session id string with an AbsChannel reference; both fields are public and mutable.
 */
package com.torrono.gamepad.event;

import com.torrono.gamepad.channel.AbsChannel;

public class RefreshChannelEvent {
    public String sessionId;
    public AbsChannel channel;

    public RefreshChannelEvent(String sessionId, AbsChannel channel) {
        this.sessionId = sessionId;
        this.channel = channel;
    }
}
