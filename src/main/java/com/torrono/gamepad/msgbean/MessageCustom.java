/*
 * User-defined message built on the session header. After the type, session and sequence ids it
 * writes an int data type, then a raw byte payload and a string payload, each prefixed by a 16-bit
 * length. Either payload may be empty, and each constructor fills the unused one with an empty
 * array or string, so write finds neither null after construction.
 */
package com.torrono.gamepad.msgbean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageCustom extends MessageSessionBase {
	//直传的数据类型
	public static final int CUSTOM_MSG_DATA_TYPE_NORMAL = 1;

	public static final int CUSTOM_MSG_DATA_TYPE_DEVICE_ID = 2;
	public static final int CUSTOM_MSG_DATA_TYPE_PAGE_TYPE = 10;//主机和爪机页面同步

	public static final int CUSTOM_MSG_DATA_TYPE_DEVICE_STYLE = 101;
	private int DataType;
	private byte[] RawData;
	private String Data;

	public MessageCustom() {

		super(MessageType.UserCustom);
		RawData = new byte[0];
		Data = "";

	}

	public MessageCustom(long sessionId, long seqId, int dataType, byte[] rawData) {
		super(MessageType.UserCustom, sessionId, seqId);
		Data = "";
		DataType = dataType;
		RawData = rawData;

	}

	public MessageCustom(long sessionId, long seqId, int dataType, String data) {
		super(MessageType.UserCustom, sessionId, seqId);
		RawData = new byte[0];

		DataType = dataType;
		Data = data;

	}

	public String getData() {
		return Data;
	}

	public int getDataType() {
		return DataType;
	}

	public byte[] getRawData() {
		return RawData;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		super.read(in);
		DataType = in.readInt();

		{
			// Lengths are read unsigned, so 0 to 65535; writeShort keeps only the low 16 bits, so
			// a 70000-byte payload is announced as 4464.
			int size = in.readUnsignedShort();
			byte[] buffs = new byte[size];
			in.readFully(buffs);
			RawData = buffs;
		}
		{
			int size = in.readUnsignedShort();
			// An empty string payload leaves Data unchanged, which is "" on an instance made by
			// the no-arg constructor.
			if (size > 0) {
				byte[] buffs = new byte[size];
				in.readFully(buffs);
				// Decoded with the platform default charset, the same one getBytes uses in write.
				Data = new String(buffs);
			}
		}
	}

	public void setData(String data) {
		Data = data;
	}

	public void setDataType(int dataType) {
		DataType = dataType;
	}

	public void setRawData(byte[] rawData) {
		RawData = rawData;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		{
			out.writeInt(DataType);

			out.writeShort(RawData.length);
			if (RawData.length > 0) {
				out.write(RawData);
			}
		}
		{
			// The length counts encoded bytes rather than chars, which differ once a character
			// needs more than one byte.
			out.writeShort(Data.getBytes().length);
			if (Data.length() > 0) {
				out.write(Data.getBytes());
			}
		}
	}

}
