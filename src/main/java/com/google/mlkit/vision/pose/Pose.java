package com.google.mlkit.vision.pose;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_pose_common.zzbc;
import com.google.android.gms.internal.mlkit_vision_pose_common.zzbf;
import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.mediapipe.pose.PoseHolder;

import java.util.List;

/** A pose detected by {@link PoseDetector}. */
public class Pose {

  /**
   * Filled once in the constructor and never reassigned; getAllPoseLandmarks returns this same
   * list rather than a copy.
   */
  private final zzbf poseLandmarks;

  public Pose(PoseHolder poseHolder, Matrix matrix) {
    Preconditions.checkNotNull(poseHolder);

    zzbc poseLandmarksConstructor = new zzbc();
    for (PoseHolder.PoseLandmarkHolder poseLandmarkHolder : poseHolder.getPoseLandmarkHolders()) {
      // Only the first 33 landmark indices are recognized.
      if (poseLandmarkHolder.getIndex() >= 33) {
        // break ends the whole loop, so every holder after the first one with index 33 or more is
        // dropped, even if a later one has a lower index.
        break;
      }
      PointF pointF = new PointF(poseLandmarkHolder.getX(), poseLandmarkHolder.getY());
      // The matrix maps the detector's coordinates back into the input image's space.
      if (matrix != null) {
        float[] point = {pointF.x, pointF.y};
        matrix.mapPoints(point);
        pointF.set(point[0], point[1]);
      }

      float z = poseLandmarkHolder.getZ();
      poseLandmarksConstructor.zzc(
          new PoseLandmark(
              poseLandmarkHolder.getIndex(),
              PointF3D.from(pointF.x, pointF.y, z),
              poseLandmarkHolder.getInFrameLikelihood()));
    }
    // Built only after all landmarks are added, so an input with no usable holders gives an empty
    // list.
    poseLandmarks = poseLandmarksConstructor.zzd();
  }

  /**
   * Returns all of the detected pose landmarks.
   *
   * @return the list of all detected pose landmarks.
   */
  public List<PoseLandmark> getAllPoseLandmarks() {
    return poseLandmarks;
  }

  /**
   * Returns one specific detected pose landmark by its type, or null if no landmarks were
   * detected.
   *
   * @param landmarkType landmark type to be returned.
   * @return one specific detected pose landmark, or null.
   */
  public PoseLandmark getPoseLandmark(@PoseLandmark.LandmarkType int landmarkType) {
    // An empty list gives null instead of an exception from get.
    if (poseLandmarks.isEmpty()) {
      return null;
    } else {
      // Looks up by list position, so landmarkType matches only while landmarks were added in
      // index order from 0.
      return (PoseLandmark) poseLandmarks.get(landmarkType);
    }
  }
}
