package reps;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import poseclassification.EMASmoothing;
import poseclassification.PoseClassifier;
import poseclassification.RepetitionTracker;

/**
 * Classification and repetition state for one pose slot of ExerciseCounter: the classifier over
 * the pose samples in assets/pose_samples.csv, the smoothing for a camera stream, and one
 * repetition tracker per exercise class (entered above 6 of 10, counted when it falls below 4).
 */
public class RepCounter {
    private static final String POSE_SAMPLES = "pose_samples.csv";

    public final PoseClassifier classifier;
    public final boolean isStreamMode = true;
    public final EMASmoothing smoothing = new EMASmoothing();
    public final List<RepetitionTracker> repetitionTrackers = new ArrayList<>();

    public RepCounter(Activity activity, String[] classNames) {
        try (InputStream in = activity.getAssets().open(POSE_SAMPLES)) {
            classifier = PoseClassifier.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + POSE_SAMPLES, e);
        }
        for (String className : classNames) {
            repetitionTrackers.add(new RepetitionTracker(className, 6f, 4f));
        }
    }
}
