/*
 * Draws one detected body pose onto a camera overlay. It draws optional status text lines at the
 * bottom left, a dot for every keypoint, a fixed skeleton of segments joining keypoint pairs, and
 * optionally each keypoint's likelihood as text. Coordinates pass through translateX/translateY
 * before drawing. Every dot and segment first hands its depth and the running minZ/maxZ range to
 * updatePaintColor, so the range gathered in the dot loop feeds the colouring of the segments
 * drawn after it. The paints and the z range are instance state reused by every draw call.
 */
package com.torrono.hummingbirdsensor.frame.impl.mlkitvision.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;
import java.util.Locale;

import pose.Keypoint;

import pose.Pose;

public class PoseGraphic extends GraphicOverlay.Graphic {

    /**
     * Radius in canvas pixels of each keypoint dot.
     */
    private static final float DOT_RADIUS = 8.0f;
    /**
     * Text size of the likelihood labels, also reused as the left x offset of the status lines.
     */
    private static final float IN_FRAME_LIKELIHOOD_TEXT_SIZE = 30.0f;

    public final Pose pose;
    public final Paint textPaint;
    public final Paint whitePaint;
    public final Paint greenPaint;
    public final Paint yellowPaint;

    public final boolean showLikelihood;
    /**
     * Lines stacked upward from the bottom edge; may be null or empty, in which case none are
     * drawn.
     */
    public final List<String> textLines;
    public final boolean rangeEnabled = true;
    public final boolean frontEnabled = true;
    /**
     * Running depth range over every keypoint seen by draw; being fields, they keep widening
     * across repeated draw calls on the same instance rather than resetting per frame.
     */
    public float minZ = Float.MAX_VALUE;
    public float maxZ = -Float.MAX_VALUE;

    public PoseGraphic(
            GraphicOverlay overlay,
            Pose pose, boolean showLikelihood, List<String> textLines) {
        super(overlay);

        this.pose = pose;
        this.showLikelihood = showLikelihood;
        this.textLines = textLines;

        // Large white text with a black shadow keeps the status lines readable over any frame.
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(60.0f);
        textPaint.setShadowLayer(5.0f, 0f, 0f, Color.BLACK);

        // whitePaint has a text size as well because it also draws the likelihood labels.
        whitePaint = new Paint();
        whitePaint.setStrokeWidth(10.0f);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setTextSize(IN_FRAME_LIKELIHOOD_TEXT_SIZE);
        greenPaint = new Paint();
        greenPaint.setStrokeWidth(10.0f);
        greenPaint.setColor(Color.GREEN);
        yellowPaint = new Paint();
        yellowPaint.setStrokeWidth(10.0f);
        yellowPaint.setColor(Color.YELLOW);
    }

    @Override
    public void draw(Canvas canvas) {
        List<Keypoint> landmarks = pose.getKeypoints();
        // With no keypoints nothing is drawn at all, not even the status text lines.
        if (landmarks.isEmpty()) {
            return;
        }
        if (textLines != null && textLines.size() > 0) {
            for (int i = 0; i < textLines.size(); i++) {
                // Lines are 90 pixels apart with the last one 90 above the bottom: three lines on
                // a 1000-pixel canvas land at y 730, 820 and 910.
                float y = canvas.getHeight() - 30 * 3.0f * (textLines.size() - i);
                canvas.drawText(textLines.get(i), IN_FRAME_LIKELIHOOD_TEXT_SIZE, y, textPaint);
            }
        }
        // Draw all the points
        for (Keypoint landmark : landmarks) {
            // Each dot is coloured before its own z joins the range, so early dots see a narrower
            // range than the segments drawn afterwards.
            drawLandmark(canvas, landmark, whitePaint);
            // Both flags are final and true, so the range is always updated here.
            if (rangeEnabled & frontEnabled) {
                minZ = Math.min(minZ, landmark.getZ());
                maxZ = Math.max(maxZ, landmark.getZ());
            }
        }

        // Keypoints are read by fixed position from 0 to 32, so the pose must hold an entry at
        // each of these indices; 0 to 10 feed the face segments below.
        Keypoint nose = pose.getKeypoint(0);
        Keypoint leftEyeInner = pose.getKeypoint(1);
        Keypoint leftEye = pose.getKeypoint(2);
        Keypoint leftEyeOuter = pose.getKeypoint(3);
        Keypoint rightEyeInner = pose.getKeypoint(4);
        Keypoint rightEye = pose.getKeypoint(5);
        Keypoint rightEyeOuter = pose.getKeypoint(6);
        Keypoint leftEar = pose.getKeypoint(7);
        Keypoint rightEar = pose.getKeypoint(8);
        Keypoint leftMouth = pose.getKeypoint(9);
        Keypoint rightMouth = pose.getKeypoint(10);

        Keypoint leftShoulder = pose.getKeypoint(11);
        Keypoint rightShoulder = pose.getKeypoint(12);
        Keypoint leftElbow = pose.getKeypoint(13);
        Keypoint rightElbow = pose.getKeypoint(14);
        Keypoint leftWrist = pose.getKeypoint(15);
        Keypoint rightWrist = pose.getKeypoint(16);
        Keypoint leftHip = pose.getKeypoint(23);
        Keypoint rightHip = pose.getKeypoint(24);
        Keypoint leftKnee = pose.getKeypoint(25);
        Keypoint rightKnee = pose.getKeypoint(26);
        Keypoint leftAnkle = pose.getKeypoint(27);
        Keypoint rightAnkle = pose.getKeypoint(28);

        Keypoint leftPinky = pose.getKeypoint(17);
        Keypoint rightPinky = pose.getKeypoint(18);
        Keypoint leftIndex = pose.getKeypoint(19);
        Keypoint rightIndex = pose.getKeypoint(20);
        Keypoint leftThumb = pose.getKeypoint(21);
        Keypoint rightThumb = pose.getKeypoint(22);
        Keypoint leftHeel = pose.getKeypoint(29);
        Keypoint rightHeel = pose.getKeypoint(30);
        Keypoint leftFootIndex = pose.getKeypoint(31);
        Keypoint rightFootIndex = pose.getKeypoint(32);

        // Face segments use white, left-side limbs green and right-side limbs yellow; each paint
        // is handed to updatePaintColor with the segment's depth before the line is drawn.
        drawBone(canvas, nose ,leftEyeInner, whitePaint);
        drawBone(canvas, leftEyeInner, leftEye, whitePaint);
        drawBone(canvas, leftEye ,leftEyeOuter , whitePaint);
        drawBone(canvas, leftEyeOuter, leftEar, whitePaint);

        drawBone(canvas, nose, rightEyeInner, whitePaint);
        drawBone(canvas, rightEyeInner, rightEye, whitePaint);
        drawBone(canvas, rightEye, rightEyeOuter, whitePaint);
        drawBone(canvas, rightEyeOuter, rightEar, whitePaint);

        drawBone(canvas, leftMouth, rightMouth, whitePaint);

        drawBone(canvas, leftShoulder, rightShoulder, whitePaint);

        drawBone(canvas, leftShoulder, leftElbow, greenPaint);
        drawBone(canvas, leftElbow, leftWrist, greenPaint);
        drawBone(canvas, leftShoulder, leftHip, greenPaint);
        drawBone(canvas, leftHip, leftKnee, greenPaint);
        drawBone(canvas, leftKnee, leftAnkle, greenPaint);

        drawBone(canvas, leftWrist, leftThumb, greenPaint);
        drawBone(canvas, leftWrist, leftPinky, greenPaint);
        drawBone(canvas, leftWrist, leftIndex, greenPaint);
        drawBone(canvas, leftIndex, leftPinky, greenPaint);
        drawBone(canvas, leftAnkle, leftHeel, greenPaint);
        drawBone(canvas, leftHeel, leftFootIndex, greenPaint);

        drawBone(canvas, rightShoulder, rightElbow, yellowPaint);
        drawBone(canvas, rightElbow, rightWrist, yellowPaint);
        drawBone(canvas, rightShoulder, rightHip, yellowPaint);
        drawBone(canvas, rightHip, rightKnee, yellowPaint);
        drawBone(canvas, rightKnee, rightAnkle, yellowPaint);

        drawBone(canvas, rightWrist, rightThumb, yellowPaint);
        drawBone(canvas, rightWrist, rightPinky, yellowPaint);
        drawBone(canvas, rightWrist, rightIndex, yellowPaint);
        drawBone(canvas, rightIndex, rightPinky, yellowPaint);
        drawBone(canvas, rightAnkle, rightHeel, yellowPaint);
        drawBone(canvas, rightHeel, rightFootIndex, yellowPaint);


        // Labels come last so they sit on top of dots and segments; the US locale keeps a dot as
        // the decimal separator, and a likelihood of 0.9871 prints as 0.99 at the keypoint's
        // translated position.
        if (showLikelihood) {
            for (Keypoint landmark : landmarks) {
                canvas.drawText(
                        String.format(Locale.US, "%.2f", landmark.getVisibility()),
                        translateX(landmark.getX()),
                        translateY(landmark.getY()),
                        whitePaint);
            }
        }
    }

    /**
     * Uses the mean depth of both ends, so z values of -0.2 and 0.4 give 0.1, passed with the
     * current range to updatePaintColor before the line is drawn.
     */
    public void drawBone(Canvas canvas, Keypoint startLandmark, Keypoint endLandmark, Paint paint) {
        float zInFrame = (startLandmark.getZ() + endLandmark.getZ()) / 2.0f;
        updatePaintColor(
                paint,
                canvas,
                rangeEnabled,
                frontEnabled,
                zInFrame,
                minZ,
                maxZ);
        canvas.drawLine(
                translateX(startLandmark.getX()),
                translateY(startLandmark.getY()),
                translateX(endLandmark.getX()),
                translateY(endLandmark.getY()),
                paint);
    }

    /**
     * Like a segment but with the keypoint's own depth, drawn as a filled circle of DOT_RADIUS.
     */
    public void drawLandmark(Canvas canvas, Keypoint landmark, Paint paint) {
        updatePaintColor(
                paint,
                canvas,
                rangeEnabled,
                frontEnabled,
                landmark.getZ(),
                minZ,
                maxZ);
        canvas.drawCircle(translateX(landmark.getX()), translateY(landmark.getY()), DOT_RADIUS, paint);
    }
}
