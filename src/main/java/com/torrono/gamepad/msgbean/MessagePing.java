/*
 * Ping message laid out as the int type code followed by a long timestamp, read and written in
 * that order. The no-arg constructor presets the Ping code, and the timestamp constructor chains
 * to it.
 */
package com.torrono.gamepad.msgbean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessagePing extends MessageBase {
	private long TimeStamp;

	public MessagePing() {
		super(MessageType.Ping);
	}

	public MessagePing(long timeStamp) {
		this();
		TimeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return TimeStamp;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		super.read(in);
		TimeStamp = in.readLong();
	}

	public void setTimeStamp(long timeStamp) {
		TimeStamp = timeStamp;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeLong(TimeStamp);
	}
}
