package com.torrono.hummingbirdsensor.frame.impl.mlkitvision.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview. Graphics give their coordinates in pixels of the camera
 * image (setImageSourceInfo); the overlay scales the image to fill the view, centred and cropped
 * like the preview, and mirrors x when the image is flipped. setImageSourceInfo, clear and add may
 * be called from the camera thread.
 */
public class GraphicOverlay extends View {
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    private float scaleFactor = 1.0f;
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;

    /**
     * One drawing on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Image x in pixels to view x.
         */
        public float translateX(float x) {
            float viewX = x * overlay.scaleFactor - overlay.postScaleWidthOffset;
            return overlay.isImageFlipped ? overlay.getWidth() - viewX : viewX;
        }

        /**
         * Image y in pixels to view y.
         */
        public float translateY(float y) {
            return y * overlay.scaleFactor - overlay.postScaleHeightOffset;
        }

        /**
         * Shows depth by the paint's opacity: with visualizeZ and rescaleZ, the nearest z of
         * [minZ, maxZ] is opaque and the farthest faded; otherwise the paint stays opaque. The
         * colour itself is left alone.
         */
        public void updatePaintColor(Paint paint, Canvas canvas, boolean visualizeZ, boolean rescaleZ,
                                     float z, float minZ, float maxZ) {
            float nearness = 1f;
            if (visualizeZ && rescaleZ && maxZ > minZ) {
                nearness = Math.min(1f, Math.max(0f, (maxZ - z) / (maxZ - minZ)));
            }
            paint.setAlpha(100 + Math.round(155 * nearness));
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Size of the camera image the graphics' coordinates refer to, and whether it is mirrored.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.isImageFlipped = isFlipped;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageWidth > 0 && imageHeight > 0) {
            scaleFactor = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
            postScaleWidthOffset = (imageWidth * scaleFactor - getWidth()) / 2;
            postScaleHeightOffset = (imageHeight * scaleFactor - getHeight()) / 2;
        }
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
