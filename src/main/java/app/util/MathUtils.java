/*
 * Writes ints and float bit patterns into byte arrays least-significant byte first. It also
 * computes the angle at a vertex between two points after scaling coordinates so the longer image
 * side maps to 1.
 */
package app.util;

import app.sensor.Point;

/**
 * MathUtils: 向量相关的函数
 */

public class MathUtils {

    /**
     * Example: 0x01020304 with length 4 writes 04 03 02 01. With length 2 only 04 03 are written.
     */
    public static void writeInt(int value, byte[] arr, int start, int length) {
        for (int i = 0; i < length; i++) {
            arr[start + i] = (byte) ((value >> 8 * i) & 0xff);
        }
    }

    public static void writeFloat(float value, byte[] arr, int start, int length) {
        // The float is stored as its IEEE 754 bit pattern.
        int valueInt = Float.floatToIntBits(value);

        for (int i = 0; i < length; i++) {
            arr[start + i] = (byte) ((valueInt >> 8 * i) & 0xff);
        }
    }


    /*
    //创建缩放点
     */
    public static float[] scalePoint(Point point, float[] scale) {
        return new float[]{point.getX() * scale[0],
                point.getY() * scale[1]};
    }

    /*
    //创建缩放尺寸
     */
    public static float[] computeScale(int width, int height) {
        // Example: 1920x1080 gives {1.0, 0.5625}, and a square gives {1.0, 1.0}.
        float[] scale = new float[]{1.0f, 1.0f};
        if (width > height) {
            scale[0] = 1.0f;
            scale[1] = 1.0f * height / width;
        } else {
            scale[0] = 1.0f * width / height;
            scale[1] = 1.0f;
        }
        return scale;
    }

    public static float computeAngle(Point pointA, Point base, Point pointB, float[] scale) {
        float[] basePoint = scalePoint(base, scale);
        float[] pointAFloat = scalePoint(pointA, scale);
        float[] pointBFloat = scalePoint(pointB, scale);

        // Example: A at (1,0) and B at (0,1) relative to base give 90. A raw difference of 270
        // folds to 90, so results stay in 0–180.
        double angleA = Math.atan2(pointAFloat[1] - basePoint[1], pointAFloat[0] - basePoint[0]);
        double angleB = Math.atan2(pointBFloat[1] - basePoint[1], pointBFloat[0] - basePoint[0]);

        float angle = Math.abs((float) Math.toDegrees(angleB - angleA));
        return angle > 180 ? 360 - angle : angle;

    }


}
