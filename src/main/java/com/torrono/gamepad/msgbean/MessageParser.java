/*
 * Decodes a received byte array into the matching message class. A bare MessageBase reads only the
 * leading type code, the switch picks a subclass, and that subclass reads the whole buffer again
 * from the start.
 */
package com.torrono.gamepad.msgbean;

import r3.LogUtil;

public class MessageParser {
	public static MessageBase parseMessage(byte[] buffer) {
		MessageBase baseMsg = new MessageBase();
		baseMsg.toRead(buffer);
		MessageBase msg;
		switch (baseMsg.getMsgType()) {
			case MessageType.Pong: {
				msg = new MessagePong();
				break;
			}
			case MessageType.UserCustom: {
				msg = new MessageCustom();
				break;
			}
			case MessageType.Connect: {
				msg = new MessageConnect();
				break;
			}
			case MessageType.RefreshChannel: {
				msg = new MessageRefreshChannel();
				break;
			}
			// Codes without a case, such as Ping and Ack, come back as the bare base holding only
			// the type.
			default: {
				return baseMsg;
			}
		}
		msg.toRead(buffer);
		if (msg.getMsgType() == MessageType.Connect) {
			LogUtil.e("gpj", "parseMessage Connect:" + msg);
		}
		return msg;
	}
}
