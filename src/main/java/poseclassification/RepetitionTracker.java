package poseclassification;

/**
 * Repetition state of one exercise class: ExerciseCounter marks the pose entered when its
 * confidence rises above enterThreshold and counts a repeat when it then falls below
 * exitThreshold.
 */
public class RepetitionTracker {
    public final String className;
    public final float enterThreshold;
    public final float exitThreshold;
    public int numRepeats;
    public boolean poseEntered;

    public RepetitionTracker(String className, float enterThreshold, float exitThreshold) {
        this.className = className;
        this.enterThreshold = enterThreshold;
        this.exitThreshold = exitThreshold;
    }
}
