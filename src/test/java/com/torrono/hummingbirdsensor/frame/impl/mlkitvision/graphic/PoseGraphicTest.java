package com.torrono.hummingbirdsensor.frame.impl.mlkitvision.graphic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import pose.Keypoint;
import pose.Pose;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoseGraphicTest {

    /**
     * Records what is drawn on it.
     */
    static class RecordingCanvas extends Canvas {
        final List<float[]> circles = new ArrayList<>();
        final List<float[]> lines = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Float> textYs = new ArrayList<>();

        @Override
        public int getHeight() {
            return 1280;
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(new float[]{cx, cy});
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[]{startX, startY, stopX, stopY});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textYs.add(y);
        }
    }

    @Test
    public void drawsDotsBonesLabelsAndStatusLinesScaledToTheView() {
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, 720, 1280);
        overlay.setImageSourceInfo(360, 640, false);
        List<Keypoint> keypoints = new ArrayList<>();
        for (int i = 0; i < 33; i++) {
            keypoints.add(new Keypoint(10 + i, 20 + 2 * i, -0.1f * i, 0.987f));
        }
        overlay.add(new PoseGraphic(overlay, new Pose(keypoints, keypoints), true, Arrays.asList("squats_down : 2 reps", "yoga : 0.80 confidence")));

        RecordingCanvas canvas = new RecordingCanvas();
        overlay.draw(canvas);

        assertEquals(33, canvas.circles.size());
        assertEquals(20f, canvas.circles.get(0)[0], 0.01f);
        assertEquals(40f, canvas.circles.get(0)[1], 0.01f);
        assertEquals(32, canvas.lines.size());
        assertEquals(Arrays.asList(20f, 40f, 22f, 44f), Arrays.asList(canvas.lines.get(0)[0], canvas.lines.get(0)[1], canvas.lines.get(0)[2], canvas.lines.get(0)[3]));
        assertEquals(2 + 33, canvas.texts.size());
        assertEquals("squats_down : 2 reps", canvas.texts.get(0));
        assertEquals(1280f - 180f, canvas.textYs.get(0), 0.01f);
        assertEquals("0.99", canvas.texts.get(2));
    }
}
