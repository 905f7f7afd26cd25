/*
 * Session message tagged with the Ack type code, carrying only its session and sequence ids.
 */
package com.torrono.gamepad.msgbean;

public class MessageAck extends MessageSessionBase {
	public MessageAck(long sessionid, long seqId) {
		super(MessageType.Ack, sessionid, seqId);
	}
}
