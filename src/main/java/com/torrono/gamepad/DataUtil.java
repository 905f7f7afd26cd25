/*
 * Static, stateless helpers that pack ints and floats into little-endian bytes and turn a three-
 * or four-element rotation vector into a quaternion.
 */
package com.torrono.gamepad;

public class DataUtil {

    /**
     * Reads byteCount little-endian unsigned bytes. For example, {0x34, 0x12} with a count of 2
     * gives 0x1234. The mask with 255 stops sign extension.
     */
    public static int bytes2Int(byte[] bytes, int byteCount) {
        int sum = 0;

        for(int i = 0; i < byteCount; ++i) {
            sum += (bytes[i] & 255) << 8 * i;
        }

        return sum;
    }

    public static byte[] float2byte(float f) {
        int fbit = Float.floatToIntBits(f);
        byte[] b = new byte[4];

        for (int i = 0; i < 4; ++i) {
            // This fills b big-endian, and the swap below reverses it. The result is the float's
            // IEEE 754 bits in little-endian order, matching putFloat2Bytes with byteCount 4.
            b[i] = (byte) (fbit >> (24 - i * 8));
        }

        int len = b.length;
        byte[] dest = new byte[len];
        System.arraycopy(b, 0, dest, 0, len);

        for (int i = 0; i < len / 2; ++i) {
            byte temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }

        return dest;
    }

    public static void getQuaternionFromVector(float[] dest, float[] src) {
        // A fourth element is used directly as the scalar part. Otherwise w is rebuilt assuming
        // unit length: src (0.6, 0, 0) gives 1 - 0.36 = 0.64, so w is 0.8. A negative value is
        // clamped to 0. dest needs at least four slots.
        if (src.length >= 4) {
            dest[0] = src[3];
        } else {
            dest[0] = 1.0F - src[0] * src[0] - src[1] * src[1] - src[2] * src[2];
            dest[0] = dest[0] > 0.0F ? (float) Math.sqrt(dest[0]) : 0.0F;
        }

        // Negating the vector part gives the conjugate, which for a unit quaternion is the inverse
        // rotation.
        dest[1] = -src[0];
        dest[2] = -src[1];
        dest[3] = -src[2];
    }

    public static void putFloat2Bytes(float src, byte[] buffer, int index, int byteCount) {
        int val = Float.floatToIntBits(src);

        for (int i = 0; i < byteCount; ++i) {
            buffer[index + i] = (byte) ((val >> (i * 8)) & 255);
        }
    }

    public static void putInt2Bytes(int val, byte[] buffer, int index, int byteCount) {
        for (int i = 0; i < byteCount; ++i) {
            buffer[index + i] = (byte) ((val >> (i * 8)) & 255);
        }
    }
}
