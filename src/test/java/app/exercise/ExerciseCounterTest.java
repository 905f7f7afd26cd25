/*
 * Feeds ExerciseCounter poses built from the first row of each class in the pose_samples.csv
 * asset, and separately one empty pose, and checks the result lists it passes to its callback.
 * Each callback call lands in a blocking queue, which the tests poll for up to 5 s per frame.
 * Between frames the squat test spins until counter.running is false, so a new frame is never
 * handed over while the previous one is still being analysed.
 */
package app.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import model.RepResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import pose.Keypoint;
import pose.Pose;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExerciseCounterTest {
    /**
     * Each callback call adds one list; poll blocks until it arrives or the limit ends.
     */
    private final LinkedBlockingQueue<List<RepResult>> results = new LinkedBlockingQueue<>();

    @Test
    public void countsASquatWhenThePoseIsEnteredAndLeft() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Pose> poses = firstSamples(activity);
        ExerciseCounter counter = new ExerciseCounter(activity, 1, results::add);

        RepResult last = null;
        List<RepResult> reps = new ArrayList<>();
        // Up, down and up again, six frames each: one full repetition is expected, reported with
        // class "squats_down" once the pose returns to up, and the last frame of each class must
        // already be classified as that class.
        for (String className : new String[]{"squats_up", "squats_down", "squats_up"}) {
            for (int i = 0; i < 6; i++) {
                counter.analyzePoses(Collections.singletonList(poses.get(className)));
                last = results.poll(5, TimeUnit.SECONDS).get(0);
                while (counter.running) Thread.sleep(1);
                if (last.getRepetitionClass() != null) reps.add(last);
            }
            assertEquals(className, last.getClassName());
        }
        assertEquals(1, reps.size());
        assertEquals("squats_down", reps.get(0).getRepetitionClass());
        assertEquals(1, reps.get(0).getRepetitions());
        assertTrue(last.getConfidence() > 0.8f);
    }

    @Test
    public void aPoseWithoutKeypointsGivesNoResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExerciseCounter counter = new ExerciseCounter(activity, 1, results::add);
        // A pose with no keypoints still gets one callback, with an empty list, and no second one,
        // as the assertNull shows.
        counter.analyzePoses(Collections.singletonList(new Pose(new ArrayList<>(), new ArrayList<>())));
        assertEquals(0, results.poll(5, TimeUnit.SECONDS).size());
        assertNull(results.poll());
    }

    /**
     * The first pose sample of each class in assets/pose_samples.csv, shifted a little.
     */
    private static Map<String, Pose> firstSamples(Activity activity) throws Exception {
        Map<String, Pose> poses = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("pose_samples.csv")));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.split(",");
            // Only the first row of each class is kept; later rows of a known class are skipped.
            if (poses.containsKey(parts[0])) continue;
            List<Keypoint> keypoints = new ArrayList<>();
            // Row layout: class name, then x and y for 33 keypoints, so keypoint i takes columns 1
            // + 2i and 2 + 2i (i = 32 gives 65 and 66); x is moved by 0.02 so the frames differ
            // from the stored samples.
            for (int i = 0; i < 33; i++) {
                keypoints.add(new Keypoint(Float.parseFloat(parts[1 + 2 * i]) + 0.02f, Float.parseFloat(parts[2 + 2 * i]), 0f, 1f));
            }
            poses.put(parts[0], new Pose(keypoints, keypoints));
        }
        return poses;
    }
}
