package pose;

import java.util.ArrayList;
import java.util.List;

/**
 * One detected person: 33 landmarks in MediaPipe order (0 nose, 11/12 shoulders, 13/14 elbows,
 * 15/16 wrists, 23/24 hips, 25/26 knees, 27/28 ankles, 29-32 heels and foot tips; odd = left).
 * Each landmark holds its keypoint in image pixels (for drawing) and its raw, normalised keypoint
 * (for classification and gestures).
 */
public class Pose {

    public static class Landmark {
        private final Keypoint keypoint;
        private final Keypoint rawKeypoint;

        public Landmark(Keypoint keypoint, Keypoint rawKeypoint) {
            this.keypoint = keypoint;
            this.rawKeypoint = rawKeypoint;
        }

        public Keypoint getKeypoint() {
            return keypoint;
        }

        public Keypoint getRawKeypoint() {
            return rawKeypoint;
        }
    }

    private final List<Landmark> landmarks = new ArrayList<>();

    /**
     * Pairs keypoints.get(i) with rawKeypoints.get(i).
     */
    public Pose(List<Keypoint> keypoints, List<Keypoint> rawKeypoints) {
        for (int i = 0; i < keypoints.size(); i++) {
            landmarks.add(new Landmark(keypoints.get(i), rawKeypoints.get(i)));
        }
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    public List<Keypoint> getKeypoints() {
        List<Keypoint> keypoints = new ArrayList<>();
        for (Landmark landmark : landmarks) {
            keypoints.add(landmark.getKeypoint());
        }
        return keypoints;
    }

    public Keypoint getKeypoint(int index) {
        return landmarks.get(index).getKeypoint();
    }
}
