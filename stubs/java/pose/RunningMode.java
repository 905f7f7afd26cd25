package pose;

/**
 * Stand-in for the pose-landmark model's mode: how many people it looks for.
 */
public enum RunningMode {
    SINGLE_POSE
}
