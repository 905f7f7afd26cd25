/*
 * Connect message that writes a long session id, an int role and a boolean connected flag after
 * the int type code, and reads them back in exactly that order.
 */
package com.torrono.gamepad.msgbean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageConnect extends MessageBase {
	private long SessionId;

	public int getRole() {
		return Role;
	}

	public boolean isConnected() {
		return Connected;
	}

	private int Role;

	public void setRole(int role) {
		Role = role;
	}

	public void setConnected(boolean connected) {
		Connected = connected;
	}

	private boolean Connected;

	/**
	 * Leaves the type code at 0 until read fills it; MessageParser builds it this way before
	 * reading.
	 */
	public MessageConnect() {
	}

	/**
	 * Role stays 0 and Connected stays false.
	 */
	public MessageConnect(long sessionId) {
		super(MessageType.Connect);
		SessionId = sessionId;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		super.read(in);
		SessionId = in.readLong();
		Role = in.readInt();
		Connected = in.readBoolean();
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeLong(SessionId);
		out.writeInt(Role);
		out.writeBoolean(Connected);
	}

	/**
	 * SessionId stays 0, so this form is written with a zero session id.
	 */
	public MessageConnect(boolean connected, int role) {
		super(MessageType.Connect);
		Connected = connected;
		Role = role;
	}

	@Override
	public String toString() {
		return "MessageConnect{" + "SessionId=" + SessionId + ", Role=" + Role + ", Connected=" + Connected + '}';
	}
}
