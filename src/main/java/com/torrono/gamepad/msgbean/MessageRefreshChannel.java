/*
 * Session message with the RefreshChannel code; the session-only constructor fixes the sequence id
 * at 0.
 */
package com.torrono.gamepad.msgbean;

public class MessageRefreshChannel extends MessageSessionBase {
	public MessageRefreshChannel() {
		super(MessageType.RefreshChannel);
	}

	public MessageRefreshChannel(long sessionId) {
		super(MessageType.RefreshChannel, sessionId, 0);
	}
}
