package listener;

import java.util.List;

import pose.Pose;

/**
 * Stand-in for the pose-landmark model's result callback: the poses found in one frame.
 */
public interface OnPoseDetectedListener {
    void onPoseDetected(List<Pose> poses);
}
