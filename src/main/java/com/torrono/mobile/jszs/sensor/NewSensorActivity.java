/*
 * Runs a phone screen that acts as a remote controller for a connected device, turning on-screen
 * buttons, swipes, body poses and a hand-held sensor into key packets sent through
 * CommunicateManager. Front-camera frames pass through ExternalTextureConverter into a MediaPipe
 * pose graph, and each landmark packet reaches onPoseLandmarks. From there, every frame goes to
 * detectMotionControl, where thresholds, a latch and hold counters turn poses into direction,
 * enter and cancel keys, and to an RxJava stream that filters, throttles and sends raw pose data
 * once switchMode has started tracking. Key and pose sends need qrCodeInfo, whose role tags each
 * packet. EventBus events on the main thread report connect results, disconnects, ping and remote
 * mode or setting changes, and they drive reconnect attempts and dialogs. Shared flags such as
 * sensorMode, gestureMode, limbMode, panelHidden and currentMode decide which inputs are live and
 * where the animated controls sit.
 */
package com.torrono.mobile.jszs.sensor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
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
import com.google.mediapipe.components.CameraHelper;
import com.google.mediapipe.components.ExternalTextureConverter;
import com.google.mediapipe.components.FrameProcessor;
import com.google.mediapipe.formats.proto.LandmarkProto;
import com.google.mediapipe.framework.AndroidAssetUtil;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.framework.ProtoUtil;
import com.google.mediapipe.glutil.EglManager;
import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.event.DeviceConnectEvent;
import com.torrono.gamepad.event.DeviceCustomMessageEvent;
import com.torrono.gamepad.event.DeviceDisconnectEvent;
import com.torrono.gamepad.event.DevicePingEvent;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.torrono.mobile.jszs.entity.PoseAngleBean;
import com.torrono.mobile.jszs.entity.SCYDCustomMessage;
import com.torrono.mobile.jszs.net.HttpHelper;
import com.torrono.mobile.jszs.net.reponse.BaseResponse;
import com.torrono.mobile.jszs.net.request.LogAccessRequest;

import app.activity.AppConfig;

import core.CameraPreviewHelper;
import app.sensor.SensorCollector;
import pose.Keypoint;
import model.ConnectInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import s3.JsonUtil;

import app.util.DensityUtils;
import app.util.MathUtils;
import r3.LogUtil;
import util.PoseDataUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.schedulers.Schedulers;

public class NewSensorActivity extends AbsBaseNormalActivity {
    /**
     * The graph file is read from the app's assets, which is why initViews initializes the native
     * asset manager before initFrameProcessor builds the processor around this name.
     */
    private static final String BINARY_GRAPH_NAME = "pose_tracking_gpu.binarypb";
    /**
     * These three stream names must match the streams declared inside the binary graph; the
     * landmark stream is the one whose packets initFrameProcessor routes to onPoseLandmarks.
     */
    private static final String INPUT_VIDEO_STREAM_NAME = "input_video";
    private static final String OUTPUT_VIDEO_STREAM_NAME = "output_video";
    private static final String OUTPUT_LANDMARKS_STREAM_NAME = "pose_landmarks";
    /**
     * openCamera passes this on every start, so only the front camera is ever opened here.
     */
    private static final CameraHelper.CameraFacing CAMERA_FACING = CameraHelper.CameraFacing.FRONT;
    private static final String TAG = "SensorActivity";

    public ConstraintLayout rootLayout;
    public TextView roleText;
    public ImageView signalIcon;
    public ImageView cameraToggle;
    public ImageView limbToggle;
    public Group cameraGroup;

    public ViewGroup controlPanel;
    public FrameLayout cameraContainer;

    /**
     * Set once in onCreate when the intent carried connection info; onConnectionDialogCancel uses
     * it to choose between closing the screen and resetting the mode flags.
     */
    public boolean fromQrCode;
    /**
     * Set from the device's custom message; when true, enter and cancel poses need a longer hold
     * and then fire through a 1000 ms delayed post instead of at once.
     */
    public boolean delayMotion = false;
    /**
     * Checked first in detectMotionControl, so false stops every pose-driven key while the raw
     * pose stream keeps running.
     */
    public boolean motionControlEnabled = true;
    // 低可见度关键点数量达到该值时丢弃本帧
    public int maxUncredibleCount = 30;
    // 关键点可见度低于该值视为不可信
    public float visibilityThreshold = 0.2f;
    // 计算角度使用的屏幕比例，默认 1:1。
    public float[] screenScale = new float[]{1, 1};
    // 隐藏手势提示的延迟任务
    public HideHintTask hideHintTask = new HideHintTask(this);

    //页面切换的Item
    public MenuItem modeMenuItem;
    /**
     * Time of the latest mode-menu click, whether or not it was accepted; onOptionsItemSelected
     * ignores a click that comes within 1000 ms of it.
     */
    public long lastMenuClickTime;
    /**
     * false keeps the on-screen d-pad shown and the swipe area off; true hides the d-pad, shows
     * the key-mode animation and lets cameraContainer turn swipes and taps into keys.
     */
    public boolean sensorMode;
    /**
     * Mode number last passed to switchMode, or set to 1 by a successful connect; 3 means
     * handheldSensor is registered, and togglePanel and animateGestureLayout only act in modes 0,
     * 1 and 4.
     */
    public int currentMode = 1;
    /**
     * Toggled by tapping gestureHint; while true, back is ignored, the up arrow is hidden, and
     * neither the key buttons nor the swipe area send anything.
     */
    public boolean gestureMode;
    /**
     * Toggled by limbToggle; while true, the key buttons leave touches unconsumed and the swipe
     * area is off.
     */
    public boolean limbMode;
    /**
     * Remembers the togglePanel choice so the camera-started listener and switchMode(4) restore
     * the same panel visibility.
     */
    public boolean panelHidden;
    /**
     * Position of the last ACTION_DOWN on cameraContainer; the matching ACTION_UP measures the
     * swipe from this point.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Created once by initTextureConverter in onResume and attached to the camera texture in
     * surfaceChanged; it hands camera frames to frameProcessor.
     */
    public ExternalTextureConverter textureConverter;

    /**
     * All key buttons share onKeyButtonTouch, which tells them apart by view id.
     */
    public ImageButton okButton;
    public ImageButton upButton;
    public ImageButton rightButton;
    public ImageButton downButton;
    public ImageButton leftButton;

    /**
     * These three are moved down by animateGestureLayout; menuButton sends the same code pair as
     * sendCancelKey.
     */
    public ImageButton volumeDownButton;
    public ImageButton volumeUpButton;
    public ImageButton menuButton;

    /**
     * Tapping it toggles gestureMode; its visibility also serves as the test for whether the hint
     * is already on screen in the touch listeners.
     */
    public LottieAnimationView gestureHint;
    /**
     * Lottie view that animateKeyModeButton scales between 0 and 1; it plays only while grown.
     */
    public LottieAnimationView keyModeAnimation;

    // Handles camera access.
    public CameraPreviewHelper cameraHelper;

    /**
     * Runs the pose graph: it receives frames from textureConverter, renders output to
     * cameraPreview's surface while one exists, and emits landmark packets.
     */
    public FrameProcessor frameProcessor;
    /**
     * Supplies the GL context shared by frameProcessor and textureConverter; initTextureConverter
     * rebuilds the processor when this is missing.
     */
    public EglManager eglManager;
    /**
     * Created in code and added to controlPanel, so hiding controlPanel also hides the preview.
     */
    public SurfaceView cameraPreview;

    // {@link SurfaceTexture} where the camera-preview frames can be accessed.
    public SurfaceTexture cameraTexture;

    /**
     * Built lazily by showReconnectDialog and set to null after a successful connect, so the next
     * failure builds a fresh dialog.
     */
    public MyAlertDialog reconnectDialog;
    /**
     * Built on first use by showExitDialog and reused afterwards.
     */
    public MyAlertDialog exitDialog;

    /**
     * Connection target and player role. While null, sendKeyEvent does nothing, sendPoseData only
     * logs and onResume does not reconnect; showReconnectDialog clears it and onRestart reloads it
     * from the intent.
     */
    public ConnectInfo qrCodeInfo;
    /**
     * Attempts since the last successful connect; tryReconnect allows at most one silent retry
     * after a heartbeat timeout while it is 0.
     */
    public int reconnectCount;
    /**
     * Bound to the looper of the thread that constructs the activity; it runs the hint-hiding task
     * and the delayed reconnect and scan-screen steps.
     */
    public Handler mainHandler = new Handler();

    //通用硬件相关
    public Vibrator vibrator;

    // ==================== 手持感应相关 ====================
    public SensorCollector handheldSensor;

    /**
     * Subscription of the running pose stream; null when none runs.
     */
    public Disposable landmarkDisposable;
    /**
     * Entry point of the pose stream: emitLandmarks pushes each parsed frame into it; null before
     * the stream subscribes and after release.
     */
    public ObservableEmitter<LandmarkProto.NormalizedLandmarkList> landmarkEmitter;

    // ==================== 上一帧姿态角 ====================
    public PoseAngleBean lastPose;

    // ==================== 防抖处理 ====================
    public boolean motionLatched = true;
    /**
     * Counts steady enter-pose frames; without delayMotion the enter key fires when it reaches 3,
     * with delayMotion a delayed send is posted when it reaches 12.
     */
    public int enterHoldCount = 0;
    /**
     * Same counting for the cancel pose, reset to 0 whenever a steady enter pose is seen.
     */
    public int cancelHoldCount = 0;
    /**
     * Holds the delayed enter send in delayMotion mode; clearing its messages cancels an enter
     * that has not yet fired.
     */
    public Handler enterHandler = new Handler();
    /**
     * Holds the delayed cancel send the same way; a steady enter pose clears it.
     */
    public Handler cancelHandler = new Handler();

    static {
        // Load all native libraries needed by the app.
        System.loadLibrary("opencv_java3");
        // Runs once when the class loads, so the native code is present before initFrameProcessor
        // or any other MediaPipe call.
        System.loadLibrary("mediapipe_jni");
    }

    /**
     * Called by Observable.create when startLandmarkStream subscribes; because of subscribeOn,
     * that happens on an io thread, so frames parsed before then find the emitter null and are
     * dropped.
     */
    private void setLandmarkEmitter(ObservableEmitter<LandmarkProto.NormalizedLandmarkList> landmarkEmitter) throws Exception {
        this.landmarkEmitter = landmarkEmitter;
    }

    // 判断是否可以视为有效姿态（低可见度点过多时丢弃）。
    private boolean isLandmarkCredible(LandmarkProto.NormalizedLandmarkList landmarkProto) throws Exception {
        // With maxUncredibleCount 30, a frame with 29 points below 0.2 visibility passes and one
        // with 30 is dropped; the count is taken over every point in the list.
        int unCredibleCount = 0;
        for (LandmarkProto.NormalizedLandmark landmark : landmarkProto.getLandmarkList()) {
            if (landmark.getVisibility() < visibilityThreshold) {
                unCredibleCount++;
            }
        }
        Log.e("data", "unCredibleCount:" + unCredibleCount);
        return unCredibleCount < maxUncredibleCount;
    }

    /**
     * Runs for each frame that passed the credibility filter and the 50 ms throttle; it reads
     * indices up to 32, so the landmark list must hold at least 33 points.
     */
    private void sendPoseData(LandmarkProto.NormalizedLandmarkList landmarkProto) throws Exception {
        List<Keypoint> landmarks = new ArrayList<>();
        for (LandmarkProto.NormalizedLandmark landmark : landmarkProto.getLandmarkList()) {
            landmarks.add(new Keypoint(landmark.getX(), landmark.getY(), landmark.getZ(), landmark.getVisibility()));
        }

        // Same six angles as computePoseAngles, from the same landmark triples and the screenScale
        // set by the latest surfaceChanged.
        float rightElbow = MathUtils.computeAngle(landmarks.get(16), landmarks.get(14), landmarks.get(12), screenScale);
        float leftElbow = MathUtils.computeAngle(landmarks.get(15), landmarks.get(13), landmarks.get(11), screenScale);
        float rightKnee = MathUtils.computeAngle(landmarks.get(24), landmarks.get(26), landmarks.get(28), screenScale);
        float leftKnee = MathUtils.computeAngle(landmarks.get(23), landmarks.get(25), landmarks.get(27), screenScale);
        float rightShoulder = MathUtils.computeAngle(landmarks.get(14), landmarks.get(12), landmarks.get(24), screenScale);
        float leftShoulder = MathUtils.computeAngle(landmarks.get(13), landmarks.get(11), landmarks.get(23), screenScale);
        // 57 values in a fixed order: 6 angles, then x and y for 13 landmarks, then z for the same
        // 13 in the same order, then x, y and z for 29 to 32; meaning is carried by position
        // alone.
        float[] data = new float[]{
                rightElbow, leftElbow, rightKnee, leftKnee, rightShoulder, leftShoulder,
                landmarks.get(12).getX(), landmarks.get(12).getY(),
                landmarks.get(14).getX(), landmarks.get(14).getY(),
                landmarks.get(16).getX(), landmarks.get(16).getY(),
                landmarks.get(11).getX(), landmarks.get(11).getY(),
                landmarks.get(13).getX(), landmarks.get(13).getY(),
                landmarks.get(15).getX(), landmarks.get(15).getY(),
                landmarks.get(24).getX(), landmarks.get(24).getY(),
                landmarks.get(26).getX(), landmarks.get(26).getY(),
                landmarks.get(28).getX(), landmarks.get(28).getY(),
                landmarks.get(23).getX(), landmarks.get(23).getY(),
                landmarks.get(25).getX(), landmarks.get(25).getY(),
                landmarks.get(27).getX(), landmarks.get(27).getY(),
                landmarks.get(0).getX(), landmarks.get(0).getY(),//0鼻子
                landmarks.get(12).getZ(), landmarks.get(14).getZ(),
                landmarks.get(16).getZ(), landmarks.get(11).getZ(),
                landmarks.get(13).getZ(), landmarks.get(15).getZ(),
                landmarks.get(24).getZ(), landmarks.get(26).getZ(),
                landmarks.get(28).getZ(), landmarks.get(23).getZ(),
                landmarks.get(25).getZ(), landmarks.get(27).getZ(),
                landmarks.get(0).getZ(),//0鼻子
                landmarks.get(29).getX(), landmarks.get(29).getY(), landmarks.get(29).getZ(),
                landmarks.get(30).getX(), landmarks.get(30).getY(), landmarks.get(30).getZ(),
                landmarks.get(31).getX(), landmarks.get(31).getY(), landmarks.get(31).getZ(),
                landmarks.get(32).getX(), landmarks.get(32).getY(), landmarks.get(32).getZ()
        };

        // When the link is down or qrCodeInfo is null, for example after showReconnectDialog
        // cleared it, this frame is dropped rather than queued.
        if (!CommunicateManager.getInstance().isConnected() || qrCodeInfo == null) {
            Log.e("data", "connect error");
        } else {
            Log.e("data", "sendRawData");
            // The role tags the packet with this phone's seat, which onConnectEvent updates after
            // each successful connect.
            byte[] dockingRawData = PoseDataUtils.buildPoseData(qrCodeInfo.getRole(), data);
            CommunicateManager.getInstance().sendRawData(dockingRawData);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.v2_activity_sensor;
    }

    @Override
    public void initViews() {
        // Order matters below: the preview view must exist before setupCameraPreview adds it to
        // controlPanel, and the asset manager and landmark type name are registered before
        // initFrameProcessor loads the graph.
        setTitleText("体感控制器");
        rootLayout = findViewById(R.id.root_view);
        roleText = findViewById(R.id.role_tv);
        signalIcon = findViewById(R.id.signal_icon);
        cameraToggle = findViewById(R.id.camera_toggle);
        limbToggle = findViewById(R.id.limb_toggle);
        cameraGroup = findViewById(R.id.camera_group);
        controlPanel = findViewById(R.id.control_panel);
        cameraContainer = findViewById(R.id.camera_container);
        okButton = findViewById(R.id.ok_btn);
        upButton = findViewById(R.id.up_btn);
        rightButton = findViewById(R.id.right_btn);
        downButton = findViewById(R.id.down_btn);
        leftButton = findViewById(R.id.left_btn);
        volumeDownButton = findViewById(R.id.volume_down_button);
        volumeUpButton = findViewById(R.id.volume_up_button);
        menuButton = findViewById(R.id.quit_btn);
        gestureHint = findViewById(R.id.gesture_hint);
        keyModeAnimation = findViewById(R.id.key_mode_animation);
        cameraPreview = new SurfaceView(this);
        setupCameraPreview();

        // Initialize asset manager so that MediaPipe native libraries can access the app assets,
        // e.g., binary graphs.
        AndroidAssetUtil.initializeNativeAssetManager(this);
        ProtoUtil.registerTypeName(LandmarkProto.NormalizedLandmarkList.class, "mediapipe.NormalizedLandmarkList");
        initFrameProcessor();

        // Frames reach the graph only after this listener stores the texture and surfaceChanged
        // attaches the converter to it.
        cameraHelper = new CameraPreviewHelper();
        cameraHelper.setOnCameraStartedListener(
                surfaceTexture -> {
                    cameraTexture = surfaceTexture;
                    // Make the display visible.
                    if (cameraPreview != null) {
                        cameraPreview.setVisibility(View.VISIBLE);
                    }
                    // Keeps the togglePanel choice across camera restarts.
                    if (panelHidden) {
                        cameraGroup.setVisibility(View.GONE);
                    } else {
                        cameraGroup.setVisibility(View.VISIBLE);
                    }
                });

        // Starts with the key-mode animation shrunk to 0 and no end listener, matching sensorMode
        // false, where the d-pad is shown.
        animateKeyModeButton(true, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListeners() {
        // Returns false so the touch still reaches child views; in gesture mode its only effect is
        // bringing the hint back.
        rootLayout.setOnTouchListener((view, motionEvent) -> {
            if (gestureMode) {
                if (gestureHint.getVisibility() == View.GONE) {
                    showGestureHint();
                }
            }
            return false;
        });
        cameraContainer.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            // The swipe area works only in sensorMode with gesture and limb modes off; returning
            // false leaves the touch unconsumed.
            if (!sensorMode || gestureMode || limbMode) {
                return false;
            }

            // Only down and up are tracked and moves between them are ignored, so a swipe is
            // judged from its two endpoints.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                float curX = motionEvent.getX();
                float curY = motionEvent.getY();
                if (action == MotionEvent.ACTION_DOWN) {
                    touchDownX = curX;
                    touchDownY = curY;
                } else {
                    float moveX = curX - touchDownX;
                    float moveY = curY - touchDownY;
                    int scaledTouchSlop = ViewConfiguration.get(NewSensorActivity.this).getScaledTouchSlop();

                    // A swipe needs either axis past the touch slop; a shorter move is a tap and
                    // sends the centre key. For example, 200 px right and 3 px down sends right.
                    if (Math.abs(moveX) > scaledTouchSlop || Math.abs(moveY) > scaledTouchSlop) {
                        // A tie goes vertical: with equal absolute moveX and moveY, the strict
                        // comparison fails and up or down is sent.
                        if (Math.abs(moveX) > Math.abs(moveY)) {
                            if (moveX > 0) {
                                vibrator.vibrate(30);
                                // Each swipe or tap sends a whole press at once: action 1 then
                                // action 3, the same pair onKeyButtonTouch sends on press and
                                // release.
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
                            } else {
                                vibrator.vibrate(30);
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
                            }
                        } else {
                            if (moveY > 0) {
                                vibrator.vibrate(30);
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
                            } else {
                                vibrator.vibrate(30);
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
                                sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
                            }
                        }
                    } else {
                        vibrator.vibrate(30);
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
                    }
                }
                // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
                return true;
            }

            return false;
        });

        // Tapping the hint flips gesture mode; the limb toggle flips limb mode.
        gestureHint.setOnClickListener(view -> toggleGestureMode());
        limbToggle.setOnClickListener(view -> toggleLimbMode());

        // Panel toggling takes effect only in modes 0, 1 and 4.
        cameraToggle.setOnClickListener(view -> togglePanel());

        // All eight buttons share one handler that branches on the view id.
        okButton.setOnTouchListener(this::onKeyButtonTouch);
        upButton.setOnTouchListener(this::onKeyButtonTouch);
        rightButton.setOnTouchListener(this::onKeyButtonTouch);
        downButton.setOnTouchListener(this::onKeyButtonTouch);
        leftButton.setOnTouchListener(this::onKeyButtonTouch);
        volumeDownButton.setOnTouchListener(this::onKeyButtonTouch);
        volumeUpButton.setOnTouchListener(this::onKeyButtonTouch);
        menuButton.setOnTouchListener(this::onKeyButtonTouch);
    }

    /**
     * updateModeUi then refreshes the menu, up arrow and hint and moves the buttons to match the
     * new flag.
     */
    public void toggleGestureMode() {
        vibrator.vibrate(30);
        gestureMode = !gestureMode;
        updateModeUi();
    }

    /**
     * Image level 1 marks limb mode on; animateButtons moves the same controls that gesture mode
     * moves.
     */
    public void toggleLimbMode() {
        vibrator.vibrate(30);
        if (limbMode) {
            limbToggle.setImageLevel(0);
            animateButtons(false);
            limbMode = false;
        } else {
            limbToggle.setImageLevel(1);
            limbMode = true;
            animateButtons(true);
        }
    }

    /**
     * In any mode other than 0, 1 and 4 a tap only vibrates; otherwise it flips the panel and
     * camera group together and records the choice in panelHidden.
     */
    public void togglePanel() {
        vibrator.vibrate(30);
        if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
            if (controlPanel.getVisibility() == View.VISIBLE) {
                panelHidden = true;
                cameraToggle.setImageLevel(1);
                cameraGroup.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
            } else {
                panelHidden = false;
                cameraToggle.setImageLevel(0);
                cameraGroup.setVisibility(View.VISIBLE);
                controlPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers surface callbacks that link the graph output and the converter to the preview;
     * they fire only once the view has a surface, and each returns early when the processor or
     * converter is not there yet.
     */
    public final void setupCameraPreview() {
        if (cameraPreview == null) {
            return;
        }
        cameraPreview.setVisibility(View.GONE);
        // Set up the views.
        controlPanel.addView(cameraPreview);

        cameraPreview
                .getHolder()
                .addCallback(
                        new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder holder) {
                                if (frameProcessor == null) {
                                    return;
                                }
                                // Outside gesture mode the camera toggle slides back into view
                                // whenever a surface appears.
                                if (!gestureMode) {
                                    setCameraKeyHidden(false);
                                }
                                // Graph output renders into this surface until surfaceDestroyed
                                // clears it.
                                frameProcessor.getVideoSurfaceOutput().setSurface(holder.getSurface());
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                                // (Re-)Compute the ideal size of the camera-preview display (the area that the
                                // camera-preview frames get rendered onto, potentially with scaling and rotation)
                                // based on the size of the SurfaceView that contains the display.
                                Size viewSize = new Size(width, height);
                                // surfaceChanged reads cameraHelper, which initViews assigns after
                                // these callbacks are registered.
                                Size displaySize = cameraHelper.computeDisplaySizeFromViewSize(viewSize);
                                boolean isCameraRotated = cameraHelper.isCameraRotated();

                                // This scale feeds every angle computed afterwards in sendPoseData
                                // and computePoseAngles.
                                screenScale = MathUtils.computeScale(width, height);
                                // Connect the converter to the camera-preview frames as its input (via
                                // previewFrameTexture), and configure the output width and height as the computed
                                // display size.
                                if (textureConverter == null) {
                                    return;
                                }
                                // Width and height swap when the camera is rotated: a computed
                                // display of 1080 by 1440 gives the converter 1440 by 1080.
                                textureConverter.setSurfaceTextureAndAttachToGLContext(
                                        cameraTexture,
                                        isCameraRotated ? displaySize.getHeight() : displaySize.getWidth(),
                                        isCameraRotated ? displaySize.getWidth() : displaySize.getHeight());
                                try {
                                    // A failure to update the texture is only logged, and the
                                    // surface change completes anyway.
                                    cameraTexture.updateTexImage();
                                } catch (Exception exception) {
                                    Log.e(TAG, "surfaceChanged: " + exception.getMessage());
                                }
                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder) {
                                if (frameProcessor == null) {
                                    return;
                                }
                                // The output is detached before the surface goes away so the graph
                                // stops rendering into it.
                                frameProcessor.getVideoSurfaceOutput().setSurface(null);
                            }
                        });
    }

    @SuppressLint("CheckResult")
    public final void emitLandmarks(LandmarkProto.NormalizedLandmarkList landmarks) {
        Log.e("data", "parsePoseLandmarksDebugString, sensorDataEmitter:" + landmarkEmitter);
        if (landmarkEmitter != null) {
            landmarkEmitter.onNext(landmarks);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing in gesture mode; otherwise it asks for confirmation before leaving.
        if (gestureMode) {
            return;
        }
        showExitDialog();
    }

    @Override
    public boolean interceptHomeUp() {
        // showExitDialog returns true in every case, so the up arrow never navigates on its own
        // and always opens the dialog.
        return showExitDialog();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restores the connection target from the intent, undoing the null set by
        // showReconnectDialog, so the following onResume can reconnect.
        qrCodeInfo = (ConnectInfo) getIntent().getSerializableExtra("qrCodeInfoBean");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("gpj", "SensorActivity onResume");

        // Reconnects only with a known target and when no reconnect dialog is up, so returning
        // while the dialog shows does not start another attempt.
        if (!CommunicateManager.getInstance().isConnected() && qrCodeInfo != null) {
            LogUtil.log("gpj", "isConnected false");
            if (reconnectDialog == null || !reconnectDialog.isShowing()) {
                reconnect();
            }
        }

        // 准备纹理转换器（帧数据源绑定）
        initTextureConverter();
        // Every resume re-enters mode 1: the camera opens, no pose stream is started, and the
        // hand-held sensor is unregistered if mode 3 was active.
        switchMode(1, false);
    }

    @Override
    public void onStop() {
        // Everything below runs only while connected; if the link was already down, onStop does
        // nothing beyond the base call.
        super.onStop();
        LogUtil.log("gpj", "SensorActivity onStop");
        if (CommunicateManager.getInstance().isConnected()) {
            disconnectDevice();
            if (currentMode == 3) {
                handheldSensor.unregister();
            }
            stopCameraMode();
            setCameraKeyHidden(true);
        }
    }

    /**
     * Each packet takes two paths: the pose stream through emitLandmarks, and detectMotionControl,
     * which sees every frame without the credibility filter or throttle. An exception from parsing
     * or from detectMotionControl, such as a short landmark list, is logged and drops that frame.
     */
    private void onPoseLandmarks(Packet packet) {
        try {
            byte[] landmarksRaw = PacketGetter.getProtoBytes(packet);
            LandmarkProto.NormalizedLandmarkList poseLandmarks = LandmarkProto.NormalizedLandmarkList.parseFrom(landmarksRaw);
            emitLandmarks(poseLandmarks);
            // 姿态角计算并动作映射遥控键值
            detectMotionControl(poseLandmarks);
        } catch (Exception e) {
            LogUtil.log(TAG, "failed to get proto." + e.toString());
        }
    }

    /**
     * The converter is built once and kept across pauses; flip and consumer are set before any
     * frame can arrive. When eglManager is missing the processor is rebuilt first, since the
     * converter needs its GL context.
     */
    public final void initTextureConverter() {
        if (eglManager == null) {
            initFrameProcessor();
        }
        if (textureConverter == null) {
            textureConverter = new ExternalTextureConverter(eglManager.getContext(), 2);
            textureConverter.setFlipY(true);
            textureConverter.setConsumer(frameProcessor);
        }
    }

    public final void initFrameProcessor() {
        // Each call creates a fresh GL context and a processor bound to it.
        eglManager = new EglManager(null);
        frameProcessor =
                new FrameProcessor(
                        this,
                        eglManager.getNativeContext(),
                        BINARY_GRAPH_NAME,
                        INPUT_VIDEO_STREAM_NAME,
                        OUTPUT_VIDEO_STREAM_NAME);
        frameProcessor.getVideoSurfaceOutput().setFlipY(true);
        // Every packet on the landmark stream goes to onPoseLandmarks.
        frameProcessor.addPacketCallback(
                OUTPUT_LANDMARKS_STREAM_NAME,
                packet -> onPoseLandmarks(packet));
    }

    public void openCamera() {
        Log.e("gpj", "startCamera");
        // The start is skipped while the camera runs, so repeated mode switches open it once.
        if (!cameraHelper.isCameraStarted()) {
            cameraHelper.startCamera(this, CAMERA_FACING, null, null);
        }
    }

    public final void startLandmarkStream() {
        // Releasing first keeps a single stream and a single emitter alive.
        releaseLandmarkSubscription();
        // The filter runs before the throttle, so only credible frames open a 50 ms window:
        // credible frames at 0, 33, 66 and 100 ms send those at 0 and 66. Downstream steps run on
        // the thread that calls onNext.
        landmarkDisposable = Observable.<LandmarkProto.NormalizedLandmarkList>create(em -> setLandmarkEmitter(em))
                .filter(this::isLandmarkCredible)
                .throttleFirst(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(l -> sendPoseData(l));
    }

    public final void releaseLandmarkSubscription() {
        if (landmarkDisposable != null && !landmarkDisposable.isDisposed()) {
            // Clearing the emitter first makes emitLandmarks stop pushing before the chain is torn
            // down.
            landmarkEmitter = null;
            landmarkDisposable.dispose();
        }
        // Reset even when already disposed, so null means no live stream.
        landmarkDisposable = null;
    }

    public final void stopCameraMode() {
        // Each step checks for a missing view or a stopped camera first, so onStop, the dialogs
        // and switchMode can all call it without tracking what is running.
        Log.e(TAG, "stopCameraMode");
        if (cameraPreview != null) {
            cameraPreview.setVisibility(View.GONE);
        }
        if (cameraGroup != null) {
            cameraGroup.setVisibility(View.GONE);
        }
        setCameraKeyHidden(true);
        if (cameraHelper != null && cameraHelper.isCameraStarted()) {
            cameraHelper.stopCamera();
        }
        // The pose stream survives onStop and is released only when the activity is finishing,
        // or else at destroy.
        if (this.isFinishing()) {
            releaseLandmarkSubscription();
        }
    }

    //通用方法

    public boolean onKeyButtonTouch(View view, MotionEvent event) {
        // Touches in limb or gesture mode, and actions other than down and up, are left unconsumed
        // and send nothing.
        int action = event.getAction();
        // Prevent touches during limb mode.
        if (limbMode) {
            return false;
        }
        if (gestureMode) {
            if (gestureHint.getVisibility() == View.GONE) {
                showGestureHint();
            }
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }

        // 1 is sent on press and 3 on release; every synthetic key elsewhere in the file sends 1
        // then 3 back to back.
        int sendAction = MotionEvent.ACTION_UP == action ? 3 : 1;
        if (action == MotionEvent.ACTION_DOWN) {
            // Vibration happens on press only.
            vibrator.vibrate(30);
        }

        int id = view.getId();
        // Each branch swaps between the pressed and normal drawable and sends the key with the
        // same action code.
        if (id == R.id.up_btn) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_up_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_up_btn_normal));
            }
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) sendAction);
        } else if (id == R.id.down_btn) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_down_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_down_btn_normal));
            }
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) sendAction);
        } else if (id == R.id.left_btn) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_left_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_left_btn_normal));
            }
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) sendAction);
        } else if (id == R.id.right_btn) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_right_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_right_btn_normal));
            }
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) sendAction);
        } else if (id == R.id.ok_btn) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_ok_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_ok_btn_normal));
            }
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) sendAction);
        } else if (id == R.id.quit_btn) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_menu_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_menu_btn_normal));
            }
            // The menu button sends the code pair that sendCancelKey uses.
            sendKeyEvent(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) sendAction);
        } else if (id == R.id.volume_up_button) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_volume_up_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_volume_up_btn_normal));
            }
            sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, (byte) sendAction);
        } else if (id == R.id.volume_down_button) {
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_volume_down_btn_press));
            } else {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.v2_volume_down_btn_normal));
            }
            sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, (byte) sendAction);
        }
        // Returns true for any down or up, even from an unmatched id, so the view keeps receiving
        // that gesture's events.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.v2_options_sensor, menu);
        // The first item is the mode toggle; updateModeUi and onOptionsItemSelected use it, so
        // they expect the menu to exist.
        modeMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (R.id.action_mode == id) {
            // Clicks within 1000 ms of the previous click are ignored; an accepted click flips
            // sensorMode and starts the matching animation.
            long curTime = new Date().getTime();
            if (curTime - lastMenuClickTime > 1000) {
                if (sensorMode) {
                    modeMenuItem.setIcon(R.drawable.v2_icon_sensor_btn);
                    animateKeyModeButton(true, true);
                    sensorMode = false;
                } else {
                    modeMenuItem.setIcon(R.drawable.v2_icon_key_btn);
                    animateSensorButtons(true, true);
                    sensorMode = true;
                }
            }
            // Updated even for ignored clicks: clicks at 0, 600 and 1200 ms accept only the first,
            // since each later one is within 1000 ms of the click before it.
            lastMenuClickTime = curTime;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * show true shrinks the d-pad to scale 0 and pulls each arrow 69 dp toward the centre; false
     * restores scale 1 and a 0 dp offset. Only the animated version attaches the end listener that
     * brings the key-mode animation back unless limb mode is on.
     */
    public final void animateSensorButtons(boolean show, boolean withAnimation) {
        if (show) {
            int translationY = DensityUtils.dpToPx(this, 69);
            ViewPropertyAnimator scaleAnimator = okButton.animate().scaleX(0).scaleY(0);
            if (withAnimation) {
                scaleAnimator.setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!limbMode) {
                            animateKeyModeButton(false, false);
                        }
                        showToast("触控模式");
                    }
                });
            } else {
                scaleAnimator.setDuration(500);
            }
            scaleAnimator.start();
            upButton.animate().scaleX(0).scaleY(0).translationY(translationY).setDuration(500);
            rightButton.animate().scaleX(0).scaleY(0).translationX(-translationY).setDuration(500);
            downButton.animate().scaleX(0).scaleY(0).translationY(-translationY).setDuration(500);
            leftButton.animate().scaleX(0).scaleY(0).translationX(translationY).setDuration(500);
        } else {
            int translationY = DensityUtils.dpToPx(this, 0);
            // Clearing the listener keeps the earlier end callback from firing on this restore,
            // because a view's animate() hands back the same animator each time.
            okButton.animate().scaleX(1).scaleY(1).setDuration(500).setListener(null);
            upButton.animate().scaleX(1).scaleY(1).translationY(-translationY).setDuration(500);
            rightButton.animate().scaleX(1).scaleY(1).translationX(translationY).setDuration(500);
            downButton.animate().scaleX(1).scaleY(1).translationY(translationY).setDuration(500);
            leftButton.animate().scaleX(1).scaleY(1).translationX(-translationY).setDuration(500);
        }
    }

    /**
     * 显示退出对话框
     */
    public final boolean showExitDialog() {
        // Built once and reused; the result is true in every case, which interceptHomeUp passes on
        // as handled.
        if (exitDialog == null) {
            exitDialog = new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setMessage("确定退出体感控制器吗？")
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("确定", (dialog, which) -> onExitConfirmed(dialog, which))
                    .build();
        }

        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
        return true;
    }

    /**
     * Slides the camera toggle 65 dp up out of place, or back to 0; only translation changes,
     * never visibility.
     */
    public final void setCameraKeyHidden(boolean hide) {
        Log.e(TAG, "hideCameraKey: hide=" + hide);
        if (hide) {
            int height = DensityUtils.dpToPx(this, 65);
            cameraToggle.animate().translationY(-height);
        } else {
            cameraToggle.animate().translationY(0);
        }
    }

    /**
     * show true shrinks the key-mode animation to 0; with animation, its end listener pauses
     * playback, drops cameraContainer's elevation to 0 and restores the d-pad unless limb mode is
     * on. show false plays it, grows it to 1 and raises cameraContainer to elevation 5.
     */
    public final void animateKeyModeButton(boolean show, boolean animation) {
        if (show) {
            ViewPropertyAnimator visibilityAnimator = keyModeAnimation.animate().scaleX(0).scaleY(0);
            if (animation) {
                visibilityAnimator.setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        keyModeAnimation.pauseAnimation();
                        cameraContainer.setElevation(0);
                        if (!limbMode) {
                            animateSensorButtons(false, false);
                        }
                        showToast("按键模式");
                    }
                });
            } else {
                visibilityAnimator.setDuration(500);
            }
            visibilityAnimator.start();
        } else {
            keyModeAnimation.playAnimation();
            keyModeAnimation.animate().scaleX(1).scaleY(1).setDuration(500).setListener(null);
            cameraContainer.setElevation(5);
        }
    }

    /**
     * Slides the limb toggle 65 dp up, or back to 0.
     */
    public final void animateLimbToggle(boolean show) {
        if (show) {
            int height = DensityUtils.dpToPx(this, 65);
            limbToggle.animate().translationY(-height);
        } else {
            limbToggle.animate().translationY(0);
        }
    }

    /**
     * show true moves the volume and menu buttons down, then either moves the hint down in limb
     * mode or slides it 96 dp left and raises the camera and limb toggles; false reverses
     * whichever branch the current limbMode selects.
     */
    public final void animateGestureLayout(boolean show) {
        int translationY = DensityUtils.dpToPx(this, 210);
        if (show) {
            volumeDownButton.animate().translationY(translationY);
            volumeUpButton.animate().translationY(translationY);
            menuButton.animate().translationY(translationY);

            int hintTranslationY = DensityUtils.dpToPx(this, 135);
            menuButton.animate().translationY(hintTranslationY);
            if (limbMode) {
                gestureHint.animate().translationY(hintTranslationY);
            } else {
                int translationX = DensityUtils.dpToPx(this, 96);
                gestureHint.animate().translationX(-translationX);
                if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
                    setCameraKeyHidden(true);
                }
                animateLimbToggle(true);
            }
        } else {
            volumeDownButton.animate().translationY(0);
            volumeUpButton.animate().translationY(0);
            menuButton.animate().translationY(0);
            menuButton.animate().translationY(0);
            if (limbMode) {
                gestureHint.animate().translationY(0);
            } else {
                gestureHint.animate().translationX(0);
                if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
                    setCameraKeyHidden(false);
                }
                animateLimbToggle(false);
            }
        }
    }

    /**
     * Reposting restarts the 3000 ms timer, so touches at 0 and 2000 ms hide the hint at 5000 ms.
     */
    public final void showGestureHint() {
        gestureHint.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideHintTask);
        mainHandler.postDelayed(hideHintTask, 3000);
    }

    /**
     * Posted on mainHandler; the weak reference lets the task skip its work once the activity is
     * gone.
     */
    public class HideHintTask implements Runnable {
        public WeakReference<NewSensorActivity> activityRef;

        public HideHintTask(NewSensorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            NewSensorActivity activity = activityRef.get();
            if (activity != null) {
                gestureHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The mode menu shows only with both gesture and limb modes off. Leaving gesture mode cancels
     * the pending hide, so a visible hint stays up showing the off animation.
     */
    public final void updateModeUi() {
        modeMenuItem.setVisible(!gestureMode && !limbMode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!gestureMode);
        gestureHint.setAnimation(gestureMode ? R.raw.v2_gesture_on_2 : R.raw.v2_gesture_off_2);
        gestureHint.playAnimation();
        if (gestureMode) {
            showGestureHint();
        } else {
            if (gestureHint.getVisibility() == View.VISIBLE) {
                mainHandler.removeCallbacks(hideHintTask);
            }
        }
        animateButtons(gestureMode);
    }

    /**
     * sensorMode picks which centre control moves: the key-mode animation when true, the d-pad
     * when false.
     */
    public final void animateButtons(boolean show) {
        if (sensorMode) {
            animateKeyModeButton(show, false);
        } else {
            animateSensorButtons(show, false);
        }
        animateGestureLayout(show);
    }

    public final void disconnectDevice() {
        LogUtil.log("gpj", "disConnect by " + TAG);
        // onStop calls this before stopping the camera and sensor.
        CommunicateManager.getInstance().disconnect();
    }

    /**
     * isFrom is true for remote requests from onDeviceStyleChangeEvent and false from onResume; it
     * matters only for mode 3, where a remote switch also stops the camera. currentMode is written
     * last so branches can still read the mode being left.
     */
    public final void switchMode(int mode, boolean isFrom) {
        Log.d(TAG, "switchMode() called with: mode = [" + mode + "], isFrom = [" + isFrom + "] ");
        // 每种模式下需要独立流程
        if (mode == 3) {
            setTitleText("手持感应");
            // Needs handheldSensor, which onCreate builds only when the intent carried connection
            // info.
            handheldSensor.register();
            setCameraKeyHidden(true);
            if (isFrom) {
                stopCameraMode();
            }
        } else {
            if (mode == 4) {
                setTitleText("肢体识别");
                if (panelHidden) {
                    controlPanel.setVisibility(View.GONE);
                    cameraGroup.setVisibility(View.GONE);
                } else {
                    controlPanel.setVisibility(View.VISIBLE);
                    cameraGroup.setVisibility(View.VISIBLE);
                }
                // Mode 4 and any mode other than 1 and 3 start both camera and pose stream; mode 1
                // opens only the camera, so poses there drive keys but send no raw pose data.
                startTracking();
                if (gestureMode) {
                    setCameraKeyHidden(true);
                } else {
                    setCameraKeyHidden(false);
                }
            } else if (mode == 1) {
                setTitleText("体感控制器");
                if (gestureMode) {
                    setCameraKeyHidden(true);
                } else {
                    setCameraKeyHidden(false);
                }
                if (currentMode == 3) {
                    handheldSensor.unregister();
                }
                // A pose stream already started in another mode is not released on the way into
                // mode 1.
                openCamera();
            } else {
                startTracking();
            }
        }

        currentMode = mode;
    }

    /**
     * Opens the camera if needed, then replaces any running pose stream with a new one.
     */
    public final void startTracking() {
        Log.e(TAG, "startCamera");
        openCamera();
        startLandmarkStream();
    }

    /**
     * Applies JSON custom messages on the main thread; each field applies only when present, so
     * one message can change a single setting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStyleChangeEvent(DeviceCustomMessageEvent event) {
        Log.e(TAG, "SensorActivity onDeviceStyleChangeEvent:" + event.customMessage);
        if (!TextUtils.isEmpty(event.customMessage)) {
            SCYDCustomMessage message = JsonUtil.parse(event.customMessage, SCYDCustomMessage.class);
            // 0 means no mode change.
            if (message.getChangePhoneStyle() != 0) {
                switchMode(message.getChangePhoneStyle(), true);
            }
            if (!TextUtils.isEmpty(message.getIsDelayMotionControl())) {
                //延迟动作控制
                delayMotion = Objects.equals(message.getIsDelayMotionControl(), "1");
                LogUtil.log(TAG, "SensorActivity isDelayMotionControl:" + delayMotion);
            }

            if (!TextUtils.isEmpty(message.getIsOpenMotionControl())) {
                //动作控制开关
                motionControlEnabled = !Objects.equals(message.getIsOpenMotionControl(), "0");
            }
        }
    }

    /**
     * Turns one frame into at most one direction key, plus progress toward enter and cancel.
     * Direction keys need the latch released; enter and cancel need a steady pose held over
     * several frames. Runs for every packet, even when the pose stream is off.
     */
    public final void detectMotionControl(LandmarkProto.NormalizedLandmarkList landmarkProto) {
        if (!motionControlEnabled) return;
        List<Keypoint> landmarks = new ArrayList<>();
        for (LandmarkProto.NormalizedLandmark landmark : landmarkProto.getLandmarkList()) {
            landmarks.add(new Keypoint(landmark.getX(), landmark.getY(), landmark.getZ(), landmark.getVisibility()));
        }

        PoseAngleBean currentPose = computePoseAngles(landmarks);

        // While both 15.y > 13.y and 16.y > 14.y, the counters restart every frame, so enter and
        // cancel can only build up while at least one of these fails; any pending delayed send is
        // dropped too.
        if (landmarks.get(15).getY() > landmarks.get(13).getY()
                && landmarks.get(16).getY() > landmarks.get(14).getY()) {
            enterHoldCount = 0;
            cancelHoldCount = 0;
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
            }
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
            }
        }

        // Direction keys need landmark 15 to come within 0.04 of 13 on both axes first; since
        // every direction test needs a gap over 0.05, the unlatching frame itself never sends one.
        if (Math.abs(landmarks.get(15).getY() - landmarks.get(13).getY()) < 0.04 &&
                Math.abs(landmarks.get(15).getX() - landmarks.get(13).getX()) < 0.04) {
            motionLatched = false;
        }

        // Tests run in this order, so a move of 0.06 on both axes sends up or down, never left or
        // right. Only down skips the 16.y > 14.y test.
        if ((landmarks.get(13).getY() - landmarks.get(15).getY()) > 0.05 &&
                !motionLatched && landmarks.get(16).getY() > landmarks.get(14).getY()) {
            //up
            motionLatched = true;
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
            // Pending delayed enter or cancel sends are dropped here, while both counters keep
            // their values.
            cancelPendingHolds();
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode up");
            return;
        } else if ((landmarks.get(15).getY() - landmarks.get(13).getY()) > 0.05 &&
                !motionLatched) {
            //down
            motionLatched = true;
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
            cancelPendingHolds();
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode down");
            return;
        } else if ((landmarks.get(13).getX() - landmarks.get(15).getX()) > 0.05 &&
                !motionLatched && landmarks.get(16).getY() > landmarks.get(14).getY()) {
            //left
            motionLatched = true;
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
            cancelPendingHolds();
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode left");
            return;
        } else if ((landmarks.get(15).getX() - landmarks.get(13).getX()) > 0.05 &&
                !motionLatched && landmarks.get(16).getY() > landmarks.get(14).getY()) {
            //right
            motionLatched = true;
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
            sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
            Log.i("SensorActivity", "detectMotionControl: sendKeyCode right");
            cancelPendingHolds();
            return;
        } else if (isPoseSteady(currentPose) && isEnterPose(landmarks)) {
            //进入-enter
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
                cancelHoldCount = 0;
            }
            // With delayMotion, the first frame jumps 0 to 4 and later ones count up; the tenth
            // finds 12, posts enter for 1000 ms later and moves to 13, after which nothing more is
            // posted.
            if (delayMotion) {
                if (enterHoldCount <= 12) {
                    if (enterHoldCount == 12 && enterHandler != null) {
                        enterHandler.postDelayed(() -> onEnterPoseDetected(), 1000);
                    }
                    if (enterHoldCount == 0) {
                        enterHoldCount = 4;
                    } else {
                        enterHoldCount++;
                    }
                }
            } else {
                if (enterHoldCount <= 3) {
                    if (enterHoldCount == 3) {
                        Log.i("SensorActivity", "detectMotionControl: sendKeyCode enter");
                        sendEnterKey();
                    }
                    enterHoldCount++;
                }
            }
        }
        // A separate if rather than another else-if, so a frame can advance both enter and cancel;
        // seeing cancel resets the enter count and drops a pending enter.
        if (isPoseSteady(currentPose) && isCancelPose(landmarks)) {
            //取消-cancel
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
                enterHoldCount = 0;
            }
            if (delayMotion) {
                if (cancelHoldCount <= 12) {
                    if (cancelHoldCount == 12 && cancelHandler != null) {
                        cancelHandler.postDelayed(() -> onCancelPoseDetected(), 1000);
                    }
                    if (cancelHoldCount == 0) {
                        cancelHoldCount = 4;
                    } else {
                        cancelHoldCount++;
                    }
                }
            } else {
                if (cancelHoldCount <= 3) {
                    if (cancelHoldCount == 3) {
                        Log.i("SensorActivity", "detectMotionControl: sendKeyCode cancel");
                        sendCancelKey();
                    }
                    cancelHoldCount++;
                }
            }
        }
        // Reached only by frames that send no direction key, so isPoseSteady compares against the
        // latest such frame.
        lastPose = currentPose;
    }


    /**
     * Only the delayed sends are removed; the counters are left as they are.
     */
    public final void cancelPendingHolds() {
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
        }
        if (cancelHandler != null) {
            cancelHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Every key path goes through this method; without qrCodeInfo, whose role it reads, it does
     * nothing. Each key carries two codes: an Android key code and a second code chosen by the
     * caller.
     */
    public final void sendKeyEvent(int keyCode1, int keyCode2, byte keyAction) {
        if (qrCodeInfo == null) return;
        byte[] data = PoseDataUtils.buildKeyData(qrCodeInfo.getRole(), keyCode1, keyCode2, keyAction);
        CommunicateManager.getInstance().sendRawData(data);
    }

    /**
     * Full enter press: action 1 then 3 with the centre pad code pair.
     */
    public final void sendEnterKey() {
        sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
        sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
    }

    /**
     * Full cancel press: action 1 then 3 with the same pair the menu button sends.
     */
    public final void sendCancelKey() {
        sendKeyEvent(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 1);
        sendKeyEvent(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 3);
    }

    /**
     * Runs on enterHandler 1000 ms after the tenth steady enter frame unless a reset, a cancel
     * pose, a direction key or onDestroy removes it first.
     */
    private void onEnterPoseDetected() {
        Log.i("SensorActivity", "detectMotionControl: sendKeyCode enter");
        sendEnterKey();
    }

    /**
     * Runs on cancelHandler after the same 1000 ms delay and can be removed the same ways.
     */
    private void onCancelPoseDetected() {
        Log.i("SensorActivity", "detectMotionControl: sendKeyCode cancel");
        sendCancelKey();
    }

    /**
     * Stamped with wall-clock time so isPoseSteady can treat a previous pose more than 1000 ms old
     * as stale.
     */
    public final PoseAngleBean computePoseAngles(List<Keypoint> landmarks) {
        float rightElbow = MathUtils.computeAngle(landmarks.get(16), landmarks.get(14), landmarks.get(12), screenScale);
        float leftElbow = MathUtils.computeAngle(landmarks.get(15), landmarks.get(13), landmarks.get(11), screenScale);
        float rightKnee = MathUtils.computeAngle(landmarks.get(24), landmarks.get(26), landmarks.get(28), screenScale);
        float leftKnee = MathUtils.computeAngle(landmarks.get(23), landmarks.get(25), landmarks.get(27), screenScale);
        float rightShoulder = MathUtils.computeAngle(landmarks.get(14), landmarks.get(12), landmarks.get(24), screenScale);
        float leftShoulder = MathUtils.computeAngle(landmarks.get(13), landmarks.get(11), landmarks.get(23), screenScale);
        return new PoseAngleBean(rightElbow, leftElbow, rightKnee, leftKnee, rightShoulder, leftShoulder, System.currentTimeMillis());
    }

    /**
     * A pose counts as steady when there is no earlier pose, when the earlier one is more than
     * 1000 ms old, or when each of the six joint angles moved by less than 5. A pose held still
     * therefore advances the hold counters.
     */
    public final boolean isPoseSteady(PoseAngleBean curPoseAngle) {
        if (lastPose == null) {
            return true;
        }
        if (curPoseAngle.getCreateTime() - lastPose.getCreateTime() > 1000) {
            return true;
        }
        return isAngleClose(curPoseAngle.getRightElbow(), lastPose.getRightElbow()) &&
                isAngleClose(curPoseAngle.getLeftElbow(), lastPose.getLeftElbow()) &&
                isAngleClose(curPoseAngle.getRightKnee(), lastPose.getRightKnee()) &&
                isAngleClose(curPoseAngle.getLeftKnee(), lastPose.getLeftKnee()) &&
                isAngleClose(curPoseAngle.getRightShoulder(), lastPose.getRightShoulder()) &&
                isAngleClose(curPoseAngle.getLeftShoulder(), lastPose.getLeftShoulder());
    }

    /**
     * Strict comparison: a change from 90 to 94 counts as close, 90 to 95 does not.
     */
    public final boolean isAngleClose(float current, float previous) {
        return Math.abs(current - previous) < 5f;
    }

    public final boolean isEnterPose(List<Keypoint> landmarks) {
        // Requires each wrist within 0.04 of its elbow in x, both elbows within 0.04 in y, elbow y
        // above shoulder y and shoulder y above 17 or 18 on each side, and each elbow over 0.06 in
        // x outside its shoulder.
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

    public final boolean isCancelPose(List<Keypoint> landmarks) {
        // Requires both wrists and both elbows level within 0.04 in y, points 11 and 13 beyond 12
        // and 14 in x, 16.x > 15.x, and each wrist's y between landmark 0's y and its shoulder's
        // y.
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
     * 退出界面相关操作
     *
     * @param dialog
     * @param which
     */
    private void onExitConfirmed(Dialog dialog, View which){
        // stopCameraMode runs before finish(), so isFinishing is still false there and the pose
        // stream is released later in onDestroy.
        if(dialog != null){
            dialog.dismiss();
        }
        stopCameraMode();
        finish();
    }

    /**
     * 创建界面相关操作
     *
     * @param savedInstanceState
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // roleText is read below, so the views must already be bound once the base onCreate
        // returns.
        super.onCreate(savedInstanceState);
        defaultTitle = "mb_gamepad_connect_column";

        //注册 eventbus
        EventBus.getDefault().register(this);
        //屏幕恒亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //震动
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Without this extra, fromQrCode stays false, handheldSensor is never built and no access
        // report is sent; key sends stay silent until a connection target exists.
        qrCodeInfo = (ConnectInfo) getIntent().getSerializableExtra("qrCodeInfoBean");
        if (qrCodeInfo != null) {
            fromQrCode = true;
            roleText.setText(qrCodeInfo.getRole() + "P");
            //手持感应模块初始化
            handheldSensor = new SensorCollector(this, qrCodeInfo.getRole());
            //发送二维码入口打点
            reportAccess();
        }
    }

    @Override
    public void onDestroy() {
        //取消注册 eventbus
        EventBus.getDefault().unregister(this);
        // All callbacks on mainHandler, including a pending reconnect or scan launch, are removed
        // before the task reference is dropped.
        mainHandler.removeCallbacksAndMessages(null);
        hideHintTask = null;
        if (textureConverter != null) {
            textureConverter.close();
        }
        if (frameProcessor != null) {
            frameProcessor.close();
            frameProcessor = null;
        }
        releaseLandmarkSubscription();
        // 清理延迟任务
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
            // The later null checks in detectMotionControl and stopCameraMode-era code paths allow
            // these handlers to be null after destroy.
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
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 访问日志打点
     */
    public final void reportAccess() {
        // An empty version name is sent when the package lookup fails.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogAccessRequest accessRequest = new LogAccessRequest();
        accessRequest.setAppCode(AppConfig.appCode);
        accessRequest.setUserId(AppConfig.userId);
        accessRequest.setEntry(AppConfig.entry);
        accessRequest.setOrderType("free");
        accessRequest.setRole(AppConfig.role);
        accessRequest.setPlatform(AppConfig.platform);
        accessRequest.setApkVersion(versionName);
        accessRequest.setAccessCode("znjs_limb_recognition_home_column");
        accessRequest.setAccessType("column");
        accessRequest.setSourceCode("tv_controller_connection_column");
        accessRequest.setSourceType("column");
        // Both callbacks are empty, so the report's outcome never affects the screen.
        HttpHelper.getInstance().logAccess(accessRequest, new HttpHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void success(BaseResponse response) {
            }

            @Override
            public void failure(String errMsg) {
            }
        });
    }

    // ============断线重连、扫码重连===============

    /**
     * 【重连】跳转到扫码界面
     *
     * @param dialog
     * @param which
     */
    private void onReconnectByScan(Dialog dialog, View which ){
        // The camera stops first; the scan screen opens 500 ms later with "sensor" as its source.
        stopCameraMode();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QRCodeActivity.start(NewSensorActivity.this, "sensor");
            }
        }, 500);
    }

    /**
     * 连接中断对话框取消：扫码进入时退出界面，否则重置状态
     *
     * @param dialog
     * @param which
     */
    private void onConnectionDialogCancel(Dialog dialog, View which){
        // Entered from a scanned code, cancelling closes the screen; otherwise the dialog closes
        // and the count and mode flags return to their defaults.
        if (fromQrCode) {
            if(dialog != null){
                dialog.dismiss();
            }
            stopCameraMode();
            finish();
        } else {
            dialog.dismiss();
            reconnectCount = 0;
            panelHidden = false;
            gestureMode = false;
            limbMode = false;
        }
    }

    /**
     * Expects qrCodeInfo to be non-null; the count rises and the loading dialog shows even when
     * isValid is false and no connection is started.
     */
    public final void reconnect() {
        LogUtil.log("gpj", "reconnect");
        reconnectCount++;
        showLoadingDialog(this, false);
        if (qrCodeInfo.isValid()) {
            connectDevice();
        }
    }

    /**
     * A heartbeat timeout with reconnectCount 0 retries silently after 200 ms; reconnect raises
     * the count to 1, so a second failure shows the dialog. A non-timeout disconnect shows it at
     * once.
     */
    public final void tryReconnect(boolean disConnectByHeartBeat) {
        Log.e("gpj", "tryAndConfirm: reconnectTime=" + reconnectCount + ",disConnectByHeartBeat=" + disConnectByHeartBeat);
        if (!CommunicateManager.getInstance().isConnected()) {
            // Hand-held mode falls back to the camera view when the link drops.
            if (currentMode == 3) {
                handheldSensor.unregister();
                openCamera();
                setCameraKeyHidden(false);
            }
            if (!disConnectByHeartBeat || reconnectCount >= 1) {
                showReconnectDialog();
            } else {
                mainHandler.postDelayed(() -> retryReconnect(), 200);
            }
        }
    }

    private void retryReconnect() {
        // The guard covers qrCodeInfo being cleared during the 200 ms wait.
        if (qrCodeInfo != null) {
            reconnect();
        }
    }

    /**
     * Clearing qrCodeInfo makes key and pose sends do nothing and stops onResume from reconnecting
     * until onRestart reloads it.
     */
    public final void showReconnectDialog() {
        LogUtil.log("gpj", "showReconnectByScan");
        qrCodeInfo = null;//需要重扫二维码
        if (reconnectDialog == null) {
            reconnectDialog = new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setMessage("连接中断")
                    .setCancelable(false)
                    .setNegativeButton("取消", (dialog, which) -> onConnectionDialogCancel(dialog, which))
                    .setPositiveButton("重新连接", (dialog, which) -> onReconnectByScan(dialog, which))
                    .build();
        }
        if (reconnectDialog != null && !reconnectDialog.isShowing()) {
            reconnectDialog.show();
        }
    }

    /**
     * Picks the connect overload by hasPomelo; both pass the KCP address with the room and route
     * ids, and only one also passes the Pomelo address.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(DeviceConnectEvent event) {
        LogUtil.log("gpj", "onConnectEvent:" + event.toString());
        // On success the mode is reset to 1 without calling switchMode. On failure, isTimeout
        // decides whether a silent retry is tried.
        if (event.success) {
            // A success clears the attempt count so the next timeout gets its silent retry again.
            reconnectCount = 0;
            roleText.setText(event.role + "P");
            // Keys, poses and the hand sensor go out as this seat; qrCodeInfo is null after
            // showReconnectDialog.
            if (qrCodeInfo != null) {
                qrCodeInfo.setRole(event.role);
                handheldSensor.role = event.role;
            }

            if (reconnectDialog != null && reconnectDialog.isShowing()) {
                reconnectDialog.dismiss();
                // Nulling it makes showReconnectDialog build a new dialog on the next failure.
                reconnectDialog = null;
            }
            dismissLoadingDialog();
            setTitleText("体感控制器");
            // currentMode is set directly, so no camera or sensor changes happen on reconnect.
            currentMode = 1;
        } else tryReconnect(event.isTimeout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicePingEvent(DevicePingEvent event) {
        LogUtil.log("gpj", "SensorActivity onDevicePingEvent:" + event.ping);
        // Lower ping shows more bars: 350 ms gives level 4, exactly 1000 ms gives 1, and anything
        // above 1000 gives 0.
        if (event.ping <= 200) {
            signalIcon.setImageLevel(5);
        } else if (event.ping <= 400) {
            signalIcon.setImageLevel(4);
        } else if (event.ping <= 600) {
            signalIcon.setImageLevel(3);
        } else if (event.ping <= 800) {
            signalIcon.setImageLevel(2);
        } else if (event.ping <= 1000) {
            signalIcon.setImageLevel(1);
        } else {
            signalIcon.setImageLevel(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        LogUtil.log("gpj", "onDeviceDisconnectEvent");
        // Only a foreground screen reacts; passing false makes tryReconnect show the dialog
        // instead of retrying silently.
        if (isForeground) {
            tryReconnect(false);
        }
    }
}
