/*
 * Drives NewSensorActivity under Robolectric against a TvPeer on a local port, then checks what
 * reaches that peer. setUp opens the screen with a ConnectInfo for the peer's port and role 1, and
 * waits until the shared CommunicateManager reports a connection. tearDown undoes the activity,
 * the link and the peer, so each test starts unconnected. Input goes in as touch events, menu
 * clicks, TvPeer messages or landmark frames. Results are read back from the MessageCustom
 * payloads the peer received, filtered by their byte 1, and from views, dialogs and toasts.
 * Main-looper time is moved forward by hand with idle, while network replies are awaited with
 * TestSupport.until.
 */
package com.torrono.mobile.jszs.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.mediapipe.formats.proto.LandmarkProto;
import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.msgbean.MessageConnect;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import model.ConnectInfo;
import standin.ApiServer;
import standin.LandmarkFeed;
import standin.TvPeer;

/** The MediaPipe controller screen, opened with a QR code of the stand-in TV, over KCP. */
@RunWith(RobolectricTestRunner.class)
public class NewSensorActivityTest {
    /**
     * API server from TestSupport; visitLogged searches its access log.
     */
    private ApiServer api;
    private TvPeer peer;
    private ActivityController<NewSensorActivity> controller;
    private NewSensorActivity activity;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.api();
        // Port 0 lets the peer take any free port; getPort then gives the real one for the
        // ConnectInfo.
        peer = new TvPeer(0);
        ConnectInfo info = new ConnectInfo("127.0.0.1", String.valueOf(peer.getPort()));
        info.setRole(1);
        // Dialogs are reset before and after connecting, so nothing shown while the screen opens
        // counts as the latest dialog; the gesture-mode test asserts there is none after back.
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(NewSensorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewSensorActivity.class).putExtra("qrCodeInfoBean", info)).setup();
        activity = controller.get();
        // CommunicateManager is a singleton, so the connection is awaited here rather than assumed
        // once setup returns.
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected());
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        // Tests that destroy the activity themselves skip the lifecycle calls here.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // The singleton link is dropped so the next setUp connects afresh.
        CommunicateManager.getInstance().disconnect();
        peer.close();
        // Runs main-looper work posted during teardown before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(long ms) {
        // Moves the main looper's clock on by ms and runs the tasks due in that span, so delays
        // and timers play out without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<byte[]> packets(int type) {
        // Keeps custom messages whose payload byte 1 equals type, in the order the peer got them;
        // the tests use 2 for key packets, 4 for those seen in handheld mode and 5 for those seen
        // in limb mode.
        return peer.messages.stream().filter(m -> m instanceof MessageCustom).map(m -> ((MessageCustom) m).getRawData())
                .filter(d -> d[1] == type).collect(Collectors.toList());
    }

    /** Key packets received, as "code/action", sorted (the link may swap packets sent together). */
    private List<String> keys() {
        // Key code is read little-endian from bytes 7 and 8 and the action from byte 9; bytes 23,
        // 0 and 1 give "23/1". Sorting is by string, so "97/1" comes after "25/3".
        return packets(2).stream().map(d -> (d[7] & 0xff | (d[8] & 0xff) << 8) + "/" + d[9]).sorted().collect(Collectors.toList());
    }

    private static List<String> sorted(String... keys) {
        // Sorts expected entries the same way keys does, so the lists compare whatever order
        // packets came in.
        return Arrays.stream(keys).sorted().collect(Collectors.toList());
    }

    /** Waits for exactly n key packets. */
    private void awaitKeys(int n) throws InterruptedException {
        // The short sleep after the count is reached lets late extra packets arrive, so the exact
        // check also catches too many keys; later tests rely on this to prove an earlier press
        // sent nothing.
        TestSupport.until(() -> keys().size() >= n);
        Thread.sleep(100);
        assertEquals(n, keys().size());
    }

    private boolean touch(int id, int action, float x, float y) {
        // Builds an event with down time and event time 0 and no meta state at view-local x, y,
        // and dispatches it straight to the view with that id.
        return activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void press(int id) {
        // Down then up at (1, 1), which lies inside any of the buttons.
        touch(id, MotionEvent.ACTION_DOWN, 1, 1);
        touch(id, MotionEvent.ACTION_UP, 1, 1);
    }

    private void swipe(float x1, float y1, float x2, float y2) {
        // Only a down and an up, with no move events between, so the pad sees just the start and
        // end points.
        touch(R.id.camera_container, MotionEvent.ACTION_DOWN, x1, y1);
        touch(R.id.camera_container, MotionEvent.ACTION_UP, x2, y2);
    }

    private String title() {
        return activity.titleView.getText().toString();
    }

    private MyAlertDialog dialog() {
        return (MyAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Lets the stand-in camera's frames reach the pose graph, as the preview surface does. */
    private void attachPreview() {
        // Robolectric gives no real surface, so each callback on the fake holder is called as a
        // surface would call it: created, then changed with format 0 and size 720 by 1280.
        SurfaceHolder holder = activity.cameraPreview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(activity.cameraPreview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 720, 1280);
        }
    }

    private static LandmarkProto.NormalizedLandmarkList landmarks(float[][] frame) {
        // Each row holds x, y, z and visibility in that order; rows become landmarks in row order,
        // so row index is landmark index.
        LandmarkProto.NormalizedLandmarkList.Builder list = LandmarkProto.NormalizedLandmarkList.newBuilder();
        for (float[] p : frame) {
            list.addLandmark(LandmarkProto.NormalizedLandmark.newBuilder().setX(p[0]).setY(p[1]).setZ(p[2]).setVisibility(p[3]).build());
        }
        return list.build();
    }

    private boolean visitLogged() {
        // Synchronizes on accessLog while turning it into a string, as the server may still be
        // writing to it.
        synchronized (api.accessLog) {
            // The visit counts as logged once the log holds that access code in JSON form.
            return api.accessLog.toString().contains("\"accessCode\":\"znjs_limb_recognition_home_column\"");
        }
    }

    @Test
    public void opensConnectedAsThePlayerAndLogsTheVisit() throws Exception {
        // Checks the state right after setUp: title, role 1 shown as "1P", keep-screen-on,
        // EventBus registration, a connect message at the peer, no loading dialog and a running
        // camera.
        assertEquals("体感控制器", title());
        assertEquals("1P", ((TextView) activity.findViewById(R.id.role_tv)).getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(EventBus.getDefault().isRegistered(activity));
        assertTrue(peer.messages.stream().anyMatch(m -> m instanceof MessageConnect));
        assertFalse(activity.loadingDialog != null && activity.loadingDialog.isShowing());
        assertTrue(activity.cameraHelper.isCameraStarted());
        // Polled, since the visit record may arrive after setUp returns.
        TestSupport.until(this::visitLogged);
        assertTrue(visitLogged());
    }

    @Test
    public void keyButtonsSendPressAndReleaseOfTheirKeys() throws Exception {
        // While held the button shows its press drawable; after release, its normal one.
        touch(R.id.up_btn, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(R.drawable.v2_up_btn_press, shadowOf(activity.findViewById(R.id.up_btn).getBackground()).getCreatedFromResId());
        touch(R.id.up_btn, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(R.drawable.v2_up_btn_normal, shadowOf(activity.findViewById(R.id.up_btn).getBackground()).getCreatedFromResId());
        // Up plus these seven make eight buttons, each sending one packet with action 1 and one
        // with action 3, so sixteen in all.
        for (int id : new int[]{R.id.down_btn, R.id.left_btn, R.id.right_btn, R.id.ok_btn, R.id.quit_btn, R.id.volume_up_button, R.id.volume_down_button}) {
            press(id);
        }
        awaitKeys(16);
        assertEquals(sorted("19/1", "19/3", "20/1", "20/3", "21/1", "21/3", "22/1", "22/3", "23/1", "23/3",
                "97/1", "97/3", "24/1", "24/3", "25/1", "25/3"), keys());
        // Byte 4 of a key packet carries the player role, 1 as set in setUp.
        assertEquals(1, packets(2).get(0)[4]);
    }

    @Test
    public void modeMenuSwitchesToTheSwipePadAndBack() throws Exception {
        // In key mode a swipe sends nothing, as the exact count of ten below shows.
        swipe(100, 100, 300, 160);
        shadowOf(activity).clickMenuItem(R.id.action_mode);
        // Two quick clicks still end in touch mode, since the swipes below send keys; the 1050 ms
        // sleep before the third click is what lets that one switch back.
        shadowOf(activity).clickMenuItem(R.id.action_mode);
        // 600 ms of looper time lets the mode toast appear.
        idle(600);
        assertTrue(ShadowToast.showedCustomToast("触控模式", R.id.toast_notice_tv));
        // Five swipes of distinct shapes: mostly rightward, almost no move, mostly upward, mostly
        // downward and mostly leftward. They give five different codes with one press and release
        // each, so ten packets.
        swipe(100, 100, 320, 103);
        swipe(100, 100, 102, 101);
        swipe(200, 300, 150, 100);
        swipe(200, 100, 200, 330);
        swipe(300, 100, 100, 160);
        awaitKeys(10);
        assertEquals(sorted("22/1", "22/3", "23/1", "23/3", "19/1", "19/3", "20/1", "20/3", "21/1", "21/3"), keys());

        Thread.sleep(1050);
        shadowOf(activity).clickMenuItem(R.id.action_mode);
        idle(600);
        assertTrue(ShadowToast.showedCustomToast("按键模式", R.id.toast_notice_tv));
        // Back in key mode the swipe from the start sends nothing again, so the total stays at
        // ten.
        swipe(100, 100, 300, 160);
        awaitKeys(10);
    }

    @Test
    public void gestureModeHidesTheMenuIgnoresBackAndKeysAndShowsItsHint() throws Exception {
        View hint = activity.findViewById(R.id.gesture_hint);
        // Clicking the hint turns gesture mode on: the mode menu item is hidden and back opens no
        // exit dialog.
        hint.performClick();
        assertFalse(activity.modeMenuItem.isVisible());
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // After 3000 ms the hint is gone; a button press in gesture mode brings it back and, by
        // the exact count of two at the end, sends no key.
        idle(3000);
        assertEquals(View.GONE, hint.getVisibility());
        press(R.id.ok_btn);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // A second click turns gesture mode off, so the menu returns and the next press sends its
        // two packets.
        hint.performClick();
        assertTrue(activity.modeMenuItem.isVisible());
        press(R.id.ok_btn);
        awaitKeys(2);
    }

    @Test
    public void limbToggleBlocksKeysAndCameraToggleHidesThePanel() throws Exception {
        ImageView limb = activity.findViewById(R.id.limb_toggle);
        // Level 1 of the toggle's drawable marks limb recognition on; the press made then sends no
        // key, as the final exact count of two shows.
        limb.performClick();
        assertEquals(1, limb.getDrawable().getLevel());
        press(R.id.ok_btn);
        limb.performClick();
        assertEquals(0, limb.getDrawable().getLevel());

        ImageView camera = activity.findViewById(R.id.camera_toggle);
        View panel = activity.findViewById(R.id.control_panel);
        idle(100);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // At level 1 the camera toggle hides the control panel; back at level 0 it shows it again.
        camera.performClick();
        assertEquals(1, camera.getDrawable().getLevel());
        assertEquals(View.GONE, panel.getVisibility());
        camera.performClick();
        assertEquals(0, camera.getDrawable().getLevel());
        assertEquals(View.VISIBLE, panel.getVisibility());
        press(R.id.ok_btn);
        awaitKeys(2);
    }

    @Test
    public void poseFeedSendsGestureKeys() throws Exception {
        // LandmarkFeed is driven through static calls, so it is rewound to its start before use;
        // 29 frame periods of looper time then play frames through the pose graph.
        LandmarkFeed.rewind();
        attachPreview();
        for (int i = 0; i < 29; i++) idle(LandmarkFeed.FRAME_MS);
        // Six gestures give twelve key packets, and no type-5 pose packets are sent in this mode.
        awaitKeys(12);
        assertEquals(sorted("19/1", "19/3", "22/1", "22/3", "21/1", "21/3", "20/1", "20/3", "23/1", "23/3", "97/1", "97/3"), keys());
        assertTrue(packets(5).isEmpty());
    }

    /** Float i of the pose packets received. */
    private List<Float> poseFloats(int i) {
        // Reads the little-endian float at byte 7 + 4i of each pose payload; for i = 6 that is
        // bytes 31 to 34.
        return packets(5).stream().map(d -> ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getFloat(7 + 4 * i)).collect(Collectors.toList());
    }

    /** A frame of the feed with landmark 12 moved to x and every visibility set. */
    private static LandmarkProto.NormalizedLandmarkList marked(float x, float visibility) {
        float[][] frame = LandmarkFeed.next();
        // New rows are built rather than the feed's frame being edited, and only the first 33 rows
        // are taken.
        float[][] copy = new float[33][];
        for (int i = 0; i < 33; i++) copy[i] = new float[]{frame[i][0], frame[i][1], frame[i][2], visibility};
        copy[12][0] = x;
        return landmarks(copy);
    }

    @Test
    public void limbModeFromTheTvStreamsCrediblePoses() throws Exception {
        // A TV message with changePhoneStyle 4 switches the screen to limb recognition, shown by
        // its title.
        peer.sendCustom(1, "{\"changePhoneStyle\":4}");
        TestSupport.until(() -> "肢体识别".equals(title()));
        LandmarkFeed.rewind();
        attachPreview();
        // One frame period of looper time passes per poll until the first pose packet arrives.
        TestSupport.until(() -> {
            idle(LandmarkFeed.FRAME_MS);
            return !packets(5).isEmpty();
        });
        byte[] pose = packets(5).get(0);
        // A pose packet is 235 bytes, with the role, 1, at byte 4.
        assertEquals(235, pose.length);
        assertEquals(1, pose[4]);

        // With the camera stopped, only frames passed to emitLandmarks reach the link.
        activity.cameraHelper.stopCamera();
        Thread.sleep(60);
        // A frame with visibility 0.9 is streamed, its marked x showing up as float 6; one with
        // visibility 0.1 is held back, which is checked after 200 ms.
        activity.emitLandmarks(marked(0.123f, 0.9f));
        TestSupport.until(() -> poseFloats(6).contains(0.123f));
        Thread.sleep(60);
        activity.emitLandmarks(marked(0.321f, 0.1f));
        Thread.sleep(200);
        assertFalse(poseFloats(6).contains(0.321f));
    }

    @Test
    public void tvMessagesSwitchHandheldModeAndMotionSettings() throws Exception {
        // changePhoneStyle 3 switches to handheld mode: the camera stops and type-4 packets, 59
        // bytes with role 1 at byte 4, start to flow.
        peer.sendCustom(1, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> "手持感应".equals(title()));
        assertFalse(activity.cameraHelper.isCameraStarted());
        TestSupport.until(() -> !packets(4).isEmpty());
        assertEquals(59, packets(4).get(0).length);
        assertEquals(1, packets(4).get(0)[4]);

        // Back to style 1 with isOpenMotionControl "0": the camera runs again, the type-4 count
        // stays the same over 200 ms after a 150 ms settle, and 29 pose frames send no key.
        peer.sendCustom(1, "{\"changePhoneStyle\":1,\"isOpenMotionControl\":\"0\"}");
        TestSupport.until(() -> "体感控制器".equals(title()));
        assertTrue(activity.cameraHelper.isCameraStarted());
        Thread.sleep(150);
        int imu = packets(4).size();
        Thread.sleep(200);
        assertEquals(imu, packets(4).size());
        LandmarkFeed.rewind();
        attachPreview();
        for (int i = 0; i < 29; i++) idle(LandmarkFeed.FRAME_MS);
        assertTrue(keys().isEmpty());

        // Delayed: the enter pose, held still, is sent one second after its tenth steady frame.
        peer.sendCustom(1, "{\"isOpenMotionControl\":\"1\",\"isDelayMotionControl\":\"1\"}");
        TestSupport.until(() -> activity.delayMotion);
        activity.cameraHelper.stopCamera();
        LandmarkFeed.rewind();
        // Skipping nine frames makes a the feed's tenth frame and b its twelfth, with the eleventh
        // dropped between them.
        for (int i = 0; i < 9; i++) LandmarkFeed.next();
        LandmarkProto.NormalizedLandmarkList a = landmarks(LandmarkFeed.next());
        LandmarkFeed.next();
        LandmarkProto.NormalizedLandmarkList b = landmarks(LandmarkFeed.next());
        // One frame more than the hold needs, as a camera frame seen before the stop may leave the
        // first one unsteady (the key is scheduled once either way).
        for (int i = 0; i < 11; i++) activity.detectMotionControl(i % 2 == 0 ? a : b);
        // After 900 ms the delayed key is not yet sent; 100 ms more reaches one second and it
        // arrives as one press and release.
        idle(900);
        assertTrue(keys().isEmpty());
        idle(100);
        awaitKeys(2);
        assertEquals(sorted("23/1", "23/3"), keys());
    }

    @Test
    public void pingShowsTheSignalAndALostLinkOffersARescan() {
        // One second of looper time lets the ping run; the signal icon then reaches level 5.
        idle(1000);
        ImageView signal = activity.findViewById(R.id.signal_icon);
        TestSupport.until(() -> signal.getDrawable().getLevel() == 5);

        // Dropping the link from the manager's side opens the lost-link dialog checked below.
        CommunicateManager.getInstance().disconnect();
        MyAlertDialog lost = dialog();
        assertTrue(lost.isShowing());
        assertEquals("连接中断", lost.messageView.getText().toString());
        // The positive button stops the camera and, after 500 ms of looper time, opens the scan
        // screen with source_page "sensor".
        lost.positiveButton.performClick();
        assertFalse(activity.cameraHelper.isCameraStarted());
        idle(500);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torrono.mobile.jszs.sensor.QRCodeActivity", scan.getComponent().getClassName());
        assertEquals("sensor", scan.getStringExtra("source_page"));

        // The negative button of the same dialog finishes the screen.
        lost.negativeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndHomeUpAskBeforeLeaving() {
        // Back opens the exit question; its negative button only closes it.
        activity.onBackPressed();
        MyAlertDialog exit = dialog();
        assertEquals("确定退出体感控制器吗？", exit.messageView.getText().toString());
        exit.negativeButton.performClick();
        assertFalse(exit.isShowing());

        // Home-up shows the same dialog object again without finishing; its positive button then
        // finishes the screen and stops the camera.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.positiveButton.performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.cameraHelper.isCameraStarted());
    }

    @Test
    public void leavingTheScreenDropsTheLinkAndComingBackReconnects() {
        // Pausing and stopping sends the peer a connect message with role -1 and drops both the
        // link and the camera.
        controller.pause().stop();
        TestSupport.until(() -> peer.messages.stream().anyMatch(m -> m instanceof MessageConnect && ((MessageConnect) m).getRole() == -1));
        assertFalse(CommunicateManager.getInstance().isConnected());
        assertFalse(activity.cameraHelper.isCameraStarted());

        // Meanwhile another phone takes seat 1: back, this one sends as player 2.
        peer.onMessage(new MessageConnect(7).toWrite(), "another phone", data -> { });
        // Restart and resume reconnect with no reconnect dialog, now shown as 2P.
        controller.restart().resume();
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected() && "2P".contentEquals(((TextView) activity.findViewById(R.id.role_tv)).getText()));
        assertTrue(activity.cameraHelper.isCameraStarted());
        assertNull(activity.reconnectDialog);
        // Marks where this test's key packets start, so the press below can be checked for role
        // byte 2.
        int from = packets(2).size();
        press(R.id.ok_btn);
        peer.sendCustom(2, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> packets(2).size() > from && !packets(4).isEmpty());
        peer.sendCustom(2, "{\"changePhoneStyle\":1}");
        // Waiting until the handheld timer is disposed shows that style 1 has ended handheld mode.
        TestSupport.until(() -> activity.handheldSensor.timer.isDisposed());
        assertEquals(2, packets(2).get(from)[4]);
        assertEquals(2, packets(4).get(0)[4]);
        // Destroying the screen unregisters it from EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void leavingInHandheldModeStopsTheHandheldSensor() {
        // Leaving during handheld mode disposes the handheld timer by stop, before destroy.
        peer.sendCustom(1, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> "手持感应".equals(title()));
        controller.pause().stop();
        assertTrue(activity.handheldSensor.timer.isDisposed());
        controller.destroy();
    }
}
