package image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

import frame.FrameMetadata;

/**
 * Turns camera frames into upright bitmaps for the pose detector.
 */
public class BitmapUtils {

    /**
     * Converts an NV21 frame (full-size Y plane, then interleaved V/U at half resolution) to an
     * ARGB bitmap turned by the frame's rotation.
     */
    public static Bitmap toBitmap(ByteBuffer nv21, FrameMetadata metadata) {
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            int uvRow = width * height + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = (nv21.get(row * width + col) & 0xff) - 16;
                int v = (nv21.get(uvRow + (col & ~1)) & 0xff) - 128;
                int u = (nv21.get(uvRow + (col & ~1) + 1) & 0xff) - 128;
                float luma = 1.164f * Math.max(y, 0);
                int r = clamp(luma + 1.596f * v);
                int g = clamp(luma - 0.813f * v - 0.391f * u);
                int b = clamp(luma + 2.018f * u);
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return rotate(bitmap, metadata.getRotation(), false, false);
    }

    /**
     * Rotates the bitmap by the given degrees, then mirrors it horizontally and/or vertically.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean flipX, boolean flipY) {
        if (degrees % 360 == 0 && !flipX && !flipY) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(flipX ? -1f : 1f, flipY ? -1f : 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
