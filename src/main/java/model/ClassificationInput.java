package model;

import java.util.List;

import pose.Keypoint;

/**
 * The normalised keypoints of one pose, as the classifier takes them.
 */
public class ClassificationInput {
    private final List<Keypoint> keypoints;

    public ClassificationInput(List<Keypoint> keypoints) {
        this.keypoints = keypoints;
    }

    public List<Keypoint> getKeypoints() {
        return keypoints;
    }
}
