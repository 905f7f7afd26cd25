package pose;

/**
 * Stand-in for the pose-landmark model's choice of processor to run on.
 */
public enum Delegate {
    GPU
}
