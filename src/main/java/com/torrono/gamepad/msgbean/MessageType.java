/*
 * Holds the int type codes written first in every message. Only the static constants are used, and
 * the private constructor stops instances being created outside the class.
 */
package com.torrono.gamepad.msgbean;

public class MessageType {
	private MessageType(int type) {
		this.type = type;
	}

	private int type;

	public static final int Ping = 1000;
	public static final int Pong = 1001;
	public static final int Ack = 1002;
	public static final int Connect = 1003;
	public static final int UserCustom = 2000;
	public static final int RefreshChannel = 2001;
}
