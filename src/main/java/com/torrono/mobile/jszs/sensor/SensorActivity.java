/*
 * Turns the phone into a remote controller that sends key messages and body-pose data through
 * KCPManager. Input comes from on-screen direction buttons, swipes on a touch pad, or arm poses
 * seen by the front camera. Camera frames go through ExternalTextureConverter into a MediaPipe
 * FrameProcessor; each pose_landmarks packet is parsed in onPoseLandmarks and sent two ways: to
 * detectMotionControl, which turns arm gestures into key presses, and through emitLandmarks into
 * the stream built by startPoseStream, whose sendPoseData sends joint angles and coordinates.
 * Shared flags (currentMode, handheldMode, touchPadEnabled, swipeControlEnabled, cameraHidden)
 * decide which input path is live and which widgets are animated in or out. initParams must build
 * the views, the GL context and the frame processor before onResume creates the texture converter
 * and applies the gamepad style, and the KCP listener is registered only once an ip and port are
 * known.
 */
package com.torrono.mobile.jszs.sensor;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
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
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.torrono.gamepad.manager.GamePadConfig;
import com.torrono.gamepad.manager.KCPManager;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.torrono.mobile.jszs.entity.PoseAngleBean;

import pose.Keypoint;
import core.CameraPreviewHelper;
import app.sensor.SensorCollector;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.util.MathUtils;
import app.util.DensityUtils;
import r3.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 感应模式界面
 **/

public class SensorActivity extends AbsBaseNormalActivity {

    static {
        // Load all native libraries needed by the app.
        System.loadLibrary("opencv_java3");
        // Both libraries load once, when the class is initialised and before any instance exists,
        // so the native FrameProcessor and EglManager created in initParams find their JNI code; a
        // missing library throws UnsatisfiedLinkError during class initialisation.
        System.loadLibrary("mediapipe_jni");
    }

    /**
     * Tags the QR scan started with startForResult, so onActivityResult knows to read role, ip and
     * port from the returned intent.
     */
    private final static int REQ_CODE_SCAN = 0x1001;
    /**
     * Tags the return from the system app-details screen opened by dismissAndOpenSettings;
     * onActivityResult then runs checkCameraPermissionAndStart again instead of reading scan data.
     */
    private final static int REQ_CODE_REQUEST_CAMERA_PERMISSION = 0x1002;
    public int role;
    /**
     * ip and port stay strings until startKcpConnection parses port with Integer.valueOf, so a
     * non-numeric port throws there. showConnectionLostDialog sets both to null, which stops
     * onResume and autoConnect from reconnecting until a new scan or onRestart supplies them
     * again.
     */
    public String ip;
    public String port;

    /**
     * 视频捕获设备
     */
    public CameraPreviewHelper cameraHelper;
    /**
     * Captured by setLandmarkSubscriber when startPoseStream builds its chain, and cleared by
     * releaseLandmarkSubscription; while it is null, emitLandmarks drops every frame, so no pose
     * data reaches sendPoseData.
     */
    public ObservableEmitter<LandmarkProto.NormalizedLandmarkList> landmarkSubscriber;
    /**
     * Built in initFrameProcessor, fed by textureConverter, closed and nulled in onDestroy; the
     * surface callbacks return early when it is null.
     */
    public FrameProcessor frameProcessor;
    /**
     * Built by the first onResume's setupTextureConverter, reused by later ones, and closed in
     * onDestroy; surfaceChanged attaches it to cameraTexture and returns early while it is null.
     */
    public ExternalTextureConverter textureConverter;
    /**
     * Registered while the activity object is being constructed; onPermissionRequestClicked
     * launches it with the camera permission, and its callback is onCameraPermissionResult.
     */
    public ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);
    /**
     * Handed over by the camera in onCameraStarted; surfaceChanged attaches it to textureConverter
     * and refreshes it with updateTexImage, so it must be set before the first surfaceChanged
     * reaches that point.
     */
    public SurfaceTexture cameraTexture;
    /**
     * One GL context shared by both pipeline ends: frameProcessor takes its native context and
     * textureConverter its Java context, so both must come from the same initFrameProcessor call.
     * setupTextureConverter rebuilds it when it is null.
     */
    public EglManager eglManager;
    /**
     * Created in code in initParams rather than in the layout, then added to cameraContainer by
     * setupCameraSurface; it stays GONE until onCameraStarted shows it, and showing it is what
     * creates its surface.
     */
    public SurfaceView cameraSurfaceView;
    /**
     * Started when the gamepad style becomes 3 and stopped again when a later style or a dropped
     * connection leaves mode 3.
     */
    public SensorCollector sensorController;
    /**
     * Handle to the chain from startPoseStream; non-null means a chain may be live, and
     * releaseLandmarkSubscription always resets it to null.
     */
    public Disposable landmarkDisposable;
    /**
     * 当前模式
     */
    public int currentMode = 1;
    /**
     * 不可见骨骼点数量的上限，达到该数量时丢弃该帧
     */
    public int minVisibleLandmarks = 15;
    /**
     * 骨骼点可见度的阈值,低于这个值认定该骨骼点不可见
     */
    public float visibilityThreshold = 0.2f;

    /**
     * 点击时的震动反馈
     */
    public Vibrator vibrator;
    /**
     * When true, onButtonTouch and onTouchPadGesture send nothing, and refreshModeUi hides the
     * mode menu item; setFunctionButtonsHidden reads it to choose which way motionAnimation
     * slides.
     */
    public boolean touchPadEnabled;
    /**
     * Updated on every menu tap, even ignored ones, so taps kept under one second apart are all
     * ignored after the first accepted one.
     */
    public long lastMenuClickTime;
    /**
     * First item of the inflated menu. refreshModeUi dereferences it, so refreshModeUi must not
     * run before onCreateOptionsMenu.
     */
    public MenuItem modeMenuItem;
    public ConstraintLayout rootLayout;
    /**
     * Pointer position stored on ACTION_DOWN in onTouchPadGesture; the swipe direction is the
     * difference at ACTION_UP.
     */
    public float touchDownX, touchDownY;
    /**
     * Flipped by the menu action. When true, the touch pad turns swipes into keys, the direction
     * buttons are scaled away and keyboardAnimation is shown; applyTouchMode reads it to choose
     * which of the two to animate.
     */
    public boolean swipeControlEnabled;
    public FrameLayout touchPad;
    /**
     * Field names differ from view ids: mainButton is R.id.centerButton, extraButtonOne is
     * R.id.zuoshang, extraButtonTwo is R.id.youshang and cancelButton is R.id.querenBtn.
     * onButtonTouch dispatches by view id, not by field.
     */
    public ImageButton mainButton, upButton, rightButton, downButton, leftButton, extraButtonOne, extraButtonTwo, cancelButton;
    public LottieAnimationView keyboardAnimation;
    public LottieAnimationView motionAnimation;
    public ViewGroup cameraContainer;
    public Group controlGroup;
    public ImageView touchToggleImage, panelToggleImage;
    /**
     * Posted on uiHandler three seconds after showMotionToggle to hide motionAnimation again;
     * onDestroy removes it from the handler before nulling the field.
     */
    public HideControlsTask hideControlsTask = new HideControlsTask(this);
    /**
     * Created when the activity object is built, so it posts to that thread's looper. It carries
     * the auto-hide task, the 200 ms reconnect and the 500 ms QR-screen start, and onDestroy
     * clears all of them.
     */
    public Handler uiHandler = new Handler();
    /**
     * When true, back presses are swallowed, and button or root touches only bring back the
     * motionAnimation toggle instead of sending keys.
     */
    public boolean handheldMode;
    /**
     * Stays {1, 1} until the first surfaceChanged replaces it with MathUtils.computeScale for
     * the view size; every MathUtils.computeAngle call receives it, so angles computed before
     * then use the default.
     */
    public float[] screenScale = {1f, 1f};
    /**
     * 帧计数器，用于跟踪姿势的持续时间
     */
    public int enterFrameCount = 0;
    /**
     * Like enterFrameCount, it counts qualifying frames for the cancel pose. Both are reset when
     * both wrists have larger y than their elbows, and each is zeroed when the opposite pose is
     * seen.
     */
    public int cancelFrameCount = 0;

    /**
     * Separate handlers let a pending delayed enter and a pending delayed cancel be removed
     * independently. Both are nulled in onDestroy, so every use first checks for null.
     */
    public Handler enterHandler = new Handler();
    public Handler cancelHandler = new Handler();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sensor;
    }

    @Override
    public void initView() {

    }

    /**
     * True only when the starting intent carried both ip and port. It decides whether cancelling
     * the connection-lost dialog closes the activity or just resets the input flags.
     */
    public boolean launchedWithConnection;

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTitle = "mb_gamepad_connect_column";
        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The vibrator is used unchecked for 30 ms haptic feedback on every button, swipe and
        // toggle.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        role = getIntent().getIntExtra("role", 0);
        ip = getIntent().getStringExtra("ip");
        port = getIntent().getStringExtra("port");
        // The listener is registered only when the intent names a target; otherwise
        // onActivityResult registers it after a scan. The connection itself is started by
        // onResume, which runs after onCreate.
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
            launchedWithConnection = true;
            // roleText must already be bound here; initParams is the only place that assigns it.
            roleText.setText(role + "P");
            registerKcpListener();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        role = getIntent().getIntExtra("role", 0);
        ip = getIntent().getStringExtra("ip");
        port = getIntent().getStringExtra("port");
    }

    @Override
    public void onDestroy() {
        // The KCP listener is removed first so no connection callback touches views while the rest
        // is torn down.
        if (kcpListener != null) {
            KCPManager.getInstance().removeKcpEventListener(kcpListener);
            kcpListener = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        hideControlsTask = null;
        // The converter feeds frames into frameProcessor, so the producer is closed before the
        // consumer.
        if (textureConverter != null) {
            textureConverter.close();
        }
        if (frameProcessor != null) {
            frameProcessor.close();
            frameProcessor = null;
        }
        releaseLandmarkSubscription();
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
            enterHandler = null;
        }
        if (cancelHandler != null) {
            cancelHandler.removeCallbacksAndMessages(null);
            cancelHandler = null;
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In handheld mode back does nothing at all; otherwise only the confirmation dialog
        // appears and the activity finishes from onExitConfirmed.
        if (handheldMode) return;
        showExitConfirmDialog();
    }

    @Override
    public boolean interceptHomeUp() {
        // showExitConfirmDialog always returns true, so the home-up action is always reported as
        // handled.
        return showExitConfirmDialog();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        // Returns false, so touches on the root still reach child views; its only job is to
        // re-show the handheld toggle.
        rootLayout.setOnTouchListener(this::onRootTouch);

        touchPad.setOnTouchListener(this::onTouchPadGesture);

        motionAnimation.setOnClickListener(this::onMotionToggleClicked);
        touchToggleImage.setOnClickListener(this::onPanelImageClicked);
        panelToggleImage.setOnClickListener(this::onPanelToggleClicked);

        // All eight buttons share one handler, which tells them apart by view id; the fields must
        // already be bound by initParams.
        mainButton.setOnTouchListener(this::onButtonTouch);
        upButton.setOnTouchListener(this::onButtonTouch);
        rightButton.setOnTouchListener(this::onButtonTouch);
        downButton.setOnTouchListener(this::onButtonTouch);
        leftButton.setOnTouchListener(this::onButtonTouch);
        extraButtonOne.setOnTouchListener(this::onButtonTouch);
        extraButtonTwo.setOnTouchListener(this::onButtonTouch);
        cancelButton.setOnTouchListener(this::onButtonTouch);
    }

    /**
     * 点击切换手持
     */
    private void onMotionToggleClicked(View view) {
        toggleHandheldMode();
    }

    /**
     * 点击切换触控板图标
     */
    private void onPanelImageClicked(View view) {
        toggleTouchPad();
    }

    /**
     * 点击切换控制面板图标
     */
    private void onPanelToggleClicked(View view) {
        onPanelToggle();
    }

    /**
     * 切换手持模式
     */
    public void toggleHandheldMode() {
        vibrator.vibrate(30);
        // The flag flips before refreshModeUi so it reads the new value; refreshModeUi then passes
        // it to applyTouchMode, which hides the controls when entering handheld mode and brings
        // them back when leaving.
        handheldMode = !handheldMode;
        refreshModeUi();
    }

    /**
     * 点击切换触控板模式
     */
    public void toggleTouchPad() {
        vibrator.vibrate(30);
        // The order matters for setFunctionButtonsHidden. When disabling, applyTouchMode(false)
        // runs while touchPadEnabled is still true, so motionAnimation's vertical offset is the
        // one reset. When enabling, the flag is set first, so the hide path moves motionAnimation
        // down rather than sideways.
        if (touchPadEnabled) {
            touchToggleImage.setImageLevel(0);
            applyTouchMode(false);
            touchPadEnabled = false;
        } else {
            touchToggleImage.setImageLevel(1);
            touchPadEnabled = true;
            applyTouchMode(true);
        }
    }


    /**
     * Returns false in touch-pad or handheld mode so the touch is not consumed. It handles only
     * ACTION_DOWN and ACTION_UP: the down event swaps in the pressed drawable, vibrates and sends
     * status 1, and the up event restores the drawable and sends status 3. Pressing the up button
     * therefore sends (19, 51, 1) then (19, 51, 3). Ids not listed send nothing but are still
     * consumed.
     */
    public boolean onButtonTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (touchPadEnabled)
            return false;
        if (handheldMode) {
            // Touching a button in handheld mode only re-shows the hidden toggle, which then
            // auto-hides after three seconds.
            if (motionAnimation.getVisibility() == View.GONE) showMotionToggle();
            return false;
        }
        // Moves and other actions are not consumed, so only the two edges of a press ever send
        // messages.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)
            return false;
        // Status 1 marks a press and 3 a release, matching the (1, 3) pairs sent elsewhere for a
        // full tap.
        byte status = 1;
        if (action == MotionEvent.ACTION_UP) {
            status = 3;
        } else {
            vibrator.vibrate(30);
        }
        int id = v.getId();
        if (id == R.id.upButton) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_up_press));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_up));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, status);
        } else if (id == R.id.downButton) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_down_press));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_down));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, status);
        } else if (id == R.id.leftButton) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_left_press));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_left));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, status);
        } else if (id == R.id.rightButton) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_right_press));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_right));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, status);
        } else if (id == R.id.centerButton) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_center_press));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_center));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, status);
        } else if (id == R.id.querenBtn) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_mainbutton_press_circle));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_mainbutton));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, status);
        } else if (id == R.id.youshang) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_topright_press));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_topright));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, status);
        } else if (id == R.id.zuoshang) {
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_topleft_press));
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_topleft));
            }
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, status);
        }
        return true;
    }

    /**
     * 控制面板开关
     */
    public void onPanelToggle() {
        vibrator.vibrate(30);
        // The panel can only be toggled in modes 0, 1 and 4; in mode 3 taps only vibrate.
        if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
            if (cameraContainer.getVisibility() == View.VISIBLE) {
                // Hiding stops the camera and releases the pose stream, so no pose data is sent
                // while hidden. cameraHidden remembers the choice so switchMode(4) and
                // onCameraStarted keep the controls hidden.
                cameraHidden = true;
                panelToggleImage.setImageLevel(1);
                controlGroup.setVisibility(View.GONE);
                cameraContainer.setVisibility(View.GONE);
                if (cameraSurfaceView != null) {
                    cameraSurfaceView.setVisibility(View.GONE);
                }
                if (cameraHelper != null && cameraHelper.isCameraStarted()) {
                    cameraHelper.stopCamera();
                }
                releaseLandmarkSubscription();
            } else {
                // Showing calls restartPoseTracking, which restarts the camera if needed and
                // builds a fresh pose stream.
                cameraHidden = false;
                panelToggleImage.setImageLevel(0);
                controlGroup.setVisibility(View.VISIBLE);
                cameraContainer.setVisibility(View.VISIBLE);
                restartPoseTracking();
            }
        }
    }

    @SuppressLint("CheckResult")
    public final void emitLandmarks(LandmarkProto.NormalizedLandmarkList landmarkList) {
        if (landmarkSubscriber != null) {
            landmarkSubscriber.onNext(landmarkList);
        }
    }

    /**
     * The subscriber is nulled before the handle's dispose() call so emitLandmarks stops forwarding at
     * once. dispose() is only called when isDisposed() returns false, but the field is nulled either way, so
     * startPoseStream always starts from null.
     */
    public final void releaseLandmarkSubscription() {
        if (landmarkDisposable != null && !landmarkDisposable.isDisposed()) {
            landmarkSubscriber = null;
            landmarkDisposable.dispose();
        }
        landmarkDisposable = null;
    }

    private boolean hasEnoughVisibleLandmarks(LandmarkProto.NormalizedLandmarkList poseLandmarks) throws Exception {
        // Counts landmarks whose visibility is below the threshold; the frame passes only if that
        // count stays under minVisibleLandmarks.
        int invisibleLandmarkCount = 0;
        for (LandmarkProto.NormalizedLandmark landmark : poseLandmarks.getLandmarkList()) {
            if (landmark.getVisibility() < visibilityThreshold) {
                invisibleLandmarkCount++;
            }
        }
        return invisibleLandmarkCount < minVisibleLandmarks;
    }

    /**
     * Packet callback registered for the pose_landmarks stream. The raw proto bytes are parsed
     * into a landmark list that goes first to the pose stream and then to gesture detection. Any
     * exception, such as a parse failure or an out-of-range landmark index, is logged and only
     * that frame is dropped.
     */
    private void onPoseLandmarks(Packet packet) {
        try {
            byte[] packetBytes = PacketGetter.getProtoBytes(packet);
            LandmarkProto.NormalizedLandmarkList poseLandmarks = LandmarkProto.NormalizedLandmarkList.parseFrom(packetBytes);
            emitLandmarks(poseLandmarks);
            detectMotionControl(poseLandmarks);
        } catch (Exception e) {
            LogUtil.log("gpj", "failed to get proto." + e);
        }
    }

    /**
     * Puts the same three extras that onCreate and onRestart read.
     */
    public static void start(Context context, int role, String ip, String port) {
        Intent intent = new Intent(context, SensorActivity.class);
        intent.putExtra("role", role);
        intent.putExtra("ip", ip);
        intent.putExtra("port", port);
        context.startActivity(intent);
    }

    @Override
    public void initParams() {
        setTitleText("体感控制器");
        // All views must be bound here before initData attaches listeners and before
        // setupCameraSurface adds the camera view to cameraContainer.
        rootLayout = findViewById(R.id.root_layout);

        roleText = findViewById(R.id.role_text);

        signalImage = findViewById(R.id.signal);

        panelToggleImage = findViewById(R.id.panel_img);
        touchToggleImage = findViewById(R.id.imageview_to_change);

        controlGroup = findViewById(R.id.controlGroup);
        cameraContainer = findViewById(R.id.camera_container);
        touchPad = findViewById(R.id.touch_pad);
        mainButton = findViewById(R.id.centerButton);
        upButton = findViewById(R.id.upButton);
        rightButton = findViewById(R.id.rightButton);
        downButton = findViewById(R.id.downButton);
        leftButton = findViewById(R.id.leftButton);
        extraButtonOne = findViewById(R.id.zuoshang);
        extraButtonTwo = findViewById(R.id.youshang);
        cancelButton = findViewById(R.id.querenBtn);
        motionAnimation = findViewById(R.id.motion_animation);
        keyboardAnimation = findViewById(R.id.keyboard_animation);

        cameraSurfaceView = new SurfaceView(this);
        setupCameraSurface();
        // Native asset access and the proto type name must be registered before
        // initFrameProcessor, so the graph file can load from assets and pose_landmarks packets
        // can be parsed as NormalizedLandmarkList.
        AndroidAssetUtil.initializeNativeAssetManager(this);
        ProtoUtil.registerTypeName(LandmarkProto.NormalizedLandmarkList.class, "mediapipe.NormalizedLandmarkList");
        initFrameProcessor();
        cameraHelper = new CameraPreviewHelper();
        // The listener is set before any startCamera call so the first camera start already
        // delivers its SurfaceTexture to onCameraStarted.
        cameraHelper.setOnCameraStartedListener(this::onCameraStarted);
        sensorController = new SensorCollector(this);
        // Starts with keyboardAnimation scaled to zero; it is only scaled back in when swipe mode
        // is chosen.
        setKeyboardAnimated(true, false);
    }

    /**
     * Starts locked. detectMotionControl unlocks it when landmark 15 comes within 0.04 of landmark
     * 13 on both axes, and each direction key locks it again, so each return to that neutral arm
     * position allows exactly one direction key.
     */
    public boolean motionLocked = true;  //记录是否锁住，true表示锁住了

    /**
     * Each angle uses three landmarks, in the order given by its variable name; for example
     * rightElbow uses 16, 14 and 12 in MediaPipe pose numbering. The timestamp lets
     * isPostureStable ignore comparisons with a stale previous frame. sendPoseData repeats the
     * same six calculations, so the two must be changed together.
     */
    public final PoseAngleBean calculatePoseAngle(List<Keypoint> listPoint) {
        float rightElbow = MathUtils.computeAngle(listPoint.get(16), listPoint.get(14), listPoint.get(12), screenScale);
        float leftElbow = MathUtils.computeAngle(listPoint.get(15), listPoint.get(13), listPoint.get(11), screenScale);
        float rightKnee = MathUtils.computeAngle(listPoint.get(24), listPoint.get(26), listPoint.get(28), screenScale);
        float leftKnee = MathUtils.computeAngle(listPoint.get(23), listPoint.get(25), listPoint.get(27), screenScale);
        float rightShoulder = MathUtils.computeAngle(listPoint.get(14), listPoint.get(12), listPoint.get(24), screenScale);
        float leftShoulder = MathUtils.computeAngle(listPoint.get(13), listPoint.get(11), listPoint.get(23), screenScale);
        return new PoseAngleBean(rightElbow, leftElbow, rightKnee, leftKnee, rightShoulder, leftShoulder, System.currentTimeMillis());
    }

    /**
     * 体感识别
     *
     * @param poseLandmarks 体感点
     */
    public final void detectMotionControl(LandmarkProto.NormalizedLandmarkList poseLandmarks) {
        // With the global flag off it returns before anything else, so lastPoseAngle is not
        // updated either.
        if (!GamePadConfig.IS_OPEN_MOTION_CONTROL) return;
        List<Keypoint> listPoint = new ArrayList<>();
        for (LandmarkProto.NormalizedLandmark landmark : poseLandmarks.getLandmarkList()) {
            listPoint.add(new Keypoint(landmark.getX(), landmark.getY(), landmark.getZ(), landmark.getVisibility()));
        }
        PoseAngleBean currentPoseAngleBean = calculatePoseAngle(listPoint);
        Log.i("gpj", "detectMotionControl currentPoseAngleBean: " + currentPoseAngleBean);
        // When both wrists have larger y than their elbows, the enter and cancel counters and any
        // delayed enter or cancel are reset. The method does not return here, so direction checks
        // still run on this frame.
        if (listPoint.get(15).getY() > listPoint.get(13).getY()
                && listPoint.get(16).getY() > listPoint.get(14).getY()) {
            enterFrameCount = 0;
            cancelFrameCount = 0;
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
            }

            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
            }
        }
        // Landmark 15 within 0.04 of landmark 13 in both x and y is the neutral position that
        // re-arms direction keys.
        if (Math.abs(listPoint.get(15).getY() - listPoint.get(13).getY()) < 0.04
                && Math.abs(listPoint.get(15).getX() - listPoint.get(13).getX()) < 0.04) {
            motionLocked = false;
        }
        // Example: elbow y 0.50 and wrist y 0.42 give 0.08, which is over 0.05, so if the right
        // wrist is below the right elbow in y the up pair (19, 51) is sent as a press and release.
        // The four direction checks run in a fixed order and each returns after sending. At most
        // one direction key goes out per frame, and on such frames lastPoseAngle is not updated.
        if (listPoint.get(13).getY() - listPoint.get(15).getY() > 0.05 && !motionLocked
                && listPoint.get(16).getY() > listPoint.get(14).getY()) {
            motionLocked = true;
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
            cancelPendingKeyCodes();
            Log.i("gpj", "detectMotionControl: sendKeyCode up");
            return;
        }
        // Unlike the other three directions, down does not require landmark 16 to have larger y
        // than landmark 14.
        if (listPoint.get(15).getY() - listPoint.get(13).getY() > 0.05 && !motionLocked) {
            motionLocked = true;
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
            cancelPendingKeyCodes();
            Log.i("gpj", "detectMotionControl: sendKeyCode down");
            return;
        }
        // Left fires when landmark 15 lies more than 0.05 below landmark 13 in x; right fires when
        // it lies more than 0.05 above it.
        if (listPoint.get(13).getX() - listPoint.get(15).getX() > 0.05 && !motionLocked
                && listPoint.get(16).getY() > listPoint.get(14).getY()) {
            motionLocked = true;
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
            cancelPendingKeyCodes();
            Log.i("gpj", "detectMotionControl: sendKeyCode left");
            return;
        }
        if (listPoint.get(15).getX() - listPoint.get(13).getX() > 0.05 && !motionLocked
                && listPoint.get(16).getY() > listPoint.get(14).getY()) {
            motionLocked = true;
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
            Log.i("gpj", "detectMotionControl: sendKeyCode right");
            cancelPendingKeyCodes();
            return;
        }
        // The enter pose counts only on frames whose joint angles barely changed; seeing it
        // cancels any pending delayed cancel and zeroes the cancel counter.
        if (isPostureStable(currentPoseAngleBean) && isEnterPose(listPoint)) {
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
                cancelFrameCount = 0;
            }
            if (GamePadConfig.IS_DELAY_MOTION_CONTROL) {
                // In delayed mode the first qualifying frame jumps the counter from 0 to 4 and
                // later frames add one. On the 10th qualifying frame the counter reads 12,
                // sendEnterKey is posted for one second later and the counter becomes 13, so it
                // posts only once per hold. The counter is not reset when the pose is simply lost,
                // only by the reset conditions above.
                if (enterFrameCount <= 12) {
                    if (enterFrameCount == 12) {
                        if (enterHandler != null) {
                            enterHandler.postDelayed(this::sendEnterKey, 1000);
                        }
                    }
                    if (enterFrameCount == 0) {
                        enterFrameCount = 4;
                    } else {
                        enterFrameCount++;
                    }
                }
            } else {
                // In immediate mode, the counter values 0 to 3 cover four qualifying frames; the
                // fourth sends enter at once and leaves the counter at 4, blocking repeats until a
                // reset.
                if (enterFrameCount <= 3) {
                    if (enterFrameCount == 3) {
                        Log.i("gpj", "detectMotionControl: sendKeyCode enter");
                        pressEnterKey();
                    }
                    enterFrameCount++;
                }
            }
        }

        // Mirror of the enter logic with the roles of the two handlers and counters swapped, so
        // the enter and cancel poses cancel each other's pending key.
        if (isPostureStable(currentPoseAngleBean) && isCancelPose(listPoint)) {
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
                enterFrameCount = 0;
            }

            if (GamePadConfig.IS_DELAY_MOTION_CONTROL) {
                if (cancelFrameCount <= 12) {
                    if (cancelFrameCount == 12) {
                        if (cancelHandler != null) {
                            cancelHandler.postDelayed(this::sendCancelKey, 1000);
                        }
                    }

                    if (cancelFrameCount == 0) {
                        cancelFrameCount = 4;
                    } else {
                        cancelFrameCount++;
                    }
                }
            } else {
                if (cancelFrameCount <= 3) {
                    if (cancelFrameCount == 3) {
                        Log.i("gpj", "detectMotionControl: sendKeyCode cancel");
                        pressCancelKey();
                    }
                    cancelFrameCount++;
                }
            }
        }
        // Stored only on frames that reach the end, so isPostureStable compares against the last
        // frame that was not cut short by a direction key.
        lastPoseAngle = currentPoseAngleBean;
    }


    /**
     * Runnable target for the one-second delayed enter; removing enterHandler's callbacks before
     * it runs cancels it.
     */
    private void sendEnterKey() {
        Log.i("gpj", "detectMotionControl: sendKeyCode enter");
        pressEnterKey();
    }

    private void sendCancelKey() {
        Log.i("gpj", "detectMotionControl: sendKeyCode cancel");
        pressCancelKey();
    }

    /**
     * Press and release go out back to back with the same pair as the querenBtn button.
     */
    public final void pressCancelKey() {
        KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 1);
        KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 3);
    }

    /**
     * Same pair as the centerButton button and a tap on the touch pad.
     */
    public final void pressEnterKey() {
        KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
        KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
    }

    /**
     * 取消等待发送的keyCode事件
     */
    public final void cancelPendingKeyCodes() {
        // Removes only the delayed posts; the frame counters keep their values.
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
        }
        if (cancelHandler != null){
            cancelHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 与上一帧相比各关节角度变化都很小时认为姿势保持不动；上一帧超过1秒时直接认为稳定
     */
    public final boolean isPostureStable(PoseAngleBean currentPoseAngle) {
        // The very first frame, or one arriving more than 1000 ms after the last stored one,
        // counts as stable without comparing angles.
        if (lastPoseAngle == null) return true;
        if (currentPoseAngle.getCreateTime() - lastPoseAngle.getCreateTime() > 1000)
            return true;

        // Every one of the six joint angles must change by less than 5 degrees; a 3 degree elbow
        // change passes, but a single knee change of 5 degrees makes the whole frame unstable.
        boolean result = isSmallAngleChange(currentPoseAngle.getRightElbow(), lastPoseAngle.getRightElbow())
                && isSmallAngleChange(currentPoseAngle.getLeftElbow(), lastPoseAngle.getLeftElbow())
                && isSmallAngleChange(currentPoseAngle.getRightKnee(), lastPoseAngle.getRightKnee())
                && isSmallAngleChange(currentPoseAngle.getLeftKnee(), lastPoseAngle.getLeftKnee())
                && isSmallAngleChange(currentPoseAngle.getRightShoulder(), lastPoseAngle.getRightShoulder())
                && isSmallAngleChange(currentPoseAngle.getLeftShoulder(), lastPoseAngle.getLeftShoulder());
        Log.i("gpj", "checkFixedPosture: result = " + result);
        return result;
    }

    /**
     * Strictly less than 5 in absolute value, so the direction of the change does not matter.
     */
    public final boolean isSmallAngleChange(float currentAngle, float lastAngle) {
        float gap = currentAngle - lastAngle;
        Log.i("gpj", "isSmallAngleChange: gap=" + Math.abs(gap));
        return Math.abs(gap) < 5f;
    }

    /**
     * Written only at the end of detectMotionControl, so it is null until the first full frame.
     */
    public PoseAngleBean lastPoseAngle;

    public final boolean isEnterPose(List<Keypoint> listPoint) {
        // All conditions must hold. Each wrist is within 0.04 in x of its elbow, and the elbows
        // are within 0.04 of each other in y. Each elbow has larger y than its shoulder, and each
        // shoulder has larger y than landmark 17 or 18. Landmark 13 lies more than 0.06 right of
        // 11 in x, and landmark 14 more than 0.06 left of 12.
        return Math.abs(listPoint.get(13).getX() - listPoint.get(15).getX()) < 0.04
                && Math.abs(listPoint.get(14).getX() - listPoint.get(16).getX()) < 0.04
                && Math.abs(listPoint.get(13).getY() - listPoint.get(14).getY()) < 0.04
                && listPoint.get(13).getY() > listPoint.get(11).getY()
                && listPoint.get(11).getY() > listPoint.get(17).getY()
                && listPoint.get(14).getY() > listPoint.get(12).getY()
                && listPoint.get(12).getY() > listPoint.get(18).getY()
                && listPoint.get(13).getX() - listPoint.get(11).getX() > 0.06
                && listPoint.get(12).getX() - listPoint.get(14).getX() > 0.06;
    }

    public final boolean isCancelPose(List<Keypoint> listPoint) {
        // Both wrists and both elbows must sit within 0.04 of each other in y. Landmarks 11 and 13
        // must both have larger x than 12 and 14, while landmark 16 has larger x than 15, the
        // reverse of the shoulder order. Each wrist's y must lie between its shoulder's y and
        // landmark 0's y.
        return Math.abs(listPoint.get(15).getY() - listPoint.get(16).getY()) < 0.04
                && Math.abs(listPoint.get(13).getY() - listPoint.get(14).getY()) < 0.04
                && listPoint.get(11).getX() > listPoint.get(14).getX()
                && listPoint.get(13).getX() > listPoint.get(14).getX()
                && listPoint.get(11).getX() > listPoint.get(12).getX()
                && listPoint.get(13).getX() > listPoint.get(12).getX()
                && listPoint.get(16).getX() > listPoint.get(15).getX()
                && listPoint.get(11).getY() > listPoint.get(15).getY()
                && listPoint.get(12).getY() > listPoint.get(16).getY()
                && listPoint.get(15).getY() > listPoint.get(0).getY()
                && listPoint.get(16).getY() > listPoint.get(0).getY();
    }

    private boolean onRootTouch(View view, MotionEvent event) {
        if (handheldMode && motionAnimation.getVisibility() == View.GONE) {
            showMotionToggle();
        }
        return false;
    }

    private boolean onTouchPadGesture(View view, MotionEvent event) {
        int action = event.getAction();
        // Swipes count only in swipe mode and outside handheld and touch-pad modes. ACTION_DOWN is
        // consumed by returning true so that the matching ACTION_UP is delivered here.
        if (!swipeControlEnabled || handheldMode || touchPadEnabled) return false;
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)
            return false;
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = x;
            touchDownY = y;
            return true;
        }

        float deltaX = x - touchDownX;
        float deltaY = y - touchDownY;

        // The touch slop comes from ViewConfiguration and is scaled to the device's density, so
        // the tap radius differs between screens.
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // 两个方向的移动都不超过阈值时视为点击
        if (Math.abs(deltaX) <= touchSlop && Math.abs(deltaY) <= touchSlop) {
            vibrator.vibrate(30);
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
            KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
            return true;
        }
        // The larger axis decides. Down at (100, 100) and up at (180, 130) gives dx 80 against dy
        // 30, so right (22, 32) is sent. Equal magnitudes fall to the vertical branch, where a
        // positive dy means down (20, 47).
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (deltaX > 0) {
                vibrator.vibrate(30);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
            } else {
                vibrator.vibrate(30);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
            }
        } else {
            if (deltaY > 0) {
                vibrator.vibrate(30);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
            } else {
                vibrator.vibrate(30);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
                KCPManager.getInstance().sendKeyboardMsg(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
            }
        }
        return true;
    }

    public final void showMotionToggle() {
        motionAnimation.setVisibility(View.VISIBLE);
        // Removing before posting restarts the three-second timer, so the toggle hides three
        // seconds after the last touch rather than the first.
        uiHandler.removeCallbacks(hideControlsTask);
        uiHandler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * Hides motionAnimation when the handler runs it, and does nothing once the weakly held
     * activity is gone.
     */
    public class HideControlsTask implements Runnable {

        public WeakReference<SensorActivity> activityRef;

        public HideControlsTask(SensorActivity sensorActivity) {
            activityRef = new WeakReference<>(sensorActivity);
        }

        @Override
        public void run() {
            SensorActivity activity = activityRef.get();
            if (activity != null) {
                activity.motionAnimation.setVisibility(View.GONE);
            }
        }
    }

    public final void refreshModeUi() {
        // The mode menu item is shown only when neither handheld nor touch-pad mode is active,
        // because swipe switching only applies to direct input.
        modeMenuItem.setVisible(!handheldMode && !touchPadEnabled);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!handheldMode);
        motionAnimation.setAnimation(handheldMode ? R.raw.motion_animation_hidden : R.raw.motion_animation);
        motionAnimation.playAnimation();
        // Entering handheld mode shows the toggle with its auto-hide. Leaving it cancels a pending
        // hide, so a visible toggle stays visible.
        if (handheldMode) {
            showMotionToggle();
        } else if (motionAnimation.getVisibility() == View.VISIBLE) {
            uiHandler.removeCallbacks(hideControlsTask);
        }
        // Handheld mode hides the same controls that touch-pad mode does.
        applyTouchMode(handheldMode);
    }

    public final void applyTouchMode(boolean enable) {
        // Only the widget of the current input style is animated: keyboardAnimation in swipe mode,
        // the direction buttons otherwise. The function buttons always follow.
        if (swipeControlEnabled) {
            setKeyboardAnimated(enable, false);
        } else {
            setButtonsAnimated(enable, false);
        }
        setFunctionButtonsHidden(enable);
    }

    public final void setKeyboardAnimated(boolean applyAnimation, boolean needToast) {
        // Scaling to zero hides the animation. With needToast the 250 ms end listener completes
        // the hand-off: it pauses the animation, drops touchPad's elevation to 0, scales the
        // direction buttons back in unless touch-pad mode is on, and shows the "按键模式" toast.
        if (applyAnimation) {
            ViewPropertyAnimator animator = keyboardAnimation.animate().scaleX(0).scaleY(0);
            if (needToast) {
                animator.setDuration(250)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                keyboardAnimation.pauseAnimation();
                                // 修改触控板的层级,放在文字之后
                                touchPad.setElevation(0);
                                if (!touchPadEnabled) {
                                    setButtonsAnimated(false, false);
                                }
                                showToast("按键模式");
                            }
                        });
            } else {
                animator.setDuration(500);
            }
            animator.start();
        } else {
            // Showing clears the view animator's listener, so an end listener left from an earlier
            // toast hand-off does not fire again when this animation ends.
            keyboardAnimation.playAnimation();
            keyboardAnimation.animate()
                    .scaleX(1).scaleY(1)
                    .setDuration(500)
                    .setListener(null);
            // 修改触控板的层级,放在动画之后
            touchPad.setElevation(5f);
        }
    }

    public final void setButtonsAnimated(boolean applyAnimation, boolean needToast) {
        if (applyAnimation) {
            // Hiding scales the four direction buttons to zero while sliding each 69 dp toward the
            // centre: up moves down, down moves up, right moves left and left moves right.
            int distance = DensityUtils.dpToPx(this, 69);
            ViewPropertyAnimator animator = mainButton.animate().scaleX(0).scaleY(0);
            // Only mainButton carries the toast listener. When it ends, keyboardAnimation is
            // scaled back in unless touch-pad mode is on, completing the switch to swipe mode.
            if (needToast) {
                animator.setDuration(250)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!touchPadEnabled) {
                                    setKeyboardAnimated(false, false);
                                }

                                showToast("触控模式");
                            }
                        });
            } else {
                animator.setDuration(500);
            }
            animator.start();
            upButton.animate().scaleX(0).scaleY(0)
                    .translationY(distance)
                    .setDuration(500);
            rightButton.animate().scaleX(0).scaleY(0)
                    .translationX(-distance)
                    .setDuration(500);
            downButton.animate().scaleX(0).scaleY(0)
                    .translationY(-distance)
                    .setDuration(500);
            leftButton.animate().scaleX(0).scaleY(0)
                    .translationX(distance)
                    .setDuration(500);
        } else {
            // With a distance of zero, every translation returns to 0, putting the buttons back in
            // their layout positions.
            int distance = DensityUtils.dpToPx(this, 0);
            mainButton.animate().scaleX(1).scaleY(1)
                    .setDuration(500)
                    .setListener(null);
            upButton.animate().scaleX(1).scaleY(1)
                    .translationY(-distance)
                    .setDuration(500);
            rightButton.animate().scaleX(1).scaleY(1)
                    .translationX(distance)
                    .setDuration(500);
            downButton.animate().scaleX(1).scaleY(1)
                    .translationY(distance)
                    .setDuration(500);
            leftButton.animate().scaleX(1).scaleY(1)
                    .translationX(-distance)
                    .setDuration(500);
        }
    }

    /**
     * @param hide          两个功能按钮是否隐藏
     */
    public final void setFunctionButtonsHidden(boolean hide) {
        // Hiding slides both extra buttons down 210 dp. cancelButton is asked for 210 dp and then
        // for 135 dp, and the second request sets its target, so it ends 135 dp down.
        int offsetY = DensityUtils.dpToPx(this, 210);
        if (hide) {
            extraButtonOne.animate().translationY(offsetY);
            extraButtonTwo.animate().translationY(offsetY);
            cancelButton.animate().translationY(offsetY);
            int motionOffsetY = DensityUtils.dpToPx(this, 135);
            cancelButton.animate().translationY(motionOffsetY);
            // In touch-pad mode motionAnimation drops 135 dp. Otherwise it slides 96 dp left and
            // the toggle images rise, the panel toggle only in modes 0, 1 and 4.
            if (touchPadEnabled) {
                motionAnimation.animate().translationY(motionOffsetY);
            } else {
                motionAnimation.animate().translationX(-DensityUtils.dpToPx(this, 96));
                if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
                    setToggleRaised(true);
                }
                setTouchToggleRaised(true);
            }
        } else {
            // Showing returns every translation to 0, mirroring the branch taken when hiding.
            extraButtonOne.animate().translationY(0);
            extraButtonTwo.animate().translationY(0);
            cancelButton.animate().translationY(0);
            cancelButton.animate().translationY(0);
            if (touchPadEnabled) {
                motionAnimation.animate().translationY(0);
            } else {
                motionAnimation.animate().translationX(0);
                if (currentMode == 4 || currentMode == 1 || currentMode == 0) {
                    setToggleRaised(false);
                }
                setTouchToggleRaised(false);
            }
        }
    }

    public final void setTouchToggleRaised(boolean raised) {
        if (raised) {
            // Raised means moved up by 65 dp, since the translation is negative.
            int distance = DensityUtils.dpToPx(this, 65);
            touchToggleImage.animate().translationY(-distance);
        } else {
            touchToggleImage.animate().translationY(0);
        }
    }

    @SuppressLint("CheckResult")
    public final void checkCameraPermissionAndStart() {
        // With permission, the camera preview is stopped before handing over to the QR scan
        // screen. Without it, the rationale dialog appears, and its confirm button launches the
        // permission request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            stopCameraPreview();
            finish();
            QRCodeActivity.startForResult(this, REQ_CODE_SCAN, "sensor");
        } else {
            showCameraPermissionRationale();
        }
    }

    private void onCameraPermissionResult(Boolean granted) {
        // A grant goes straight to the QR scan. A denial shows a non-cancelable dialog whose
        // buttons either finish the activity or open app settings, and returning from settings
        // re-runs the check through onActivityResult.
        if (granted) {
            QRCodeActivity.startForResult(this, REQ_CODE_SCAN, "sensor");
        } else {
            new MyAlertDialog.MyAlertDialogBuilder(this).setCancelable(false).setTitle("需要相机权限").setMessage("相机权限未开启，请前往系统设置中打开相机权限！").setPositiveButton("取消", this::dismissAndFinish).setNegativeButton("去设置", this::dismissAndOpenSettings).build().show();
        }
    }

    public final void setupCameraSurface() {
        // Returns at once if the view was not created, so initParams must build cameraSurfaceView
        // first.
        if (cameraSurfaceView == null) return;
        cameraSurfaceView.setVisibility(View.GONE);
        cameraContainer.addView(cameraSurfaceView);
        cameraSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.log("gpj", "surfaceChanged");
                // (Re-)Compute the ideal size of the camera-preview display (the area that the
                // camera-preview frames get rendered onto, potentially with scaling and rotation)
                // based on the size of the SurfaceView that contains the display.
                Size viewSize = new Size(width, height);
                // The display size is recomputed on every surface change from the view size;
                // screenScale is refreshed at the same time so later angle calculations use the
                // new proportions.
                Size displaySize = cameraHelper.computeDisplaySizeFromViewSize(viewSize);
                boolean isCameraRotated = cameraHelper.isCameraRotated();
                screenScale = MathUtils.computeScale(width, height);
                // Connect the converter to the camera-preview frames as its input (via
                // previewFrameTexture), and configure the output width and height as the computed
                // display size.
                if (textureConverter == null) return;
                // Width and height are swapped when the camera is rotated: a 1280x720 display size
                // on a rotated camera makes the converter output 720x1280.
                textureConverter.setSurfaceTextureAndAttachToGLContext(cameraTexture, isCameraRotated ? displaySize.getHeight() : displaySize.getWidth(), isCameraRotated ? displaySize.getWidth() : displaySize.getHeight());
                // A failed texture refresh is only logged; the converter stays attached.
                try {
                    cameraTexture.updateTexImage();
                } catch (Exception e) {
                    Log.e("gpj", "surfaceChanged: " + e.getMessage());
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.log("gpj", "surfaceCreated");
                if (null == frameProcessor) return;
                // The panel toggle moves back down whenever the surface appears, except in
                // handheld mode.
                if (!handheldMode) {
                    setToggleRaised(false);
                }
                // Routes the processor's rendered output to this view's surface; surfaceDestroyed
                // detaches it again so the processor never draws to a released surface.
                frameProcessor.getVideoSurfaceOutput().setSurface(holder.getSurface());
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null == frameProcessor) return;
                frameProcessor.getVideoSurfaceOutput().setSurface(null);
            }
        });
    }

    public final void showCameraPermissionRationale() {
        new MyAlertDialog.MyAlertDialogBuilder(this).setCancelable(false).setTitle("相机权限使用说明").setMessage("使用手机摄像头，用于拍照、拍视频、扫描二维码").setPositiveButton("取消", SensorActivity::dismissDialog).setNegativeButton("好的", this::onPermissionRequestClicked).build().show();
    }

    public void startCamera() {
        // Returns early when the camera is already running, so restartPoseTracking and switchMode
        // can call it repeatedly; the front camera's texture reaches onCameraStarted.
        if (cameraHelper.isCameraStarted()) return;
        cameraHelper.startCamera(SensorActivity.this, CameraHelper.CameraFacing.FRONT, null, null);
    }

    /**
     * One dialog instance, reused by showConnectionLostDialog. It is dismissed and nulled on
     * success or after a new scan, and onResume will not connect while it is showing.
     */
    public MyAlertDialog connectDialog;

    private void autoConnect() {
        // Posted 200 ms after a failure, so it rechecks the target; it stops if
        // showConnectionLostDialog has cleared ip or port in the meantime.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) return;
        startKcpConnection();
    }

    public final void startKcpConnection() {
        // Every attempt counts. onConnectionChanged retries automatically only while the count is
        // below 1, and success or a new scan resets it to 0. After a success a forced disconnect
        // retries once, bringing the count to 1, and the next failure shows the dialog.
        reconnectCount++;
        showLoadingDialog(this, false);
        KCPManager.getInstance().startConnect(ip, Integer.valueOf(port));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A connection starts only when none exists, a target is known and no connection-lost
        // dialog is waiting for the user, so the user's choice in that dialog is not overridden.
        if (!KCPManager.getInstance().isConnected() && !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port) && (connectDialog == null || !connectDialog.isShowing())) {
            startKcpConnection();
        }
        // The converter is built on the first resume, then the current gamepad style is applied
        // with isFromKcp false, so mode 3 does not stop the camera preview from here.
        setupTextureConverter();
        switchMode(KCPManager.gamepadStyle, false);
    }

    public final void setupTextureConverter() {
        if (eglManager == null) {
            initFrameProcessor();
        }
        // Built once and reused across resumes, as onDestroy closes only the last one.
        if (textureConverter != null) return;
        // eglManager must be non-null here, which the check above ensures by rebuilding the
        // processor and context together.
        textureConverter = new ExternalTextureConverter(eglManager.getContext(), 2);

        // 用于解决画面反转的问题
        textureConverter.setFlipY(true);
        textureConverter.setConsumer(frameProcessor);
    }

    public final void initFrameProcessor() {
        // The graph file and the input_video, output_video and pose_landmarks stream names must
        // match those defined inside the binary graph, or the processor gets no frames or the
        // callback gets no packets.
        eglManager = new EglManager(null);
        frameProcessor = new FrameProcessor(this, eglManager.getNativeContext(), "pose_tracking_gpu.binarypb", "input_video", "output_video");
        frameProcessor.getVideoSurfaceOutput().setFlipY(true);
        frameProcessor.addPacketCallback("pose_landmarks", this::onPoseLandmarks);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown here happens only while connected: the connection is dropped, stoppedByUser is
        // set and the camera preview stops.
        if (KCPManager.getInstance().isConnected()) {
            LogUtil.log("gpj", "SensorActivity onStop");
            disconnectKcp();
            stoppedByUser = true;
            if (currentMode == 3) {
                sensorController.unregister();
            }
            stopCameraPreview();
            setToggleRaised(true);
        }
    }

    public final void disconnectKcp() {
        LogUtil.log("gpj", "disConnect by SensorActivity");
        KCPManager.getInstance().disConnect(true);
    }

    /**
     * Hides the camera view and controls and raises the panel toggle before stopping the camera.
     */
    public final void stopCameraPreview() {
        if (cameraSurfaceView != null) {
            cameraSurfaceView.setVisibility(View.GONE);
        }
        if (controlGroup != null) {
            controlGroup.setVisibility(View.GONE);
        }
        setToggleRaised(true);
        if (cameraHelper != null && cameraHelper.isCameraStarted()) {
            cameraHelper.stopCamera();
        }
        // The pose stream is released only when the activity is finishing (else at destroy); on a
        // plain stop it survives and forwards frames again once the camera restarts.
        if (isFinishing()) {
            releaseLandmarkSubscription();
        }
    }

    public TextView roleText;
    public ImageView signalImage;

    @Override
    @SuppressLint("SetTextI18n")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from app settings re-runs the permission check instead of reading scan data.
        if (requestCode == REQ_CODE_REQUEST_CAMERA_PERMISSION) {
            checkCameraPermissionAndStart();
            return;
        }
        // A scan result replaces the whole target and clears the old dialog and reconnect count.
        // registerKcpListener does nothing if a listener already exists. onResume, which runs
        // after this callback, starts the connection.
        if (requestCode == REQ_CODE_SCAN && data != null) {
            role = data.getIntExtra("role", 0);
            ip = data.getStringExtra("ip");
            port = data.getStringExtra("port");
            if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                roleText.setText(role + "P");
                if (null != connectDialog && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                    connectDialog = null;
                }
                reconnectCount = 0;
                setTitleText("体感控制器");
                setToggleRaised(true);
                registerKcpListener();
            }
        }
    }

    public final void setToggleRaised(boolean raised) {
        // Raised moves the panel toggle image 65 dp up, the same distance used for
        // touchToggleImage.
        if (raised) {
            int distance = DensityUtils.dpToPx(this, 65);
            panelToggleImage.animate().translationY(-distance);
        } else {
            panelToggleImage.animate().translationY(0);
        }
    }

    /**
     * At most one listener per activity: registerKcpListener returns early when it is set, and
     * onDestroy removes and nulls it.
     */
    public KCPManager.KcpEventListener kcpListener;
    public int reconnectCount;

    /**
     * Set only by onPanelToggle and reset to false by onReconnectCancelled; switchMode and
     * onCameraStarted read it to keep the camera panel hidden.
     */
    public boolean cameraHidden;

    public final void registerKcpListener() {
        // Called from onCreate and after every scan; the early return keeps it from adding a
        // second listener to KCPManager.
        if (kcpListener != null) return;
        kcpListener = new KCPManager.AbsKcpEventListener() {

            @Override
            public void onRawData(byte[] data) {

            }

            @Override
            public void onHeartBeat(long latency) {
                // Latency maps to six signal levels with inclusive upper bounds: 30 ms gives 5, 45
                // ms gives 4, 100 ms gives 2 and 130 ms gives 0.
                if (latency <= 30) {
                    signalImage.setImageLevel(5);
                } else if (latency <= 50) {
                    signalImage.setImageLevel(4);
                } else if (latency <= 80) {
                    signalImage.setImageLevel(3);
                } else if (latency <= 100) {
                    signalImage.setImageLevel(2);
                } else if (latency <= 120) {
                    signalImage.setImageLevel(1);
                } else {
                    signalImage.setImageLevel(0);
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onConnectSuccess(int mountNum) {
                showToast("连接成功");
                // Success resets the retry budget, shows the role number sent by the other end and
                // closes any connection-lost dialog.
                reconnectCount = 0;
                roleText.setText(mountNum + "P");
                if (connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                    connectDialog = null;
                }
                if (stoppedByUser) {
                    stoppedByUser = false;
                }
                dismissLoadingDialog();
                setTitleText("体感控制器");
                // The mode is set straight to 1 without switchMode, so no camera or sensor
                // changes happen here; a later onDataTypeChanged applies the real style.
                currentMode = 1;
                Log.d("gpj", "onConnectSuccess() called with: currentMode = [" + currentMode + "]");
            }

            @Override
            public void onDataTypeChanged(int currentType) {
                Log.d("gpj", "onDataTypeChanged() called with: type = [" + currentType + "]");
                switchMode(currentType, true);
            }

            @Override
            public void onConnectFailed(boolean isReconnectCancel) {
                LogUtil.log("gpj", "SensorActivity onConnectFailed");
                // A failed connect never retries automatically: passing false always leads to the
                // connection-lost dialog.
                onConnectionChanged(false);
            }

            @Override
            public void onDisconnected(boolean isForceDisconnect) {
                LogUtil.log("gpj", "SensorActivity onDisconnected");
                // A disconnect retries only when it was forced, and then only within the
                // reconnectCount budget.
                onConnectionChanged(isForceDisconnect);
            }
        };
        KCPManager.getInstance().addKcpEventListener(kcpListener);
    }

    public boolean stoppedByUser;

    /**
     * The new type is stored in currentMode only after the branch runs, so the branch can still
     * compare against the previous mode. From 3 to 1, sensorController is stopped; from 4 to 1 it
     * is left alone.
     */
    public final void switchMode(int type, boolean isFromKcp) {
        Log.d("mode", "switchMode() called with: mode = [" + type + "], isFrom = [" + isFromKcp + "] ");
        Log.d("mode", "switchMode() called with: currentMode = [" + currentMode + "], KCPManager.gamepadStyle = [" + KCPManager.gamepadStyle + "]");
        if (type == 3) {
            //手持模式
            setTitleText("手持感应");
            // In mode 3 the camera preview stops only when the switch came from the connection,
            // not when onResume reapplies the style.
            sensorController.register();
            setToggleRaised(true);
            if (isFromKcp) {
                stopCameraPreview();
            }
        } else if (type == 4) {
            setTitleText("肢体识别");
            // Mode 4 restores the camera panel only if the user has not hidden it, and only then
            // rebuilds the pose stream.
            if (cameraHidden) {
                cameraContainer.setVisibility(View.GONE);
                controlGroup.setVisibility(View.GONE);
            } else {
                cameraContainer.setVisibility(View.VISIBLE);
                controlGroup.setVisibility(View.VISIBLE);
                restartPoseTracking();
            }
            if (handheldMode) {
                setToggleRaised(true);
            } else {
                setToggleRaised(false);
            }
        } else if (type == 1) {
            setTitleText("体感控制器");
            if (handheldMode) {
                setToggleRaised(true);
            } else {
                setToggleRaised(false);
            }
            if (currentMode == 3) {
                sensorController.unregister();
            }
            // Mode 1 starts the camera but does not rebuild the pose stream.
            startCamera();
        } else {
            // Any other type, including 0, restarts both the camera and the pose stream.
            restartPoseTracking();
        }
        currentMode = type;
    }

    public final void onConnectionChanged(boolean retry) {
        // Losing the connection in mode 3 switches input back to the camera, without changing
        // currentMode.
        if (currentMode == 3) {
            sensorController.unregister();
            startCamera();
            setToggleRaised(false);
        }
        // Automatic retry happens only for retryable drops while reconnectCount is 0; otherwise
        // the user decides through the dialog.
        if (retry && reconnectCount < 1) {
            uiHandler.postDelayed(() -> autoConnect(), 200);
        } else {
            showConnectionLostDialog();
        }
    }

    public final void restartPoseTracking() {
        // startCamera returns early when already running, and startPoseStream always replaces the
        // old chain, so repeated calls leave exactly one stream.
        startCamera();
        startPoseStream();
    }

    public final void showConnectionLostDialog() {
        // Clearing the target stops onResume and autoConnect from reconnecting behind the dialog,
        // until a scan or onRestart supplies it again.
        port = null;
        ip = null;
        // The dialog is built once and reused, and shown only if it is not already showing, so
        // repeated failures do not stack dialogs.
        if (connectDialog == null) {
            connectDialog = new MyAlertDialog.MyAlertDialogBuilder(this).setTitle("连接中断").setCancelable(false).setPositiveButton("取消", this::onReconnectCancelled).setNegativeButton("重新连接", this::onReconnectClicked).build();
        }
        if (null != connectDialog && !connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    private void onReconnectCancelled(Dialog dialog, View view) {
        // If the activity was opened with a target, cancelling closes it. Otherwise it stays, with
        // the retry count and the three input flags reset.
        if (launchedWithConnection) {
            if (null != dialog) dialog.dismiss();
            stopCameraPreview();
            finish();
        } else {
            dialog.dismiss();
            reconnectCount = 0;
            cameraHidden = false;
            handheldMode = false;
            touchPadEnabled = false;
        }
    }

    private void onReconnectClicked(Dialog dialog, View view) {
        // The camera stops first, and the QR screen opens 500 ms later through uiHandler, so
        // onDestroy cancels it if the activity dies in between.
        stopCameraPreview();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QRCodeActivity.start(SensorActivity.this, "sensor");
            }
        }, 500);

    }

    private void onExitConfirmed(Dialog dialog, View view) {
        // The dialog is dismissed and the camera stopped before finish(), so the camera is off by
        // the time the activity goes away.
        if (null != dialog) dialog.dismiss();
        stopCameraPreview();
        finish();
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onPermissionRequestClicked(Dialog dialog, View view) {
        // The permission request result arrives in onCameraPermissionResult.
        dismissDialog(dialog, view);
        permissionLauncher.launch(Manifest.permission.CAMERA);
    }

    private void dismissAndFinish(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    private void dismissAndOpenSettings(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        // Opens this package's details page in system settings; the request code makes
        // onActivityResult re-run the permission check on return.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQ_CODE_REQUEST_CAMERA_PERMISSION);
    }

    public static void dismissExitDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public final boolean showExitConfirmDialog() {
        // Always returns true, which interceptHomeUp passes on as handled.
        new MyAlertDialog.MyAlertDialogBuilder(this).setTitle("确定退出体感控制器吗？").setPositiveButton("取消", SensorActivity::dismissExitDialog).setNegativeButton("确定", this::onExitConfirmed).build().show();
        return true;
    }

    private void setLandmarkSubscriber(ObservableEmitter<LandmarkProto.NormalizedLandmarkList> emitter) throws Exception {
        // Receives the chain's emitter when startPoseStream builds it and stores it so
        // emitLandmarks can push frames in.
        landmarkSubscriber = emitter;
    }

    public final void startPoseStream() {
        // Any previous chain is released first, so only one subscriber is ever live.
        releaseLandmarkSubscription();
        // The chain gets the emitter capture, hasEnoughVisibleLandmarks as the frame filter, a 50
        // ms setting and sendPoseData as the receiver; its handle is kept so
        // releaseLandmarkSubscription can end it.
        landmarkDisposable = Observable.create(this::setLandmarkSubscriber)
                .filter(this::hasEnoughVisibleLandmarks).throttleFirst(50,
                        TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .subscribe(this::sendPoseData);
    }

    /**
     * Recomputes the six joint angles with the same landmarks as calculatePoseAngle. It needs at
     * least 33 landmarks, since it reads index 32.
     */
    private void sendPoseData(LandmarkProto.NormalizedLandmarkList poseLandmarksProto) throws Exception {
        Log.i("gpj", "SensorActivity sendData called");
        List<Keypoint> listPoint = new ArrayList<>();
        for (LandmarkProto.NormalizedLandmark landmark : poseLandmarksProto.getLandmarkList()) {
            listPoint.add(new Keypoint(landmark.getX(), landmark.getY(), landmark.getZ(), landmark.getVisibility()));
        }

        float rightElbow = MathUtils.computeAngle(listPoint.get(16), listPoint.get(14), listPoint.get(12), screenScale);
        float leftElbow = MathUtils.computeAngle(listPoint.get(15), listPoint.get(13), listPoint.get(11), screenScale);
        float rightKnee = MathUtils.computeAngle(listPoint.get(24), listPoint.get(26), listPoint.get(28), screenScale);
        float leftKnee = MathUtils.computeAngle(listPoint.get(23), listPoint.get(25), listPoint.get(27), screenScale);
        float rightShoulder = MathUtils.computeAngle(listPoint.get(14), listPoint.get(12), listPoint.get(24), screenScale);
        float leftShoulder = MathUtils.computeAngle(listPoint.get(13), listPoint.get(11), listPoint.get(23), screenScale);

        // When not connected, the angles are computed and discarded.
        if (KCPManager.getInstance().isConnected()) {
            // 57 floats in a fixed order that the receiving end depends on: 6 angles, x and y for
            // 13 landmarks (26 values), z for the same 13, then x, y and z for landmarks 29 to 32
            // (12 values).
            float[] result = new float[]{rightElbow, leftElbow, rightKnee, leftKnee, rightShoulder, leftShoulder, listPoint.get(12).getX(), listPoint.get(12).getY(), listPoint.get(14).getX(), listPoint.get(14).getY(), listPoint.get(16).getX(), listPoint.get(16).getY(), listPoint.get(11).getX(), listPoint.get(11).getY(), listPoint.get(13).getX(), listPoint.get(13).getY(), listPoint.get(15).getX(), listPoint.get(15).getY(), listPoint.get(24).getX(), listPoint.get(24).getY(), listPoint.get(26).getX(), listPoint.get(26).getY(), listPoint.get(28).getX(), listPoint.get(28).getY(), listPoint.get(23).getX(), listPoint.get(23).getY(), listPoint.get(25).getX(), listPoint.get(25).getY(), listPoint.get(27).getX(), listPoint.get(27).getY(), listPoint.get(0).getX(), listPoint.get(0).getY(), listPoint.get(12).getZ(), listPoint.get(14).getZ(), listPoint.get(16).getZ(), listPoint.get(11).getZ(), listPoint.get(13).getZ(), listPoint.get(15).getZ(), listPoint.get(24).getZ(), listPoint.get(26).getZ(), listPoint.get(28).getZ(), listPoint.get(23).getZ(), listPoint.get(25).getZ(), listPoint.get(27).getZ(), listPoint.get(0).getZ(), listPoint.get(29).getX(), listPoint.get(29).getY(), listPoint.get(29).getZ(), listPoint.get(30).getX(), listPoint.get(30).getY(), listPoint.get(30).getZ(), listPoint.get(31).getX(), listPoint.get(31).getY(), listPoint.get(31).getZ(), listPoint.get(32).getX(), listPoint.get(32).getY(), listPoint.get(32).getZ()};
            KCPManager.getInstance().sendPoseMsg(result);
        }
    }

    private void onCameraStarted(SurfaceTexture surfaceTexture) {
        LogUtil.log("gpj", "onCameraStarted");
        // Stored so the next surfaceChanged can attach it to the converter; making the view
        // visible is what creates its surface and triggers those callbacks.
        cameraTexture = surfaceTexture;
        if (cameraSurfaceView != null) {
            cameraSurfaceView.setVisibility(View.VISIBLE);
        }
        // The control group follows cameraHidden, so a hidden panel stays hidden after a camera
        // restart.
        if (cameraHidden) {
            controlGroup.setVisibility(View.GONE);
        } else {
            controlGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so refreshModeUi can hide it and the mode action can swap its icon.
        modeMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mode_action:
                long currentTime = new Date().getTime();
                // Taps less than a second after the previous one are ignored.
                if (currentTime - lastMenuClickTime > 1000) {
                    // Each switch hides the current control with a toast, and the end listener of
                    // that animation brings in the other. Swipe to button mode hides
                    // keyboardAnimation, and its end listener scales the buttons in; button to
                    // swipe mode does the reverse.
                    if (swipeControlEnabled) {
                        modeMenuItem.setIcon(R.drawable.keyboard_mode);
                        setKeyboardAnimated(true, true);
                        swipeControlEnabled = false;
                    } else {
                        modeMenuItem.setIcon(R.drawable.swipe_mode);
                        setButtonsAnimated(true, true);
                        swipeControlEnabled = true;
                    }
                }
                lastMenuClickTime = currentTime;
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
