package model;

import java.util.List;

import pose.Keypoint;
import pose.Pose;

/**
 * ExerciseCounter's result for one pose of a batch: the most likely pose class with its
 * confidence 0..1, the exercise whose repetition count went up on this frame (null otherwise),
 * and the pose's keypoints in pixels and normalised (raw).
 */
public class RepResult {
    private String repetitionClass;
    private int repetitions;
    private String className;
    private float confidence;
    private int poseIndex;
    private List<Keypoint> keypoints;
    private List<Keypoint> rawKeypoints;

    public String getRepetitionClass() {
        return repetitionClass;
    }

    public void setRepetitionClass(String repetitionClass) {
        this.repetitionClass = repetitionClass;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setPoseIndex(int poseIndex) {
        this.poseIndex = poseIndex;
    }

    public void setKeypoints(List<Keypoint> keypoints) {
        this.keypoints = keypoints;
    }

    public List<Keypoint> getRawKeypoints() {
        return rawKeypoints;
    }

    public void setRawKeypoints(List<Keypoint> rawKeypoints) {
        this.rawKeypoints = rawKeypoints;
    }

    /**
     * The pose these keypoints came from, for PoseGraphic.
     */
    public Pose getPose() {
        return new Pose(keypoints, rawKeypoints);
    }
}
