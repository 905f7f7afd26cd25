package com.google.mlkit.vision.pose;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.interfaces.Detector;

/**
 * Offers the ability to detect the pose of a subject in an image.
 *
 * <p>See type-level documentation of {@link PoseLandmark} for possible landmarks.
 */
public interface PoseDetector extends Detector<Pose> {
  /**
   * Detects the pose in the given input image.
   *
   * @param image a {@link InputImage} object to be processed.
   * @return a {@link Task} that you can register a listener to. You'll receive the detected
   *     {@link Pose} on success.
   */
  public Task<Pose> process(InputImage image);

  /**
   * Same contract as the InputImage overload, for an MlImage input.
   */
  public Task<Pose> process(MlImage image);

  /** Close the pose detector and free resources. */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  @Override
  public void close();

  /**
   * Unlike close(), this returns a Task, so callers can wait until closing finishes.
   */
  @KeepForSdk
  public Task<Void> closeWithTask();

  /**
   * Task that callers can wait on before the detector's first use.
   */
  public Task<Void> getInitTask();
}
