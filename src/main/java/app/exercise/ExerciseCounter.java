/*
 * Counts exercise repetitions from batches of detected poses and hands per-pose results to a
 * callback. All work runs on one single-thread executor: the constructor queues the creation of
 * maxReps RepCounter instances, and each accepted analyzePoses call queues a task behind it, so
 * counters always exist before any batch is processed. Pose i in a batch is always classified with
 * counter i, so tracker state carries over between batches for each pose slot. A running flag
 * drops new batches while one is still in progress and is cleared after the callback returns.
 */
package app.exercise;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;

import com.google.common.base.Preconditions;

import config.DetectionConfig;

import reps.RepCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import listeners.ResultCallback;

import model.ClassificationInput;
import model.RepResult;

import pose.Keypoint;
import pose.Pose;

import poseclassification.ClassificationResult;
import poseclassification.RepetitionTracker;

public class ExerciseCounter {
    /**
     * Passed unchanged to every RepCounter as the class names it works with.
     */
    public static final String [] EXERCISE_NAMES = new String[]{
            "pushups_down",
            "squats_down",
            "yoga",
    };
    /**
     * One counter per pose slot, indexed the same way as the poses in a batch, and filled on the
     * executor thread.
     */
    public List<RepCounter> counters;
    public Executor executor;
    public volatile boolean running;
    public int maxReps;

    public ResultCallback callback;
    /**
     * The beep for a counted repetition: one generator, made on the executor thread at the first count.
     */
    public ToneGenerator toneGenerator;

    public ExerciseCounter(Activity activity, int maxReps, ResultCallback callback){
        // A single worker thread runs tasks in submission order, which keeps counter creation
        // ahead of analysis and serializes access to tracker state.
        executor = Executors.newSingleThreadExecutor();
        this.maxReps = maxReps;
        executor.execute(()->createCounters(maxReps, activity));
        this.callback = callback;
        this.running = false;
    }

    private void createCounters(int maxReps, Activity activity) {
        counters = new ArrayList<>();
        for (int i=0; i < maxReps; ++i) {
            RepCounter counter = new RepCounter(activity, EXERCISE_NAMES);
            counters.add(counter);
        }
    }

    public void analyzePoses(List<Pose> poses) {
        if (poses == null || poses.size() == 0) {
            return;
        }
        if (callback == null) {
            return;
        }

        // A batch that arrives while the previous one is still being processed is dropped, not
        // queued.
        if (running) {
            return;
        }
        running = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<RepResult> resultList = new ArrayList<>();
                // Built from the same list, so inputs.get(i) and poses.get(i) describe the
                // same pose.
                List<ClassificationInput> inputs = toClassificationInputs(poses);

                // maxReps is given as an upper bound to the number of processed poses, if any.
                int size = Math.min(inputs.size(), maxReps);
                for (int i = 0; i < size; ++i) {
                    Pose pose = poses.get(i);
                    ArrayList<Keypoint> keypoints = new ArrayList<>();
                    ArrayList<Keypoint> rawKeypoints = new ArrayList<>();
                    for (int k = 0; k < pose.getLandmarks().size(); ++k) {
                        keypoints.add(pose.getLandmarks().get(k).getKeypoint());
                        rawKeypoints.add(pose.getLandmarks().get(k).getRawKeypoint());
                    }

                    RepCounter counter = counters.get(i);
                    ClassificationInput input = inputs.get(i);
                    // Throws IllegalStateException if this task ever runs on the main thread.
                    Preconditions.checkState(Looper.myLooper() != Looper.getMainLooper());
                    RepResult result = null;
                    // Classification only runs while it is enabled.
                    if (DetectionConfig.getInstance().isEnabled()) {
                        // Classification uses the raw keypoints wrapped by toClassificationInputs, not the
                        // keypoints copied into the result.
                        ClassificationResult classification = counter.classifier.classify(input.getKeypoints());
                        result = new RepResult();
                        if (counter.isStreamMode) {
                            classification = counter.smoothing.smooth(classification);
                            if (input.getKeypoints().isEmpty()) {
                                // In stream mode, a pose with no keypoints yields no result and is
                                // left out of the list.
                                result = null;
                            } else {
                                for (RepetitionTracker tracker : counter.repetitionTrackers) {
                                    int repsBefore = tracker.numRepeats;
                                    String className = tracker.className;
                                    float confidence;
                                    if (classification.classConfidences.containsKey(className)) {
                                        confidence = classification.classConfidences.get(className);
                                    } else {
                                        confidence = 0.0F;
                                    }
                                    // A repetition is counted when the pose is entered and then left again.
                                    if (!tracker.poseEntered) {
                                        // With an enter threshold of 6 and an exit threshold of 4,
                                        // a frame at 7 marks the pose entered, frames at 5 change
                                        // nothing, and a later frame at 3 adds one repeat and
                                        // resets the state.
                                        tracker.poseEntered = confidence > tracker.enterThreshold;
                                    } else if (confidence < tracker.exitThreshold) {
                                        tracker.numRepeats++;
                                        tracker.poseEntered = false;
                                    }
                                    int repsAfter = tracker.numRepeats;
                                    if (repsAfter > repsBefore) {
                                        if (toneGenerator == null) {
                                            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                                        }
                                        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                                        result.setRepetitionClass(tracker.className);
                                        result.setRepetitions(repsAfter);
                                        // Only the first tracker that counted is reported;
                                        // trackers after it in the list are not updated for this
                                        // frame.
                                        break;
                                    }
                                }
                            }
                        }
                        if (!input.getKeypoints().isEmpty()) {
                            String topClass = classification.getMaxConfidenceClass();
                            // A top class missing from the confidence map is treated as confidence
                            // 0.
                            float topConfidence = classification.classConfidences.containsKey(topClass)
                                    ? classification.classConfidences.get(topClass) : 0.0F;
                            // Confidence of the most likely class, scaled down.
                            float scaledConfidence = topConfidence / Math.min(30, 10);
                            // For example, a top confidence of 8 becomes 0.8, since the divisor
                            // evaluates to 10.
                            result.setClassName(topClass);
                            result.setConfidence(scaledConfidence);
                        }
                    }
                    if(result != null){
                        // The pose index lets the receiver match each result to its pose even when
                        // some poses produced no result.
                        result.setPoseIndex(i);
                        result.setKeypoints(keypoints);
                        result.setRawKeypoints(rawKeypoints);
                        resultList.add(result);
                    }
                }

                // The list can be empty when classification is disabled; the flag is only cleared
                // after the callback returns.
                callback.onResults(resultList);
                running = false;
            }
        });
    }

    /**
     * Returns one ClassificationInput per pose in the same order, each holding a copy of that
     * pose's raw keypoint list.
     */
    public final List<ClassificationInput> toClassificationInputs(List<Pose> poses) {
        ArrayList<ClassificationInput> inputs = new ArrayList<>();
        for (Pose pose: poses) {
            ArrayList<Keypoint> rawKeypoints = new ArrayList<>();
            for (int k = 0; k < pose.getLandmarks().size(); ++k) {
                rawKeypoints.add(pose.getLandmarks().get(k).getRawKeypoint());
            }
            inputs.add(new ClassificationInput(rawKeypoints));
        }
        return inputs;
    }


}
