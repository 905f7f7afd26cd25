/*
 * Turns one received byte array into a Packet or subclass. parse reads a fixed 7-byte header
 * (version at 0, type at 1, little-endian serial at 2–3, device id at 4, little-endian length at
 * 5–6), then branches on the type byte to read the body at fixed offsets from 7 with bytes2Int and
 * bytes2Float. Short input, a version other than GamePadConfig.PROTOCOL_VERSION, an unknown type
 * or too few body bytes all yield null, so callers must null-check.
 */
package com.torrono.gamepad.parser;

import android.util.Log;

import com.torrono.gamepad.manager.GamePadConfig;

import java.util.Arrays;

public class PacketParser {
    private static final String TAG = "PacketParser";
    /**
     * Minimum length parse accepts; it matches Packet.SIZE_HEADER, and anything shorter would make
     * the header reads index past the array.
     */
    private static final int PACKET_HEADER_LENGTH = 7;
    public static final int ERROR_PROTOCOL_VERSION_NOT_MATCH = -1;

    /**
     * Reinterprets the little-endian int bits as an IEEE 754 float, so bytes 0x00,0x00,0x80,0x3F
     * give bits 0x3F800000, which is 1.0f.
     */
    private static float bytes2Float(byte[] b, int size) {
        return Float.intBitsToFloat(bytes2Int(b, size));
    }

    // 小端序：低字节在前
    private static int bytes2Int(byte[] b, int size) {
        int temp = 0;
        int res = 0;
        for (int i = 0; i < size; i++) {
            // Masking with 0xff stops sign extension: byte 0xFF would otherwise become -1 and
            // corrupt the sum, while masked it adds 255.
            temp = b[i] & 0xff;
            // Byte i lands at bit 8*i, so {0x34, 0x12} gives 0x34 + 0x1200 = 0x1234 (4660). The
            // shifted bytes never overlap, so += acts like OR.
            res += temp << (i * 8);
        }
        return res;
    }

    /**
     * 得到一段byte数组
     *
     * @param rangeStart 第一段的起始位置
     * @param len 每一段的长度
     * @param i 第几段
     * @return 对应索引的一段byte数组
     */
    private static byte[] getRangeValue(byte[] byteData, int rangeStart, int len, int i) {
        // Segment i spans [rangeStart+len*i, rangeStart+len*(i+1)); for rangeStart 7, len 4 and i
        // 2 that is bytes 15–18. Arrays.copyOfRange throws if the start passes the array end and
        // pads with zeros beyond it.
        return Arrays.copyOfRange(byteData, rangeStart + (len * i), rangeStart + (len * (i + 1)));
    }

    /**
     * 解包byte数组，并把数组包装为数据类，数组第一位为协议版本，判断版本是否匹配
     *
     * @param byteData byte数组
     * @return 数据类Packet，版本不匹配或无法识别时返回null
     */
    public static Packet parse(byte[] byteData) {
        // Guards every fixed header read below; a null array throws NullPointerException here.
        if (byteData.length < PACKET_HEADER_LENGTH) {
            return null;
        }
        int rangeStart = 0;
        //第0位为协议版本号
        byte version = byteData[rangeStart];
        // Checked before any other field, so packets of another protocol version are dropped
        // undecoded.
        if (GamePadConfig.PROTOCOL_VERSION != version) {
            //协议版本号不同
            return null;
        }
        rangeStart++;
        //第1位为信息类型
        byte msgType = byteData[rangeStart];
        rangeStart++;
        //第2、3位为流水号
        int serialNo = bytes2Int(new byte[]{byteData[rangeStart], byteData[rangeStart + 1]}, 2);
        rangeStart += 2;
        //第4位为设备id
        byte devId = byteData[rangeStart];
        rangeStart++;
        //第5、6位为消息数据长度，第7位起为消息体
        int length = bytes2Int(new byte[]{byteData[rangeStart], byteData[rangeStart + 1]}, 2);

        if (msgType == Packet.TYPE_MSG_DATA) {//通过msgType判断body为datamessage
            // Body is everything from offset 7 to the array end, decoded with the platform default
            // charset; a 7-byte input yields an empty string.
            byte[] bodyContent = Arrays.copyOfRange(byteData, Packet.SIZE_HEADER, byteData.length);
            String contentStr = new String(bodyContent);
            Log.i(TAG, "parse: DataMessagePacket str=" + contentStr);
            return new MessagePacket(byteData, version, msgType, serialNo, devId, length, contentStr);
        } else if (Packet.TYPE_MSG_HEARTBEAT == msgType) {
            return new Packet(byteData, version, msgType, serialNo, devId, length);//心跳不需要消息体，读头就行
        } else if (Packet.TYPE_MSG_CONNECTION == msgType) {
            // The 8-byte minimum guarantees that index 7 exists; the length comparison is against
            // the whole array, header included.
            if (byteData.length < length || byteData.length < 8)
                return null;// 判断实际收到的数据长度是否符合length，不符合则为误包数据
            byte state = byteData[7];
            return new ConnectionPacket(byteData, version, msgType, serialNo, devId, length, state);
        } else if (Packet.TYPE_MSG_GAMEPAD_STYLE == msgType) {
            if (byteData.length < length || byteData.length < 8)
                return null;// 判断实际收到的数据长度是否符合length，不符合则为误包数据
            byte style = byteData[7];
            return new GamepadStylePacket(byteData, version, msgType, serialNo, devId, length, style);
        } else if (Packet.TYPE_MSG_KEYBOARD == msgType) {
            if (byteData.length < length || byteData.length < 10)
                return null;// 判断实际收到的数据长度是否符合length，不符合则为误包数据
            int keyCode = bytes2Int(new byte[]{byteData[7], byteData[8]}, 2);
            byte state = byteData[9];
            return new KeyboardPacket(byteData, version, msgType, serialNo, devId, length, keyCode, state);
        } else if (Packet.TYPE_MSG_ROCKER == msgType) {
            // State is at 7, x at 8–11, y at 12–15, 2-byte rot at 16–17 and hat at 18, so at least
            // 19 bytes are needed.
            if (byteData.length < length || byteData.length < 19)
                return null;// 判断实际收到的数据长度是否符合length，不符合则为误包数据
            byte state = byteData[7];
            float x = bytes2Float(new byte[]{byteData[8], byteData[9], byteData[10], byteData[11]}, 4);
            float y = bytes2Float(new byte[]{byteData[12], byteData[13], byteData[14], byteData[15]}, 4);
            int rot = bytes2Int(new byte[]{byteData[16], byteData[17]}, 2);
            byte hat = byteData[18];
            return new RockerPacket(byteData, version, msgType, serialNo, devId, length, state, x, y, rot, hat);
        } else if (Packet.TYPE_MSG_GYROSCOPE == msgType) {
            // Thirteen 4-byte floats from offset 7 end at byte 58, hence at least 59 bytes:
            // accelerometer, gyroscope and gravity XYZ, then rotation vector XYZW.
            if (byteData.length < length || byteData.length < 59)
                return null;// 判断实际收到的数据长度是否符合length，不符合则为误包数据
            float accelerometerX = bytes2Float(new byte[]{byteData[7], byteData[8], byteData[9], byteData[10]}, 4);
            float accelerometerY = bytes2Float(new byte[]{byteData[11], byteData[12], byteData[13], byteData[14]}, 4);
            float accelerometerZ = bytes2Float(new byte[]{byteData[15], byteData[16], byteData[17], byteData[18]}, 4);
            float gyroscopeX = bytes2Float(new byte[]{byteData[19], byteData[20], byteData[21], byteData[22]}, 4);
            float gyroscopeY = bytes2Float(new byte[]{byteData[23], byteData[24], byteData[25], byteData[26]}, 4);
            float gyroscopeZ = bytes2Float(new byte[]{byteData[27], byteData[28], byteData[29], byteData[30]}, 4);
            float gravitySensorX = bytes2Float(new byte[]{byteData[31], byteData[32], byteData[33], byteData[34]}, 4);
            float gravitySensorY = bytes2Float(new byte[]{byteData[35], byteData[36], byteData[37], byteData[38]}, 4);
            float gravitySensorZ = bytes2Float(new byte[]{byteData[39], byteData[40], byteData[41], byteData[42]}, 4);
            float lRotationVectorSensorX = bytes2Float(new byte[]{byteData[43], byteData[44], byteData[45], byteData[46]}, 4);
            float lRotationVectorSensorY = bytes2Float(new byte[]{byteData[47], byteData[48], byteData[49], byteData[50]}, 4);
            float lRotationVectorSensorZ = bytes2Float(new byte[]{byteData[51], byteData[52], byteData[53], byteData[54]}, 4);
            float lRotationVectorSensorW = bytes2Float(new byte[]{byteData[55], byteData[56], byteData[57], byteData[58]}, 4);

            return new GyroscopePacket(byteData, version, msgType, serialNo, devId, length, accelerometerX, accelerometerY, accelerometerZ, gyroscopeX, gyroscopeY, gyroscopeZ, gravitySensorX, gravitySensorY, gravitySensorZ, lRotationVectorSensorX, lRotationVectorSensorY, lRotationVectorSensorZ, lRotationVectorSensorW);
        } else {
            // Types without a branch, including TYPE_MSG_POSE, are rejected with null.
            return null;
        }
    }
}
