package detector;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.OnPoseDetectedListener;
import pose.Delegate;
import pose.Keypoint;
import pose.Pose;
import pose.RunningMode;
import standin.LandmarkFeed;

/**
 * Stand-in for the pose-landmark model (a BlazePose-style network run on the GPU; native on the
 * phone). Each detect call finds one person: the next frame of standin.LandmarkFeed, handed to the
 * listener as a Pose whose keypoints are in pixels of the bitmap and whose raw keypoints are
 * normalised. The bitmap's pixels are not looked at.
 */
public class PoseDetector {
    private OnPoseDetectedListener listener;

    public void init(Delegate delegate, RunningMode runningMode, OnPoseDetectedListener listener) {
        this.listener = listener;
    }

    public void detect(Bitmap bitmap) {
        List<Keypoint> keypoints = new ArrayList<>();
        List<Keypoint> rawKeypoints = new ArrayList<>();
        for (float[] landmark : LandmarkFeed.next()) {
            rawKeypoints.add(new Keypoint(landmark[0], landmark[1], landmark[2], landmark[3]));
            keypoints.add(new Keypoint(landmark[0] * bitmap.getWidth(), landmark[1] * bitmap.getHeight(),
                    landmark[2] * bitmap.getWidth(), landmark[3]));
        }
        listener.onPoseDetected(Collections.singletonList(new Pose(keypoints, rawKeypoints)));
    }
}
