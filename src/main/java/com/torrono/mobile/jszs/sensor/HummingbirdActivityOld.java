/*
 * Turns the phone into a motion controller. Camera frames from the TRTC local preview go to
 * PoseDetector, then to ExerciseCounter, and the results arrive in resultCallback on the UI
 * thread. Each result is drawn on the overlay, checked for arm gestures that send direction, enter
 * and cancel key packets, and pushed into an RxJava stream that drops low-confidence frames,
 * throttles to one per 50 ms and sends a 57-float pose packet. On-screen keys and a swipe panel
 * send the same key packets, while EventBus messages switch between camera input (modes 0, 1, 4)
 * and SensorCollector input (mode 3), tune or disable gesture control and enter or leave a video
 * room. Connection events drive reconnect attempts and the reconnect dialog, and qrCodeInfo
 * supplies the role for every outgoing packet but is cleared while that dialog is up, which
 * silences sending until onRestart reloads it.
 */
package com.torrono.mobile.jszs.sensor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.event.DeviceConnectEvent;
import com.torrono.gamepad.event.DeviceCustomMessageEvent;
import com.torrono.gamepad.event.DeviceDisconnectEvent;
import com.torrono.gamepad.event.DevicePingEvent;
import com.torrono.hummingbirdsensor.frame.impl.mlkitvision.graphic.GraphicOverlay;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.torrono.mobile.jszs.entity.PoseAngleBean;
import com.torrono.mobile.jszs.entity.SCYDCustomMessage;
import com.torrono.mobile.jszs.net.HttpHelper;
import com.torrono.mobile.jszs.net.reponse.BaseResponse;
import com.torrono.mobile.jszs.net.reponse.BaseResponseBean;
import com.torrono.mobile.jszs.net.request.GetSigRequest;
import com.torrono.mobile.jszs.net.request.LogAccessRequest;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import app.activity.AppConfig;
import app.exercise.ExerciseCounter;
import app.sensor.SensorCollector;
import app.util.DensityUtils;
import app.util.MathUtils;

import com.torrono.hummingbirdsensor.frame.impl.mlkitvision.graphic.PoseGraphic;

import detector.PoseDetector;

import frame.FrameMetadata;

import image.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import listener.OnPoseDetectedListener;
import listeners.ResultCallback;

import model.ConnectInfo;
import model.RepResult;

import pose.Delegate;
import pose.Keypoint;
import pose.Pose;
import pose.RunningMode;

import r3.LogUtil;

import s3.JsonUtil;

import util.PoseDataUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HummingbirdActivityOld extends AbsBaseNormalActivity {
    private static final String TAG = "SensorActivity";
    private static final String TAG_CONNECT = "dev";

    /**
     * Connection info from the launch intent; its role tags every key and pose packet, and it is
     * null while the reconnect dialog is up or when the screen was opened without it.
     */
    public ConnectInfo qrCodeInfo;
    /**
     * Created in onCreate only when qrCodeInfo is present; switchMode(3) registers it and leaving
     * mode 3 unregisters it.
     */
    public SensorCollector hummingbirdHelper;

    /**
     * Modes 0, 1 and 4 run the camera and allow preview toggling, mode 3 uses hummingbirdHelper
     * instead; any other value falls into switchMode's default branch.
     */
    public int currentMode = 1;
    /**
     * Set when launched with connect info; decides whether cancelling the reconnect dialog closes
     * the screen or only resets state.
     */
    public boolean fromQrCode;

    /**
     * Time of the last mode-menu tap, stored whether or not the tap was accepted, for the 1000 ms
     * debounce in onOptionsItemSelected.
     */
    public long lastClickTime;
    public MenuItem menuItem;
    public MyAlertDialog reconnectDialog;
    public MyAlertDialog exitDialog;

    /**
     * True while the swipe panel is the active control set; onSwipeTouch acts only then, and
     * updateControlsVisibility picks which set to animate from it.
     */
    public boolean isSwipeMode;
    /**
     * While expanded, controls shrink, back is swallowed, the mode menu is hidden and any touch
     * re-shows the hint.
     */
    public boolean isPanelExpanded;
    /**
     * While locked, key and swipe touches are ignored and the mode menu is hidden.
     */
    public boolean isLocked;
    /**
     * Remembered so switchMode(4) does not restart a preview the user hid with the camera toggle.
     */
    public boolean isPreviewHidden;

    /**
     * Down point of the current swipe, in touchArea's own coordinates; compared with the up point
     * in onSwipeTouch.
     */
    public float downX, downY;

    public ConstraintLayout rootLayout;
    public TextView roleText;
    public ImageView signalIcon;
    public ImageView cameraToggle;
    public ImageView lockToggle;
    public Group cameraGroup;
    public TXCloudVideoView cameraView;
    public GraphicOverlay graphicOverlay;

    public FrameLayout touchArea;
    public ImageButton enterButton, upButton, rightButton, downButton, leftButton;
    public ImageButton aux25Button, aux24Button, cancelButton;
    public LottieAnimationView hintAnimation;
    public LottieAnimationView keyModeAnimation;

    public PoseDetector poseDetector;
    public ExerciseCounter poseProcessor;
    public Vibrator vibrator;

    /**
     * Set by remote message; delayed mode needs a longer hold and then waits a further 1000 ms
     * before sending enter or cancel.
     */
    public boolean isDelayMotionControl = false;
    /**
     * Remote switch for gesture keys; when false detectMotionControl returns at once, but
     * emitPoseData still runs first in resultCallback, so pose packets keep flowing.
     */
    public boolean isMotionControlOpen = true;

    public TRTCCloud trtcCloud;
    public String userSig;

    /**
     * Visibility below this marks a keypoint as low confidence in hasEnoughConfidence.
     */
    public final float CONFIDENCE_THRESHOLD = 0.2F;
    /**
     * Number of low-confidence keypoints at which a result is dropped from the pose stream.
     */
    public final int FRAME_THRESHOLD = 30;
    /**
     * Angles of the previous frame that reached the end of detectMotionControl without sending a
     * direction key; null until the first such frame, which makes isPoseSteady pass.
     */
    public PoseAngleBean lastPose;

    /**
     * Per-axis scale for the angle math, recomputed by the render listener from each preview
     * frame's width and height; stays {1, 1} until the first frame arrives.
     */
    public float[] imageScale = {1.0f, 1.0f};

    /**
     * Reconnect attempts since the last successful connect; tryReconnect allows its automatic
     * retry only while this is 0.
     */
    public int reconnectCount;

    /**
     * The live pose stream; startPoseStream sets it together with sensorEmitter and
     * disposePoseStream clears both.
     */
    public Disposable poseSubscription;
    public ObservableEmitter<RepResult> sensorEmitter;

    /**
     * One shared Runnable so removeCallbacks can find the pending hide; onDestroy nulls it after
     * clearing mainHandler.
     */
    public HideHintTask hideHintTask = new HideHintTask(this);

    /**
     * Stores the connect info under the key "qrCodeInfoBean", the same key onCreate and onRestart
     * read back; a null argument yields a screen that sends no key or pose packets.
     */
    public static void start(Context context, ConnectInfo qrCodeInfoBean) {
        Intent intent = new Intent(context, HummingbirdActivityOld.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("qrCodeInfoBean", qrCodeInfoBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Detector output goes straight into the classifier, whose results come back through
     * resultCallback.
     */
    public final OnPoseDetectedListener poseListener = new OnPoseDetectedListener() {
        @Override
        public void onPoseDetected(List<Pose> list) {
            // Runs on whatever thread the detector reports from; resultCallback moves the results
            // to the UI thread itself.
            poseProcessor.analyzePoses(list);
        }
    };

    /**
     * An empty list is logged and dropped. The rest moves to the UI thread because
     * detectMotionControl and showRepResult touch views and handlers. Every result is both
     * emitted and checked for motion control, but only the first one updates the rep result.
     */
    public final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResults(final List<RepResult> results) {
            if (results.size() == 0) {
                Log.e(TAG, "识别结果为空");
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < results.size(); i++) {
                        RepResult result = results.get(i);
                        List<Keypoint> poseLandmarks = result.getRawKeypoints();
                        emitPoseData(result);
                        detectMotionControl(poseLandmarks);
                        if (i == 0) {
                            showRepResult(results.get(0));
                        }
                    }
                }
            });
        }
    };

    /**
     * Reached from the subscribe step of startPoseStream for results that passed the confidence
     * filter and the throttle. The keypoints are copied into new Keypoint objects first, and
     * indices up to 32 are read, so a result with fewer than 33 keypoints throws
     * IndexOutOfBoundsException here.
     */
    private void sendPoseData(RepResult result) throws Exception {
        Log.i(TAG, "HummingbirdActivityOld sendData called");
        List<Keypoint> poseLandmarks = result.getRawKeypoints();
        List<Keypoint> landmarks = new ArrayList<>();
        for (Keypoint poseLandmark : poseLandmarks) {
            landmarks.add(new Keypoint(poseLandmark.getX(), poseLandmark.getY(), poseLandmark.getZ(), poseLandmark.getVisibility()));
        }

        // Each angle is measured at the middle point of its three, using imageScale from the
        // latest frame; buildPoseAngles repeats these six calls. The array below holds 57 floats:
        // 6 angles, 13 x/y pairs (26), 13 z values and 4 foot points with x, y and z (12), and
        // that order is the layout handed to PoseDataUtils.buildPoseData.
        float rightElbowAngle = MathUtils.computeAngle(landmarks.get(16), landmarks.get(14), landmarks.get(12), imageScale);
        float leftElbowAngle = MathUtils.computeAngle(landmarks.get(15), landmarks.get(13), landmarks.get(11), imageScale);
        float rightKneeAngle = MathUtils.computeAngle(landmarks.get(24), landmarks.get(26), landmarks.get(28), imageScale);
        float leftKneeAngle = MathUtils.computeAngle(landmarks.get(23), landmarks.get(25), landmarks.get(27), imageScale);
        float rightShoulderAngle = MathUtils.computeAngle(landmarks.get(14), landmarks.get(12), landmarks.get(24), imageScale);
        float leftShoulderAngle = MathUtils.computeAngle(landmarks.get(13), landmarks.get(11), landmarks.get(23), imageScale);
        // Joint angles, then x/y of the main joints, their z values and the foot points
        float[] poseData = new float[]{
                rightElbowAngle,
                leftElbowAngle,
                rightKneeAngle,
                leftKneeAngle,
                rightShoulderAngle,
                leftShoulderAngle,

                landmarks.get(12).getX(),
                landmarks.get(12).getY(),

                landmarks.get(14).getX(),
                landmarks.get(14).getY(),

                landmarks.get(16).getX(),
                landmarks.get(16).getY(),

                landmarks.get(11).getX(),
                landmarks.get(11).getY(),

                landmarks.get(13).getX(),
                landmarks.get(13).getY(),

                landmarks.get(15).getX(),
                landmarks.get(15).getY(),

                landmarks.get(24).getX(),
                landmarks.get(24).getY(),

                landmarks.get(26).getX(),
                landmarks.get(26).getY(),

                landmarks.get(28).getX(),
                landmarks.get(28).getY(),

                landmarks.get(23).getX(),
                landmarks.get(23).getY(),

                landmarks.get(25).getX(),
                landmarks.get(25).getY(),

                landmarks.get(27).getX(),
                landmarks.get(27).getY(),
                landmarks.get(0).getX(),
                landmarks.get(0).getY(),

                landmarks.get(12).getZ(),
                landmarks.get(14).getZ(),
                landmarks.get(16).getZ(),
                landmarks.get(11).getZ(),
                landmarks.get(13).getZ(),
                landmarks.get(15).getZ(),
                landmarks.get(24).getZ(),
                landmarks.get(26).getZ(),
                landmarks.get(28).getZ(),
                landmarks.get(23).getZ(),
                landmarks.get(25).getZ(),
                landmarks.get(27).getZ(),
                landmarks.get(0).getZ(),

                landmarks.get(29).getX(),
                landmarks.get(29).getY(),
                landmarks.get(29).getZ(),
                landmarks.get(30).getX(),
                landmarks.get(30).getY(),
                landmarks.get(30).getZ(),
                landmarks.get(31).getX(),
                landmarks.get(31).getY(),
                landmarks.get(31).getZ(),
                landmarks.get(32).getX(),
                landmarks.get(32).getY(),
                landmarks.get(32).getZ()
        };

        // Nothing is sent while disconnected or while qrCodeInfo is null, as it is after
        // showReconnectDialog; the role from qrCodeInfo tags the packet.
        if (CommunicateManager.getInstance().isConnected()) {
            if (qrCodeInfo != null) {
                byte[] poseDataBytes = PoseDataUtils.buildPoseData(qrCodeInfo.getRole(), poseData);
                CommunicateManager.getInstance().sendRawData(poseDataBytes);
            }
        }
    }

    /**
     * Called once per subscription from Observable.create in startPoseStream; storing the emitter
     * is what links emitPoseData to the stream, and disposePoseStream clears it again.
     */
    private void setSensorEmitter(ObservableEmitter<RepResult> emitter) throws Exception {
        sensorEmitter = emitter;
    }

    /**
     * Counts keypoints whose visibility is below 0.2 and lets the result through when fewer than
     * 30 are that low. Example: 25 low keypoints pass, 30 are filtered out before the throttle, so
     * a mostly hidden body never reaches sendPoseData.
     */
    private boolean hasEnoughConfidence(RepResult result) throws Exception {
        List<Keypoint> poseLandmarks = result.getRawKeypoints();
        int lowConfidenceCount = 0;
        for (Keypoint landmark : poseLandmarks) {
            if (landmark.getVisibility() < CONFIDENCE_THRESHOLD) {
                lowConfidenceCount++;
            }
        }
        return lowConfidenceCount < FRAME_THRESHOLD;
    }

    /**
     * isOpen true shrinks the swipe panel (keyModeAnimation) to zero scale, over 250 ms with
     * showAnimation or 500 ms without; isOpen false restarts its Lottie loop, grows it back over
     * 500 ms and sets touchArea's elevation to 5.
     */
    public final void animateKeyMode(boolean isOpen, boolean showAnimation) {
        if (isOpen) {
            ViewPropertyAnimator animator = keyModeAnimation.animate()
                    .scaleX(0f)
                    .scaleY(0f);
            if (showAnimation) {
                long duration = 250;
                // This end callback completes the switch out of swipe mode: it pauses the Lottie
                // loop, drops touchArea's elevation, regrows the keys unless locked and shows the
                // mode toast even when locked.
                animator.setDuration(duration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        keyModeAnimation.pauseAnimation();
                        touchArea.setElevation(0);
                        if (!isLocked) {
                            animateMotionButtons(false, false);
                        }
                        showToast("按键模式");
                    }
                });
            } else {
                long duration = 500;
                animator.setDuration(duration);
            }

            animator.start();
        } else {
            keyModeAnimation.playAnimation();
            long duration = 500;
            // setListener(null) clears the end callback left by an animated shrink, because a
            // ViewPropertyAnimator keeps its listener for later animations on the same view;
            // without it that callback would run again after this grow.
            keyModeAnimation.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(duration).setListener(null);
            touchArea.setElevation(5);
        }
    }

    /**
     * isOpen true shrinks the enter key and slides the four arrow keys 69 dp toward it while
     * shrinking them; isOpen false grows all five back and returns their translation to 0, since
     * distance is 0 dp there and the signs in that branch have no effect. With showAnimation the
     * 250 ms enter-key shrink ends by growing the swipe panel, unless locked, and showing the mode
     * toast.
     */
    public final void animateMotionButtons(boolean isOpen, boolean showAnimation) {
        if (isOpen) {
            int distance = DensityUtils.dpToPx(this, 69);
            ViewPropertyAnimator animator = enterButton.animate()
                    .scaleX(0f)
                    .scaleY(0f);

            if (showAnimation) {
                long duration = 250;
                animator.setDuration(duration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isLocked) {
                            animateKeyMode(false, false);
                        }
                        showToast("触控模式");
                    }
                });
            } else {
                long duration = 500;
                animator.setDuration(duration);
            }
            animator.start();

            long duration = 500;

            // Each arrow moves toward the centre: up goes down by distance, right goes left, down
            // goes up and left goes right, so together with the zero scale they collapse onto the
            // enter key.
            upButton.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .translationY(distance)
                    .setDuration(duration);

            rightButton.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .translationX(-distance)
                    .setDuration(duration);

            downButton.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .translationY(-distance)
                    .setDuration(duration);

            leftButton.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .translationX(distance)
                    .setDuration(duration);
        } else {

            int distance = DensityUtils.dpToPx(this, 0);
            long duration = 500;

            // Clears the end listener left by the animated shrink, which the enter key's animator
            // would otherwise reuse and fire again after this grow.
            enterButton.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(duration).setListener(null);

            upButton.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationY(-distance)
                    .setDuration(duration);

            rightButton.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(distance)
                    .setDuration(duration);

            downButton.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationY(distance)
                    .setDuration(duration);

            leftButton.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(-distance)
                    .setDuration(duration);
        }
    }

    /**
     * Used with true when the panel expands or the screen locks, and false to undo it. True moves
     * the aux 24 and 25 keys down 210 dp and gives the cancel key a 210 dp and then a 135 dp
     * target. While locked only the hint moves, down 135 dp; otherwise the hint slides 96 dp left,
     * the lock toggle rises 65 dp, and so does the camera toggle in modes 0, 1 and 4. These
     * animate() calls set no duration, so the view's default applies.
     */
    public final void setControlsShifted(boolean isShifted) {
        int verticalOffset = DensityUtils.dpToPx(this, 210);
        if (isShifted) {
            aux25Button.animate().translationY(verticalOffset);
            aux24Button.animate().translationY(verticalOffset);
            cancelButton.animate().translationY(verticalOffset);
            verticalOffset = DensityUtils.dpToPx(this, 135);
            cancelButton.animate().translationY(verticalOffset);
            if (isLocked) {
                hintAnimation.animate().translationY(verticalOffset);
            } else {
                hintAnimation.animate().translationX(-DensityUtils.dpToPx(this, 96));
                if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
                    setCameraKeyHidden(true);
                }
                animateLockToggle(true);
            }
        } else {
            aux25Button.animate().translationY(0);
            aux24Button.animate().translationY(0);
            cancelButton.animate().translationY(0);
            cancelButton.animate().translationY(0);
            if (isLocked) {
                hintAnimation.animate().translationY(0);
            } else {
                hintAnimation.animate().translationX(0);
                if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
                    setCameraKeyHidden(false);
                }
                animateLockToggle(false);
            }
        }
    }

    /**
     * Raises the lock toggle 65 dp or returns it to 0; setControlsShifted calls it only on its
     * not-locked branch.
     */
    public final void animateLockToggle(boolean shift) {
        if (shift) {
            int offset = DensityUtils.dpToPx(this, 65);
            lockToggle.animate().translationY(-offset);
        } else {
            lockToggle.animate().translationY(0);
        }
    }

    /**
     * Moves the camera toggle up 65 dp rather than changing its visibility, so a tap on it still
     * reaches togglePreview, which checks currentMode itself.
     */
    public final void setCameraKeyHidden(boolean hide) {
        Log.e(TAG, "hideCameraKey: hide=" + hide);

        if (hide) {
            int offset = DensityUtils.dpToPx(this, 65);
            cameraToggle.animate().translationY(-offset);
        } else {
            cameraToggle.animate().translationY(0);
        }
    }

    /**
     * Passes when points 13 and 15 are within 0.04 in x, as are 14 and 16, and 13 and 14 are
     * within 0.04 in y; 13 and 14 have larger y than 11 and 12, which in turn have larger y than
     * 17 and 18; and 13 lies more than 0.06 to the larger-x side of 11 while 14 lies more than
     * 0.06 to the smaller-x side of 12. Example: x of 13 at 0.62 against 11 at 0.55 gives 0.07 and
     * passes, while 0.60 would give 0.05 and fail.
     */
    public final boolean isEnterPose(List<Keypoint> landmarks) {
        return Math.abs(landmarks.get(13).getX() - landmarks.get(15).getX()) < 0.04 &&
                Math.abs(landmarks.get(14).getX() - landmarks.get(16).getX()) < 0.04 &&
                Math.abs(landmarks.get(13).getY() - landmarks.get(14).getY()) < 0.04 &&
                landmarks.get(13).getY() > landmarks.get(11).getY() &&
                landmarks.get(11).getY() > landmarks.get(17).getY() &&
                landmarks.get(14).getY() > landmarks.get(12).getY() &&
                landmarks.get(12).getY() > landmarks.get(18).getY() &&
                landmarks.get(13).getX() - landmarks.get(11).getX() > 0.06 &&
                landmarks.get(12).getX() - landmarks.get(14).getX() > 0.06;
    }

    /**
     * Passes when 15 and 16 are level within 0.04 in y, as are 13 and 14; 11 and 13 both have
     * larger x than 12 and 14; 16 has larger x than 15; and 15 and 16 have smaller y than 11 and
     * 12 but larger y than point 0. Example: 15 at y 0.30 and 16 at 0.33 differ by 0.03 and pass
     * that test, while 0.30 and 0.35 fail it.
     */
    public final boolean isCancelPose(List<Keypoint> landmarks) {
        return Math.abs(landmarks.get(15).getY() - landmarks.get(16).getY()) < 0.04 &&
                Math.abs(landmarks.get(13).getY() - landmarks.get(14).getY()) < 0.04 &&
                landmarks.get(11).getX() > landmarks.get(14).getX() &&
                landmarks.get(13).getX() > landmarks.get(14).getX() &&
                landmarks.get(11).getX() > landmarks.get(12).getX() &&
                landmarks.get(13).getX() > landmarks.get(12).getX() &&
                landmarks.get(16).getX() > landmarks.get(15).getX() &&
                landmarks.get(11).getY() > landmarks.get(15).getY() &&
                landmarks.get(12).getY() > landmarks.get(16).getY() &&
                landmarks.get(15).getY() > landmarks.get(0).getY() &&
                landmarks.get(16).getY() > landmarks.get(0).getY();
    }

    /**
     * Returns the same six angles as sendPoseData, stamped with the current wall-clock time that
     * isPoseSteady measures its 1000 ms gap against.
     */
    public final PoseAngleBean buildPoseAngles(List<Keypoint> landmarks) {
        float rightElbowAngle = MathUtils.computeAngle(landmarks.get(16), landmarks.get(14), landmarks.get(12), imageScale);
        float leftElbowAngle = MathUtils.computeAngle(landmarks.get(15), landmarks.get(13), landmarks.get(11), imageScale);
        float rightKneeAngle = MathUtils.computeAngle(landmarks.get(24), landmarks.get(26), landmarks.get(28), imageScale);
        float leftKneeAngle = MathUtils.computeAngle(landmarks.get(23), landmarks.get(25), landmarks.get(27), imageScale);
        float rightShoulderAngle = MathUtils.computeAngle(landmarks.get(14), landmarks.get(12), landmarks.get(24), imageScale);
        float leftShoulderAngle = MathUtils.computeAngle(landmarks.get(13), landmarks.get(11), landmarks.get(23), imageScale);
        return new PoseAngleBean(rightElbowAngle, leftElbowAngle, rightKneeAngle, leftKneeAngle,
                rightShoulderAngle, leftShoulderAngle, System.currentTimeMillis());
    }

    /**
     * The test is strict, so a difference of exactly 5 counts as a change.
     */
    public final boolean isAngleClose(float angle1, float angle2) {
        return Math.abs(angle1 - angle2) < 5;
    }

    /**
     * True for the first frame, after a gap of over 1000 ms, or when each of the six angles is
     * within 5 of lastPose. Example: a right elbow of 92 against 88 is close (4); 95 against 88 is
     * not (7).
     */
    public final boolean isPoseSteady(PoseAngleBean poseAngle) {
        if (lastPose == null) {
            return true;
        }
        long changeInterval = 1000;
        if (poseAngle.getCreateTime() - lastPose.getCreateTime() > changeInterval) {
            return true;
        }
        return isAngleClose(poseAngle.getRightElbow(), lastPose.getRightElbow()) &&
                isAngleClose(poseAngle.getLeftElbow(), lastPose.getLeftElbow()) &&
                isAngleClose(poseAngle.getRightKnee(), lastPose.getRightKnee()) &&
                isAngleClose(poseAngle.getLeftKnee(), lastPose.getLeftKnee()) &&
                isAngleClose(poseAngle.getRightShoulder(), lastPose.getRightShoulder()) &&
                isAngleClose(poseAngle.getLeftShoulder(), lastPose.getLeftShoulder());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sensor_old;
    }

    @Override
    public void initData() {
        initPoseDetector();
        initTrtc();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initListener() {
        rootLayout.setOnTouchListener(this::onRootTouch);

        touchArea.setOnTouchListener(this::onSwipeTouch);

        hintAnimation.setOnClickListener(this::onHintClicked);

        lockToggle.setOnClickListener(this::onLockClicked);

        cameraToggle.setOnClickListener(this::onPreviewClicked);

        // All eight keys share onKeyButtonTouch, which tells them apart by view id.
        enterButton.setOnTouchListener(this::onKeyButtonTouch);
        upButton.setOnTouchListener(this::onKeyButtonTouch);
        rightButton.setOnTouchListener(this::onKeyButtonTouch);
        downButton.setOnTouchListener(this::onKeyButtonTouch);
        leftButton.setOnTouchListener(this::onKeyButtonTouch);
        aux25Button.setOnTouchListener(this::onKeyButtonTouch);
        aux24Button.setOnTouchListener(this::onKeyButtonTouch);
        cancelButton.setOnTouchListener(this::onKeyButtonTouch);
    }

    /**
     * Gives each on-screen key press and release its own packet: trigger type 1 on down and 3 on
     * up, so a full press sends the pair 1 then 3. It also swaps the pressed or normal background
     * and vibrates 30 ms on down.
     */
    public boolean onKeyButtonTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (isLocked) {
            return false;
        }
        // While the panel is expanded, key touches only re-show a hidden hint, and returning false
        // leaves the event unconsumed.
        if (isPanelExpanded) {
            if (hintAnimation.getVisibility() == View.GONE) {
                showHintTemporarily();
            }
            return false;
        }
        // Returning true on down is what lets the view receive the matching up; moves and other
        // actions return false and send nothing.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        int triggerType;
        if (action == MotionEvent.ACTION_UP) {
            triggerType = 3;
        } else {
            vibrator.vibrate(30L);
            triggerType = 1;
        }
        int buttonId = view.getId();
        // These key and scan code pairs are repeated literally in onSwipeTouch and
        // detectMotionControl. Changing one direction means changing it in all three places.
        if (buttonId == R.id.btn_up) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_stroke_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_stroke_normal));
            }
            sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) triggerType);
        } else if (buttonId == R.id.btn_down) {

            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_circle_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_circle_normal));
            }
            sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) triggerType);
        } else if (buttonId == R.id.btn_left) {

            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_arrow_l_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_arrow_l_normal));
            }
            sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) triggerType);
        } else if (buttonId == R.id.btn_right) {

            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_arrow_r_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_arrow_r_normal));
            }
            sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) triggerType);
        } else if (buttonId == R.id.btn_enter) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_rect_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_rect_normal));
            }
            sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) triggerType);
        } else if (buttonId == R.id.btn_aux1) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_aux1_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_aux1_normal));
            }
            sendKeyCode(0x61, 0x27, (byte) triggerType);
        } else if (buttonId == R.id.btn_aux24) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_aux24_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_aux24_normal));
            }
            // The volume keys send the same constant as both key code and scan code.
            sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, (byte) triggerType);
        } else if (buttonId == R.id.btn_aux25) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_aux25_focus));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_key_aux25_normal));
            }
            sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, (byte) triggerType);
        }
        return true;
    }

    /**
     * Returns false so the touch still reaches the views that handle it; its only effect is
     * re-showing a hidden hint while the panel is expanded.
     */
    private boolean onRootTouch(View v, MotionEvent event) {
        if (isPanelExpanded && hintAnimation.getVisibility() == View.GONE) {
            showHintTemporarily();
        }
        return false;
    }

    /**
     * Swipe-mode handler: stores the down point and, on up, turns the movement into one key sent
     * as a type 1 then type 3 pair after a 30 ms vibration.
     */
    private boolean onSwipeTouch(View v, MotionEvent e) {
        int action = e.getAction();
        // Returning false on down means the view gets no up for that gesture, so a swipe begun
        // while the panel is expanded or locked sends nothing.
        if (!isSwipeMode || isPanelExpanded || isLocked) {
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        float currentX = e.getX();
        float currentY = e.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = currentX;
            downY = currentY;
        } else if (action == MotionEvent.ACTION_UP) {
            float dx = currentX - downX;
            float dy = currentY - downY;
            float touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
            // A movement beyond the touch slop on either axis is a swipe, otherwise a tap
            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                // The larger axis wins and a tie goes to the vertical branch. Example with a slop
                // of 24 px: dx 120 and dy -30 sends right, dx 10 and dy 15 is a tap and sends
                // enter, and dx 40 and dy -40 sends up.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        vibrator.vibrate(30L);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
                    } else {
                        vibrator.vibrate(30L);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
                    }
                } else {
                    if (dy > 0) {
                        vibrator.vibrate(30L);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
                    } else {
                        vibrator.vibrate(30L);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
                    }
                }
            } else {
                vibrator.vibrate(30L);
                sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
                sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
            }
        }
        return true;
    }

    private void onHintClicked(View view) {
        togglePanel();
    }

    private void onLockClicked(View view) {
        toggleLock();
    }

    private void onPreviewClicked(View view) {
        togglePreview();
    }

    @Override
    public void initView() {
        setTitleText("体感控制器");
        rootLayout = findViewById(R.id.root_layout);
        roleText = findViewById(R.id.tv_player);
        signalIcon = findViewById(R.id.iv_signal);
        cameraToggle = findViewById(R.id.iv_camera);
        lockToggle = findViewById(R.id.iv_lock);
        cameraGroup = findViewById(R.id.group_camera);
        cameraView = findViewById(R.id.preview_view);
        graphicOverlay = findViewById(R.id.preview_overlay);
        touchArea = findViewById(R.id.touch_view_group);
        enterButton = findViewById(R.id.btn_enter);
        upButton = findViewById(R.id.btn_up);
        rightButton = findViewById(R.id.btn_right);
        downButton = findViewById(R.id.btn_down);
        leftButton = findViewById(R.id.btn_left);
        aux25Button = findViewById(R.id.btn_aux25);
        aux24Button = findViewById(R.id.btn_aux24);
        cancelButton = findViewById(R.id.btn_aux1);
        hintAnimation = findViewById(R.id.panel_hint);
        keyModeAnimation = findViewById(R.id.key_panel);

        animateKeyMode(true, false);
    }

    @Override
    public void onBackPressed() {
        // While the panel is expanded back is swallowed entirely; updateMenuState also hides the
        // home-up arrow in that state.
        if (isPanelExpanded) {
            return;
        }
        showExitDialog();
    }

    @Override
    public boolean interceptHomeUp() {
        // showExitDialog returns true on every path, so home-up is reported as handled and only
        // opens the exit dialog.
        return showExitDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG_CONNECT, "SensorActivity onResume");
        // Reconnects only with connect info at hand and no reconnect dialog showing; after
        // showReconnectDialog qrCodeInfo is null, so nothing happens here until onRestart reloads
        // it.
        if (!CommunicateManager.getInstance().isConnected() && qrCodeInfo != null) {
            LogUtil.d(TAG_CONNECT, "isConnected false");
            if (reconnectDialog == null || !reconnectDialog.isShowing()) {
                reconnect();
            }
        }
        // Every resume forces mode 1, which starts the camera session and unregisters
        // hummingbirdHelper if the previous mode was 3.
        switchMode(1, false);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Reloads the connect info that showReconnectDialog cleared, so the onResume that follows
        // can reconnect with the role from the launch intent.
        qrCodeInfo = (ConnectInfo) this.getIntent().getSerializableExtra("qrCodeInfoBean");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG_CONNECT, "SensorActivity onStop");
        // All of this teardown is skipped when the link is already down at stop time.
        if (CommunicateManager.getInstance().isConnected()) {
            disconnectDevice();

            // The hand sensor is registered only in mode 3, so it is unregistered only for that
            // mode.
            if (currentMode == 3) {
                hummingbirdHelper.unregister();
            }
            stopCameraMode();
            if (trtcCloud != null) {
                trtcCloud.exitRoom();
            }
            setCameraKeyHidden(true);
        }
    }

    @Override
    public void onDestroy() {

        // Unregistering first keeps bus events away while handlers and dialogs are being cleared.
        // Callbacks are removed before the handler fields are nulled. detectMotionControl and
        // cancelPendingKeys null-check these handlers.
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
        hideHintTask = null;

        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
            enterHandler = null;
        }
        if (cancelHandler != null) {
            cancelHandler.removeCallbacksAndMessages(null);
            cancelHandler = null;
        }
        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }

        // exitDialog is dismissed whether or not it is showing, and the field keeps its reference.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        // The TRTC instance is shared by the process, so it drops this screen's listeners.
        if (trtcCloud != null) {
            trtcCloud.setListener(null);
            trtcCloud.setLocalVideoRenderListener(4, 1, null);
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTitle = "mb_gamepad_connect_column";

        // Paired with the unregister at the top of onDestroy; the @Subscribe methods below are
        // delivered on the main thread.
        EventBus.getDefault().register(this);

        // Keeps the display on while this window is visible, since control comes from the camera
        // rather than from touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        qrCodeInfo = (ConnectInfo) getIntent().getSerializableExtra("qrCodeInfoBean");
        // Without connect info the screen has no hummingbirdHelper, no role label and no access
        // log; switchMode(3) and tryReconnect in mode 3 call hummingbirdHelper, so they need it to
        // exist.
        if (qrCodeInfo != null) {
            fromQrCode = true;
            roleText.setText(qrCodeInfo.getRole() + "P");

            hummingbirdHelper = new SensorCollector(this, qrCodeInfo.getRole());

            requestLogAccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(DeviceConnectEvent event) {
        LogUtil.d(TAG_CONNECT, "onConnectEvent:" + event.toString());
        // A successful connect resets the retry budget, adopts the role carried by the event and
        // sets currentMode to 1 directly, without running switchMode or starting the camera.
        if (event.success) {
            reconnectCount = 0;
            roleText.setText(event.role + "P");
            // Keys, poses and the hand sensor go out as this seat; qrCodeInfo is null after
            // showReconnectDialog.
            if (qrCodeInfo != null) {
                qrCodeInfo.setRole(event.role);
                hummingbirdHelper.role = event.role;
            }

            if (reconnectDialog != null && reconnectDialog.isShowing()) {
                reconnectDialog.dismiss();
                reconnectDialog = null;
            }
            dismissLoadingDialog();
            setTitleText("体感控制器");
            currentMode = 1;
        } else {
            // event.isTimeout decides whether tryReconnect may make its one automatic retry.
            tryReconnect(event.isTimeout);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        LogUtil.d(TAG_CONNECT, "onDeviceDisconnectEvent");
        // Only a foreground screen reacts; a drop while in the background is picked up by
        // onResume's connection check instead.
        if (isForeground) {
            tryReconnect(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicePingEvent(DevicePingEvent event) {
        LogUtil.d(TAG_CONNECT, "SensorActivity onDevicePingEvent:" + event.ping);
        // Maps latency in 200 ms bands onto six image levels: up to 200 gives 5, each further 200
        // drops one level, and anything above 1000 gives 0. Example: a ping of 350 ms falls in the
        // second band and shows level 4.
        int signalPing = event.ping;
        if (signalPing <= 200) {
            signalIcon.setImageLevel(5);
        } else if (signalPing <= 400) {
            signalIcon.setImageLevel(4);
        } else if (signalPing <= 600) {
            signalIcon.setImageLevel(3);
        } else if (signalPing <= 800) {
            signalIcon.setImageLevel(2);
        } else if (signalPing <= 1000) {
            signalIcon.setImageLevel(1);
        } else {
            signalIcon.setImageLevel(0);
        }
    }

    /**
     * Consecutive qualifying frames for the enter and cancel poses; detectMotionControl resets
     * both when 15 and 16 have larger y than 13 and 14, and each pose's branch resets the other's
     * count.
     */
    public int enterFrames = 0;
    public int cancelFrames = 0;
    /**
     * False means armed, so a direction key can fire on a later frame that moves point 15 far
     * enough from 13; firing sets it back to true, so one arm movement sends one key.
     */
    public boolean isGestureIdle = true;

    /**
     * Hold the delayed enter and cancel sends. Both are created on the thread that builds the
     * activity, and cancelPendingKeys clears them after any direction key.
     */
    public Handler enterHandler = new Handler();
    public Handler cancelHandler = new Handler();

    /**
     * Runs on the UI thread, since resultCallback posts here, so the frame counters,
     * isGestureIdle, lastPose and both handlers are only touched from that thread. Indices up to
     * 28 are read below, so every result must carry at least 29 landmarks.
     */
    public final void detectMotionControl(List<Keypoint> poseLandmarks) {
        if (!isMotionControlOpen) {
            return;
        }
        Log.d(TAG, "detectMotionControl() called with: poseLandmarks = [" + poseLandmarks + "]");
        // Works on a copy of the keypoints. Points 15 and 13, the wrist and elbow of
        // buildPoseAngles' left elbow angle, drive the direction keys, and up, left and right also
        // need 16 to have larger y than 14.
        List<Keypoint> landmarks = new ArrayList<>();
        for (Keypoint poseLandmark : poseLandmarks) {
            landmarks.add(new Keypoint(poseLandmark.getX(), poseLandmark.getY(), poseLandmark.getZ(), poseLandmark.getVisibility()));
        }

        PoseAngleBean poseAngleBean = buildPoseAngles(landmarks);

        // Both 15 and 16 having larger y than 13 and 14 counts as arms down, so the counters
        // restart and any delayed enter or cancel is dropped. This reset does not return, so the
        // direction and pose checks still run on the same frame.
        if (landmarks.get(15).getY() > landmarks.get(13).getY() && landmarks.get(16).getY() > landmarks.get(14).getY()) {
            enterFrames = 0;
            cancelFrames = 0;
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
            }
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
            }
        }

        // Arming needs point 15 within 0.04 of 13 on both axes. Example: 15 at (0.50, 0.41) and 13
        // at (0.52, 0.43) differ by 0.02 each, so the next large move can fire.
        if (Math.abs(landmarks.get(15).getY() - landmarks.get(13).getY()) < 0.04 && Math.abs(landmarks.get(15).getX() - landmarks.get(13).getX()) < 0.04) {
            isGestureIdle = false;
        }

        // Up fires when 15 is more than 0.05 above 13 in y while 16 has larger y than 14. Example:
        // 13 at y 0.43 and 15 at 0.36 differ by 0.07. The checks run in the order up, down, left,
        // right, and each firing returns early, which also skips the lastPose update at the end.
        if ((landmarks.get(13).getY() - landmarks.get(15).getY()) > 0.05 && !isGestureIdle) {
            if (landmarks.get(16).getY() > landmarks.get(14).getY()) {
                isGestureIdle = true;
                sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
                sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
                cancelPendingKeys();
                Log.i(TAG, "detectMotionControl: sendKeyCode up");
                return;
            }
        }

        // Down places no condition on points 14 and 16; point 15 more than 0.05 below 13 in y is
        // enough.
        if ((landmarks.get(15).getY() - landmarks.get(13).getY()) > 0.05 && !isGestureIdle) {
            isGestureIdle = true;
            sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
            sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
            cancelPendingKeys();
            Log.i(TAG, "detectMotionControl: sendKeyCode down");
            return;
        }

        // Left and right compare x only: 13 minus 15 over 0.05 sends left, 15 minus 13 over 0.05
        // sends right, and each also needs 16 to have larger y than 14.
        if ((landmarks.get(13).getX() - landmarks.get(15).getX()) > 0.05 && !isGestureIdle) {
            if (landmarks.get(16).getY() > landmarks.get(14).getY()) {
                isGestureIdle = true;
                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
                cancelPendingKeys();
                Log.i(TAG, "detectMotionControl: sendKeyCode left");
                return;
            }
        }

        if ((landmarks.get(15).getX() - landmarks.get(13).getX()) > 0.05 && !isGestureIdle) {
            if (landmarks.get(16).getY() > landmarks.get(14).getY()) {
                isGestureIdle = true;
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
                Log.i(TAG, "detectMotionControl: sendKeyCode right");
                cancelPendingKeys();
                return;
            }
        }

        // isPoseSteady compares with the lastPose stored at the end of the previous frame, so
        // only frames of a pose held still (or over 1000 ms after the stored one) count.
        if (isPoseSteady(poseAngleBean) && isEnterPose(landmarks)) {
            // Seeing the enter pose drops a pending cancel key and restarts the cancel count, so
            // the two delayed keys do not stay pending together.
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
                cancelFrames = 0;
            }
            if (isDelayMotionControl) {
                // Delayed mode: the key is posted one second after the pose has been held long enough
                if (enterFrames <= 12) {
                    // The delayed count jumps from 0 to 4 on the first qualifying frame and then
                    // climbs by one, so the post happens on the tenth qualifying frame (count 12)
                    // and enter follows 1000 ms later unless a reset or a direction key removes
                    // it; past 13 the count stops changing.
                    if (enterFrames == 12) {
                        if (enterHandler != null) {
                            enterHandler.postDelayed(() -> sendEnterKey(), 1000);
                        }
                    }
                    if (enterFrames == 0) {
                        enterFrames = 4;
                    } else {
                        enterFrames++;
                    }
                }
            } else {
                // Immediate mode sends on the fourth qualifying frame: counts 0, 1 and 2 only
                // increment, count 3 sends and becomes 4, and nothing fires again until a reset
                // brings the count back to 0.
                if (enterFrames <= 3) {
                    if (enterFrames == 3) {
                        Log.i(TAG, "detectMotionControl: sendKeyCode enter");
                        sendEnterKeyCodes();
                    }
                    enterFrames++;
                }
            }
        }

        // Mirrors the enter branch with the roles swapped: the cancel pose clears a pending enter
        // and its count, then counts toward sending cancel in the same way.
        if (isPoseSteady(poseAngleBean) && isCancelPose(landmarks)) {
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
                enterFrames = 0;
            }
            if (isDelayMotionControl) {
                if (cancelFrames <= 12) {
                    if (cancelFrames == 12) {
                        if (cancelHandler != null) {
                            cancelHandler.postDelayed(() -> sendCancelKey(), 1000);
                        }
                    }
                    if (cancelFrames == 0) {
                        cancelFrames = 4;
                    } else {
                        cancelFrames++;
                    }
                }
            } else {
                if (cancelFrames <= 3) {
                    if (cancelFrames == 3) {
                        Log.i(TAG, "detectMotionControl: sendKeyCode cancel");
                        sendCancelKeyCodes();
                    }
                    cancelFrames++;
                }
            }
        }

        // Stored only on frames where no direction key fired, so the next steadiness check
        // compares with the last frame that got this far.
        lastPose = poseAngleBean;
    }

    private void sendEnterKey() {
        Log.i(TAG, "detectMotionControl: sendKeyCode enter");
        sendEnterKeyCodes();
    }

    private void sendCancelKey() {
        Log.i(TAG, "detectMotionControl: sendKeyCode cancel");
        sendCancelKeyCodes();
    }

    /**
     * Called after each direction key so that a delayed enter or cancel still waiting out its 1000
     * ms is dropped; the frame counters are left as they are.
     */
    public final void cancelPendingKeys() {
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
        }
        if (cancelHandler != null) {
            cancelHandler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStyleChangeEvent(DeviceCustomMessageEvent event) {
        Log.e(TAG, "SensorActivity onDeviceStyleChangeEvent:" + event.customMessage);
        // An empty message is ignored. Each field acts on its own, and a zero or empty field
        // leaves that setting unchanged.
        if (!TextUtils.isEmpty(event.customMessage)) {
            SCYDCustomMessage customMessage = JsonUtil.parse(event.customMessage, SCYDCustomMessage.class);

            // A nonzero style switches mode with isFrom true, the only path on which switching to
            // mode 3 also stops the camera.
            if (customMessage.getChangePhoneStyle() != 0) {
                switchMode(customMessage.getChangePhoneStyle(), true);
            }

            if (!TextUtils.isEmpty(customMessage.getIsDelayMotionControl())) {
                // Only the exact string "1" turns delayed control on; any other nonempty value,
                // such as "0" or "true", turns it off.
                isDelayMotionControl = Objects.equals(customMessage.getIsDelayMotionControl(), "1");
                LogUtil.d(TAG, "SensorActivity isDelayMotionControl:" + isDelayMotionControl);
            }

            if (!TextUtils.isEmpty(customMessage.getIsOpenMotionControl())) {
                // The opposite rule: only "0" turns gesture control off, and any other nonempty
                // value turns it on.
                isMotionControlOpen = !Objects.equals(customMessage.getIsOpenMotionControl(), "0");
            }

            // Room id 1 means leave the video room; any other nonzero id is entered as the room
            // number.
            if (customMessage.getLiveRoomId() != 0) {
                if (customMessage.getLiveRoomId() == 1) {
                    if (trtcCloud != null) {
                        trtcCloud.exitRoom();
                    }
                } else {
                    enterTrtcRoom(customMessage.getLiveRoomId());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sensor, menu);
        menuItem = menu.getItem(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Debounced at 1000 ms, and lastClickTime is updated even for ignored taps. Example: taps
        // at 0, 800 and 1900 ms, where 800 is ignored (800 since the last tap) and 1900 is
        // accepted (1100 since 800).
        if (R.id.menu_change_mode == item.getItemId()) {
            long currTime = new Date().getTime();
            if (currTime - lastClickTime > 1000) {
                // isSwipeMode flips at once while the shrink is still running; the end listener of
                // that shrink brings in the other control set.
                if (isSwipeMode) {
                    menuItem.setIcon(R.drawable.ic_touch);
                    animateKeyMode(true, true);
                    isSwipeMode = false;
                } else {
                    menuItem.setIcon(R.drawable.ic_key);
                    animateMotionButtons(true, true);
                    isSwipeMode = true;
                }
            }
            lastClickTime = currTime;
        }
        return super.onOptionsItemSelected(item);
    }

    public void togglePanel() {
        vibrator.vibrate(30L);
        // The panel state drives the menu item, the home arrow, the hint animation and the control
        // layout through updateMenuState.
        isPanelExpanded = !isPanelExpanded;
        updateMenuState();
    }

    public void toggleLock() {
        vibrator.vibrate(30L);
        // Unlocking restores the controls before clearing isLocked, and locking sets the flag
        // first, so both directions reach setControlsShifted with isLocked true. Only the hint
        // moves vertically then, and the lock and camera toggles stay where they are.
        if (isLocked) {
            lockToggle.setImageLevel(0);
            updateControlsVisibility(false);
            isLocked = false;
        } else {
            final int LEVEL_LOCKED = 1;
            lockToggle.setImageLevel(LEVEL_LOCKED);
            isLocked = true;
            updateControlsVisibility(true);
        }
    }

    public void togglePreview() {
        vibrator.vibrate(30L);
        // The preview toggles only in camera modes 0, 1 and 4; in mode 3 a tap just vibrates.
        if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
            if (cameraView.getVisibility() == View.VISIBLE) {
                isPreviewHidden = true;
                final int LEVEL_HIDDEN = 1;
                cameraToggle.setImageLevel(LEVEL_HIDDEN);
                cameraGroup.setVisibility(View.GONE);
                cameraView.setVisibility(View.GONE);
                graphicOverlay.setVisibility(View.GONE);
                if (trtcCloud != null) {
                    trtcCloud.stopLocalPreview();
                }
                // Hiding stops the local preview and tears down the pose stream so no pose packets
                // go out; showing rebuilds both through startCameraSession.
                disposePoseStream();
            } else {
                isPreviewHidden = false;
                cameraToggle.setImageLevel(0);
                cameraGroup.setVisibility(View.VISIBLE);
                cameraView.setVisibility(View.VISIBLE);
                graphicOverlay.setVisibility(View.VISIBLE);
                startCameraSession();
            }
        }
    }

    public final void updateMenuState() {
        // The mode menu item is hidden while the panel is expanded or the screen is locked;
        // menuItem is set in onCreateOptionsMenu, so the menu must exist before this runs.
        menuItem.setVisible(!isPanelExpanded && !isLocked);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!isPanelExpanded);
        hintAnimation.setAnimation(isPanelExpanded ? R.raw.loop_gesture_up : R.raw.loop_gesture);
        hintAnimation.playAnimation();
        // Expanding shows the hint and schedules its hide in 3000 ms; collapsing only cancels a
        // pending hide, leaving a visible hint shown.
        if (isPanelExpanded) {
            showHintTemporarily();
        } else if (hintAnimation.getVisibility() == View.VISIBLE) {
            mainHandler.removeCallbacks(hideHintTask);
        }
        updateControlsVisibility(isPanelExpanded);
    }

    /**
     * isVisible true shrinks whichever control set is active (the swipe panel in swipe mode, the
     * keys otherwise) and shifts the aux keys and toggles through setControlsShifted; false brings
     * them back. togglePanel and toggleLock both come through here.
     */
    public final void updateControlsVisibility(boolean isVisible) {
        if (isSwipeMode) {
            animateKeyMode(isVisible, false);
        } else {
            animateMotionButtons(isVisible, false);
        }
        setControlsShifted(isVisible);
    }

    /**
     * Nothing happens while the link is still up.
     */
    public final void tryReconnect(boolean disConnectByHeartBeat) {
        Log.e(TAG_CONNECT, "tryAndConfirm: reconnectTime=" + reconnectCount + ",disConnectByHeartBeat=" + disConnectByHeartBeat);
        if (!CommunicateManager.getInstance().isConnected()) {
            // In hand-sensor mode a drop unregisters the sensor and brings back the camera preview
            // and the camera toggle; currentMode is not changed here.
            if (currentMode == 3) {
                hummingbirdHelper.unregister();

                startCameraPreview();
                setCameraKeyHidden(false);
            }
            // Allows one automatic retry, and only for a heartbeat drop: reconnectCount starts at
            // 0, reconnect raises it to 1, and a second timeout then opens the dialog, while a
            // successful connect resets it. The 200 ms delay is posted on mainHandler, which
            // onDestroy clears.
            if (disConnectByHeartBeat && reconnectCount < 1) {
                mainHandler.postDelayed(() -> reconnectDevice(), 200);
            } else {
                showReconnectDialog();
            }
        }
    }

    public String exerciseName;
    public int repCount;

    /**
     * Runs for the first result of each batch. The exercise name and rep count are kept from the
     * last result that had a class, so the reps line survives results without one; e.g., a result
     * with class squat and 5 reps followed by one with an empty class still shows "squat : 5
     * reps". Clearing first keeps a single graphic on the overlay.
     */
    public final void showRepResult(final RepResult result) {
        graphicOverlay.clear();
        String exerciseName = result.getRepetitionClass();
        if (!TextUtils.isEmpty(exerciseName)) {
            this.exerciseName = exerciseName;
            this.repCount = result.getRepetitions();
        }
        List<String> textToShow = new ArrayList<>();
        if (!TextUtils.isEmpty(this.exerciseName)) {
            textToShow.add(String.format(Locale.US, "%s : %d reps", this.exerciseName, this.repCount));
        }
        final String classOfPose = result.getClassName();
        final float confidence = result.getConfidence();
        textToShow.add(String.format(Locale.US, "%s : %.2f confidence", classOfPose, confidence));
        graphicOverlay.add(new PoseGraphic(graphicOverlay, result.getPose(), true, textToShow));
    }

    /**
     * Runs 200 ms after a heartbeat drop; if showReconnectDialog has cleared qrCodeInfo by then,
     * it does nothing.
     */
    private void reconnectDevice() {
        if (qrCodeInfo != null) {
            reconnect();
        }
    }

    /**
     * When launched from a scan, cancel closes the screen; otherwise it resets the retry count and
     * the preview, panel and lock flags.
     */
    private void onReconnectCancel(Dialog dialog, View v) {
        if (fromQrCode) {
            if (dialog != null) {
                dialog.dismiss();
            }
            stopCameraMode();
            finish();
        } else {
            dialog.dismiss();
            reconnectCount = 0;
            isPreviewHidden = false;
            isPanelExpanded = false;
            isLocked = false;
        }
    }

    /**
     * Stops the camera, then opens the QR scan screen 500 ms later through mainHandler; the dialog
     * itself is not dismissed here.
     */
    private void onReconnectRescan(Dialog dialog, View v) {
        stopCameraMode();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QRCodeActivity.start(HummingbirdActivityOld.this, "sensor");
            }
        }, 500);
    }

    /**
     * The TRTC instance is shared by the process. This screen installs a logging room listener and
     * a local render listener that feeds each preview frame into pose detection.
     */
    public final void initTrtc() {
        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                if (result > 0) {
                    Log.v(TAG, "onEnterRoom() success spend time: " + result + " ms");
                } else {
                    Log.e(TAG, "onEnterRoom() fail error code: " + result);
                }
            }

            @Override
            public void onExitRoom(int reason) {
                Log.i(TAG, "onExitRoom() called with: reason = [" + reason + "]");
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
                Log.d(TAG, "phone onNetworkQuality() localQuality : " + trtcQuality.quality);
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                if (errCode == -1314) {
                    Log.e(TAG, "Current application is not authorized to use the camera");
                }
            }
        });

        trtcCloud.setLocalVideoRenderListener(4, 1, new TRTCCloudListener.TRTCVideoRenderListener() {
                    @Override
                    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
                        // Each local frame recomputes imageScale from its size, becomes a Bitmap
                        // with its rotation, gives the overlay its source size and goes to
                        // poseDetector.detect, whose listener starts the chain to resultCallback.
                        // The 4 and 1 arguments match the ones onDestroy passes when removing this
                        // listener.
                        imageScale = MathUtils.computeScale(frame.width, frame.height);
                        FrameMetadata inputImage = new FrameMetadata(frame.width, frame.height, frame.rotation);
                        final Bitmap bitmap = BitmapUtils.toBitmap(frame.buffer, inputImage);
                        graphicOverlay.setImageSourceInfo(frame.width, frame.height, false);
                        poseDetector.detect(bitmap);
                    }
                });
    }

    public final void enterTrtcRoom(int roomId) {
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = 1400807740;
        // The user id is the CommunicateManager session id, the same one fetchUserSig sends.
        // userSig is whatever that request last stored, so a room entered before it answers uses
        // the earlier value, which is null at first.
        params.userId = String.valueOf(CommunicateManager.getInstance().getSessionId());
        params.userSig = userSig;
        params.roomId = roomId;
        Log.e(TAG_CONNECT, "---------------------userId：" + params.userId + ",-------roomId：" + roomId);
        trtcCloud.enterRoom(params, 0);
    }

    /**
     * Builds the dialog once and reuses it, showing it only if it is not already visible.
     */
    public final boolean showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setMessage("确定退出体感控制器吗？")
                    .setNegativeButton("取消", (dialog, v) -> dismissDialog(dialog, v))
                    .setPositiveButton("确定", (dialog, v) -> dismissAndExit(dialog, v))
                    .build();
            exitDialog.show();
        } else {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
        return true;
    }

    /**
     * Negative button action: closes the dialog and changes nothing else.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Positive button action: hides the camera, stops the preview and closes the screen.
     */
    private void dismissAndExit(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        stopCameraMode();
        finish();
    }

    /**
     * Sets render and encoder parameters before starting the preview into cameraView, then
     * requests a user signature for a later room entry; each camera start repeats that request.
     */
    public final void startLocalPreview() {
        TRTCCloudDef.TRTCRenderParams trtcRenderParams = new TRTCCloudDef.TRTCRenderParams();
        trtcRenderParams.fillMode = 0;
        trtcRenderParams.mirrorType = 0;
        trtcCloud.setLocalRenderParams(trtcRenderParams);
        TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        trtcVideoEncParam.videoResolution = 108;
        trtcVideoEncParam.videoResolutionMode = 1;
        trtcVideoEncParam.videoFps = 8;
        trtcVideoEncParam.videoBitrate = 100;
        trtcCloud.setVideoEncoderParam(trtcVideoEncParam);
        trtcCloud.startLocalPreview(true, cameraView);

        fetchUserSig();
    }

    /**
     * Tied to the thread that builds the activity; the hint hide, the reconnect retry and the
     * rescan launch are posted here, and onDestroy removes everything on it.
     */
    public final Handler mainHandler = new Handler();

    public void startCameraPreview() {
        Log.e(TAG_CONNECT, "startCamera");
        startLocalPreview();
    }

    public final void initPoseDetector() {
        poseDetector = new PoseDetector();
        poseDetector.init(Delegate.GPU, RunningMode.SINGLE_POSE, poseListener);
        // The counter's results arrive in resultCallback, which drives the overlay, the gesture
        // keys and the pose packets.
        poseProcessor = new ExerciseCounter(this, 1, resultCallback);
    }

    public final void fetchUserSig() {
        GetSigRequest getSigRequest = new GetSigRequest();
        getSigRequest.setUserId(String.valueOf(CommunicateManager.getInstance().getSessionId()));
        HttpHelper.getInstance().getSig(getSigRequest, new HttpHelper.ResponseCallback<BaseResponseBean<String>>() {
            @Override
            public void success(BaseResponseBean<String> result) {
                // Only a response code of 0 updates userSig; failures and other codes keep the
                // previous value.
                if (result.getCode() == 0) {
                    userSig = result.getData();
                }
            }

            @Override
            public void failure(String msg) {
            }
        });
    }

    /**
     * Called on the UI thread for every result, and the result is dropped when no stream is
     * running. Because no observeOn follows, onNext runs the filter, the throttle and sendPoseData
     * on this calling thread.
     */
    @SuppressLint("CheckResult")
    public final void emitPoseData(RepResult poseResult) {
        Log.e(TAG_CONNECT, "parsePoseLandmarksDebugString, sensorDataEmitter=" + sensorEmitter);
        if (sensorEmitter != null) {
            sensorEmitter.onNext(poseResult);
        }
    }

    public final void startCameraSession() {
        Log.e(TAG, "startCamera");
        startCameraPreview();
        startPoseStream();
    }

    /**
     * Calls disposePoseStream first, so repeated starts replace poseSubscription and sensorEmitter
     * instead of leaving an older one attached. Every resume and every preview show runs
     * startCameraSession, which starts this stream. The emitter handed to the first lambda (on an
     * io thread) is stored in sensorEmitter, and emitPoseData feeds results in through it.
     */
    public final void startPoseStream() {
        disposePoseStream();
        // throttleFirst lets one result through and drops the rest for the next 50 ms; e.g.,
        // results at 0, 30 and 60 ms send at 0 and 60, which caps pose packets at about 20 a
        // second. Low-confidence results are removed before the throttle, so they do not use up a
        // window.
        poseSubscription = Observable.<RepResult>create(emitter -> setSensorEmitter(emitter))
                .filter(poseAngleResult -> hasEnoughConfidence(poseAngleResult))
                .throttleFirst(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(poseAngleResult -> sendPoseData(poseAngleResult));
    }

    /**
     * sensorEmitter is cleared before dispose() is called, so emitPoseData starts dropping results at
     * once. poseSubscription is nulled in every case, so the next start begins fresh.
     */
    public final void disposePoseStream() {
        if (poseSubscription != null && !poseSubscription.isDisposed()) {
            sensorEmitter = null;
            poseSubscription.dispose();
        }
        poseSubscription = null;
    }

    /**
     * Hides the preview group, raises the camera toggle and stops the local preview. The pose
     * stream is disposed only when the activity is finishing; otherwise it stays until the next
     * startPoseStream replaces it.
     */
    public final void stopCameraMode() {
        Log.e(TAG, "stopCameraMode");
        if (cameraGroup != null) {
            cameraGroup.setVisibility(View.GONE);
        }
        setCameraKeyHidden(true);
        if (trtcCloud != null) {
            trtcCloud.stopLocalPreview();
        }
        if (isFinishing()) {
            disposePoseStream();
        }
    }

    public final void showReconnectDialog() {
        LogUtil.d(TAG_CONNECT, "showReconnectByScan");
        // Clearing qrCodeInfo stops key and pose packets and makes reconnectDevice and onResume
        // skip reconnecting, so the next connection comes from a new scan or from onRestart.
        qrCodeInfo = null;

        // Built once with setCancelable(false), then shown only if not already visible.
        if (reconnectDialog == null) {
            reconnectDialog = new MyAlertDialog.MyAlertDialogBuilder(HummingbirdActivityOld.this)
                    .setMessage("连接中断")
                    .setCancelable(false)
                    .setNegativeButton("取消", (dialog, v) -> onReconnectCancel(dialog, v))
                    .setPositiveButton("重新连接", (dialog, v) -> onReconnectRescan(dialog, v))
                    .build();
        }
        if (reconnectDialog != null && !reconnectDialog.isShowing()) {
            reconnectDialog.show();
        }
    }

    /**
     * Needs a non-null qrCodeInfo; reconnect checks isValid before calling. With hasPomelo the
     * six-argument connect also passes the Pomelo host and port, otherwise only the KCP server
     * plus the room and route ids go.
     */
    public final void connectDevice() {
        if (qrCodeInfo.hasPomelo()) {
            CommunicateManager.getInstance().connect(qrCodeInfo.getKcpServerIp(), qrCodeInfo.getKcpServerPort(),
                    qrCodeInfo.getPomeloIp(), qrCodeInfo.getPomeloPort(), qrCodeInfo.getPomeloRoomId(), qrCodeInfo.getPomeloRouteId());
        } else {
            CommunicateManager.getInstance().connect(qrCodeInfo.getKcpServerIp(), qrCodeInfo.getKcpServerPort(),
                    qrCodeInfo.getPomeloRoomId(), qrCodeInfo.getPomeloRouteId());
        }
    }

    public final void disconnectDevice() {
        LogUtil.d(TAG_CONNECT, "disConnect by SensorActivity");
        CommunicateManager.getInstance().disconnect();
    }

    /**
     * The apk version falls back to an empty string if the package lookup fails, and both
     * callbacks ignore the outcome.
     */
    public final void requestLogAccess() {
        String apkVersion = "";
        try {
            apkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogAccessRequest logReq = new LogAccessRequest();
        logReq.setAppCode(AppConfig.appCode);
        logReq.setUserId(AppConfig.userId);
        logReq.setEntry(AppConfig.entry);
        logReq.setOrderType("free");
        logReq.setRole(AppConfig.role);
        logReq.setPlatform(AppConfig.platform);
        logReq.setApkVersion(apkVersion);
        logReq.setAccessCode("znjs_limb_recognition_home_column");
        logReq.setAccessType("column");
        logReq.setSourceCode("tv_controller_connection_column");
        logReq.setSourceType("column");
        HttpHelper.getInstance().logAccess(logReq, new HttpHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void success(BaseResponse result) {

            }

            @Override
            public void failure(String msg) {
            }
        });
    }

    public final void reconnect() {
        LogUtil.d(TAG_CONNECT, "reconnect");
        // The attempt is counted and the loading dialog shown before validity is checked; the
        // result comes back as a DeviceConnectEvent, whose success path dismisses the loading
        // dialog.
        reconnectCount++;
        showLoadingDialog(HummingbirdActivityOld.this, false);
        if (qrCodeInfo != null && qrCodeInfo.isValid()) {
            connectDevice();
        }
    }

    /**
     * Does nothing while disconnected or without qrCodeInfo, because its role is read from it.
     */
    public final void sendKeyCode(int keyCode, int scanCode, byte triggerType) {

        if (CommunicateManager.getInstance().isConnected() && qrCodeInfo != null) {

            byte[] keyCodeBytes = PoseDataUtils.buildKeyData(qrCodeInfo.getRole(), keyCode, scanCode, triggerType);
            CommunicateManager.getInstance().sendRawData(keyCodeBytes);
        }
    }

    /**
     * Enter and cancel go out as a press and release pair (trigger 1, then 3), the same shape the
     * swipe handler and direction gestures use.
     */
    public final void sendEnterKeyCodes() {
        sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
        sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
    }

    public final void sendCancelKeyCodes() {
        sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 1);
        sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 3);
    }

    /**
     * Each call restarts the 3000 ms countdown; e.g., touches at 0 and 2000 ms hide the hint at
     * 5000 ms.
     */
    public final void showHintTemporarily() {
        hintAnimation.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideHintTask);
        mainHandler.postDelayed(hideHintTask, 3000);
    }

    /**
     * isFrom is true only for remote style messages and decides whether mode 3 stops the camera.
     * currentMode is assigned last, so the mode 1 branch can see whether it is leaving mode 3. Any
     * mode other than 1, 3 or 4, 0 included, just starts the camera session.
     */
    public final void switchMode(int newMode, final boolean isFrom) {
        Log.d("mode", "switchMode() called with: mode = [" + newMode + "], isFrom = [" + isFrom + "] ");
        if (newMode == 3) {
            setTitleText("手持感应");
            hummingbirdHelper.register();
            setCameraKeyHidden(true);
            if (isFrom) {
                stopCameraMode();
            }
        } else if (newMode == 4) {
            setTitleText("肢体识别");
            // Mode 4 keeps the user's hidden-preview choice and starts the session only when the
            // preview is visible; the camera toggle follows the panel state.
            if (isPreviewHidden) {
                cameraView.setVisibility(View.GONE);
                graphicOverlay.setVisibility(View.GONE);
                cameraGroup.setVisibility(View.GONE);
            } else {
                cameraView.setVisibility(View.VISIBLE);
                graphicOverlay.setVisibility(View.VISIBLE);
                cameraGroup.setVisibility(View.VISIBLE);
                startCameraSession();
            }
            setCameraKeyHidden(isPanelExpanded);
        } else if (newMode == 1) {
            setTitleText("体感控制器");
            setCameraKeyHidden(isPanelExpanded);
            if (currentMode == 3) {
                hummingbirdHelper.unregister();
            }
            startCameraSession();
        } else {
            startCameraSession();
        }
        currentMode = newMode;
    }

    /**
     * Hides the hint when mainHandler runs it, after checking that the weak reference still holds
     * the activity.
     */
    public class HideHintTask implements Runnable {
        public WeakReference<HummingbirdActivityOld> activityRef;

        public HideHintTask(HummingbirdActivityOld activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                hintAnimation.setVisibility(View.GONE);
            }
        }
    }
}
