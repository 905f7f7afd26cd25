/*
 * Turns the phone into a controller for a connected device: front-camera frames are captured on a
 * timer, run through pose detection, and the resulting body keypoints become key presses and raw
 * pose packets sent through CommunicateManager. Frames go from scheduleCapture through
 * captureImage and poseDetector into poseProcessor, whose detectionCallback on the UI thread feeds
 * processLandmarks (gesture keys), showExerciseResult (overlay) and, when a frame stream is open,
 * a throttled Rx pipeline ending in sendPoseData. On-screen buttons and touch-mode swipes are the
 * other key sources, each sending state 1 then state 3 through sendKeyCode. currentMode,
 * controlPanelOpen, secondaryModeOn and touchMode are shared flags that the mode-switching and
 * animation methods read to decide what to slide or hide. Connection loss arrives as EventBus
 * events that either retry once after 200 ms or show a reconnect dialog.
 */
package com.torrono.mobile.jszs.sensor;

import app.activity.AppConfig;
import app.exercise.ExerciseCounter;
import app.sensor.SensorCollector;
import app.util.DensityUtils;
import app.util.MathUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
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
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.util.concurrent.ListenableFuture;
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
import com.torrono.mobile.jszs.net.request.LogAccessRequest;

import detector.PoseDetector;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import listener.OnPoseDetectedListener;
import listeners.ResultCallback;

import model.ConnectInfo;
import model.RepResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pose.Delegate;
import pose.Keypoint;
import pose.Pose;
import pose.RunningMode;

import r3.LogUtil;

import s3.JsonUtil;

import util.PoseDataUtils;

/**
 * 体感控制器
 */
public class HummingbirdActivity2 extends AbsBaseNormalActivity {

    private static final String TAG = "SensorActivity";

    /**
     * Built in onCameraReady each time the camera is bound; captureImage must not run before that
     * first bind.
     */
    public ImageCapture imageCapture;
    public ExecutorService cameraExecutor;
    /**
     * Replaced by initCamera on every camera start; the capture loop lives on it, so shutting it
     * down ends frame capture.
     */
    public ScheduledExecutorService scheduledExecutor;


    public PoseDetector poseDetector;
    /**
     * Receives the detector's poses and reports counted results back through detectionCallback.
     */
    public ExerciseCounter poseProcessor;

    //低置信度关键点数量上限
    public int lowConfidenceLimit = 30;
    //关键点 置信度 参考值
    public float confidenceThreshold = 0.2F;

    public TextView roleText;
    /**
     * Passed unchanged to every MathUtils.computeAngle call, so angles for motion control and for
     * sent pose data use the same scaling.
     */
    public float[] landmarkScale = {1.0F, 1.0F};
    /**
     * exerciseName and repCount keep the last non-empty classification, so the overlay text
     * survives results that carry no class.
     */
    public String exerciseName;
    public int repCount;
    /**
     * Set when the activity was started with connection info; decides whether cancelling the
     * reconnect dialog closes the activity.
     */
    public boolean fromQrCode;
    public ConstraintLayout rootLayout;

    //触摸事件触发模式
    public boolean touchMode;
    public ImageView cameraToggleIcon;
    public ImageView secondaryToggleIcon;
    public Group controlGroup;

    public LottieAnimationView modeAnimation;

    //自定义控制按键布局
    public LottieAnimationView hintAnimation;
    public ImageButton secondaryButton;
    public ImageButton tertiaryButton;
    public ImageButton cancelButton;

    public ImageButton enterButton;
    public ImageButton upButton;
    public ImageButton rightButton;
    public ImageButton downButton;
    public ImageButton leftButton;
    public FrameLayout swipeLayer;
    public PreviewView previewView;
    public GraphicOverlay graphicOverlay;

    /**
     * While true, key buttons and root touches only show the hint, touch-mode swipes are ignored
     * and Back does nothing.
     */
    public boolean controlPanelOpen;
    /**
     * Posted on uiHandler to hide the hint animation; onDestroy nulls it after removing its
     * callbacks.
     */
    public LottieHideTask hideLottieTask = new LottieHideTask(this);
    public Handler uiHandler = new Handler();

    /**
     * While true, key buttons and swipes send nothing, and the button panel slides the hint
     * vertically instead of horizontally.
     */
    public boolean secondaryModeOn;

    /**
     * Remembers that the user hid the preview, so switching to mode 4 restores that choice instead
     * of showing the camera.
     */
    public boolean cameraHidden;
    /**
     * First item of the options menu; refreshControlPanel uses it, so the menu must be created
     * before the panel is toggled.
     */
    public MenuItem modeMenuItem;
    public Vibrator vibrator;

    /**
     * Created in onCreate when connection info is present; modes 3 and the reconnect path call
     * register and unregister on it.
     */
    public SensorCollector sensorHelper;
    public ImageView pingIcon;
    /**
     * Set when the frame stream is subscribed and cleared before it is disposed; emitSensorData
     * pushes results into it when non-null.
     */
    public ObservableEmitter<RepResult> sensorEmitter;
    /**
     * Starts at 1; switchMode writes it last, so checks inside switchMode still see the previous
     * mode.
     */
    public int currentMode = 1;
    /**
     * Handle on the Rx pipeline built by startFrameStream; disposeFrameSubscription ends it.
     */
    public Disposable frameDisposable;

    /**
     * When true, enter and cancel gestures need a longer hold plus a one-second delayed post
     * instead of firing after four frames.
     */
    public boolean delayMotionControl = false;
    /**
     * When false, processLandmarks returns at once and no gesture keys are sent; the frame stream
     * is unaffected.
     */
    public boolean motionControlEnabled = true;
    /**
     * Holds the role and server endpoints; key and pose sending need it non-null, and
     * showReconnectDialog clears it.
     */
    public ConnectInfo qrCodeInfo;
    public MyAlertDialog reconnectDialog;
    public MyAlertDialog exitDialog;
    /**
     * Counts reconnect attempts; tryReconnect retries silently only while it is 0, and a
     * successful connect resets it.
     */
    public int reconnectTime;
    /**
     * Time of the last mode-menu click, accepted or not, used for the one-second debounce.
     */
    public long lastMenuClickTime;


    //体感动作延时触发
    public Handler enterHandler = new Handler();
    /**
     * Together with enterHandler, holds delayed gesture keys; both are nulled in onDestroy, which
     * is why their users check for null.
     */
    public Handler cancelHandler = new Handler();

    /**
     * Starts true, so the first direction gesture first needs the left wrist brought back to the
     * left elbow to unlatch.
     */
    public boolean keyPressLatched = true;

    /**
     * Hands every detection straight to poseProcessor; it is registered with the detector in
     * initPoseDetector.
     */
    public OnPoseDetectedListener poseCallback = new OnPoseDetectedListener() {
        @Override
        public void onPoseDetected(List<Pose> list) {
            poseProcessor.analyzePoses(list);
        }
    };

    /**
     * Called with counted results; the work is moved to the UI thread because it touches views and
     * the handlers created there.
     */
    public ResultCallback detectionCallback = new ResultCallback() {
        @Override
        public void onResults(final List<RepResult> results) {
            // An empty list logs and returns before posting, so processLandmarks and the overlay
            // see only non-empty batches.
            if (results.size() == 0) {
                Log.e(TAG, "识别结果为空");
                return;
            }
            // Each result is emitted to the frame stream and run through gesture detection, in
            // that order.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < results.size(); i++) {
                        RepResult result = results.get(i);
                        List<Keypoint> landmarks = result.getRawKeypoints();

                        emitSensorData(result);
                        processLandmarks(landmarks);

                        // Only the first result is drawn, so with several poses the overlay shows
                        // one.
                        if (i == 0) {
                            showExerciseResult(results.get(0));
                        }
                    }

                }
            });
        }
    };

    /**
     * Previous frame's angles and timestamp, compared by isPoseStable; it is updated only when
     * processLandmarks reaches its end.
     */
    public PoseAngleBean lastPose;


    //摄像头图像处理 start
    private void onCameraReady(ListenableFuture<ProcessCameraProvider> future) {
        // Runs once the camera provider future completes; on failure the stack trace is printed
        // and the capture loop is not started.
        try {
            ProcessCameraProvider cameraProvider = future.get();

            // Lens facing 0 is CameraX's front-facing constant.
            CameraSelector frontSelector = new CameraSelector.Builder().requireLensFacing(0)
                    .build();
            Preview preview = new Preview.Builder()
                    .setTargetResolution(new Size(640, 360))
                    .build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // Both use cases target 640x360; rotation follows the preview's display at bind time.
            imageCapture = new ImageCapture.Builder()
                    .setTargetRotation(previewView.getDisplay().getRotation())
                    .setTargetResolution(new Size(640, 360))
                    .build();
            // Unbinding first keeps repeated initCamera calls from stacking use cases on the same
            // lifecycle.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this, frontSelector, preview, imageCapture);
            // The capture loop starts only after a successful bind, so imageCapture is ready when
            // the first tick runs.
            scheduleCapture();
        } catch (ExecutionException | InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Copies plane 0's bytes and decodes them as a whole encoded image, which matches the
     * single-plane JPEG that in-memory ImageCapture delivers; the result is null if decoding
     * fails.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public final Bitmap imageToBitmap(ImageProxy imageProxy) {
        Image image = imageProxy.getImage();
        Image.Plane yPlane = image.getPlanes()[0];
        ByteBuffer yBuffer = yPlane.getBuffer();
        byte[] imageBytes = new byte[yBuffer.remaining()];
        yBuffer.get(imageBytes);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Tells the overlay the frame size before detection so drawn keypoints scale to the bitmap;
     * results arrive later through poseCallback.
     */
    public final void updateFrameBitmap(Bitmap bitmap) {
        graphicOverlay.setImageSourceInfo(bitmap.getWidth(), bitmap.getHeight(), false);
        poseDetector.detect(bitmap);
    }

    /**
     * Any earlier stream is disposed first so only one emitter is live; the new one receives
     * results from emitSensorData.
     */
    public final void startFrameStream() {
        disposeFrameSubscription();

        // Results with too many low-visibility keypoints are dropped, then at most one per 50 ms
        // passes; for results at 0, 30, 60 and 90 ms, those at 0 and about 60 go on to
        // sendPoseData.
        frameDisposable = Observable.create(this::setSensorEmitter)
                .filter(this::isConfidentEnough)
                .throttleFirst(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> sendPoseData(result));
    }

    /**
     * Callbacks run on the main executor, so decoding and detection happen on the UI thread for
     * each capture.
     */
    public final void captureImage() {
        imageCapture.takePicture(ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(ImageProxy image) {
                        Bitmap bmp = imageToBitmap(image);
                        updateFrameBitmap(bmp);
                        // Closing the ImageProxy after detection releases the buffer so later
                        // captures can be delivered.
                        image.close();
                    }

                    @Override
                    public void onError(ImageCaptureException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Returns true with no previous pose or one older than a second; otherwise all six joint
     * angles must each differ by less than 5 from the previous frame.
     */
    public final boolean isPoseStable(PoseAngleBean poseAngleBean) {

        if (lastPose == null) {
            return true;
        }
        // After a gap over 1000 ms the old angles are not comparable, so the frame counts as
        // stable.
        if (poseAngleBean.getCreateTime() - lastPose.getCreateTime() > 1000) {
            return true;
        }
        return isAngleClose(poseAngleBean.getRightElbow(), lastPose.getRightElbow()) &&
                isAngleClose(poseAngleBean.getLeftElbow(), lastPose.getLeftElbow()) &&
                isAngleClose(poseAngleBean.getRightKnee(), lastPose.getRightKnee()) &&
                isAngleClose(poseAngleBean.getLeftKnee(), lastPose.getLeftKnee()) &&
                isAngleClose(poseAngleBean.getRightShoulder(), lastPose.getRightShoulder()) &&
                isAngleClose(poseAngleBean.getLeftShoulder(), lastPose.getLeftShoulder());
    }

    /**
     * Strict check: a difference of exactly 5 fails; 90 against 93 passes, 90 against 96 fails.
     */
    public final boolean isAngleClose(float angle1, float angle2) {
        return Math.abs(angle1 - angle2) < 5;  // 你可以调整这个阈值来适应动作识别的精度
    }

    /**
     * Safe to call repeatedly; frameDisposable ends up null even when it was already disposed.
     */
    public final void disposeFrameSubscription() {
        if (frameDisposable != null && !frameDisposable.isDisposed()) {
            // The emitter is dropped before disposing so emitSensorData stops pushing into the
            // ending stream.
            sensorEmitter = null;
            frameDisposable.dispose();
        }
        frameDisposable = null;
    }


    /**
     * Ticks every 60 ms from the start; each tick requests one picture, with no check that the
     * previous capture has finished.
     */
    public final void scheduleCapture() {
        scheduledExecutor.scheduleAtFixedRate(() -> {
            captureImageTask();
        }, 0, 60L, TimeUnit.MILLISECONDS);
    }

    /**
     * Detection runs on the GPU delegate in single-pose mode; must run before the camera starts,
     * since updateFrameBitmap calls poseDetector.
     */
    public final void initPoseDetector() {
        this.poseDetector = new PoseDetector();
        this.poseDetector.init(Delegate.GPU, RunningMode.SINGLE_POSE, poseCallback);
        this.poseProcessor = new ExerciseCounter(this, 1, detectionCallback);
    }
//摄像头图像处理  end


    //按键上下左右可触发提示动画
    private boolean onRootTouch(View v, MotionEvent event) {
        // With the control panel open, any touch on the root shows the hint if it is hidden.
        if (controlPanelOpen && hintAnimation.getVisibility() == View.GONE) {
            showHintAnimation();
        }
        // Returning false leaves the touch unconsumed so child views still receive it.
        return false;
    }

    /**
     * Posted with a one-second delay by processLandmarks in delayed mode; clearHandlers or the
     * opposite pose can cancel it before it runs.
     */
    private void triggerEnterKey() {
        Log.i(TAG, "detectMotionControl: sendKeyCode enter");
        sendEnterKeyCode();
    }

    private void triggerCancelKey() {
        Log.i(TAG, "detectMotionControl: sendKeyCode cancel");
        sendCancelKeyCode();
    }

    /**
     * Positive button of the exit dialog: hides the camera controls, then finishes the activity.
     */
    private void exitOnConfirm(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        stopCameraMode();
        finish();
    }


    private void onHintClick(View view) {
        toggleControlPanel();
    }

    private void onSecondaryToggleClick(View v) {
        toggleSecondaryMode();
    }

    private void onCameraToggleClick(View v) {
        toggleCameraView();
    }


    //设置当前触发事件为触控类型
    public float touchDownX;
    public float touchDownY;

    /**
     * In touch mode a swipe sends one direction key and a tap sends the center key, each as press
     * then release on ACTION_UP.
     */
    private boolean onSwipeTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Swipes are ignored while the control panel or secondary mode is on, and the event is
        // left to other handlers.
        if (touchMode && !controlPanelOpen && !secondaryModeOn) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                float actionX = event.getX();
                float actionY = event.getY();
                if (action == MotionEvent.ACTION_DOWN) {
                    touchDownX = actionX;
                    touchDownY = actionY;
                } else {
                    // Example: down at (100, 200), up at (180, 210) with a slop of 24 px gives
                    // movedX 80, movedY 10; 80 exceeds the slop and the X axis dominates, so
                    // DPAD_RIGHT is sent.
                    float movedX = actionX - touchDownX;
                    float movedY = actionY - touchDownY;
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();

                    // Movement within the slop on both axes counts as a tap.
                    if (Math.abs(movedX) > slop || Math.abs(movedY) > slop) {
                        if (Math.abs(movedX) > Math.abs(movedY)) {
                            if (movedX > 0) {
                                vibrator.vibrate(30L);
                                // State 1 and then 3 mirror the press and release that
                                // onKeyButtonTouch sends on ACTION_DOWN and ACTION_UP.
                                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
                                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
                            } else {
                                vibrator.vibrate(30L);
                                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
                                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);
                            }
                        } else if (movedY > 0) {
                            vibrator.vibrate(30L);
                            sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
                            sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);
                        } else {
                            vibrator.vibrate(30L);
                            sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
                            sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);
                        }
                    } else {
                        // A tap maps to the same center key as the on-screen enter button.
                        vibrator.vibrate(30L);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
                        sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
                    }
                }
                // Consuming DOWN is required for the view to keep receiving the UP that completes
                // the gesture.
                return true;
            }
            return false;
        }
        return false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_touchrun_sensor_activity_new_v2;
    }

    @Override
    public void initData() {
        initPoseDetector();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListener() {
        // All eight key buttons share onKeyButtonTouch, which tells them apart by view id.
        rootLayout.setOnTouchListener((view, event) -> onRootTouch(view, event));
        swipeLayer.setOnTouchListener((view, event) -> onSwipeTouch(view, event));
        hintAnimation.setOnClickListener(view -> onHintClick(view));
        secondaryToggleIcon.setOnClickListener(view -> onSecondaryToggleClick(view));
        cameraToggleIcon.setOnClickListener(view -> onCameraToggleClick(view));
        enterButton.setOnTouchListener(this::onKeyButtonTouch);
        upButton.setOnTouchListener(this::onKeyButtonTouch);
        rightButton.setOnTouchListener(this::onKeyButtonTouch);
        downButton.setOnTouchListener(this::onKeyButtonTouch);
        leftButton.setOnTouchListener(this::onKeyButtonTouch);
        secondaryButton.setOnTouchListener(this::onKeyButtonTouch);
        tertiaryButton.setOnTouchListener(this::onKeyButtonTouch);
        cancelButton.setOnTouchListener(this::onKeyButtonTouch);
    }

    /**
     * Binds the views used elsewhere; roleText is read in onCreate, so this has to have run during
     * the base onCreate.
     */
    @Override
    public void initView() {
        setTitleText("体感控制器");
        rootLayout = findViewById(R.id.sensor_activity_new_root);
        roleText = findViewById(R.id.role_text);
        pingIcon = findViewById(R.id.ping);
        cameraToggleIcon = findViewById(R.id.camera_toggle);
        secondaryToggleIcon = findViewById(R.id.secondary_mode_toggle);

        controlGroup = findViewById(R.id.control_buttons_group);
        previewView = findViewById(R.id.preview_view);
        graphicOverlay = findViewById(R.id.graphicOverlay);
        swipeLayer = findViewById(R.id.swipe_layer);
        enterButton = findViewById(R.id.enter_button);
        upButton = findViewById(R.id.up_button);
        rightButton = findViewById(R.id.right_button);
        downButton = findViewById(R.id.down_button);
        leftButton = findViewById(R.id.left_button);
        secondaryButton = findViewById(R.id.secondary_power);
        tertiaryButton = findViewById(R.id.tertiary_power);
        cancelButton = findViewById(R.id.cancel_button);
        hintAnimation = findViewById(R.id.lottie_hint_icon);

        modeAnimation = findViewById(R.id.lottie_mode_icon);
        // Starts with the mode animation scaled to 0 and no end listener, so key mode is the
        // initial visible layout.
        animateModeView(true, false);
    }


    /**
     * Registers for device events, keeps the screen on and reads the connection info passed by the
     * launcher.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTitle = "mb_gamepad_connect_column";
        // Paired with unregister in onDestroy; the ping, custom-message, connect and disconnect
        // handlers depend on it.
        EventBus.getDefault().register(HummingbirdActivity2.this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Without this extra, qrCodeInfo stays null, sensorHelper is not created and no keys or
        // pose data are sent.
        qrCodeInfo = (ConnectInfo) getIntent().getSerializableExtra("qrCodeInfoBean");
        if (qrCodeInfo != null) {
            fromQrCode = true;
            // Shows the role as a player label, for example role 2 gives "2P".
            roleText.setText(qrCodeInfo.getRole() + "P");
            sensorHelper = new SensorCollector(this, qrCodeInfo.getRole());
            // 日志上报
            reportAccessLog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_touchrun, menu);
        // Menu item 0 is the key/touch mode toggle handled in onOptionsItemSelected.
        modeMenuItem = menu.getItem(0);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.menu_touch == id) {
            // Clicks within one second of the previous click are ignored; switching from touch to
            // key mode hides the mode animation, which then brings the buttons back.
            long now = new Date().getTime();
            if ((now - lastMenuClickTime) > 1000L) {
                if (touchMode) {
                    modeMenuItem.setIcon(R.drawable.vector_picture_menu_keymode);
                    animateModeView(true, true);
                    touchMode = false;
                } else {
                    modeMenuItem.setIcon(R.drawable.vector_picture_menu_touchmode);
                    animateTouchControls(true, true);
                    touchMode = true;
                }
            }
            // Updated on ignored clicks too, so clicks at 0, 0.6 and 1.3 s accept only the first,
            // and a later click needs a full second of quiet.
            lastMenuClickTime = now;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing the pending hide before reposting restarts the three-second timer on each call.
     */
    public final void showHintAnimation() {
        hintAnimation.setVisibility(View.VISIBLE);
        uiHandler.removeCallbacks(hideLottieTask);
        uiHandler.postDelayed(hideLottieTask, 3000L);
    }

    /**
     * Sends the key for the touched button: ACTION_DOWN sends state 1 with a vibration and pressed
     * drawable, ACTION_UP sends state 3 and restores the normal drawable.
     */
    public boolean onKeyButtonTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Not consuming the event in secondary mode means the button sends nothing.
        if (secondaryModeOn) {
            return false;
        }

        // With the panel open, touches only surface the hint and no key goes out.
        if (controlPanelOpen) {
            if (hintAnimation.getVisibility() == View.GONE) {
                showHintAnimation();
            }
            return false;
        }

        // Other actions such as ACTION_MOVE return false without sending a key.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {

            int status;
            if (action == MotionEvent.ACTION_UP) {
                status = 3;
            } else {
                status = 1;
                vibrator.vibrate(30L);
            }

            // Each button sends an Android key code plus a second keyboard key code in the
            // scancode slot, for example W with DPAD_UP.
            int id = view.getId();
            if (id == R.id.up_button) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_up_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_up_normal));
                }
                sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) status);

            } else if (id == R.id.down_button) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_down_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_down_normal));
                }
                sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) status);

            } else if (id == R.id.left_button) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_left_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_left_normal));
                }
                sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) status);

            } else if (id == R.id.right_button) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_right_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_right_normal));
                }
                sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) status);

            } else if (id == R.id.enter_button) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_ok_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_ok_normal));
                }
                sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) status);

            } else if (id == R.id.cancel_button) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_back_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_back_normal));
                }
                // The cancel button sends BUTTON_B with K, the same pair sendCancelKeyCode uses
                // for the cancel gesture.
                sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) status);

            } else if (id == R.id.tertiary_power) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_tertiary_button_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_tertiary_button_normal));
                }
                // The tertiary and secondary buttons send the same volume code in both slots.
                sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, (byte) status);

            } else if (id == R.id.secondary_power) {
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_secondary_button_pressed));
                } else {
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_secondary_button_normal));
                }
                sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, (byte) status);
            }
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("gpj", "SensorActivity onResume");
        // 配对失败 断开重连
        if (!CommunicateManager.getInstance().isConnected() && qrCodeInfo != null) {
            LogUtil.log("gpj", "isConnected false");
            // A reconnect starts unless the reconnect dialog is already on screen.
            if (reconnectDialog == null || !reconnectDialog.isShowing()) {
                reconnectDevice();
            }
        }
        // Every resume goes back to mode 1, which rebinds the camera and restarts the capture
        // loop.
        switchMode(1, false);
    }

    /**
     * Each call counts as an attempt for tryReconnect's retry rule and shows a loading dialog
     * before connecting.
     */
    public final void reconnectDevice() {
        LogUtil.log("gpj", "reconnect");
        reconnectTime++;
        showLoadingDialog(this, false);
        // The connection is attempted only when the info reports itself valid; otherwise the
        // loading dialog stays up.
        if (qrCodeInfo != null && qrCodeInfo.isValid()) {
            // wifi 连接
            connectDevice();
        }
    }

    /**
     * Reloads the connection info from the intent, bringing it back after showReconnectDialog
     * cleared it.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // 重新获取二维码
        Intent intent = getIntent();
        qrCodeInfo = (ConnectInfo) intent.getSerializableExtra("qrCodeInfoBean");
    }

    /**
     * The first overload is used when hasPomelo is true and passes the extra Pomelo host and port;
     * both pass room and route ids.
     */
    public final void connectDevice() {
        if (qrCodeInfo.hasPomelo()) {
            CommunicateManager.getInstance().connect(qrCodeInfo.getKcpServerIp(), qrCodeInfo.getKcpServerPort(), qrCodeInfo.getPomeloIp(), qrCodeInfo.getPomeloPort(), qrCodeInfo.getPomeloRoomId(), qrCodeInfo.getPomeloRouteId());
        } else {
            CommunicateManager.getInstance().connect(qrCodeInfo.getKcpServerIp(), qrCodeInfo.getKcpServerPort(), qrCodeInfo.getPomeloRoomId(), qrCodeInfo.getPomeloRouteId());
        }
    }

    public final void disconnectDevice() {
        LogUtil.log("gpj", "disConnect by SensorActivity");
        CommunicateManager.getInstance().disconnect();
    }

    /**
     * When connected, leaving the screen disconnects, unregisters the hand sensor in mode 3 and
     * hides the camera controls; onResume reconnects on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.log("gpj", "SensorActivity onStop");
        if (CommunicateManager.getInstance().isConnected()) {
            //强制断开设备
            disconnectDevice();
            // Only mode 3 registers the sensor, so only then is it unregistered.
            if (currentMode == 3) {
                sensorHelper.unregister();
            }
            stopCameraMode();
            hideCameraKey(true);

        }
    }


    /**
     * Pending hint, enter and cancel posts are removed before the handlers are nulled, so none run
     * after destruction.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // 清除所有的消息和回调
        uiHandler.removeCallbacksAndMessages(null);
        // Nulled after its callbacks are removed from uiHandler.
        hideLottieTask = null;

        // 清除其他Handler
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
            // Nulled so processLandmarks, clearHandlers and the delayed paths skip them after
            // destruction.
            enterHandler = null;
        }
        if (cancelHandler != null) {
            cancelHandler.removeCallbacksAndMessages(null);
            cancelHandler = null;
        }

        // 关闭 dialog
        if (this.reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        // 关闭线程
        cameraExecutor.shutdown();
        // Stops the scheduled capture loop along with the camera executor.
        scheduledExecutor.shutdown();

        super.onDestroy();
    }

    /**
     * With the control panel open, Back does nothing; otherwise it asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if (!controlPanelOpen) {
            showExitDialog();
        }
    }

    /**
     * Home-up is claimed and turned into the exit confirmation.
     */
    @Override
    public boolean interceptHomeUp() {
        return showExitDialog();
    }

    /**
     * Maps ping to a six-level icon: up to 200 gives 5, each further 200 drops one level, over
     * 1000 gives 0; ping 450 shows level 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicePingEvent(DevicePingEvent event) {
        LogUtil.log("gpj", "SensorActivity onDevicePingEvent:" + event.ping);
        int ping = event.ping;
        if (ping <= 200) {
            pingIcon.setImageLevel(5);
        } else if (ping <= 400) {
            pingIcon.setImageLevel(4);
        } else if (ping <= 600) {
            pingIcon.setImageLevel(3);
        } else if (ping <= 800) {
            pingIcon.setImageLevel(2);
        } else if (ping <= 1000) {
            pingIcon.setImageLevel(1);
        } else {
            pingIcon.setImageLevel(0);
        }
    }

    /**
     * Parses a JSON message from the device that can change mode and the two motion-control flags;
     * an empty message changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStyleChangeEvent(DeviceCustomMessageEvent event) {
        Log.e(TAG, "SensorActivity onDeviceStyleChangeEvent:" + event.customMessage);
        if (!TextUtils.isEmpty(event.customMessage)) {
            SCYDCustomMessage scydCustomMessage = JsonUtil.parse(event.customMessage, SCYDCustomMessage.class);
            // A style of 0 means no mode change; other values go to switchMode as an external
            // switch.
            if (scydCustomMessage.getChangePhoneStyle() != 0) {
                switchMode(scydCustomMessage.getChangePhoneStyle(), true);
            }
            if (!TextUtils.isEmpty(scydCustomMessage.getIsDelayMotionControl())) {
                // Any non-empty value other than "1" turns the delayed gesture mode off.
                delayMotionControl = Objects.equals(scydCustomMessage.getIsDelayMotionControl(), "1");
                LogUtil.log(TAG, "SensorActivity isDelayMotionControl:" + delayMotionControl);
            }
            if (!TextUtils.isEmpty(scydCustomMessage.getIsOpenMotionControl())) {
                // Any non-empty value other than "0" turns gesture control on.
                motionControlEnabled = !Objects.equals(scydCustomMessage.getIsOpenMotionControl(), "0");
            }
        }
    }

    /**
     * 切换模式
     *
     * @param mode   模式
     * @param isFrom 是否系统外部进行切换
     */
    public final void switchMode(int mode, boolean isFrom) {
        Log.d("mode", "switchMode() called with: mode = [" + mode + "], isFrom = [" + isFrom + "] ");
        // Mode 3 uses the hand sensor: it registers sensorHelper and hides the camera key, and
        // stops the camera view only when the switch came from the device.
        if (mode == 3) {
            setTitleText("手持感应");
            // sensorHelper is created in onCreate with connection info, so mode 3 needs the
            // activity to have been started with it.
            sensorHelper.register();
            hideCameraKey(true);
            if (isFrom) {
                stopCameraMode();

            }
        } else if (mode == 4) {
            // Mode 4 shows the camera as the user last left it and opens the frame stream, so raw
            // pose data is sent in this mode.
            setTitleText("肢体识别");

            // 恢复摄像头展示
            if (cameraHidden) {
                previewView.setVisibility(View.GONE);
                graphicOverlay.setVisibility(View.GONE);
                controlGroup.setVisibility(View.GONE);
            } else {
                previewView.setVisibility(View.VISIBLE);
                graphicOverlay.setVisibility(View.VISIBLE);
                controlGroup.setVisibility(View.VISIBLE);
            }
            // startCamera both rebinds the camera and opens the frame stream.
            startCamera();

            if (controlPanelOpen) {
                hideCameraKey(true);
            } else {
                hideCameraKey(false);
            }

        } else if (mode == 1) {
            // Mode 1 rebinds the camera without opening a frame stream, so gestures drive keys but
            // no raw pose data is emitted from here.
            setTitleText("体感控制器");
            if (controlPanelOpen) {
                hideCameraKey(true);
            } else {
                hideCameraKey(false);
            }
            // currentMode still holds the previous mode here, so leaving mode 3 unregisters the
            // sensor.
            if (currentMode == 3) {
                sensorHelper.unregister();
            }
            initCamera();
        } else {
            // Any mode other than 1, 3 and 4 just starts the camera and stream without changing
            // the title.
            startCamera();

        }
        // Written after the branches so they can test the mode being left.
        currentMode = mode;
    }


    @SuppressLint("CheckResult")
    public final void emitSensorData(RepResult data) {
        Log.e("gpj", "parsePoseLandmarksDebugString, sensorDataEmitter=" + sensorEmitter);
        if (sensorEmitter != null) {
            sensorEmitter.onNext(data);
        }
    }

    /**
     * With true, shrinks the enter button and slides the four direction buttons 69 dp toward the
     * middle while shrinking them; with false, scales all back to 1 at their home positions.
     */
    public final void animateTouchControls(boolean placeTouchRight, boolean withAnimation) {
        if (placeTouchRight) {
            int padding = DensityUtils.dpToPx(this, 69);
            ViewPropertyAnimator animator = enterButton.animate().scaleX(0).scaleY(0);
            if (withAnimation) {
                // When animated, the end listener brings up the touch-mode animation unless
                // secondary mode is on, so the two control sets swap one after the other.
                animator.setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!secondaryModeOn) {
                            animateModeView(false, false);
                        }
                        showToast("触控模式");
                    }
                });
            } else {
                animator.setDuration(500);
            }
            animator.start();
            // Each direction button moves toward the center: up moves down, right moves left, and
            // so on.
            upButton.animate().scaleX(0).scaleY(0).translationY(padding).setDuration(500);
            rightButton.animate().scaleX(0).scaleY(0).translationX(-padding).setDuration(500);
            downButton.animate().scaleX(0).scaleY(0).translationY(-padding).setDuration(500);
            leftButton.animate().scaleX(0).scaleY(0).translationX(padding).setDuration(500);
        } else {int padding = DensityUtils.dpToPx(this, 0);
            // Clearing the listener stops an earlier touch-mode end action from firing on this
            // restore.
            enterButton.animate().scaleX(1).scaleY(1).setDuration(500).setListener(null);
            upButton.animate().scaleX(1).scaleY(1).translationY(-padding).setDuration(500);
            rightButton.animate().scaleX(1).scaleY(1).translationX(padding).setDuration(500);
            downButton.animate().scaleX(1).scaleY(1).translationY(padding).setDuration(500);
            leftButton.animate().scaleX(1).scaleY(1).translationX(-padding).setDuration(500);
        }
    }

    /**
     * Redraws the overlay with the latest pose plus text lines for the exercise count and
     * classification confidence.
     */
    public final void showExerciseResult(RepResult result) {
        graphicOverlay.clear();
        // A result without a class keeps the previous name and count, so the reps line does not
        // flicker away.
        if (!TextUtils.isEmpty(result.getRepetitionClass())) {
            exerciseName = result.getRepetitionClass();
            repCount = result.getRepetitions();
        }
        List<String> results = new ArrayList<>();
        if (!TextUtils.isEmpty(exerciseName)) {
            results.add(String.format(Locale.US, "%s : %d reps", exerciseName, repCount));
        }
        // The confidence line is added for every result, for example "X : 0.87 confidence".
        results.add(String.format(Locale.US, "%s : %.2f confidence", result.getClassName(), result.getConfidence()));
        graphicOverlay.add(new PoseGraphic(graphicOverlay, result.getPose(), true, results));
    }

    /**
     * With true, slides the secondary, tertiary and cancel buttons down and moves the hint; with
     * false, returns them to rest.
     */
    public final void animateButtonPanel(boolean moveButtons) {
        int padding = DensityUtils.dpToPx(this, 210);
        int hintPadding;
        if (moveButtons) {
            secondaryButton.animate().translationY(padding);
            tertiaryButton.animate().translationY(padding);
            cancelButton.animate().translationY(padding);

            hintPadding = DensityUtils.dpToPx(this, 135);
            // A second translationY on the same view replaces the 210 dp target, so the cancel
            // button ends 135 dp down.
            cancelButton.animate().translationY(hintPadding);
            if (secondaryModeOn) {
                hintAnimation.animate().translationY(hintPadding);
            } else {
                // 平移操作
                hintAnimation.animate().translationX(-DensityUtils.dpToPx(this, 96));
                // In camera modes 4, 1 and 0 the camera key is also slid away while the panel is
                // moved.
                if (currentMode == 4 ||
                        currentMode == 1 ||
                        currentMode == 0) {
                    hideCameraKey(true);
                }
                // The secondary-mode toggle is slid up with the camera key, so only the hint stays
                // in place.
                animateSecondaryIcon(true);
            }

        } else {
            secondaryButton.animate().translationY(0);
            tertiaryButton.animate().translationY(0);
            cancelButton.animate().translationY(0);

            // Both cancel-button calls target 0, so it returns to rest.
            cancelButton.animate().translationY(0);
            if (secondaryModeOn) {
                hintAnimation.animate().translationY(0);
            } else {
                hintAnimation.animate().translationX(0);
                if (currentMode == 4 ||
                        currentMode == 1 ||
                        currentMode == 0) {
                    hideCameraKey(false);
                }
                animateSecondaryIcon(false);
            }
        }
    }

    /**
     * Rebinds the camera and restarts the capture loop, then opens a fresh frame stream.
     */
    public final void startCamera() {
        Log.e(TAG, "startCamera");
        initCamera();

        startFrameStream();
    }


    /**
     * Hiding slides the camera toggle 65 dp up, out of view; showing returns it to its layout
     * position.
     */
    public final void hideCameraKey(boolean hide) {
        Log.e(TAG, "hideCameraKey: hide=" + hide);
        if (hide) {
            int padding = DensityUtils.dpToPx(this, 65);
            cameraToggleIcon.animate().translationY(-padding);
        } else {
            cameraToggleIcon.animate().translationY(0);
        }
    }

    /**
     * Slides the secondary-mode toggle 65 dp up when the argument is true, and back when false.
     */
    public final void animateSecondaryIcon(boolean placeTouchRight) {
        if (placeTouchRight) {
            int padding = DensityUtils.dpToPx(this, 65);
            secondaryToggleIcon.animate().translationY(-padding);
        } else {
            secondaryToggleIcon.animate().translationY(0);
        }
    }

    /**
     * Turns one pose's keypoints into gesture keys: the left wrist relative to the left elbow
     * gives direction keys, and two held poses give enter and cancel.
     */
    public final void processLandmarks(List<Keypoint> landmarks) {
        if (!motionControlEnabled) {
            return;
        }
        // Works on copies of the keypoints; all index lookups below assume the full keypoint list
        // is present.
        List<Keypoint> LandmarkData = new ArrayList<Keypoint>();
        for (Keypoint landmark : landmarks) {
            LandmarkData.add(new Keypoint(landmark.getX(), landmark.getY(), landmark.getZ(), landmark.getVisibility()));
        }
        // 计算角度


        PoseAngleBean currentPose = computePoseAngles(LandmarkData);

        //双手下垂
        if (LandmarkData.get(15).getY() > LandmarkData.get(13).getY() && LandmarkData.get(16).getY() > LandmarkData.get(14).getY()) {
            // Both wrists below their elbows resets both hold counters and drops any pending
            // delayed key.
            enterHoldCount = 0;
            cancelHoldCount = 0;
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
            }
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
            }
        }

        // 更新按键施放标记
        if (Math.abs(LandmarkData.get(15).getY() - LandmarkData.get(13).getY()) < 0.04 && Math.abs(LandmarkData.get(15).getX() - LandmarkData.get(13).getX()) < 0.04) {
            // Bringing the left wrist within 0.04 of the left elbow on both axes unlatches, so the
            // next direction gesture can fire.
            keyPressLatched = false;
        }

        // Left elbow (0.50, 0.60) and left wrist (0.50, 0.52) give 0.08 > 0.05, so with the right
        // wrist below the right elbow and no latch, UP is sent and the latch is set.
        if (LandmarkData.get(13).getY() - LandmarkData.get(15).getY() > 0.05 && !keyPressLatched && LandmarkData.get(16).getY() > LandmarkData.get(14).getY()) {//上键
            keyPressLatched = true;

            sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 1);
            sendKeyCode(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, (byte) 3);


            // Returning here skips the lastPose update at the end, so the next stability check
            // compares against the earlier pose.
            clearHandlers();
            Log.i(TAG, "detectMotionControl: sendKeyCode up");
            return;
        } else if (LandmarkData.get(15).getY() - LandmarkData.get(13).getY() > 0.05 && !keyPressLatched) {//下键
            // The down gesture has no condition on the right hand, unlike up, left and right.
            keyPressLatched = true;

            sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 1);
            sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S, (byte) 3);


            clearHandlers();
            Log.i(TAG, "detectMotionControl: sendKeyCode down");
            return;
        } else if (LandmarkData.get(13).getX() - LandmarkData.get(15).getX() > 0.05 && !keyPressLatched && LandmarkData.get(16).getY() > LandmarkData.get(14).getY()) {//左键
            // Left wrist more than 0.05 to the lower-X side of the left elbow sends LEFT.
            keyPressLatched = true;

            sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 1);
            sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A, (byte) 3);


            clearHandlers();
            Log.i(TAG, "detectMotionControl: sendKeyCode left");
            return;
        } else if (LandmarkData.get(15).getX() - LandmarkData.get(13).getX() > 0.05 && !keyPressLatched && LandmarkData.get(16).getY() > LandmarkData.get(14).getY()) {//右键
            // Left wrist more than 0.05 to the higher-X side of the left elbow sends RIGHT.
            keyPressLatched = true;

            sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 1);
            sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D, (byte) 3);
            Log.i(TAG, "detectMotionControl: sendKeyCode right");

            clearHandlers();
            return;
        }
        // 姿势判断
        else if (isPoseStable(currentPose) && isEnterPose(LandmarkData)) {
            // The enter pose cancels a pending cancel key and restarts the cancel count.
            if (cancelHandler != null) {
                cancelHandler.removeCallbacksAndMessages(null);
                cancelHoldCount = 0;
            }
            // Delayed path: the first frame jumps the count from 0 to 4, then it climbs to 12; the
            // tenth qualifying frame posts the key for one second later and moves the count to 13
            // so it is not posted again.
            if (delayMotionControl) {
                if (enterHoldCount <= 12) {
                    if (enterHoldCount == 12 && enterHandler != null) {
                        enterHandler.postDelayed(this::triggerEnterKey, 1000);
                    }
                    if (enterHoldCount == 0) {//确保判定连续性
                        enterHoldCount = 4;
                    } else {
                        enterHoldCount++;
                    }
                }
            } else {
                // Immediate path: counts 0 to 3, sends on the fourth qualifying frame and stops at
                // 4, so the key fires once per hold until the counter is reset.
                if (enterHoldCount <= 3) {
                    if (enterHoldCount == 3) {

                        Log.i(TAG, "detectMotionControl: sendKeyCode enter");
                        sendEnterKeyCode();
                    }
                    enterHoldCount++;
                }
            }

        }
        //姿势判断
        if (isPoseStable(currentPose) && isCancelPose(LandmarkData)) { //回退
            // The cancel check is a separate if, so it runs even when the enter branch ran this
            // frame; it clears a pending enter and its count.
            if (enterHandler != null) {
                enterHandler.removeCallbacksAndMessages(null);
                enterHoldCount = 0;
            }
            // Same counting as the enter path: ten qualifying frames then a one-second delayed
            // cancel, or a cancel on the fourth frame without delay.
            if (delayMotionControl) {
                if (cancelHoldCount <= 12) {
                    if (cancelHoldCount == 12 && cancelHandler != null) {
                        cancelHandler.postDelayed(this::triggerCancelKey, 1000);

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
                        Log.i(TAG, "detectMotionControl: sendKeyCode cancel");
                        sendCancelKeyCode();

                    }
                    cancelHoldCount++;
                }
            }

        }

        // Stored only when no direction key fired in this frame.
        lastPose = currentPose;

    }

    /**
     * Each angle takes three keypoints, outer point first and joint in the middle, such as wrist,
     * elbow and shoulder for an elbow.
     */
    public final PoseAngleBean computePoseAngles(List<Keypoint> landmarks) {
        float rightElbow = MathUtils.computeAngle(landmarks.get(16), landmarks.get(14), landmarks.get(12), landmarkScale);
        float leftElbow = MathUtils.computeAngle(landmarks.get(15), landmarks.get(13), landmarks.get(11), landmarkScale);
        float rightKnee = MathUtils.computeAngle(landmarks.get(24), landmarks.get(26), landmarks.get(28), landmarkScale);
        float leftKnee = MathUtils.computeAngle(landmarks.get(23), landmarks.get(25), landmarks.get(27), landmarkScale);
        float rightShoulder = MathUtils.computeAngle(landmarks.get(14), landmarks.get(12), landmarks.get(24), landmarkScale);
        float leftShoulder = MathUtils.computeAngle(landmarks.get(13), landmarks.get(11), landmarks.get(23), landmarkScale);
        // The wall-clock timestamp lets isPoseStable ignore poses older than a second.
        return new PoseAngleBean(rightElbow, leftElbow, rightKnee, leftKnee, rightShoulder, leftShoulder, System.currentTimeMillis());


    }

    /**
     * Hides or restores whichever control set the current input mode shows, without animation
     * listeners, then moves the button panel to match.
     */
    public final void applyControlState(boolean hidden) {
        if (touchMode) {
            animateModeView(hidden, false);
        } else {
            animateTouchControls(hidden, false);
        }
        animateButtonPanel(hidden);
    }

    /**
     * Hides the camera control group and key; the frame stream is disposed only when the activity
     * is finishing, so on other paths it stays subscribed.
     */
    public final void stopCameraMode() {
        Log.e(TAG, "stopCameraMode");
        if (controlGroup != null) {
            controlGroup.setVisibility(View.GONE);
        }
        // Called from exit, stop, mode 3 and reconnect paths to keep the camera toggle out of
        // view.
        hideCameraKey(true);
        // 资源回收
        if (isFinishing()) {
            // 释放数据流
            disposeFrameSubscription();
        }
    }

    /**
     * With true, shrinks the touch-mode animation away, and when animated its end listener also
     * restores the key buttons; with false, plays and enlarges it.
     */
    public final void animateModeView(boolean show, boolean withAnimation) {
        if (show) {
            ViewPropertyAnimator animator = modeAnimation.animate().scaleX(0).scaleY(0);
            if (withAnimation) {
                animator.setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dropping the swipe layer's elevation to 0 lets the key buttons above it
                        // receive touches again.
                        modeAnimation.pauseAnimation();
                        swipeLayer.setElevation(0);
                        if (!secondaryModeOn) {
                            animateTouchControls(false, false);
                        }
                        showToast("按键模式");
                    }
                });
            } else {
                animator.setDuration(500);
            }
            animator.start();
        } else {
            // Raising the swipe layer's elevation to 5 puts it above the buttons so swipes reach
            // onSwipeTouch.
            modeAnimation.playAnimation();
            modeAnimation.animate().scaleX(1).scaleY(1).setDuration(500).setListener(null);
            swipeLayer.setElevation(5);
        }
    }

    /**
     * Runs when the frame stream is subscribed, making the emitter available to emitSensorData.
     */
    private void setSensorEmitter(final ObservableEmitter<RepResult> emitter) throws Exception {
        this.sensorEmitter = emitter;

    }

    /**
     * Counts keypoints whose visibility is below confidenceThreshold; results with that count at
     * or above lowConfidenceLimit are dropped.
     */
    private boolean isConfidentEnough(RepResult poseResult) throws Exception {
        int unconfidentNum = 0;
        for (Keypoint landmark : poseResult.getRawKeypoints()) {
            if (landmark.getVisibility() < confidenceThreshold) {
                unconfidentNum++;
            }
        }
        // With 33 keypoints and 31 below 0.2, 31 < 30 is false and the frame is not sent; with 29
        // it passes.
        return unconfidentNum < lowConfidenceLimit;
    }

    /**
     * Packs six joint angles and selected keypoint coordinates into a float array and sends it
     * tagged with the role.
     */
    private void sendPoseData(RepResult result) throws Exception {
        List<Keypoint> LandmarkData = new ArrayList<Keypoint>();
        for (Keypoint landmark : result.getRawKeypoints()) {
            LandmarkData.add(new Keypoint(landmark.getX(), landmark.getY(), landmark.getZ(), landmark.getVisibility()));
        }
        // 计算角度
        float rightElbow = MathUtils.computeAngle(LandmarkData.get(16), LandmarkData.get(14), LandmarkData.get(12), landmarkScale);
        float leftElbow = MathUtils.computeAngle(LandmarkData.get(15), LandmarkData.get(13), LandmarkData.get(11), landmarkScale);
        float rightKnee = MathUtils.computeAngle(LandmarkData.get(24), LandmarkData.get(26), LandmarkData.get(28), landmarkScale);
        float leftKnee = MathUtils.computeAngle(LandmarkData.get(23), LandmarkData.get(25), LandmarkData.get(27), landmarkScale);
        float rightShoulder = MathUtils.computeAngle(LandmarkData.get(14), LandmarkData.get(12), LandmarkData.get(24), landmarkScale);
        float leftShoulder = MathUtils.computeAngle(LandmarkData.get(13), LandmarkData.get(11), LandmarkData.get(23), landmarkScale);
        // Layout: 6 angles, then 13 (x, y) pairs, then 13 z values in the same keypoint order,
        // then x, y, z for four more keypoints, 57 floats; the receiver depends on this order.
        float[] data = new float[]{
                rightElbow, leftElbow, rightKnee, leftKnee, rightShoulder, leftShoulder,
                LandmarkData.get(12).getX(), LandmarkData.get(12).getY(), //右肩的坐标 (x, y)。
                LandmarkData.get(14).getX(), LandmarkData.get(14).getY(), //右肘的坐标 (x, y)。
                LandmarkData.get(16).getX(), LandmarkData.get(16).getY(), //右腕的坐标 (x, y)。
                LandmarkData.get(11).getX(), LandmarkData.get(11).getY(), //左肩的坐标 (x, y)。
                LandmarkData.get(13).getX(), LandmarkData.get(13).getY(), //左肘的坐标 (x, y)。
                LandmarkData.get(15).getX(), LandmarkData.get(15).getY(), //左腕的坐标 (x, y)。
                LandmarkData.get(24).getX(), LandmarkData.get(24).getY(), //右胯的坐标 (x, y)。
                LandmarkData.get(26).getX(), LandmarkData.get(26).getY(), //右膝的坐标 (x, y)。
                LandmarkData.get(28).getX(), LandmarkData.get(28).getY(), //右脚的坐标 (x, y)。
                LandmarkData.get(23).getX(), LandmarkData.get(23).getY(), //左胯的坐标 (x, y)。
                LandmarkData.get(25).getX(), LandmarkData.get(25).getY(), //左膝的坐标 (x, y)。
                LandmarkData.get(27).getX(), LandmarkData.get(27).getY(), //左脚的坐标 (x, y)。
                LandmarkData.get(0).getX(), LandmarkData.get(0).getY(), //头部的坐标 (x, y)。
                LandmarkData.get(12).getZ(), LandmarkData.get(14).getZ(), LandmarkData.get(16).getZ(),
                LandmarkData.get(11).getZ(), LandmarkData.get(13).getZ(), LandmarkData.get(15).getZ(),
                LandmarkData.get(24).getZ(), LandmarkData.get(26).getZ(), LandmarkData.get(28).getZ(),
                LandmarkData.get(23).getZ(), LandmarkData.get(25).getZ(), LandmarkData.get(27).getZ(),
                LandmarkData.get(0).getZ(),
                LandmarkData.get(29).getX(), LandmarkData.get(29).getY(), LandmarkData.get(29).getZ(),
                LandmarkData.get(30).getX(), LandmarkData.get(30).getY(), LandmarkData.get(30).getZ(),
                LandmarkData.get(31).getX(), LandmarkData.get(31).getY(), LandmarkData.get(31).getZ(),
                LandmarkData.get(32).getX(), LandmarkData.get(32).getY(), LandmarkData.get(32).getZ()
        };

        // 判断是否连接上设备
        if (CommunicateManager.getInstance().isConnected()) {
            // Nothing is sent while disconnected or after qrCodeInfo was cleared, so the frame is
            // dropped silently.
            if (qrCodeInfo != null) {
                byte[] dataForSend = PoseDataUtils.buildPoseData(qrCodeInfo.getRole(), data);
                CommunicateManager.getInstance().sendRawData(dataForSend);


            }
        }
    }


    /**
     * Requests the camera provider and replaces both executors; the bind itself happens later in
     * onCameraReady.
     */
    public final void initCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // The listener is posted to the main thread, so onCameraReady runs after this method has
        // already created the new executors.
        cameraProviderFuture.addListener(() -> {
            onCameraReady(cameraProviderFuture);
        }, ContextCompat.getMainExecutor(this));
        // Shutting down the old scheduled executor cancels its periodic capture task by the
        // executor's default policy, so only one capture loop runs.
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
        }
        cameraExecutor = Executors.newSingleThreadExecutor();
        scheduledExecutor = Executors.newScheduledThreadPool(1);
    }

    /**
     * Body of each capture tick; runs on the scheduled executor's thread.
     */
    private void captureImageTask() {
        captureImage();
    }

    /**
     * Delayed retry from tryReconnect; skips reconnecting when the dialog path has cleared
     * qrCodeInfo in the meantime.
     */
    private void reconnectTask() {
        if (qrCodeInfo != null) {
            reconnectDevice();
        }
    }

    /**
     * Drops any pending delayed enter or cancel key; the hold counters are left as they are.
     */
    public final void clearHandlers() {
        if (enterHandler != null) {
            enterHandler.removeCallbacksAndMessages(null);
        }
        if (cancelHandler != null) {
            cancelHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Enter pose: each wrist within 0.04 in X of its elbow, both elbows within 0.04 in Y, each
     * elbow at a larger Y than its shoulder, and each elbow more than 0.06 outward in X from its
     * shoulder, plus checks against keypoints 17 and 18.
     */
    public final boolean isEnterPose(List<Keypoint> LandmarkData) {
        return (Math.abs(LandmarkData.get(13).getX() - LandmarkData.get(15).getX()) < 0.04) && (Math.abs(LandmarkData.get(14).getX() - LandmarkData.get(16).getX()) < 0.04)
                && (Math.abs(LandmarkData.get(13).getY() - LandmarkData.get(14).getY()) < 0.04) && (LandmarkData.get(13).getY() > LandmarkData.get(11).getY())
                && (LandmarkData.get(11).getY() > LandmarkData.get(17).getY()) && (LandmarkData.get(14).getY() > LandmarkData.get(12).getY())
                && (LandmarkData.get(12).getY() > LandmarkData.get(18).getY()) && ((LandmarkData.get(13).getX() - LandmarkData.get(11).getX()) > 0.06)
                && ((LandmarkData.get(12).getX() - LandmarkData.get(14).getX()) > 0.06);
    }

    /**
     * Cancel pose: wrists level within 0.04 and elbows level within 0.04, the wrists' X order
     * reversed relative to the shoulders', and both wrists at Y values between the head keypoint
     * and their shoulders.
     */
    public final boolean isCancelPose(List<Keypoint> LandmarkData) {
        return (Math.abs(LandmarkData.get(15).getY() - LandmarkData.get(16).getY()) < 0.04) && (Math.abs(LandmarkData.get(13).getY() - LandmarkData.get(14).getY()) < 0.04) &&
                (LandmarkData.get(11).getX() > LandmarkData.get(14).getX()) && (LandmarkData.get(13).getX() > LandmarkData.get(14).getX())
                && (LandmarkData.get(11).getX() > LandmarkData.get(12).getX()) && (LandmarkData.get(13).getX() > LandmarkData.get(12).getX())
                && (LandmarkData.get(16).getX() > LandmarkData.get(15).getX()) && (LandmarkData.get(11).getY() > LandmarkData.get(15).getY())
                && (LandmarkData.get(12).getY() > LandmarkData.get(16).getY()) && (LandmarkData.get(15).getY() > LandmarkData.get(0).getY())
                && (LandmarkData.get(16).getY() > LandmarkData.get(0).getY());
    }


    /**
     * Runnable that hides the hint animation; kept as one instance so uiHandler can remove and
     * repost it.
     */
    public class LottieHideTask implements Runnable {

        public WeakReference<HummingbirdActivity2> activityRef;

        public LottieHideTask(HummingbirdActivity2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            HummingbirdActivity2 activity = activityRef.get();
            if (activity != null) {
                // Does nothing once the weakly referenced activity has been collected.
                hintAnimation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hold counters for the enter and cancel poses, reset by the hands-down pose and by the
     * opposite pose.
     */
    public int enterHoldCount = 0;
    public int cancelHoldCount = 0;

    /**
     * Flips the control panel and re-applies every dependent view state through
     * refreshControlPanel.
     */
    public void toggleControlPanel() {
        vibrator.vibrate(30);
        controlPanelOpen = !controlPanelOpen;
        refreshControlPanel();
    }

    /**
     * Shows or hides the preview, overlay and control group in camera modes and records the choice
     * in cameraHidden.
     */
    public void toggleCameraView() {
        vibrator.vibrate(30);
        // Modes 4, 1 and 0 fall through to default after toggling; other modes only vibrate.
        switch (currentMode) {
            case 4:
            case 1:
            case 0:
                if (previewView.getVisibility() == View.VISIBLE) {
                    cameraHidden = true;
                    cameraToggleIcon.setImageLevel(1);
                    controlGroup.setVisibility(View.GONE);
                    previewView.setVisibility(View.GONE);
                    graphicOverlay.setVisibility(View.GONE);
                } else {
                    cameraHidden = false;
                    cameraToggleIcon.setImageLevel(0);
                    controlGroup.setVisibility(View.VISIBLE);
                    previewView.setVisibility(View.VISIBLE);
                    graphicOverlay.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
    }

    /**
     * Switches secondary mode and moves the controls to match.
     */
    public void toggleSecondaryMode() {
        vibrator.vibrate(30);
        // The flag is still true while applyControlState(false) runs, and already true before
        // applyControlState(true), so animateButtonPanel takes its vertical hint branch in both
        // directions.
        if (secondaryModeOn) {
            secondaryToggleIcon.setImageLevel(0);
            applyControlState(false);
            secondaryModeOn = false;
        } else {
            secondaryToggleIcon.setImageLevel(1);
            secondaryModeOn = true;
            applyControlState(true);
        }
    }

    /**
     * Syncs the menu, home-up button, hint animation and control layout with controlPanelOpen.
     */
    public final void refreshControlPanel() {
        // The mode toggle is offered only when neither the panel nor secondary mode is active.
        modeMenuItem.setVisible(!controlPanelOpen && !secondaryModeOn);
        // Home-up is turned off while the panel is open, matching Back being ignored then.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!controlPanelOpen);
        hintAnimation.setAnimation(
                controlPanelOpen ? R.raw.lottie_control_hint_secondary : R.raw.lottie_control_hint_primary);
        hintAnimation.playAnimation();
        // Opening shows the hint for three seconds; closing while it is visible removes the
        // pending hide, so it stays visible.
        if (controlPanelOpen) {
            showHintAnimation();
        } else if (hintAnimation.getVisibility() == View.VISIBLE) {
            uiHandler.removeCallbacks(hideLottieTask);
        }
        applyControlState(controlPanelOpen);
    }

    /**
     * Clears qrCodeInfo, which stops key and pose sending and automatic reconnects, then shows the
     * connection-lost dialog.
     */
    public final void showReconnectDialog() {
        LogUtil.log("gpj", "showReconnectByScan");
        qrCodeInfo = null;
        // Built once and reused while showing; onConnectEvent nulls it after dismissing, so the
        // next loss builds a new one.
        if (reconnectDialog == null) {
            reconnectDialog = new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setMessage("连接中断")
                    .setCancelable(false)
                    .setNegativeButton("取消", (dialog, i) -> onReconnectCancel(dialog, i))
                    .setPositiveButton("重新连接", (dialog, i) -> onReconnectScan(dialog, i))
                    .build();
        }

        if (reconnectDialog != null && !reconnectDialog.isShowing()) {
            reconnectDialog.show();
        }
    }

    /**
     * Handled only while the activity is in the foreground; a disconnect is never treated as a
     * heartbeat timeout, so it goes straight to the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        LogUtil.log("gpj", "onDeviceDisconnectEvent");
        if (isForeground) {
            tryReconnect(false);
        }
    }

    /**
     * When not connected, restores camera mode if the hand sensor was active, then either retries
     * once or asks the user.
     */
    public final void tryReconnect(boolean disConnectByHeartBeat) {
        Log.e("gpj", "tryAndConfirm: reconnectTime=" + reconnectTime + ",disConnectByHeartBeat=" + disConnectByHeartBeat);
        if (!CommunicateManager.getInstance().isConnected()) {
            // Leaving mode 3 here rebinds the camera and shows its key; currentMode itself is not
            // changed.
            if (currentMode == 3) {
                sensorHelper.unregister();
                initCamera();
                hideCameraKey(false);
            }
            // A first timeout with reconnectTime 0 retries after 200 ms; reconnectDevice raises it
            // to 1, so the next timeout shows the dialog.
            if (!disConnectByHeartBeat || reconnectTime >= 1) {
                showReconnectDialog();
            } else {
                uiHandler.postDelayed(this::reconnectTask, 200);
            }
        }
    }

    /**
     * Success resets the retry count, applies the assigned role, closes the dialogs and returns to
     * mode 1; failure goes to tryReconnect with the timeout flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(DeviceConnectEvent event) {
        LogUtil.log("gpj", "onConnectEvent:" + event.toString());
        if (event.success) {
            // 成功
            reconnectTime = 0;
            // On success the attempt counter resets and the mode is set to 1 directly, without
            // going through switchMode.
            roleText.setText(event.role + "P");
            // Keys, poses and the hand sensor go out as this seat; qrCodeInfo is null after
            // showReconnectDialog.
            if (qrCodeInfo != null) {
                // The updated role feeds the next key and pose packets as well as sensorHelper.
                qrCodeInfo.setRole(event.role);
                sensorHelper.role = event.role;
            }
            //取消
            if (reconnectDialog != null && reconnectDialog.isShowing()) {
                // Nulled after dismissal so a later connection loss builds a fresh dialog.
                reconnectDialog.dismiss();
                reconnectDialog = null;
            }
            dismissLoadingDialog();
            setTitleText("体感控制器");
            currentMode = 1;
        } else {
            // 失败
            tryReconnect(event.isTimeout);
        }
    }

    /**
     * When opened with connection info, cancelling leaves the activity; otherwise it resets the
     * retry count and layout flags without redrawing.
     */
    private void onReconnectCancel(Dialog dialog, View view) {
        if (fromQrCode) {
            if (dialog != null) {
                dialog.dismiss();
            }
            stopCameraMode();
            finish();
        } else {
            // This branch calls dismiss without a null check, unlike the one above.
            dialog.dismiss();
            reconnectTime = 0;
            // 初始化状态
            cameraHidden = false;
            controlPanelOpen = false;
            secondaryModeOn = false;
        }
    }

    /**
     * Stops the camera view, then opens the QR scanner after 500 ms.
     */
    private void onReconnectScan(Dialog dialog, View view) {
        stopCameraMode();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QRCodeActivity.start(HummingbirdActivity2.this, "sensor");
            }
        }, 500);
    }

    /**
     * Builds the exit dialog once and shows it if not already showing.
     */
    public final boolean showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setMessage("确定退出体感控制器吗？")
                    .setNegativeButton("取消", (dialog, i) -> dismissDialog(dialog, i))
                    .setPositiveButton("确定", (dialog, i) -> exitOnConfirm(dialog, i))
                    .build();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
        // Returns true so interceptHomeUp reports home-up as handled.
        return true;
    }


    /**
     * This is silently a no-op while disconnected or without qrCodeInfo, because the role is read
     * from it.
     */
    public final void sendKeyCode(int keycode, int scancode, byte state) {
        // State 1 is sent as the press and 3 as the release, matching ACTION_DOWN and ACTION_UP in
        // onKeyButtonTouch.
        if (CommunicateManager.getInstance().isConnected() && qrCodeInfo != null) {
            byte[] dataForSend = PoseDataUtils.buildKeyData(qrCodeInfo.getRole(), keycode, scancode, state);
            CommunicateManager.getInstance().sendRawData(dataForSend);
        }

    }

    /**
     * Sends an access-log request built from AppConfig values and fixed codes; the response and
     * failure are both ignored.
     */
    public final void reportAccessLog() {
        // Stays empty if the package lookup fails, and the request still goes out.
        String apkVersion = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            apkVersion = packageInfo.versionName;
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
        accessRequest.setApkVersion(apkVersion);
        accessRequest.setAccessCode("znjs_limb_recognition_home_column");
        accessRequest.setAccessType("column");
        accessRequest.setSourceCode("tv_controller_connection_column");
        accessRequest.setSourceType("column");
        HttpHelper.getInstance().logAccess(accessRequest, new HttpHelper.ResponseCallback<BaseResponse>() {
            @Override
            public void success(BaseResponse response) {

            }

            @Override
            public void failure(String msg) {

            }
        });
    }


    /**
     * Press then release of the center key, one full click per call.
     */
    public final void sendEnterKeyCode() {
        sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 1);
        sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_L, (byte) 3);
    }


    /**
     * Press then release of BUTTON_B with K, the cancel click used by gestures.
     */
    public final void sendCancelKeyCode() {
        sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 1);
        sendKeyCode(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_K, (byte) 3);
    }

    /**
     * Negative button of the exit dialog; it only closes the dialog.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

}
