/*
 * Decodes one received byte array into a typed Packet. parse reads a 7-byte little-endian header
 * (version, command, serial, device id, body length) and rejects a wrong version. It then branches
 * on the command byte, reads a fixed-layout body and builds the matching subclass. It returns null
 * for a buffer that is too short, a wrong version or an unhandled command. bytes2Int and
 * bytes2Float assemble little-endian values for it.
 */
package com.torrono.gamepad.packet;

import android.util.Log;

import com.torrono.gamepad.manager.GamePadConfig;

import java.util.Arrays;

public class PacketParser {

    public static final int ERROR_PROTOCOL_VERSION_NOT_MATCH = -1;
    private static final String TAG = "PacketParser";
    private static final int PACKET_HEADER_LENGTH = 7;

    /**
     * Builds the int bit pattern little-endian, with byte 0 lowest, then reinterprets it as an
     * IEEE 754 float; bytes {0x00,0x00,0x80,0x3F} give 0x3F800000, which is 1.0f.
     */
    public static float bytes2Float(byte[] b, int bytesCount) {
        int seq = 0;
        for (int i = 0; i < bytesCount; i++) {
            // Masking with 0xff stops sign extension, so a byte of -1 adds 255 rather than -1;
            // adding equals OR here because the shifted bytes never overlap.
            int a = (b[i] & 0xff) << (8 * i);
            seq += a;
        }
        return Float.intBitsToFloat(seq);
    }

    /**
     * Little-endian with byte 0 lowest: {0x34, 0x12} gives 0x1234 = 4660. Two bytes always give 0
     * to 65535, but with four bytes a high top byte makes the result negative.
     */
    public static int bytes2Int(byte[] b, int bytesCount) {
        int result = 0;
        for (int i = 0; i < bytesCount; i++) {
            int a = (b[i] & 0xff) << (8 * i);
            result += a;
        }
        return result;
    }

    public static Packet parse(byte[] buffer) {
        byte version, command, devId;
        int dataLen, i = 0;
        int serialNo;
        Packet packet = null;

        // Any buffer of at least 7 bytes passes this check, so heartbeat and data packets need no
        // body; shorter buffers are dropped.
        if (buffer == null || buffer.length < PACKET_HEADER_LENGTH) {
            return null;
        }
        version = buffer[i];
        // A version byte that differs from the configured protocol version discards the packet.
        if (GamePadConfig.PROTOCOL_VERSION != version) {
            return null;
        }
        command = buffer[++i];
        // Array initializer elements are evaluated left to right, so ++i sets i to 2 before
        // buffer[i + 1] reads index 3; the next line then moves i to 4, the device byte.
        serialNo = bytes2Int(new byte[]{buffer[++i], buffer[i + 1]}, 2);
        i += 2;
        devId = buffer[i];
        i += 1;
        // Bytes 5 and 6 hold the body length; after i += 2, i is 7, the first body byte.
        dataLen = bytes2Int(new byte[]{buffer[i], buffer[i + 1]}, 2);
        i += 2;
        //解析不同消息类型
        if (Packet.TYPE_MSG_DATA == command) {   //消息体指令
            // The JSON text is everything after the header, whatever dataLen says, decoded with
            // the platform default charset.
            byte[] b = Arrays.copyOfRange(buffer, PACKET_HEADER_LENGTH, buffer.length);
            String dataStr = new String(b);
            Log.i(TAG, "parse: MessagePacket str=" + dataStr);
            packet = new MessagePacket(buffer, version, command, serialNo, devId, dataLen, dataStr);
        } else if (Packet.TYPE_MSG_HEARTBEAT == command) {
            // Heartbeats have no body to read.
            packet = new Packet(buffer, version, command, serialNo, devId, dataLen);
        } else if (Packet.TYPE_MSG_CONNECTION == command) {
            // dataLen is compared with the whole buffer, header included. The real bound is i + 1
            // = 8 bytes, enough for the state byte at index 7.
            if (buffer.length < dataLen || buffer.length < i + 1) {
                return null;
            }
            byte state = buffer[i];
            packet = new ConnectionPacket(buffer, version, command, serialNo, devId, dataLen, state);
        } else if (Packet.TYPE_MSG_KEYBOARD == command) {
            //如果剩余字节数小于消息体长度，直接返回null
            if (buffer.length < dataLen || buffer.length < i + 3) {
                return null;
            }
            //按键码
            byte[] keyCode = new byte[]{buffer[i], buffer[i + 1]};
            i += 2;
            //按键动作
            byte state = buffer[i];
            // The key code is unsigned little-endian; the bytes 0x0D 0x00 give 13.
            int code = bytes2Int(keyCode, keyCode.length);
            packet = new KeyboardPacket(buffer, version, command, serialNo, devId, dataLen, code, state);
        } else if (Packet.TYPE_MSG_ROCKER == command) {
            //如果剩余字节数小于消息体长度，直接返回null
            if (buffer.length < dataLen || buffer.length < i + 12) {
                return null;
            }
            //摇杆类型
            byte rid = buffer[i];
            i += 1;
            //x坐标
            byte[] xBytes = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float x = bytes2Float(xBytes, xBytes.length);
            i += 4;
            //y坐标
            byte[] yBytes = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float y = bytes2Float(yBytes, yBytes.length);
            i += 4;
            //按键码
            byte[] keyCode = new byte[]{buffer[i], buffer[i + 1]};
            i += 2;
            //按键动作
            byte state = buffer[i];
            int code = bytes2Int(keyCode, keyCode.length);
            packet = new RockerPacket(buffer, version, command, serialNo, devId, dataLen, rid, x, y, code, state);
        } else if (Packet.TYPE_MSG_GYROSCOPE == command) {
            // The gyroscope body is 13 little-endian floats, 52 bytes from index 7 to 58, so the
            // buffer needs at least 59 bytes. They are read as four x/y/z triples and then one
            // trailing x.
            if (buffer.length < dataLen || buffer.length < i + 52) {
                return null;
            }
            //动作链数据
            byte[] groDataList1_x = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f1 = bytes2Float(groDataList1_x, groDataList1_x.length);
            i += 4;
            byte[] groDataList1_y = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f2 = bytes2Float(groDataList1_y, groDataList1_y.length);
            i += 4;
            byte[] groDataList1_z = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f3 = bytes2Float(groDataList1_z, groDataList1_z.length);
            i += 4;
            byte[] groDataList2_x = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f4 = bytes2Float(groDataList2_x, groDataList2_x.length);
            i += 4;
            byte[] groDataList2_y = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f5 = bytes2Float(groDataList2_y, groDataList2_y.length);
            i += 4;
            byte[] groDataList2_z = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f6 = bytes2Float(groDataList2_z, groDataList2_z.length);
            i += 4;
            byte[] groDataList3_x = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f7 = bytes2Float(groDataList3_x, groDataList3_x.length);
            i += 4;
            byte[] groDataList3_y = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f8 = bytes2Float(groDataList3_y, groDataList3_y.length);
            i += 4;
            byte[] groDataList3_z = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f9 = bytes2Float(groDataList3_z, groDataList3_z.length);
            i += 4;
            byte[] groDataList4_x = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f10 = bytes2Float(groDataList4_x, groDataList4_x.length);
            i += 4;
            byte[] groDataList4_y = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f11 = bytes2Float(groDataList4_y, groDataList4_y.length);
            i += 4;
            byte[] groDataList4_z = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            float f12 = bytes2Float(groDataList4_z, groDataList4_z.length);
            i += 4;
            byte[] groDataList5_x = new byte[]{buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]};
            // The last float is read without advancing i, since nothing follows it.
            float f13 = bytes2Float(groDataList5_x, groDataList5_x.length);
            packet = new GyroscopePacket(buffer, version, command, serialNo, devId, dataLen, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13);
        } else if (Packet.TYPE_MSG_HANDLER == command) {
            // Only the single mode byte at index 7 is required; unlike the connection, keyboard,
            // rocker and gyroscope branches, this branch does not compare dataLen.
            if (buffer.length < i + 1) {
                return null;
            }
            byte dType = buffer[i];
            packet = new DataTypeChangePacket(buffer, version, command, serialNo, devId, dataLen, dType);
        }
        // Any other command byte, including codes 5 to 7, leaves packet null.
        return packet;
    }
}
