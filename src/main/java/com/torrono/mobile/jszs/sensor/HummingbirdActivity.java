/*
 * Turns the phone into a remote controller for a connected device. On-screen buttons, swipes on a
 * pad and body poses seen by the camera all become key press and release messages, or raw pose
 * vectors, sent through CommunicateManager under the role from the connection info in the
 * launching intent. Camera preview frames are turned into bitmaps and run through PoseDetector,
 * whose output goes to ExerciseCounter and then to poseListener on the UI thread; there each
 * result is drawn, pushed into an RxJava stream that filters, throttles and sends pose vectors,
 * and checked for direction, enter and cancel gestures. The same capture hands textures to TRTC,
 * which joins or leaves a video room when custom messages ask for it. EventBus handlers on the
 * main thread drive connection success, reconnect attempts and dialogs, mode switches and the ping
 * indicator. The flags touchMode, gestureMode and sensorMode, together with currentMode, are
 * shared by every input path and decide which one is live.
 */
package com.torrono.mobile.jszs.sensor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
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

import listeners.ResultCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.event.DeviceConnectEvent;
import com.torrono.gamepad.event.DeviceCustomMessageEvent;
import com.torrono.gamepad.event.DeviceDisconnectEvent;
import com.torrono.gamepad.event.DevicePingEvent;
import com.torrono.hummingbirdsensor.frame.impl.mlkitvision.graphic.GraphicOverlay;
import com.torrono.hummingbirdsensor.frame.impl.mlkitvision.graphic.PoseGraphic;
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
import com.tencent.trtc.customcamera.helper.CustomCameraCapture;
import com.tencent.trtc.customcamera.helper.CustomFrameRender;

import app.activity.AppConfig;

import app.exercise.ExerciseCounter;
import app.sensor.SensorCollector;
import app.util.DensityUtils;
import app.util.MathUtils;
import model.ConnectInfo;
import model.RepResult;

import pose.Delegate;
import pose.Keypoint;
import pose.RunningMode;

import detector.PoseDetector;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import s3.JsonUtil;

import listener.OnPoseDetectedListener;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import image.BitmapUtils;
import r3.LogUtil;
import util.PoseDataUtils;

/**
 * Most state lives in public fields that input handlers, animation helpers and event callbacks all
 * read and write. Changing a flag without calling the matching animate or refresh method leaves
 * the views out of step with it.
 */
public class HummingbirdActivity extends AbsBaseNormalActivity {

    /**
     * touchMode locks the screen: while it is true, buttons, the swipe pad and the back key are
     * ignored and taps only bring back the hint. gestureMode picks the swipe pad (true) or the
     * d-pad buttons (false) as the visible input.
     */
    public boolean touchMode, gestureMode;
    public MenuItem modeMenuItem;
    /**
     * Time of the last tap on the mode menu item, used to ignore taps that come less than 1000 ms
     * after the previous one.
     */
    public long lastMenuClickTime;
    public Vibrator vibrator;
    /**
     * Set from the remote delay-motion-control field, where only "1" means true. When true, an
     * enter or cancel pose must be held for more frames and then fires after a further 1000 ms.
     */
    public boolean delayMotionControl = false;
    /**
     * Cleared when a custom message carries an open-motion-control value of "0". While false,
     * onPoseFrames returns at once, so pose vectors still stream but no gesture keys are sent.
     */
    public boolean motionControlEnabled = true;

    /**
     * Position of the last ACTION_DOWN on the swipe pad; onPadTouch measures the swipe from here
     * at ACTION_UP.
     */
    public float touchDownX, touchDownY;
    /**
     * True while the keyboard icon has switched the on-screen keys off. Button touches and swipes
     * are then ignored, and the mode animations skip re-showing the keys.
     */
    public boolean sensorMode;
    /**
     * Posted on mainHandler to hide the hint 3000 ms after showHintBriefly; onDestroy removes
     * pending posts before nulling it.
     */
    public HideHintTask hideHintTask = new HideHintTask(this);
    public Handler mainHandler = new Handler();

    /**
     * Built once by showReconnectDialog and reused; set back to null when it is dismissed after a
     * successful connect or in onDestroy.
     */
    public MyAlertDialog reconnectDialog;
    /**
     * Number of reconnect calls since the last successful connect. tryAndConfirm retries on its
     * own only while this is 0.
     */
    public int reconnectCount;
    /**
     * Connection details and player role. While null, sendKeyCode and sendPoseData send nothing;
     * showReconnectDialog nulls it and onRestart reloads it from the intent.
     */
    public ConnectInfo qrCodeInfo;
    /**
     * True when the intent carried connection info. Cancelling the reconnect dialog then closes
     * the activity instead of staying on it.
     */
    public boolean fromQrCode;
    /**
     * Mode id last applied by switchMode. Mode 3 uses the hand sensor collector and mode 4 shows
     * the camera with pose detection; modes 0, 1 and 4 are the ones in which the camera key and
     * the panel toggle act.
     */
    public int currentMode = 1;
    public MyAlertDialog exitDialog;
    /**
     * Remembers the user's panel toggle, so switching back to mode 4 restores the same camera
     * panel visibility.
     */
    public boolean panelHidden;

    /**
     * Created in onCreate only when connection info came with the intent. switchMode registers it
     * for mode 3, and the other paths unregister it when leaving that mode.
     */
    public SensorCollector modeController;
    /**
     * Last non-empty exercise name and repetition count from the counter. They persist across
     * frames that carry no class, so the reps label does not flicker.
     */
    public String exerciseName;
    public int repCount;
    /**
     * A pose passes the stream filter only while fewer than this many keypoints have visibility
     * below confidenceThreshold. With 33 keypoints, 29 weak ones pass and 30 are dropped.
     */
    public int poseCountThreshold = 30;
    public float confidenceThreshold = 0.2f;

    public PoseDetector poseDetector;
    public ExerciseCounter poseProcessor;
    public boolean isStreaming = false;
    /**
     * Used both for frames sent with sendCustomVideoData and for the local render listener set in
     * enterTrtcRoom, so the two share one format and buffer type.
     */
    public int pixelFormat = 2, bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE;
    public String userSig;
    /**
     * Scale factors passed to every computeAngle call; the preview callback recomputes them for
     * each frame before detection runs.
     */
    public float[] poseScales = {1.0f, 1.0f};
    /**
     * cameraCapture feeds preview bytes to pose detection and textures to TRTC. frameRender draws
     * the local stream once a room has been entered.
     */
    public CustomCameraCapture cameraCapture;
    public CustomFrameRender frameRender;
    public HashMap<String, CustomFrameRender> frameRenderMap;
    /**
     * Shared TRTC instance, created once in initCamera together with the encoder settings.
     */
    public TRTCCloud trtcCloud;

    // 将自定义采集得到的纹理帧作为自定义视频数据发送给 TRTC
    public CustomCameraCapture.VideoFrameReadListener videoFrameListener = new CustomCameraCapture.VideoFrameReadListener() {
        @Override
        public void onFrameAvailable(EGLContext eglContext, int texture, int width, int height) {
            // Wraps each captured texture, with its EGL context and size, into a frame for the big
            // stream. pixelFormat and bufferType are read on every call and are the same fields
            // enterTrtcRoom hands to the render listener.
            TRTCCloudDef.TRTCVideoFrame videoFrame = new TRTCCloudDef.TRTCVideoFrame();
            videoFrame.texture = new TRTCCloudDef.TRTCTexture();
            videoFrame.texture.textureId = texture;
            videoFrame.texture.eglContext14 = eglContext;
            videoFrame.width = width;
            videoFrame.height = height;
            videoFrame.pixelFormat = pixelFormat;
            videoFrame.bufferType = bufferType;
            trtcCloud.sendCustomVideoData(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoFrame);
        }
    };
    public ConstraintLayout rootLayout;
    public TextView roleText;
    public ImageView pingIcon, cameraKeyIcon, keyboardIcon;
    public Group cameraGroup;
    public FrameLayout overlayFrame;
    public ImageButton enterButton, upButton, rightButton, downButton, leftButton, volumeDownButton, volumeUpButton, cancelButton;
    public LottieAnimationView hintAnimation, modeAnimation;
    public TXCloudVideoView videoView;
    public GraphicOverlay graphicOverlay;

    /**
     * Detector output goes straight to ExerciseCounter, which was built with poseListener as its
     * callback, so counting happens before drawing or sending.
     */
    public OnPoseDetectedListener poseResultListener = list -> poseProcessor.analyzePoses(list);

    /**
     * Results reach here from the counter; an empty list is logged and dropped. The rest runs on
     * the UI thread because it draws on the overlay and uses the handlers behind gesture control.
     */
    public ResultCallback poseListener = results -> {
        if (results.size() == 0) {
            Log.e("SensorActivity", "识别结果为空");
            return;
        }
        runOnUiThread(() -> {
            // Every result is published to the pose stream and checked for gestures, not only the
            // first.
            for (int i = 0; i < results.size(); i++) {
                RepResult poseEntity = results.get(i);
                List<Keypoint> allKeyPointList = poseEntity.getRawKeypoints();
                publishPose(poseEntity);
                // forward point information
                onPoseFrames(allKeyPointList);

                // Only the first result is drawn. displayPose clears the overlay on each call, so
                // drawing every result would leave just the last one visible.
                if (i == 0) {
                    // forward display
                    displayPose(results.get(0));
                }
            }
        });
    };

    /**
     * 显示姿势信息
     */
    public final void displayPose(RepResult result) {
        // Clearing first keeps exactly one skeleton on the overlay per call.
        graphicOverlay.clear();
        // An empty class leaves the previous name and count in place, so the reps label stays
        // while the counter reports nothing new.
        if (!TextUtils.isEmpty(result.getRepetitionClass())) {
            exerciseName = result.getRepetitionClass();
            repCount = result.getRepetitions();
        }

        List<String> displayPoseLabels = new ArrayList<>();
        if (!TextUtils.isEmpty(exerciseName)) {
            // For name X and count 5 this gives "X : 5 reps". A second label always follows with
            // the class name and a two-decimal confidence, for example "Y : 0.87 confidence".
            displayPoseLabels.add(String.format(Locale.US, "%s : %d reps", exerciseName, repCount));
        }

        displayPoseLabels.add(
                String.format(
                        Locale.US,
                        "%s : %.2f confidence",
                        result.getClassName(),
                        result.getConfidence()));

        PoseGraphic poseGraphic = new PoseGraphic(graphicOverlay, result.getPose(),
                true, displayPoseLabels);
        graphicOverlay.add(poseGraphic);
    }

    @SuppressLint("CheckResult")
    public final void publishPose(RepResult result) {
        // poseObserver is null before startPoseDetection runs and after disposePoseStream, so
        // results in those windows are dropped without notice.
        if (poseObserver != null)
            poseObserver.onNext(result);
    }

    /**
     * Subscription of the pose-sending stream and its emitter. disposePoseStream clears both so
     * that publishPose stops feeding a disposed stream.
     */
    public Disposable poseSubscription;
    public ObservableEmitter<RepResult> poseObserver;

    /**
     * 设置观察者
     */
    private void setPoseObserver(ObservableEmitter<RepResult> observer) throws Exception {
        // Called from inside Observable.create when the stream is subscribed; from then on
        // publishPose has somewhere to send.
        this.poseObserver = observer;
    }

    private boolean isPoseConfident(RepResult result) throws Exception {
        // Counts keypoints whose visibility is under confidenceThreshold (0.2). For example,
        // visibilities of 0.1 and 0.19 count, while 0.2 does not.
        int lowConfidenceKeypoints = 0;
        for (Keypoint keypoint : result.getRawKeypoints()) {
            if (keypoint.getVisibility() < confidenceThreshold) {
                ++lowConfidenceKeypoints;
            }
        }
        return lowConfidenceKeypoints < poseCountThreshold;
    }

    private void sendPoseData(RepResult result) throws Exception {
        // The fixed indices below go up to 32, so the result needs at least 33 keypoints; a
        // shorter list throws IndexOutOfBoundsException.
        ArrayList<Keypoint> locations = new ArrayList<>();
        for (Keypoint keypoint : result.getRawKeypoints()) {
            Keypoint location = new Keypoint(keypoint.getX(), keypoint.getY(), keypoint.getZ(), keypoint.getVisibility());
            locations.add(location);
        }

        // 57 floats: 6 angles, x and y of 13 points (26), z of the same 13 points (13), and x, y
        // and z of points 29 to 32 (12).
        float[] data = new float[57];

        int i = 0;
        // The six angles use the same point triples, in the same order, as calculateAngles, so
        // data[0] to data[5] match the values it computes.
        data[i++] = MathUtils.computeAngle(locations.get(16), locations.get(14), locations.get(12), poseScales);
        data[i++] = MathUtils.computeAngle(locations.get(15), locations.get(13), locations.get(11), poseScales);
        data[i++] = MathUtils.computeAngle(locations.get(24), locations.get(26), locations.get(28), poseScales);
        data[i++] = MathUtils.computeAngle(locations.get(23), locations.get(25), locations.get(27), poseScales);
        data[i++] = MathUtils.computeAngle(locations.get(14), locations.get(12), locations.get(24), poseScales);
        data[i++] = MathUtils.computeAngle(locations.get(13), locations.get(11), locations.get(23), poseScales);
        // Points 12, 14, 16, 11, 13, 15, 24, 26, 28, 23, 25, 27 and 0, each as x then y, fill
        // data[6] to data[31].
        data[i++] = locations.get(12).getX();
        data[i++] = locations.get(12).getY();
        data[i++] = locations.get(14).getX();
        data[i++] = locations.get(14).getY();
        data[i++] = locations.get(16).getX();
        data[i++] = locations.get(16).getY();
        data[i++] = locations.get(11).getX();
        data[i++] = locations.get(11).getY();
        data[i++] = locations.get(13).getX();
        data[i++] = locations.get(13).getY();
        data[i++] = locations.get(15).getX();
        data[i++] = locations.get(15).getY();
        data[i++] = locations.get(24).getX();
        data[i++] = locations.get(24).getY();
        data[i++] = locations.get(26).getX();
        data[i++] = locations.get(26).getY();
        data[i++] = locations.get(28).getX();
        data[i++] = locations.get(28).getY();
        data[i++] = locations.get(23).getX();
        data[i++] = locations.get(23).getY();
        data[i++] = locations.get(25).getX();
        data[i++] = locations.get(25).getY();
        data[i++] = locations.get(27).getX();
        data[i++] = locations.get(27).getY();
        data[i++] = locations.get(0).getX();
        data[i++] = locations.get(0).getY();
        // Depth of the same 13 points in the same order fills data[32] to data[44].
        data[i++] = locations.get(12).getZ();
        data[i++] = locations.get(14).getZ();
        data[i++] = locations.get(16).getZ();
        data[i++] = locations.get(11).getZ();
        data[i++] = locations.get(13).getZ();
        data[i++] = locations.get(15).getZ();
        data[i++] = locations.get(24).getZ();
        data[i++] = locations.get(26).getZ();
        data[i++] = locations.get(28).getZ();
        data[i++] = locations.get(23).getZ();
        data[i++] = locations.get(25).getZ();
        data[i++] = locations.get(27).getZ();
        data[i++] = locations.get(0).getZ();
        // Points 29 to 32, each as x, y and z, fill data[45] to data[56], which completes the
        // array exactly.
        data[i++] = locations.get(29).getX();
        data[i++] = locations.get(29).getY();
        data[i++] = locations.get(29).getZ();
        data[i++] = locations.get(30).getX();
        data[i++] = locations.get(30).getY();
        data[i++] = locations.get(30).getZ();
        data[i++] = locations.get(31).getX();
        data[i++] = locations.get(31).getY();
        data[i++] = locations.get(31).getZ();
        data[i++] = locations.get(32).getX();
        data[i++] = locations.get(32).getY();
        data[i++] = locations.get(32).getZ();

        // Nothing is sent when disconnected or without connection info; the current role is packed
        // with the vector.
        if (CommunicateManager.getInstance().isConnected() && qrCodeInfo != null)
            CommunicateManager.getInstance().sendRawData(PoseDataUtils.buildPoseData(qrCodeInfo.getRole(), data));
    }

    /**
     * TRTC
     */
    public static String getSessionId() {
        // The CommunicateManager session id serves as the TRTC user id, the user id of the
        // signature request and the id of the local frame renderer.
        return String.valueOf(CommunicateManager.getInstance().getSessionId());
    }

    /**
     * Angles from the previous gesture frame, used by isPoseSteady. It is updated only at the end
     * of onPoseFrames, so frames that fire a direction key, or return because control is off,
     * leave it unchanged.
     */
    public PoseAngleBean lastPoseAngle;

    /**
     * Starts true, so no direction key can fire until point 15 has first come within 0.04 of point
     * 13 on both axes; each direction key sets it again.
     */
    public boolean motionCooldown = true;
    /**
     * Qualifying frames counted toward an enter or cancel key. Each is reset to 0 when points 15
     * and 16 both drop below 13 and 14, or when the opposite pose is seen.
     */
    public int enterCounter = 0;
    public int cancelCounter = 0;
    /**
     * Hold the delayed enter and cancel sends of delay mode. onDestroy nulls them, hence the null
     * checks wherever they are used.
     */
    public Handler enterHandler = new Handler();
    public Handler cancelHandler = new Handler();

    public final void onPoseFrames(List<Keypoint> allKeyPointList) {
        // Called once per detection result on the UI thread. The checks run in a fixed order:
        // reset, cooldown release, then up, down, left and right, each of which sends a press and
        // release and returns. Only when no direction fires are the enter and cancel counters
        // advanced.
        if (!motionControlEnabled) return;
        List<Keypoint> kpList = new ArrayList<>();
        for (Keypoint keypoint : allKeyPointList) {
            Keypoint location = new Keypoint(keypoint.getX(), keypoint.getY(), keypoint.getZ(), keypoint.getVisibility());
            kpList.add(location);
        }
        // Computed up front so isPoseSteady can compare them with lastPoseAngle in the enter and
        // cancel checks.
        PoseAngleBean currentPose = calculateAngles(kpList);

        // 关键点 15、16 均低于 13、14 时重置计数和待处理回调
        if (kpList.get(15).getY() > kpList.get(13).getY() && kpList.get(16).getY() > kpList.get(14).getY()) {
            // Dropping the hands also cancels any enter or cancel already scheduled in delay mode.
            enterCounter = 0;
            cancelCounter = 0;
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
            }
            if (cancelHandler != null){
                cancelHandler.removeCallbacksAndMessages(null);
            }
        }

        // 关键点 15 回到 13 附近时解除冷却
        double offset = 0.04;
        // Example: point 15 at (0.50, 0.40) and point 13 at (0.52, 0.43) differ by 0.02 and 0.03,
        // both under 0.04, so the cooldown ends.
        if ((Math.abs(kpList.get(15).getY() - kpList.get(13).getY()) < offset) &&
                (Math.abs(kpList.get(15).getX() - kpList.get(13).getX()) < offset)
        ) {
            this.motionCooldown = false;
        }

        // 按键向上
        if (kpList.get(13).getY() - kpList.get(15).getY() > 0.05 && !motionCooldown && kpList.get(16).getY() > kpList.get(14).getY()) {
            // Up needs point 15 more than 0.05 above point 13 (smaller y), the cooldown off and
            // point 16 below 14. With 13 at y 0.50 and 15 at y 0.44 the gap is 0.06 and the key
            // fires. Setting the cooldown first means the next key waits until 15 comes back near
            // 13.
            this.motionCooldown = true;
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
            clearPendingCallbacks();
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode up");
            return;
        }

        // 按键向下
        if (kpList.get(15).getY() - kpList.get(13).getY() > 0.05 && !motionCooldown) {
            // Down is the one direction without the point 16 below 14 condition. Because it is
            // tested before left and right, a frame that matches several directions sends the
            // first one in the order up, down, left, right.
            this.motionCooldown = true;
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
            clearPendingCallbacks();
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode down");
            return;
        }

        // 按键向左
        if (kpList.get(13).getX() - kpList.get(15).getX() > 0.05 && !motionCooldown && kpList.get(16).getY() > kpList.get(14).getY()) {
            // Left compares x: point 15 must lie more than 0.05 toward smaller x than point 13.
            this.motionCooldown = true;
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
            clearPendingCallbacks();
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode left");
            return;
        }

        // 按键向右
        if (kpList.get(15).getX() - kpList.get(13).getX() > 0.05 && !motionCooldown && kpList.get(16).getY() > kpList.get(14).getY()) {
            // Mirror of left: point 15 more than 0.05 toward larger x than 13. Every direction
            // branch clears any pending delayed enter or cancel, but leaves both counters as they
            // are.
            this.motionCooldown = true;
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode right");
            clearPendingCallbacks();
            return;
        }

        // 檢測到 enter 條件，開始計數
        if (isPoseSteady(currentPose) && isEnterPose(kpList)) {
            // An enter pose cancels any scheduled cancel and restarts its count, so only one of
            // the two poses builds up at a time.
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
                cancelCounter = 0;
            }

            // Delay mode: the first qualifying frame jumps the count from 0 to 4, and it then
            // climbs by one per frame. On the 10th qualifying frame the count is 12, the send is
            // scheduled 1000 ms later and the count moves to 13, after which nothing happens until
            // a reset. A reset, a direction key or a cancel pose within that second drops the
            // scheduled send.
            if (this.delayMotionControl) {
                if (enterCounter <= 12) {
                    if (enterCounter == 12) {
                        if (enterHandler != null) {
                            enterHandler.postDelayed(() -> sendEnterKey(), 1000);
                        }
                    }
                    if (enterCounter == 0) {
                        enterCounter = 4;
                    } else {
                        enterCounter++;
                    }
                }
            } else {
                // Immediate mode: the count goes 0, 1, 2, 3 over four qualifying frames and the
                // key is sent on the fourth. The count then stays at 4 until a reset, so holding
                // the pose does not repeat the key.
                if (enterCounter <= 3) {
                    if (enterCounter == 3) {
                        Log.i("SensorActivity", "detectMotionControl: sendKeyCode enter");
                        sendEnterCode();
                    }
                    enterCounter++;
                }
            }
        }

        // 檢測到 cancel 條件，開始計數
        if (isPoseSteady(currentPose) && isCancelPose(kpList)) {
            // Mirrors the enter branch. A cancel pose clears any scheduled enter and its count,
            // then counts to 3, or to 12 with a 1000 ms delay in delay mode.
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
                enterCounter = 0;
            }

            if (this.delayMotionControl) {
                if (cancelCounter <= 12) {
                    if (cancelCounter == 12) {
                        if (cancelHandler != null) {
                            cancelHandler.postDelayed(() -> sendCancelKey(), 1000);
                        }
                    }
                    if (cancelCounter == 0) {
                        cancelCounter = 4;
                    } else {
                        cancelCounter++;
                    }
                }
            } else {
                if (cancelCounter <= 3) {
                    if (cancelCounter == 3) {
                        Log.i("SensorActivity", "detectMotionControl: sendKeyCode cancel");
                        sendCancelCode();
                    }
                    cancelCounter++;
                }
            }
        }

        lastPoseAngle = currentPose;
    }

    private void sendEnterKey() {
        // Target of the delayed post in delay mode; it logs and sends the same press and release
        // as immediate mode.
        Log.i("SensorActivity", "detectMotionControl: sendKeyCode enter");
        sendEnterCode();
    }

    private void sendCancelKey() {
        Log.i("SensorActivity", "detectMotionControl: sendKeyCode cancel");
        sendCancelCode();
    }

    public final void sendEnterCode(){
        // Status 1 then 3 back to back: a complete click with no hold time.
        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
    }

    public final void sendCancelCode(){
        // The same click pattern for the B button paired with K.
        this.sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 1);
        this.sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 3);
    }

    // 状态 1 为按下，3 为抬起
    public final void sendKeyCode(int keyType, int key, byte status) {
        // Each message carries the role, an Android key code, a second key code (a letter, or the
        // same volume code) and status 1 or 3. It is dropped when not connected or without
        // connection info.
        if (CommunicateManager.getInstance().isConnected() && qrCodeInfo != null) {
            CommunicateManager.getInstance().sendRawData(PoseDataUtils.buildKeyData(qrCodeInfo.getRole(), keyType, key, status));
        }
    }

    //check cancel pos
    public final boolean isCancelPose(List<Keypoint> poseList) {
        // Every condition must hold: points 15 and 16 level within 0.04 in y; 13 and 14 level
        // within 0.04; 11 and 13 both at larger x than 12 and 14; 16 at larger x than 15; 15 above
        // 11 and 16 above 12; and both 15 and 16 below point 0, with larger y meaning lower, as in
        // the reset check.
        return
                Math.abs(poseList.get(15).getY() - poseList.get(16).getY()) < 0.04 &&
                        Math.abs(poseList.get(13).getY() - poseList.get(14).getY()) < 0.04 &&
                        poseList.get(11).getX() > poseList.get(14).getX() &&
                        poseList.get(13).getX() > poseList.get(14).getX() &&
                        poseList.get(11).getX() > poseList.get(12).getX() &&
                        poseList.get(13).getX() > poseList.get(12).getX() &&
                        poseList.get(16).getX() > poseList.get(15).getX() &&
                        poseList.get(11).getY() > poseList.get(15).getY() &&
                        poseList.get(12).getY() > poseList.get(16).getY() &&
                        poseList.get(15).getY() > poseList.get(0).getY() &&
                        poseList.get(16).getY() > poseList.get(0).getY();
    }

    //check enter pos
    public final boolean isEnterPose(List<Keypoint> poseList) {
        // All must hold: 15 within 0.04 of 13 in x and 16 within 0.04 of 14 in x; 13 and 14 level
        // within 0.04 in y; 13 below 11, which is below 17; 14 below 12, which is below 18; 13
        // more than 0.06 toward larger x than 11; and 12 more than 0.06 toward larger x than 14.
        return
                Math.abs(poseList.get(13).getX() - poseList.get(15).getX()) < 0.04 &&
                        Math.abs(poseList.get(14).getX() - poseList.get(16).getX()) < 0.04 &&
                        Math.abs(poseList.get(13).getY() - poseList.get(14).getY()) < 0.04 &&
                        poseList.get(13).getY() > poseList.get(11).getY() &&
                        poseList.get(11).getY() > poseList.get(17).getY() &&
                        poseList.get(14).getY() > poseList.get(12).getY() &&
                        poseList.get(12).getY() > poseList.get(18).getY() &&
                        poseList.get(13).getX() - poseList.get(11).getX() > 0.06 &&
                        poseList.get(12).getX() - poseList.get(14).getX() > 0.06;
    }

    // 无上一帧、上一帧超过 1 秒或各关节角度变化都很小时视为姿势稳定
    public final boolean isPoseSteady(PoseAngleBean currentPose) {
        // Example: for frames 300 ms apart, angles 90 then 93 pass but 90 then 96 fail; for frames
        // 1200 ms apart, any angles pass.
        if (this.lastPoseAngle == null) {
            return true;
        }
        if (currentPose.getCreateTime() - this.lastPoseAngle.getCreateTime() > 1000) {
            return true;
        }
        return isAngleClose(currentPose.getRightElbow(), this.lastPoseAngle.getRightElbow()) &&
                isAngleClose(currentPose.getLeftElbow(), this.lastPoseAngle.getLeftElbow()) &&
                isAngleClose(currentPose.getRightKnee(), this.lastPoseAngle.getRightKnee()) &&
                isAngleClose(currentPose.getLeftKnee(), this.lastPoseAngle.getLeftKnee()) &&
                isAngleClose(currentPose.getRightShoulder(), this.lastPoseAngle.getRightShoulder()) &&
                isAngleClose(currentPose.getLeftShoulder(), this.lastPoseAngle.getLeftShoulder());
    }

    public final boolean isAngleClose(float angle1, float angle2) {
        // A strict threshold of 5 in computeAngle's units: a difference of 4.9 is close, 5.0 is
        // not.
        return Math.abs(angle1 - angle2) < 5.0f;
    }

    public final void clearPendingCallbacks() {
        // Removes scheduled enter and cancel sends only. enterCounter and cancelCounter keep their
        // values, so a maxed counter stays maxed until the hands-down reset or the opposite pose.
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
        }
        if (cancelHandler != null) {
            cancelHandler.removeCallbacksAndMessages(null);
        }
    }

    public final PoseAngleBean calculateAngles(List<Keypoint> locations) {
        // Six angles from fixed point triples, stamped with the current time that isPoseSteady
        // uses to tell a fresh previous frame from a stale one. The highest index read is 28, so
        // at least 29 keypoints are needed.
        float rightElbowAngle = MathUtils.computeAngle(
                locations.get(16), locations.get(14), locations.get(12), poseScales);

        float leftElbowAngle = MathUtils.computeAngle(
                locations.get(15), locations.get(13), locations.get(11), poseScales);

        float rightKneeAngle = MathUtils.computeAngle(
                locations.get(24), locations.get(26), locations.get(28), poseScales);

        float leftKneeAngle = MathUtils.computeAngle(
                locations.get(23), locations.get(25), locations.get(27), poseScales);

        float rightShoulderAngle = MathUtils.computeAngle(
                locations.get(14), locations.get(12), locations.get(24), poseScales);

        float leftShoulderAngle = MathUtils.computeAngle(
                locations.get(13), locations.get(11), locations.get(23), poseScales);

        return new PoseAngleBean(
                rightElbowAngle, leftElbowAngle,
                rightKneeAngle, leftKneeAngle,
                rightShoulderAngle, leftShoulderAngle,
                System.currentTimeMillis()
        );
    }

    public final void startLocalPreview() {
        // Local preview renders into videoView. The signature is fetched now so it is ready when a
        // room message arrives, because enterTrtcRoom uses whatever userSig holds at that moment.
        trtcCloud.startLocalPreview(true, videoView);
        requestUserSig();
    }

    public final void requestUserSig() {
        GetSigRequest request = new GetSigRequest();
        request.setUserId(getSessionId());
        HttpHelper.getInstance().getSig(request, new HttpHelper.ResponseCallback<BaseResponseBean<String>>() {
            @Override
            public void success(BaseResponseBean<String> response) {
                // Only a response code of 0 stores the signature; failures are ignored and the
                // previous value stays.
                if (response.getCode() == 0) {
                    userSig = response.getData();
                }
            }

            @Override
            public void failure(String msg) {

            }
        });
    }

    public void startCameraPreview() {
        // Only starts the TRTC preview; unlike startCameraMode, it does not start a pose stream.
        Log.e("dbg", "startCamera");
        startLocalPreview();
    }

    public final void startCameraMode() {
        // Preview plus a fresh pose-sending stream. startPoseDetection disposes the old stream
        // first, so repeated calls do not stack streams.
        Log.e("SensorActivity", "startCamera");
        startCameraPreview();
        startPoseDetection();
    }

    public final void connectDevice() {
        // With pomelo details the six-argument connect is used, otherwise the four-argument one.
        // qrCodeInfo must be non-null here.
        if (qrCodeInfo.hasPomelo()) {
            CommunicateManager.getInstance().connect(
                    qrCodeInfo.getKcpServerIp(), qrCodeInfo.getKcpServerPort(), qrCodeInfo.getPomeloIp(),
                    qrCodeInfo.getPomeloPort(), qrCodeInfo.getPomeloRoomId(), qrCodeInfo.getPomeloRouteId());
        } else {
            CommunicateManager.getInstance().connect(
                    qrCodeInfo.getKcpServerIp(), qrCodeInfo.getKcpServerPort(), qrCodeInfo.getPomeloRoomId(), qrCodeInfo.getPomeloRouteId());
        }
    }

    public final void disconnectDevice() {
        LogUtil.d("dbg", "disConnect by SensorActivity");
        CommunicateManager.getInstance().disconnect();
    }

    public final void enterTrtcRoom(int roomId) {
        // Joins the room as anchor with the session id and the stored signature. It then switches
        // the big stream to custom capture, so the frames from videoFrameListener are what gets
        // sent, and routes the local stream to frameRender through a new TextureView. Each call
        // adds another TextureView to videoView.
        TRTCCloudDef.TRTCParams param = new TRTCCloudDef.TRTCParams();
        // TRTC 控制台分配的 SDKAppID
        param.sdkAppId = 0;
        param.userId = getSessionId();
        param.userSig = userSig;
        param.roomId = roomId;
        param.role = TRTCCloudDef.TRTCRoleAnchor;
        trtcCloud.enterRoom(param, 0);
        trtcCloud.enableCustomVideoCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true);
        trtcCloud.setLocalVideoRenderListener(pixelFormat, bufferType, frameRender);
        TextureView textureView = new TextureView(this);
        videoView.addVideoView(textureView);
        frameRender.start(textureView);
    }

    public final void stopCameraMode() {
        // Hides the camera group, moves the camera key up and stops the preview. The pose stream
        // is disposed only when the activity is finishing; otherwise it stays ready for the next
        // start.
        Log.e("SensorActivity", "stopCameraMode");
        if (cameraGroup != null) {
            cameraGroup.setVisibility(View.GONE);
        }
        hideCameraKey(true);
        if (trtcCloud != null)
            trtcCloud.stopLocalPreview();
        if (this.isFinishing())
            disposePoseStream();
    }

    public final void disposePoseStream() {
        // The emitter is nulled before dispose, so a publishPose call made meanwhile finds null
        // rather than the emitter of a disposed stream. The field is cleared even when the
        // subscription was already disposed.
        if (this.poseSubscription != null && !this.poseSubscription.isDisposed()) {
            this.poseObserver = null;
            this.poseSubscription.dispose();
        }
        this.poseSubscription = null;
    }

    public final void applyModeVisibility(boolean hidden) {
        // hidden true hides the current input (the swipe pad when gestureMode is set, otherwise
        // the d-pad) together with the top buttons; false shows them again. Both calls pass no
        // showAnim, so no toast or chained view change follows.
        if (gestureMode) {
            animateModeView(hidden, false);
        } else {
            animateMainButtons(hidden, false);
        }
        animateTopButtons(hidden);
    }

    public final void refreshTouchMode() {
        // The mode menu item is shown only when neither touch nor sensor mode is on. modeMenuItem
        // must exist, so onCreateOptionsMenu has to have run first.
        this.modeMenuItem.setVisible(!touchMode && !sensorMode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!touchMode);
        hintAnimation.setAnimation(touchMode ? R.raw.hb_hint_touch_on : R.raw.hb_hint_touch_off);
        hintAnimation.playAnimation();

        // In touch mode the hint shows for 3000 ms. Leaving touch mode cancels a pending hide, so
        // a visible hint stays up.
        if (touchMode) {
            showHintBriefly();
        } else {
            if (hintAnimation.getVisibility() == View.VISIBLE) {
                mainHandler.removeCallbacks(hideHintTask);
            }
        }

        applyModeVisibility(touchMode);
    }

    private void onExitConfirmed(Dialog dialog, View view) {
        if (dialog != null)
            dialog.dismiss();
        stopCameraMode();
        finish();
    }

    private void onReconnectScan(Dialog dialog, View view) {
        // The dialog stays open; the scan screen opens 500 ms after the camera stops.
        stopCameraMode();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QRCodeActivity.start(HummingbirdActivity.this, "sensor");
            }
        }, 500);
    }

    private void onCancelReconnect(Dialog dialog, View view) {
        // When launched from a scan, cancel closes the activity. Otherwise the dialog closes and
        // the reconnect count, panel and mode flags are reset without running the matching
        // animations.
        if (fromQrCode) {
            if (dialog != null)
                dialog.dismiss();
            stopCameraMode();
            finish();
        } else {
            dialog.dismiss();
            reconnectCount = 0;
            panelHidden = false;
            touchMode = false;
            sensorMode = false;
        }
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private boolean onRootTouch(View view, MotionEvent event) {
        // Returns false so the touch goes on to the other handlers. In touch mode it only brings
        // back a hidden hint.
        if (touchMode && hintAnimation.getVisibility() == View.GONE) {

            showHintBriefly();
        }
        return false;
    }

    private boolean onPadTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Acts only in gesture mode with touch and sensor modes off, and only on down and up.
        // Returning true for ACTION_DOWN is what lets the matching ACTION_UP reach this method.
        if (!gestureMode || touchMode || sensorMode || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {

            touchDownX = x;
            touchDownY = y;
        } else {
            // 移动距离
            float dx = x - touchDownX;
            float dy = y - touchDownY;

            // 系统判定为滑动的最小距离
            int scaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

            // A swipe needs |dx| or |dy| above the touch slop; a shorter move is a tap and sends the
            // centre key. The larger axis picks the direction, and a tie goes vertical.
            if (Math.abs(dx) > scaledTouchSlop || Math.abs(dy) > scaledTouchSlop) {
                // Example with a slop of 20 px: dx 30, dy -10 gives right; dx -15, dy -25 gives
                // up; dx 5, dy 8 is a tap. Each case vibrates for 30 ms and sends a press then a
                // release.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        vibrator.vibrate(30L);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
                    } else {
                        vibrator.vibrate(30L);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
                    }
                } else {
                    if (dy > 0) {
                        vibrator.vibrate(30L);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
                    } else {
                        vibrator.vibrate(30L);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
                        this.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
                    }
                }

            } else {
                vibrator.vibrate(30L);
                this.sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
                this.sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
            }
        }
        return true;
    }

    private void onToggleClick(View view) {
        // Tapping the hint animation switches touch mode on or off.
        toggleTouchMode();
    }

    private void onSensorToggleClick(View view) {
        toggleSensorMode();
    }

    private void onPanelToggleClick(View view) {

        togglePanel();
    }

    @Override
    public boolean interceptHomeUp() {
        // Always returns true after showing the exit dialog, so the home-up arrow never leaves
        // directly.
        return showExitDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hummingbird;
    }

    @Override
    public void initData() {
        // The detector must exist before the camera starts, because the preview callback calls
        // poseDetector.detect on every frame.
        initPoseDetector();
        initCamera();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initListener() {
        // The root listener returns false, so it only watches touches for the hint; the pad and
        // the eight keys consume their own touches.
        rootLayout.setOnTouchListener((v, event) -> onRootTouch(v, event));

        overlayFrame.setOnTouchListener((v, event) -> onPadTouch(v, event));

        hintAnimation.setOnClickListener((view -> onToggleClick(view)));
        keyboardIcon.setOnClickListener((view -> onSensorToggleClick(view)));
        cameraKeyIcon.setOnClickListener((view -> onPanelToggleClick(view)));

        // All eight keys share onButtonTouch, which picks the key by view id.
        enterButton.setOnTouchListener(this::onButtonTouch);
        upButton.setOnTouchListener(this::onButtonTouch);
        rightButton.setOnTouchListener(this::onButtonTouch);
        downButton.setOnTouchListener(this::onButtonTouch);
        leftButton.setOnTouchListener(this::onButtonTouch);
        volumeDownButton.setOnTouchListener(this::onButtonTouch);
        volumeUpButton.setOnTouchListener(this::onButtonTouch);
        cancelButton.setOnTouchListener(this::onButtonTouch);
    }

    @Override
    public void initView() {
        this.setTitleText("体感控制器");
        rootLayout = findViewById(R.id.hb_root);
        roleText = findViewById(R.id.hb_role);
        pingIcon = findViewById(R.id.hb_ping);
        cameraKeyIcon = findViewById(R.id.hb_camera_key);
        keyboardIcon = findViewById(R.id.hb_keyboard_key);
        cameraGroup = findViewById(R.id.hb_camera_group);
        videoView = findViewById(R.id.hb_video);
        graphicOverlay = findViewById(R.id.hb_graphic_overlay);
        overlayFrame = findViewById(R.id.hb_swipe_pad);
        enterButton = findViewById(R.id.btn_right);
        upButton = findViewById(R.id.hb_up);
        rightButton = findViewById(R.id.hb_right);
        downButton = findViewById(R.id.hb_down);
        leftButton = findViewById(R.id.hb_left);
        volumeDownButton = findViewById(R.id.hb_vol_minus);
        volumeUpButton = findViewById(R.id.hb_vol_plus);
        cancelButton = findViewById(R.id.btn_left);
        hintAnimation = findViewById(R.id.hb_hint);
        modeAnimation = findViewById(R.id.hb_mode);
        // Starts with the swipe-pad animation shrunk, matching the default d-pad input
        // (gestureMode false).
        animateModeView(true, false);
    }

    public final void startPoseDetection() {
        // Disposing first keeps a single live stream, since setPoseObserver overwrites the emitter
        // field.
        this.disposePoseStream();
        // throttleFirst passes the first confident result and drops the rest for 50 ms. Results at
        // 0, 20 and 60 ms send those at 0 and 60.
        this.poseSubscription = Observable.<RepResult>create(observer -> {
            setPoseObserver(observer);
        }).filter(result -> {
            return isPoseConfident(result);
        }).throttleFirst(50L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe(result -> {
            sendPoseData(result);
        });
    }

    public final void initPoseDetector() {
        poseDetector = new PoseDetector();
        // Detector output goes to poseResultListener and on to the counter created next, which
        // reports back to poseListener.
        poseDetector.init(Delegate.GPU, RunningMode.SINGLE_POSE, poseResultListener);
        poseProcessor = new ExerciseCounter(this, 1, poseListener);
    }

    /**
     * Landscape frame size the preview callback assumes; the upright frame the detector sees is
     * the swap, 720 by 1280.
     */
    private static final int LAND_CAMERA_VIDEO_WIDTH = 1280;
    private static final int LAND_CAMERA_VIDEO_HEIGHT = 720;

    public final void initCamera() {
        cameraCapture = new CustomCameraCapture(this);
        cameraCapture.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The YuvImage uses the fixed 1280x720 size, not the camera's reported preview
                // size, so the preview buffer must be NV21 at exactly that size. Each frame is
                // JPEG-encoded at quality 80 and decoded back into a Bitmap before detection. The
                // angle scale is that of the upright 720x1280 frame the detector gets.
                poseScales = MathUtils.computeScale(LAND_CAMERA_VIDEO_HEIGHT, LAND_CAMERA_VIDEO_WIDTH);
                YuvImage image = new YuvImage(data, ImageFormat.NV21, LAND_CAMERA_VIDEO_WIDTH, LAND_CAMERA_VIDEO_HEIGHT, null);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, LAND_CAMERA_VIDEO_WIDTH, LAND_CAMERA_VIDEO_HEIGHT), 80, outputStream);
                Bitmap bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());
                // Rotates by 360 minus the display orientation; for example, an orientation of 90
                // gives a 270 rotation.
                bitmap = BitmapUtils.rotate(bitmap, 360 - cameraCapture.getDisplayOrientation(), true, false);
                // The overlay is told the upright 720x1280 size, without mirroring, to match the
                // rotated bitmap.
                graphicOverlay.setImageSourceInfo(LAND_CAMERA_VIDEO_HEIGHT, LAND_CAMERA_VIDEO_WIDTH, false);
                poseDetector.detect(bitmap);
            }
        });
        // Renderer keyed by the session id; enterTrtcRoom later starts it on a TextureView.
        frameRender = new CustomFrameRender(getSessionId(), 0);
        frameRenderMap = new HashMap<>();
        // Capture starts here, so textures begin flowing to videoFrameListener.
        cameraCapture.startInternal(videoFrameListener);
        // TRTC is set up only once, at 640x360, 8 fps and a bitrate of 100; the listener below is
        // replaced on every call.
        if (trtcCloud == null) {
            trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
            encParam.videoResolutionMode = 1;
            encParam.videoFps = 8;
            encParam.videoBitrate = 100;
            trtcCloud.setVideoEncoderParam(encParam);
        }
        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long elapsed) {
                // A positive elapsed time means success, otherwise the value is an error code. All
                // callbacks in this listener only log.
                if (elapsed > 0) {
                    Log.v("SensorActivity", "onEnterRoom() success spend time: " + elapsed + " ms");
                } else {
                    Log.e("SensorActivity", "onEnterRoom() fail error code: " + elapsed);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                if (errCode == -1314) {
                    Log.e("SensorActivity", "Current application is not authorized to use the camera");
                }
            }

            @Override
            public void onExitRoom(int reason) {
                Log.i("SensorActivity", "onExitRoom() called with: reason = [" + reason + "]");
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
                Log.d("SensorActivity", "phone onNetworkQuality() localQuality : " + trtcQuality.quality);
            }
        });
    }

    public void toggleSensorMode() {
        // When switching on, the flag is set before the views hide, so animateTopButtons takes its
        // sensor branch and moves the hint down. When switching off, the views are restored before
        // the flag clears, so the same branch moves the hint back.
        vibrator.vibrate(30L);
        if (sensorMode) {
            keyboardIcon.setImageLevel(0);
            applyModeVisibility(false);
            sensorMode = false;
        } else {
            keyboardIcon.setImageLevel(1);
            sensorMode = true;
            applyModeVisibility(true);
        }
    }

    public void toggleTouchMode() {
        vibrator.vibrate(30L);
        touchMode = !touchMode;
        refreshTouchMode();
    }

    public boolean onButtonTouch(View view, MotionEvent event) {
        // Sensor mode passes the touch on. Touch mode also passes it on, but first brings back a
        // hidden hint.
        int action = event.getAction();
        if (sensorMode) {
            return false;
        }
        if (touchMode) {
            if (hintAnimation.getVisibility() == View.GONE) {
                showHintBriefly();
            }
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        // Status 1 on ACTION_DOWN and 3 on ACTION_UP, so holding a button sends the press and
        // release apart, unlike the gesture and swipe paths that send both at once. The phone
        // vibrates only on press.
        int keyAction = 1;
        if (action == MotionEvent.ACTION_UP) {
            keyAction = 3;
        } else {
            vibrator.vibrate(30L);
        }
        // Each id swaps in its pressed or normal drawable and sends its key pair. An id not listed
        // sends nothing, but the touch is still consumed.
        int id = view.getId();
        if (id == R.id.hb_up) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_up_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_up_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) keyAction);
        } else if (id == R.id.hb_down) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_down_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_down_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) keyAction);
        } else if (id == R.id.hb_left) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_left_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_left_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) keyAction);
        } else if (id == R.id.hb_right) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_right_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_right_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) keyAction);
        } else if (id == R.id.btn_right) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_center_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_center_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) keyAction);
        } else if (id == R.id.btn_left) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_back_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_back_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) keyAction);
        } else if (id == R.id.hb_vol_plus) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_v_plus_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_v_plus_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, (byte) keyAction);
        } else if (id == R.id.hb_vol_minus) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_v_minus_pressed));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.img_key_v_minus_normal));
            }
            this.sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, (byte) keyAction);
        }
        return true;
    }

    public final void showHintBriefly() {
        // Removing before posting restarts the 3000 ms timer, so repeated calls keep the hint up
        // until 3 s after the last one.
        hintAnimation.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideHintTask);
        mainHandler.postDelayed(hideHintTask, 3000);
    }

    public final void animateMainButtons(boolean keyMode, boolean showAnim) {
        // true collapses the d-pad: all five keys shrink to zero while the four arrows slide 69 dp
        // toward the centre (up moves down, right moves left). Only the centre key's animator gets
        // the optional listener.
        if (keyMode) {
            int keyboardSize = DensityUtils.dpToPx(this, 69);
            ViewPropertyAnimator enterScaleAnim = enterButton.animate().scaleX(0).scaleY(0);
            if (showAnim) {
                // With showAnim, the end of the 250 ms shrink shows the swipe pad unless sensor
                // mode is on, then shows a toast.
                enterScaleAnim.setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!sensorMode) {
                            animateModeView(false, false);

                        }
                        showToast("触控模式");
                    }
                });
            } else {
                enterScaleAnim.setDuration(500);
            }
            enterScaleAnim.start();
            // These animators are not started explicitly; ViewPropertyAnimator starts them by
            // itself on the next frame.
            upButton.animate().scaleX(0).scaleY(0).translationY(keyboardSize).setDuration(500);
            rightButton.animate().scaleX(0).scaleY(0).translationX(-keyboardSize).setDuration(500);
            downButton.animate().scaleX(0).scaleY(0).translationY(-keyboardSize).setDuration(500);
            leftButton.animate().scaleX(0).scaleY(0).translationX(keyboardSize).setDuration(500);
        } else {
            // The margin is zero, so restoring sets every translation back to 0. The listener is
            // cleared so the earlier end action does not run again.
            int margin = DensityUtils.dpToPx(this, 0);
            enterButton.animate().scaleX(1).scaleY(1).setDuration(500).setListener(null);
            upButton.animate().scaleX(1).scaleY(1).translationY(-margin).setDuration(500);
            rightButton.animate().scaleX(1).scaleY(1).translationX(margin).setDuration(500);
            downButton.animate().scaleX(1).scaleY(1).translationY(margin).setDuration(500);
            leftButton.animate().scaleX(1).scaleY(1).translationX(-margin).setDuration(500);
        }
    }

    public final void hideCameraKey(boolean moveUp) {
        Log.e("SensorActivity", "hideCameraKey: hide=" + moveUp);
        if (moveUp) {
            // true slides the camera key up by 65 dp; false returns it to its layout position.
            int margin = DensityUtils.dpToPx(this, 65);
            cameraKeyIcon.animate().translationY(-margin);
        } else {
            cameraKeyIcon.animate().translationY(0);
        }
    }

    public final void animateBottomKey(boolean moveDown) {
        // Whatever the parameter name suggests, true moves the keyboard icon up by 65 dp, like the
        // camera key.
        if (moveDown) {
            int margin = DensityUtils.dpToPx(this, 65);
            keyboardIcon.animate().translationY(-margin);
        } else {
            keyboardIcon.animate().translationY(0);
        }
    }

    public final void animateModeView(boolean keyMode, boolean showAnim) {
        // Counterpart of animateMainButtons for the swipe-pad animation. With showAnim, the end of
        // the 250 ms shrink pauses the animation, drops the pad's elevation to 0 and shows the
        // d-pad unless sensor mode is on.
        if (keyMode) {
            ViewPropertyAnimator animate = modeAnimation.animate().scaleX(0).scaleY(0);
            if (showAnim) {
                animate.setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        modeAnimation.pauseAnimation();
                        overlayFrame.setElevation(0);
                        if (!sensorMode) {
                            animateMainButtons(false, false);
                        }
                        showToast("按键模式");
                    }
                });
            } else {
                animate.setDuration(500);
            }
            animate.start();
        } else {
            // Showing restarts playback and raises the pad to elevation 5.
            modeAnimation.playAnimation();
            modeAnimation.animate().scaleX(1).scaleY(1).setDuration(500).setListener(null);
            overlayFrame.setElevation(5);
        }
    }

    public final void animateTopButtons(boolean keyMode) {
        // With keyMode true the volume keys move down 210 dp and the hint and icons shift; false
        // returns every translation to 0.
        int margin = DensityUtils.dpToPx(this, 210);
        if (keyMode) {
            volumeDownButton.animate().translationY(margin);
            volumeUpButton.animate().translationY(margin);
            cancelButton.animate().translationY(margin);
            int hintOffset = DensityUtils.dpToPx(this, 135);
            // The second translationY on the same animator replaces the 210 dp target, so the
            // cancel button ends 135 dp down. In sensor mode only the hint moves, vertically, and
            // the camera and keyboard icons stay put.
            cancelButton.animate().translationY(hintOffset);
            if (sensorMode) {
                hintAnimation.animate().translationY(hintOffset);
                return;
            }

            hintAnimation.animate().translationX(-DensityUtils.dpToPx(this, 96));
            // In mode 3 switchMode has already moved the camera key up, so it is left alone here.
            if (this.currentMode == 4 || this.currentMode == 1 || this.currentMode == 0) {
                hideCameraKey(true);
            }
            animateBottomKey(true);
            return;
        }

        volumeDownButton.animate().translationY(0);
        volumeUpButton.animate().translationY(0);
        cancelButton.animate().translationY(0);
        cancelButton.animate().translationY(0);
        if (sensorMode) {
            hintAnimation.animate().translationY(0);
            return;
        }
        hintAnimation.animate().translationX(0);
        if (this.currentMode == 4 || this.currentMode == 1 || this.currentMode == 0) {
            hideCameraKey(false);
        }
        animateBottomKey(false);
    }

    public final void tryAndConfirm(boolean disconnectByHeartBeat) {
        Log.e("dbg", "tryAndConfirm: reconnectTime=" + reconnectCount + ",disConnectByHeartBeat=" + disconnectByHeartBeat);
        // Nothing to do while still connected.
        if (CommunicateManager.getInstance().isConnected()) {
            return;
        }
        // A loss in hand-sensor mode stops sensor collection and brings the camera preview back.
        if (this.currentMode == 3) {
            this.modeController.unregister();
            startCameraPreview();
            hideCameraKey(false);
        }
        // Only a heartbeat loss with no reconnect tried yet retries by itself, 200 ms later. That
        // retry raises the count to 1, so a second loss shows the dialog.
        if (disconnectByHeartBeat && this.reconnectCount < 1) {
            mainHandler.postDelayed(() -> retryConnect(), 200);
        } else {
            showReconnectDialog();
        }
    }

    public final void showReconnectDialog() {
        LogUtil.d("dbg", "showReconnectByScan");
        // Clearing the connection info stops key and pose sends and makes retryConnect and
        // reconnect do nothing until new info arrives.
        qrCodeInfo = null;
        if (reconnectDialog == null) {
            reconnectDialog = new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setTitle("连接中断").setCancelable(false)
                    .setNegativeButton("取消", (dialog, which) -> onCancelReconnect(dialog, which))
                    .setPositiveButton("重新连接", (dialog, which) -> onReconnectScan(dialog, which)).build();
        }
        Dialog dialog = reconnectDialog;
        // Prevents a second show while the dialog is already up.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        reconnectDialog.show();
    }

    private void retryConnect() {
        // The info may have been cleared by the reconnect dialog during the 200 ms delay.
        if (qrCodeInfo != null) {
            reconnect();
        }
    }

    public final void reconnect() {
        LogUtil.d("dbg", "reconnect");
        // The count rises and the loading dialog shows even when the info is missing or invalid
        // and no connect is attempted. A successful connect event resets the count and hides the
        // loading dialog.
        reconnectCount++;
        showLoadingDialog(this, false);
        if (qrCodeInfo != null && qrCodeInfo.isValid()) {
            connectDevice();
        }
    }

    public void togglePanel() {
        this.vibrator.vibrate(30L);

        // Works only in modes 0, 1 and 4. The video view's visibility serves as the current state,
        // and panelHidden records it for switchMode.
        if (this.currentMode == 4 || this.currentMode == 1 || this.currentMode == 0) {
            if (videoView.getVisibility() == View.VISIBLE) {

                panelHidden = true;
                cameraKeyIcon.setImageLevel(1);
                cameraGroup.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                graphicOverlay.setVisibility(View.GONE);

            } else {

                panelHidden = false;
                cameraKeyIcon.setImageLevel(0);
                cameraGroup.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                graphicOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param mode       模式ID
     * @param isFromPush 是否是推送消息切换的模式
     */
    public final void switchMode(int mode, boolean isFromPush) {
        // currentMode is written last, so the mode 1 branch can still see whether it is leaving
        // mode 3.
        Log.d("mode", "switchMode() called with: mode = [" + mode + "], isFrom = [" + isFromPush + "] ");
        if (mode == 3) {
            // Hand-sensor mode starts collection and moves the camera key away; the camera is
            // stopped only when the switch came from a remote message.
            this.setTitleText("手持感应");
            modeController.register();
            hideCameraKey(true);
            if (isFromPush) {
                stopCameraMode();
            }
        } else if (mode == 4) {
            this.setTitleText("肢体识别");
            // Applies the stored panel choice before starting the camera and the pose stream.
            if (panelHidden) {
                videoView.setVisibility(View.GONE);
                graphicOverlay.setVisibility(View.GONE);
                cameraGroup.setVisibility(View.GONE);
            } else {
                videoView.setVisibility(View.VISIBLE);
                graphicOverlay.setVisibility(View.VISIBLE);
                cameraGroup.setVisibility(View.VISIBLE);
            }

            startCameraMode();
            if (touchMode) {
                hideCameraKey(true);
            } else {
                hideCameraKey(false);
            }
        } else if (mode == 1) {
            this.setTitleText("体感控制器");
            if (touchMode) {
                hideCameraKey(true);
            } else {
                hideCameraKey(false);
            }
            if (currentMode == 3) {
                modeController.unregister();
            }
            // Mode 1 starts only the preview; an existing pose stream is left as it is.
            startCameraPreview();
        } else {
            // Any other id, 0 included, starts the camera and the pose stream like mode 4, but
            // leaves the title and views unchanged.
            startCameraMode();
        }
        currentMode = mode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(DeviceConnectEvent event) {
        LogUtil.d("dbg", "onConnectEvent:" + event.toString());

        // 连接成功，重置重连次数
        if (event.success) {
            reconnectCount = 0;
            roleText.setText(event.role + "P");
            // Keys, poses and the hand sensor go out as this seat; qrCodeInfo is null after
            // showReconnectDialog.
            if (qrCodeInfo != null) {
                qrCodeInfo.setRole(event.role);
                modeController.role = event.role;
            }
            if (reconnectDialog != null && reconnectDialog.isShowing()) {
                reconnectDialog.dismiss();
                reconnectDialog = null;
            }
            dismissLoadingDialog();
            this.setTitleText("体感控制器");
            // Success also resets the mode id to 1 and the title, without calling switchMode.
            currentMode = 1;
        } else {
            // Failure passes the timeout flag as the heartbeat case, so a timed-out connect can
            // retry once by itself.
            tryAndConfirm(event.isTimeout);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        LogUtil.d("dbg", "onDeviceDisconnectEvent");
        // Only reacts while isForeground is set; a disconnect in the background is left to the
        // reconnect in onResume.
        if (isForeground) {
            tryAndConfirm(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStyleChangeEvent(DeviceCustomMessageEvent event) {
        Log.e("SensorActivity", "SensorActivity onDeviceStyleChangeEvent:" + event.customMessage);
        if (TextUtils.isEmpty(event.customMessage)) {
            return; // 空消息直接返回
        }

        // Each field is applied only when set: numeric fields treat 0 as unset and string fields
        // treat empty as unset, so a message can change one setting alone.
        SCYDCustomMessage customMessage = JsonUtil.parse(event.customMessage, SCYDCustomMessage.class);

        // 处理模式切换
        if (customMessage.getChangePhoneStyle() != 0) {
            switchMode(customMessage.getChangePhoneStyle(), true);
        }

        // 处理延迟控制
        if (!TextUtils.isEmpty(customMessage.getIsDelayMotionControl())) {
            // Only the exact string "1" turns delay on; any other non-empty value turns it off.
            delayMotionControl = Objects.equals(customMessage.getIsDelayMotionControl(), "1");
            LogUtil.d("SensorActivity", "SensorActivity isDelayMotionControl:" + delayMotionControl);
        }

        if (!TextUtils.isEmpty(customMessage.getIsOpenMotionControl())) {
            // Only "0" disables motion control; any other non-empty value enables it.
            motionControlEnabled = !Objects.equals(customMessage.getIsOpenMotionControl(), "0");
        }

        // 处理房间逻辑
        if (customMessage.getLiveRoomId() != 0) {
            // Room id 1 means leave: the room is exited and the preview restarted, which also
            // fetches a fresh signature. Any other non-zero value is entered as the room id.
            if (customMessage.getLiveRoomId() == 1) {
                // 退出房间
                if (trtcCloud != null) {
                    trtcCloud.exitRoom();
                    startLocalPreview();
                }
            } else {
                // 进入新房间
                enterTrtcRoom(customMessage.getLiveRoomId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicePingEvent(DevicePingEvent event) {
        LogUtil.d("dbg", "SensorActivity onDevicePingEvent:" + event.ping);
        // Bands of 200 ms: 0 to 200 gives level 5, 350 gives 4, 1000 gives 1, and anything over
        // 1000 gives 0.
        if (event.ping <= 200) {
            pingIcon.setImageLevel(5);
        } else if (event.ping <= 400) {
            pingIcon.setImageLevel(4);
        } else if (event.ping <= 600) {
            pingIcon.setImageLevel(3);
        } else if (event.ping <= 800) {
            pingIcon.setImageLevel(2);
        } else if (event.ping <= 1000) {
            pingIcon.setImageLevel(1);
        } else {
            pingIcon.setImageLevel(0);
        }
    }

    @Override
    public void onBackPressed() {
        if (touchMode) return; // 触控模式下禁用返回键
        showExitDialog();
    }

    /**
     * Holds the activity weakly and hides the hint only while that reference is still set.
     */
    public class HideHintTask implements Runnable {
        public WeakReference<HummingbirdActivity> activityRef;

        public HideHintTask(HummingbirdActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (this.activityRef.get() != null) {
                hintAnimation.setVisibility(View.GONE);
            }
        }
    }

    public final void reportAccessLog() {
        // Falls back to an empty version name if the package lookup fails. The request is sent
        // with both callbacks empty, so its outcome is never used.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogAccessRequest request = new LogAccessRequest();
        request.setAppCode(AppConfig.appCode);
        request.setUserId(AppConfig.userId);
        request.setEntry(AppConfig.entry);
        request.setOrderType("free");
        request.setRole(AppConfig.role);
        request.setPlatform(AppConfig.platform);
        request.setApkVersion(versionName);
        request.setAccessCode("znjs_limb_recognition_home_column");
        request.setAccessType("column");
        request.setSourceCode("tv_controller_connection_column");
        request.setSourceType("column");
        HttpHelper.getInstance().logAccess(request, new HttpHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void success(BaseResponse response) {
            }

            @Override
            public void failure(String msg) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first menu item becomes modeMenuItem, which refreshTouchMode and the menu handler
        // rely on.
        getMenuInflater().inflate(R.menu.menu_hummingbird, menu);
        modeMenuItem = menu.getItem(0);
        return true;
    }

    //菜单点击
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Taps within 1000 ms of the previous tap are ignored, and every tap, ignored or not,
        // moves the time on. Taps at 0, 800 and 1900 ms toggle at 0 and 1900 only.
        if (R.id.hb_action_touch == id) {
            long now = new Date().getTime();
            if (now - lastMenuClickTime > 1000) {
                // From the swipe pad, the pad shrinks and its end action brings back the d-pad;
                // from the d-pad, the keys shrink and their end action shows the pad.
                if (gestureMode) {
                    modeMenuItem.setIcon(R.drawable.ic_sensor_action_touch);
                    animateModeView(true, true);
                    gestureMode = false;
                } else {
                    modeMenuItem.setIcon(R.drawable.ic_sensor_action_key);
                    animateMainButtons(true, true);
                    gestureMode = true;
                }
            }
            lastMenuClickTime = now;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTitle = "mb_gamepad_connect_column";
        // Registered before the connection info is read, so EventBus handlers can run from here
        // until onDestroy unregisters.
        EventBus.getDefault().register(this);
        //app运行时始终让屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // roleText must already be bound by initView at this point. Without the extra, qrCodeInfo
        // stays null, fromQrCode stays false and no sensor collector is created.
        if ((qrCodeInfo = (ConnectInfo) this.getIntent().getSerializableExtra("qrCodeInfoBean")) != null) {
            fromQrCode = true;
            roleText.setText(qrCodeInfo.getRole() + "P");
            modeController = new SensorCollector(this, qrCodeInfo.getRole());
            reportAccessLog();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from arriving during teardown. The handlers are emptied
        // before being nulled, so no delayed key or hint task runs afterwards.
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
        hideHintTask = null;
        // 清理延迟回调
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
        // The exit dialog is dismissed but kept, while the reconnect dialog is dismissed only if
        // it is showing.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (cameraCapture != null) {
            cameraCapture.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the connection info, which showReconnectDialog may have cleared, so onResume can
        // reconnect.
        qrCodeInfo = (ConnectInfo) this.getIntent().getSerializableExtra("qrCodeInfoBean");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("dbg", "SensorActivity onResume");
        // Reconnects only when disconnected, the info is present and the reconnect dialog is not
        // already up. It then always goes back to mode 1, which restarts the preview and sets the
        // title.
        if (!CommunicateManager.getInstance().isConnected() && qrCodeInfo != null) {
            LogUtil.d("dbg", "isConnected false");
            if (reconnectDialog == null || !reconnectDialog.isShowing()) {
                reconnect();
            }
        }

        switchMode(1, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("dbg", "SensorActivity onStop");
        // Teardown happens only while connected: the link is dropped, the hand sensor is
        // unregistered in mode 3, the camera stopped, the room left and the camera key moved up.
        // onResume later reconnects from the stored info.
        if (CommunicateManager.getInstance().isConnected()) {
            disconnectDevice();
            if (currentMode == 3) {
                modeController.unregister();
            }
            stopCameraMode();
            if (trtcCloud != null) {
                trtcCloud.exitRoom();
            }
            hideCameraKey(true);
        }
    }

    public final boolean showExitDialog() {
        // Built once and reused; the method always returns true so callers treat the event as
        // handled.
        if (exitDialog == null) {
            exitDialog = new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setTitle("确定退出体感控制器吗？")
                    .setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which))
                    .setPositiveButton("确定", (dialog, which) -> onExitConfirmed(dialog, which)).build();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }

        return true;
    }

}
