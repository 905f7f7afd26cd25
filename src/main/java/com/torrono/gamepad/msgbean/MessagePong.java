/*
 * Pong message laid out as the int type code followed by a long timestamp. The no-arg constructor
 * presets the Pong code, which is how MessageParser builds it before reading.
 */
package com.torrono.gamepad.msgbean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessagePong extends MessageBase {
	private long TimeStamp;

	public MessagePong() {
		super(MessageType.Pong);
	}

	public MessagePong(long timeStamp) {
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

	@Override
	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeLong(TimeStamp);
	}
}
