/*
 * Turns one received byte buffer into a typed packet. The first seven bytes form a header: a
 * marker byte, the type, a 16-bit sequence, a flag byte and a 16-bit declared length, with both
 * numbers little-endian. The type byte then picks which subclass is built from the bytes after
 * offset 7. A buffer that is null, too short for its type or carries the wrong marker gives null,
 * and so does an unknown type, because packet stays null.
 */
package app.packet;

import android.util.Log;

import app.config.GamePadConfig;

import java.util.Arrays;

/**
 * 解析packet
 */
public class PacketParser {

    /**
     * Example header 01 03 34 12 00 13 00: marker 1 matches GamePadConfig.packetHeader, type 3,
     * sequence 0x1234 = 4660, flag 0, declared length 0x0013 = 19.
     */
    public static Packet2 parse(byte[] buf) {
        Packet2 packet = null;
        if (buf == null || buf.length < 7) {
            return null;
        }
        byte headerByte = buf[0];
        // The byte is widened to int to compare with the configurable marker; a mismatch rejects
        // the buffer before any other field is read.
        if (GamePadConfig.packetHeader != headerByte) {
            return null;
        }

        byte typeByte = buf[1];
        byte[] sequene = new byte[2];
        sequene[0] = buf[2];
        sequene[1] = buf[3];
        int sequence = bytesToInt(sequene, sequene.length);
        byte flagByte = buf[4];
        byte[] lengthByte = new byte[2];
        lengthByte[0] = buf[5];
        lengthByte[1] = buf[6];
        int length = bytesToInt(lengthByte, lengthByte.length);
        // The JSON payload runs from offset 7 to the end of the buffer, is decoded with the
        // platform default charset and is not compared with the declared length.
        if(typeByte == 0){
            //json
            byte[] msgByte = Arrays.copyOfRange(buf, 7, buf.length);
            String jsonStr = new String(msgByte);
            Log.i("PacketParser", "parse: MessagePacket str=" + jsonStr);
            packet = new MessagePacket(buf, headerByte, typeByte, sequence, flagByte, length, jsonStr);
        }else if(1 == typeByte){
            // Type 1 has no payload, so only the header fields are kept.
            packet = new Packet2(buf, headerByte, typeByte, sequence, flagByte, length);
        }else if(101 == typeByte){
            // Each sized branch needs the buffer to be at least the declared length and long
            // enough for its own fixed offsets, so the reads below stay in bounds; here 7 header
            // bytes plus 1 value byte make 8.
            if (buf.length < length || buf.length < 8) {
                return null;
            }
            byte value = buf[7];
            packet = new ByteValuePacket(buf, headerByte, typeByte, sequence, flagByte, length, value);
        }else if(2 == typeByte){
            // 7 header bytes + 2 value bytes + 1 extra byte = 10.
            if (buf.length < length || buf.length < 10) {
                return null;
            }
            byte[] value = new byte[2];
            value[0] = buf[7];
            value[1] = buf[8];
            int valueInt = bytesToInt(value, value.length);
            byte extra = buf[9];
            packet = new IntPacket(buf, headerByte, typeByte, sequence, flagByte, length, valueInt, extra);
        }else if(3 == typeByte){
            // 7 header bytes + 1 joystick number + two 4-byte floats + 2-byte angle + 1 extra byte
            // = 19.
            if (buf.length < length || buf.length < 19) {
                return null;
            }
            byte joystickNum = buf[7];
            byte[] byteX = new byte[4];
            byteX[0] = buf[8];
            byteX[1] = buf[9];
            byteX[2] = buf[10];
            byteX[3] = buf[11];
            float x = bytesToFloat(byteX, byteX.length);

            byte[] byteY = new byte[4];
            byteY[0] = buf[12];
            byteY[1] = buf[13];
            byteY[2] = buf[14];
            byteY[3] = buf[15];
            float y = bytesToFloat(byteY, byteY.length);

            byte[] angle = new byte[2];
            angle[0] = buf[16];
            angle[1] = buf[17];
            int angleInt = bytesToInt(angle, angle.length);
            byte extra = buf[18];

            packet = new SensorPacket(buf, headerByte, typeByte, sequence, flagByte, length, joystickNum, x, y, angleInt, extra);
        }else if(4 == typeByte) {
            // Thirteen 4-byte floats follow the header, so 7 + 13 × 4 = 59. They are read as
            // groups of four (a), four (q), three (e) and two (x, y), reusing one scratch array
            // because bytesToFloat reads it before the next overwrite.
            if (buf.length < length || buf.length < 59) {
                return null;
            }

            byte[] a = new byte[4];
            a[0] = buf[7];
            a[1] = buf[8];
            a[2] = buf[9];
            a[3] = buf[10];
            float ax = bytesToFloat(a, a.length);
            a[0] = buf[11];
            a[1] = buf[12];
            a[2] = buf[13];
            a[3] = buf[14];
            float ay = bytesToFloat(a, a.length);
            a[0] = buf[15];
            a[1] = buf[16];
            a[2] = buf[17];
            a[3] = buf[18];
            float az = bytesToFloat(a, a.length);
            a[0] = buf[19];
            a[1] = buf[20];
            a[2] = buf[21];
            a[3] = buf[22];
            float aw = bytesToFloat(a, a.length);

            a[0] = buf[23];
            a[1] = buf[24];
            a[2] = buf[25];
            a[3] = buf[26];
            float qx = bytesToFloat(a, a.length);
            a[0] = buf[27];
            a[1] = buf[28];
            a[2] = buf[29];
            a[3] = buf[30];
            float qy = bytesToFloat(a, a.length);
            a[0] = buf[31];
            a[1] = buf[32];
            a[2] = buf[33];
            a[3] = buf[34];
            float qz = bytesToFloat(a, a.length);
            a[0] = buf[35];
            a[1] = buf[36];
            a[2] = buf[37];
            a[3] = buf[38];
            float qw = bytesToFloat(a, a.length);

            a[0] = buf[39];
            a[1] = buf[40];
            a[2] = buf[41];
            a[3] = buf[42];
            float ex = bytesToFloat(a, a.length);
            a[0] = buf[43];
            a[1] = buf[44];
            a[2] = buf[45];
            a[3] = buf[46];
            float ey = bytesToFloat(a, a.length);
            a[0] = buf[47];
            a[1] = buf[48];
            a[2] = buf[49];
            a[3] = buf[50];
            float ez = bytesToFloat(a, a.length);

            a[0] = buf[51];
            a[1] = buf[52];
            a[2] = buf[53];
            a[3] = buf[54];
            float x = bytesToFloat(a, a.length);
            a[0] = buf[55];
            a[1] = buf[56];
            a[2] = buf[57];
            a[3] = buf[58];
            float y = bytesToFloat(a, a.length);

            packet = new MotionDataPacket(buf, headerByte, typeByte, sequence, flagByte, length, ax, ay, az,
                    aw, qx, qy, qz, qw, ex, ey, ez, x, y);
        } else  if (100 == typeByte) {
            // Only the fixed size is checked for type 100; the declared length is not compared.
            if (buf.length < 8) {
                return null;
            }
            byte mode = buf[7];
            packet = new ModePacket(buf, headerByte, typeByte, sequence, flagByte, length, mode);
        }
        return packet;
    }

    // little-endian
    public static int bytesToInt(byte[] src, int length) {
        // Byte i supplies bits 8i to 8i+7, and & 0xFF keeps a negative byte from sign-extending
        // into the upper bits. For example, {0x34, 0x12} gives 0x34 + 0x1200 = 4660. Two bytes
        // give 0 to 65535, while with four the top byte can make the result negative. length must
        // not exceed src.length, and past four bytes the shift distance wraps modulo 32.
        int value = 0;
        for (int i = 0; i < length; i++) {
            value += (src[i] & 0xFF) << (8 * i);
        }
        return value;
    }
    /**
     * Reads the little-endian bits as an IEEE 754 float: bytes 00 00 80 3F give 0x3F800000, which
     * is 1.0f.
     */
    public static float bytesToFloat(byte[] src, int length) {
        return Float.intBitsToFloat(bytesToInt(src, length));
    }

}
