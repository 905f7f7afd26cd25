/*
 * Base of the binary message hierarchy. toWrite runs write into an in-memory DataOutputStream and
 * returns the bytes, and toRead feeds a byte array through read. Subclasses override read and
 * write, call super first so the big-endian int type code leads the stream, then add their own
 * fields in the same order on both sides.
 */
package com.torrono.gamepad.msgbean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageBase {

	/**
	 * 将字节数据转换为消息
	 * 
	 * @param data
	 */
	public void toRead(byte[] data) {
		DataInputStream dis;
		ByteArrayInputStream bais;
		bais = new ByteArrayInputStream(data);

		dis = new DataInputStream(bais);
		try {
			read(dis);
		} catch (IOException e) {
			// A short or malformed buffer is only printed here, so fields read before the failure
			// keep their new values and later ones keep their old values.
			e.printStackTrace();
		}

	}

	private int MsgType;

	public MessageBase() {
	}

	public MessageBase(int msgType) {
		MsgType = msgType;
	}

	public int getMsgType() {
		return MsgType;
	}

	public void read(DataInputStream in) throws IOException {
		MsgType = in.readInt();

	}

	public void setMsgType(int msgType) {
		MsgType = msgType;
	}

	/**
	 * 将消息转换为字节流
	 */
	public byte[] toWrite() {
		DataOutputStream dos;
		ByteArrayOutputStream baos;
		baos = new ByteArrayOutputStream();

		byte[] result = null;
		dos = new DataOutputStream(baos);
		try {
			write(dos);
			dos.flush();
			result = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stays null if write threw.
		return result;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(MsgType);

	}

}
