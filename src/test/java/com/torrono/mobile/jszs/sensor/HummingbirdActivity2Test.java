/*
 * Drives HummingbirdActivity2 under Robolectric against a TvPeer on a free local port, asserting
 * on the screen's fields and on the packets the TvPeer receives. open() registers a front camera
 * with the camera service, starts the screen with a ConnectInfo extra and waits for the
 * connection, the "1P" role text and imageCapture. received() and keys() turn the TvPeer's
 * MessageCustom packets into per-type byte arrays and "code/state" strings in sequence order.
 * Frames enter through updateFrameBitmap with landmarks from LandmarkFeed, and TV commands arrive
 * as JSON custom messages checked through a condition. setUp makes a new TvPeer each test;
 * tearDown destroys the screen, restores HEARTBEAT_DROP_TIMES, disconnects the shared
 * CommunicateManager and closes the peer so no link reaches the next test.
 */
package com.torrono.mobile.jszs.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.GlobalConfig;
import com.torrono.gamepad.msgbean.MessageConnect;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.dialog.LoadingDialog;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.ConnectInfo;
import pose.Keypoint;
import standin.ApiServer;
import standin.LandmarkFeed;
import standin.PomeloServer;
import standin.TvPeer;

/**
 * HummingbirdActivity2, the CameraX controller screen of another version, opened by an explicit
 * intent with the "qrCodeInfoBean" extra against the TV stand-in. CameraX binds to the front camera
 * the test lists, which takes no pictures here, so frames go in where the capture callback hands
 * them on (updateFrameBitmap): the pose-model stand-in reads them from the landmark feed.
 */
@RunWith(RobolectricTestRunner.class)
public class HummingbirdActivity2Test {
    /**
     * One blank 640x360 bitmap reused for every frame; the landmarks that matter come from
     * LandmarkFeed, not from its pixels.
     */
    private final Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
    private TvPeer tv;
    private ActivityController<HummingbirdActivity2> controller;
    private HummingbirdActivity2 screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which kcp() reads back through getPort().
        tv = new TvPeer(0);
    }

    @After
    public void tearDown() {
        // Every test calls open() first, so controller is set; the screen goes through pause, stop
        // and destroy before the link is dropped below.
        controller.pause().stop().destroy();
        // HEARTBEAT_DROP_TIMES is static and the ping test lowers it to 1, so it is put back to 8
        // for every later test.
        GlobalConfig.HEARTBEAT_DROP_TIMES = 8;
        CommunicateManager.getInstance().disconnect();
        tv.close();
        // Runs whatever the disconnect and close posted to the main looper, so none of it runs
        // during the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectInfo kcp(int role) {
        // A direct KCP target: loopback and the TvPeer's port, with the seat the caller asks for.
        ConnectInfo info = new ConnectInfo("127.0.0.1", String.valueOf(tv.getPort()));
        info.setRole(role);
        return info;
    }

    /** The phone's front camera as the camera service lists it: CameraX binds to it, but it takes no pictures. */
    private static void frontCamera() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(camera);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // CameraX reads facing, hardware level, orientation, capabilities and stream sizes when it
        // lists cameras; {0} is the backward-compatible capability alone.
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[]{0x21, 0x22, 0x23}) { // HAL formats of JPEG, PRIVATE, YUV_420_888
            // Each format gets 320x240 and 640x480, giving CameraX sizes to pick for its use
            // cases.
            sizes.addOutputSize(format, new Size(320, 240)).addOutputSize(format, new Size(640, 480));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Registered under id "1", the camera CameraX then binds to as the front lens.
        shadowOf(cameras).addCamera("1", camera);
    }

    private void open(ConnectInfo info) {
        frontCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HummingbirdActivity2.class)
                .putExtra("qrCodeInfoBean", info);
        // setup() takes the screen through create, start, resume and visible before control
        // returns.
        controller = Robolectric.buildActivity(HummingbirdActivity2.class, intent).setup();
        screen = controller.get();
        // The camera too: CameraX gets ready on its own thread, and its callback must not reach a later test.
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected() && "1P".contentEquals(screen.roleText.getText()) && screen.imageCapture != null);
    }

    /** The packets of a type the TV got, in the order the app sent them (KCPManager sends from a pool). */
    private List<byte[]> received(int type) {
        List<byte[]> result = new ArrayList<>();
        // Sorted by sequence id since the pool may deliver out of order; byte 1 is the packet type
        // and payloads must exceed 7 bytes, the header size keys() and the pose length check
        // assume.
        tv.messages.stream().filter(m -> m instanceof MessageCustom).map(m -> (MessageCustom) m)
                .sorted(Comparator.comparingLong(MessageCustom::getSeqId)).map(MessageCustom::getRawData)
                .filter(d -> d != null && d.length > 7 && d[1] == type).forEach(result::add);
        return result;
    }

    /** The keys the TV got as "code/state" (state 1 down, 3 up). */
    private List<String> keys() {
        List<String> result = new ArrayList<>();
        // The key code is little-endian in bytes 7 and 8 and the state is byte 9: bytes 0x13, 0x00
        // and 1 give "19/1", the up key pressed.
        for (byte[] d : received(2)) result.add(((d[7] & 0xff) | (d[8] & 0xff) << 8) + "/" + d[9]);
        return result;
    }

    private void awaitKeys(String... expected) {
        // Waits for at least the expected count, then compares the whole list, so an extra key
        // sent before or among them fails the assertion.
        TestSupport.until(() -> keys().size() >= expected.length);
        assertEquals(Arrays.asList(expected), keys());
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Down and event times 0, meta state 0; the result says whether the view consumed the
        // event, which the key test asserts for each ACTION_DOWN.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void press(View view) {
        // (1, 1) lies inside every button, so both events land on it.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /** Camera frames 100 ms apart: each one through the detector, the processor and the screen. */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame waits until poseProcessor.running clears, so frames are handled one at a
            // time, then the looper clock moves LandmarkFeed.FRAME_MS so time-based gesture logic
            // sees the spacing the feed intends.
            screen.updateFrameBitmap(frame);
            TestSupport.until(() -> !screen.poseProcessor.running);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LandmarkFeed.FRAME_MS));
        }
    }

    private void tvSays(String json, BooleanSupplier applied) {
        // Addressed to player 1, the seat most tests open as; the test that changes seat sends to
        // 2 instead.
        tv.sendCustom(1, json);
        TestSupport.until(applied);
    }

    private boolean titled(String title) {
        return title.contentEquals(screen.titleView.getText());
    }

    private boolean looks(View view, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so equal states mean
        // the background is that resource.
        return view.getBackground().getConstantState() == screen.getDrawable(drawable).getConstantState();
    }

    @Test
    public void opensConnectsOverKcpAsTheRoleTheTvGivesAndLogsTheAccess() throws Exception {
        // The access record only arrives if the ApiServer is up.
        ApiServer api = TestSupport.api();
        // Asks for seat 2 yet open() waits for "1P", so the role shown is the one the TV assigns,
        // not the one in the extra.
        open(kcp(2));
        assertTrue(titled("体感控制器"));
        assertNotNull(screen.imageCapture);
        // The first dialog shown is the LoadingDialog, and it must close once the link is up.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof LoadingDialog);
        TestSupport.until(() -> !loading.isShowing());
        TestSupport.until(() -> api.accessLog.toString().contains("znjs_limb_recognition_home_column"));
        assertTrue(api.accessLog.toString().contains("znjs_limb_recognition_home_column"));
    }

    @Test
    public void connectsThroughPomeloWhenTheCodeCarriesIt() throws Exception {
        // Room 1001 on a free-port PomeloServer holds the TvPeer; the ConnectInfo has no KCP
        // address, so the screen can reach the TV only through the room.
        PomeloServer server = new PomeloServer(0);
        server.addTvRoom("1001", "tv-1001", tv);
        ConnectInfo info = new ConnectInfo(null, null);
        info.setPomeloIp("127.0.0.1");
        info.setPomeloPort(String.valueOf(server.getPort()));
        info.setPomeloRoomId("1001");
        info.setPomeloRouteId("rt");
        info.setRole(1);
        open(info);
        press(screen.upButton);
        awaitKeys("19/1", "19/3");
        // The server belongs to this test alone, so it is closed here; tearDown only closes the
        // TvPeer.
        CommunicateManager.getInstance().disconnect();
        server.close();
    }

    @Test
    public void onScreenKeysSendDownAndUpWithThePressedLook() {
        open(kcp(1));
        // The two arrays pair by index: each button with the drawable it must show while held.
        View[] buttons = {screen.upButton, screen.downButton, screen.leftButton, screen.rightButton,
                screen.enterButton, screen.cancelButton, screen.tertiaryButton, screen.secondaryButton};
        int[] pressed = {R.drawable.shape_up_pressed, R.drawable.shape_down_pressed, R.drawable.shape_left_pressed,
                R.drawable.shape_right_pressed, R.drawable.shape_ok_pressed, R.drawable.shape_back_pressed,
                R.drawable.shape_tertiary_button_pressed, R.drawable.shape_secondary_button_pressed};
        for (int i = 0; i < buttons.length; i++) {
            // The down must be consumed, or the view would not get the following ACTION_UP.
            assertTrue(touch(buttons[i], MotionEvent.ACTION_DOWN, 1, 1));
            assertTrue(looks(buttons[i], pressed[i]));
            touch(buttons[i], MotionEvent.ACTION_UP, 1, 1);
        }
        // After its up, the up button is back to its normal look.
        assertTrue(looks(screen.upButton, R.drawable.shape_up_normal));
        // One down/up pair per button in press order: up 19, down 20, left 21, right 22, enter 23,
        // cancel 97, tertiary 24, secondary 25.
        awaitKeys("19/1", "19/3", "20/1", "20/3", "21/1", "21/3", "22/1", "22/3",
                "23/1", "23/3", "97/1", "97/3", "24/1", "24/3", "25/1", "25/3");
    }

    @Test
    public void theMenuSwitchesToTheSwipePadWhichSendsDirectionsAndOk() {
        open(kcp(1));
        shadowOf(screen).clickMenuItem(R.id.menu_touch);
        // Two clicks in a row still leave touchMode true, so the second is ignored rather than
        // toggling back.
        shadowOf(screen).clickMenuItem(R.id.menu_touch);
        assertTrue(screen.touchMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms the switch has finished and the swipe layer sits at elevation 5, above the
        // keys.
        assertEquals(5f, screen.swipeLayer.getElevation(), 0f);

        View pad = screen.swipeLayer;
        // 100,100 to 200,120: dx 100 outweighs dy 20, so right (22).
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 200, 120);
        // 100,100 to 100,20: dy of -80, so up (19).
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 20);
        // A move of 1 pixel each way counts as a tap and sends enter (23).
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 101, 101);
        awaitKeys("22/1", "22/3", "19/1", "19/3", "23/1", "23/3");
    }

    @Test
    public void controlPanelBodyOnlyModeAndCameraToggle() {
        open(kcp(1));
        // Opening the panel hides the navigation icon and the mode menu item.
        screen.hintAnimation.performClick();
        assertTrue(screen.controlPanelOpen);
        assertNull(screen.toolbar.getNavigationIcon());
        assertFalse(screen.modeMenuItem.isVisible());
        // The hint hides itself after 3 s; a key press brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, screen.hintAnimation.getVisibility());
        press(screen.upButton);
        assertEquals(View.VISIBLE, screen.hintAnimation.getVisibility());
        // Back with the panel open shows no exit dialog.
        screen.onBackPressed();
        assertNull(screen.exitDialog);
        screen.hintAnimation.performClick();
        assertFalse(screen.controlPanelOpen);
        assertTrue(screen.modeMenuItem.isVisible());
        assertNotNull(screen.toolbar.getNavigationIcon());

        // Level 1 on the secondary toggle stops keys: the up press before the second click sends
        // nothing, so only the later down press shows in the final list.
        screen.secondaryToggleIcon.performClick();
        assertEquals(1, screen.secondaryToggleIcon.getDrawable().getLevel());
        press(screen.upButton);
        screen.secondaryToggleIcon.performClick();
        press(screen.downButton);

        // The camera toggle hides the preview at level 1; a second click shows it again.
        screen.cameraToggleIcon.performClick();
        assertEquals(View.GONE, screen.previewView.getVisibility());
        assertEquals(1, screen.cameraToggleIcon.getDrawable().getLevel());
        screen.cameraToggleIcon.performClick();
        assertEquals(View.VISIBLE, screen.previewView.getVisibility());
        awaitKeys("20/1", "20/3");
    }

    @Test
    public void bodyGesturesSendKeysAndLimbModeStreamsThePose() {
        open(kcp(1));
        // Style 4 is limb recognition; sensorEmitter being created marks the switch as applied.
        tvSays("{\"changePhoneStyle\":4}", () -> screen.sensorEmitter != null);
        assertTrue(titled("肢体识别"));
        // Rewinding makes the 29 frames the feed's first 29, whose poses give the key order below.
        LandmarkFeed.rewind();
        frames(29);
        // Gestures in feed order: up, right, left, down, enter, cancel, each as down then up.
        awaitKeys("19/1", "19/3", "22/1", "22/3", "21/1", "21/3", "20/1", "20/3", "23/1", "23/3", "97/1", "97/3");
        TestSupport.until(() -> !received(5).isEmpty());
        byte[] pose = received(5).get(0);
        // A type 5 pose packet: a 7-byte header plus 57 four-byte values, 7 + 228 = 235 bytes;
        // byte 4 holds the seat, 1 here.
        assertEquals(7 + 57 * 4, pose.length);
        assertEquals(1, pose[4]);
    }

    @Test
    public void tvMessagesSwitchHandheldModeAndMotionSettings() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // The four sensor types are registered so the screen's sensorHelper has sensors to listen
        // to in handheld mode.
        for (int type : new int[]{Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
        open(kcp(1));
        tvSays("{\"changePhoneStyle\":3}", () -> titled("手持感应"));
        // Style 3 registers sensorHelper as a listener; style 1 removes it again.
        assertTrue(sensors.hasListener(screen.sensorHelper));
        // Type 4 packets are the handheld sensor stream.
        TestSupport.until(() -> !received(4).isEmpty());
        tvSays("{\"changePhoneStyle\":1}", () -> titled("体感控制器"));
        assertFalse(sensors.hasListener(screen.sensorHelper));

        // motion control off: the gestures send nothing
        tvSays("{\"isOpenMotionControl\":\"0\"}", () -> !screen.motionControlEnabled);
        // No assertion follows these frames directly; the empty key list checked after the delayed
        // pose covers them as well.
        LandmarkFeed.rewind();
        frames(29);
        // delayed: the enter pose sends enter 1 s after its 10th frame
        tvSays("{\"isOpenMotionControl\":\"1\",\"isDelayMotionControl\":\"1\"}", () -> screen.delayMotionControl);
        assertTrue(screen.motionControlEnabled);
        LandmarkFeed.rewind();
        // Skips frames 0 to 8; frame 9, the enter pose, is then fed ten times straight through
        // processLandmarks.
        for (int i = 0; i < 9; i++) LandmarkFeed.next();
        List<Keypoint> enter = new ArrayList<>();
        for (float[] p : LandmarkFeed.next()) enter.add(new Keypoint(p[0], p[1], p[2], p[3]));
        for (int i = 0; i < 10; i++) {
            screen.processLandmarks(enter);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LandmarkFeed.FRAME_MS));
        }
        // With the 100 ms after the tenth frame, 800 ms stays short of the 1 s delay, and 200 ms
        // more passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(keys().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitKeys("23/1", "23/3");
    }

    @Test
    public void pingShowsTheLinkAndALostLinkAsksToScanAgain() throws Exception {
        open(kcp(1));
        // One second of looper time lets a ping go out; level 5 is what the local round trip
        // yields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.until(() -> screen.pingIcon.getDrawable().getLevel() == 5);

        // the TV goes silent: with one beat allowed, the link drops a second after the last pong
        GlobalConfig.HEARTBEAT_DROP_TIMES = 1;
        // Closing the peer stops the pongs, so with one beat allowed the link drops.
        tv.close();
        TestSupport.until(() -> screen.reconnectDialog != null);
        MyAlertDialog dialog = screen.reconnectDialog;
        assertTrue(dialog.isShowing());
        assertEquals("连接中断", dialog.messageView.getText().toString());
        // The lost link also clears qrCodeInfo.
        assertNull(screen.qrCodeInfo);
        dialog.positiveButton.performClick();
        // The rescan screen is started within 500 ms of looper time after the positive button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("com.torrono.mobile.jszs.sensor.QRCodeActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The negative button finishes the screen.
        dialog.negativeButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stopDisconnectsAndComingBackReconnects() {
        open(kcp(1));
        // Stopping drops the link and tells the TV with a MessageConnect of role -1.
        controller.pause().stop();
        assertFalse(CommunicateManager.getInstance().isConnected());
        TestSupport.until(() -> tv.messages.stream().anyMatch(m -> m instanceof MessageConnect && ((MessageConnect) m).getRole() == -1));
        // Meanwhile another phone takes seat 1: back, this one sends as player 2, its preview shown.
        tv.onMessage(new MessageConnect(7).toWrite(), "another phone", data -> { });
        // Coming back reconnects with the stored info, and the TV now gives seat 2.
        controller.restart().start().resume();
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected() && "2P".contentEquals(screen.roleText.getText()));
        assertNull(screen.reconnectDialog);
        assertEquals(View.VISIBLE, screen.previewView.getVisibility());
        press(screen.upButton);
        // Custom messages are now addressed to player 2.
        tv.sendCustom(2, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> !received(2).isEmpty() && !received(4).isEmpty());
        tv.sendCustom(2, "{\"changePhoneStyle\":1}");
        // Style 1 disposes the handheld sensor timer, ending the type 4 stream.
        TestSupport.until(() -> screen.sensorHelper.timer.isDisposed());
        // Byte 4 carries the seat, 2, in both key and sensor packets.
        assertEquals(2, received(2).get(0)[4]);
        assertEquals(2, received(4).get(0)[4]);

        screen.onBackPressed();
        // Back shows the exit dialog, and its positive button finishes the screen.
        assertEquals("确定退出体感控制器吗？", screen.exitDialog.messageView.getText().toString());
        screen.exitDialog.positiveButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stoppingInHandheldModeStopsTheHandSensor() {
        open(kcp(1));
        tvSays("{\"changePhoneStyle\":3}", () -> titled("手持感应"));
        controller.pause().stop();
        // Stopping in handheld mode disposes the timer at once, with no wait.
        assertTrue(screen.sensorHelper.timer.isDisposed());
        controller.restart().start().resume();
        // After resuming, the default title returns, so handheld mode is not kept across the stop.
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected() && titled("体感控制器"));
    }
}
