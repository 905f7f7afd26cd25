/*
 * Adds a session header to MessageBase. After the int type code it writes a long session id and
 * then a long sequence id, and subclasses append their own fields after these. The type-only
 * constructor leaves both ids at 0 until they are set or read.
 */
package com.torrono.gamepad.msgbean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageSessionBase extends MessageBase {
	private long SessionId;
	private long SeqId;

	public MessageSessionBase(int msgType) {
		super(msgType);
	}

	public MessageSessionBase(int msgType, long sessionId, long seqId) {
		this(msgType);
		SessionId = sessionId;
		SeqId = seqId;

	}

	public long getSeqId() {
		return SeqId;
	}

	public long getSessionId() {
		return SessionId;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		super.read(in);
		SessionId = in.readLong();
		SeqId = in.readLong();
	}

	public void setSeqId(long seqId) {
		SeqId = seqId;
	}

	public void setSessionId(long sessionId) {
		SessionId = sessionId;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeLong(SessionId);
		out.writeLong(SeqId);
	}

}
