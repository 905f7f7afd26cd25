package com.torrono.mobile.jszs.sensor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.msgbean.MessageBase;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.util.MathUtils;
import model.ConnectInfo;
import pose.Keypoint;
import standin.ApiServer;
import standin.LandmarkFeed;
import standin.PomeloServer;
import standin.TvPeer;

/**
 * The TRTC camera controller screen, started with the "qrCodeInfoBean" extra, against the TV
 * stand-in (KCP, or pomelo through the stand-in server) and the camera and pose stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HummingbirdActivityTest {
    private ApiServer api;
    private TvPeer tv;
    /**
     * Stays null except in the pomelo test, which is why tearDown checks it before closing.
     */
    private PomeloServer pomelo;
    private ActivityController<HummingbirdActivity> controller;
    /** When the screen was created: the camera delivers a frame every FRAME_MS from then on. */
    private long opened;
    private HummingbirdActivity screen;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.api();
        tv = new TvPeer(0);
        // Every test starts at the feed's first frame, so the gesture test's single loop begins
        // with the "up" pose.
        LandmarkFeed.rewind();
        // Frames (and the clock) move only when a test advances the clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        // Gone for good: off EventBus, and its last redraw done before the looper is reset.
        if (!screen.isDestroyed()) controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // CommunicateManager is a process-wide singleton, so it must be left disconnected for the
        // next test's connect and isConnected checks.
        CommunicateManager.getInstance().disconnect();
        if (pomelo != null) pomelo.close();
        tv.close();
        // Runs any callbacks posted by the closes above, so none of them carries over into the
        // next test.
        shadowOf(getMainLooper()).idle();
    }

    private void open(ConnectInfo info) {
        // Role 1 is set before the object is put in the intent, so the screen reads it at
        // creation.
        info.setRole(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HummingbirdActivity.class).putExtra("qrCodeInfoBean", info);
        // Taken just before setup, so frames() can line its clock steps up with the camera's frame
        // times.
        opened = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(HummingbirdActivity.class, intent).setup();
        screen = controller.get();
        // Waits for both the connection and the "1P" label, so later assertions never race the
        // handshake.
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected() && "1P".contentEquals(text(R.id.hb_role)));
    }

    private void openKcp() {
        open(new ConnectInfo("127.0.0.1", String.valueOf(tv.getPort())));
    }

    /** No more camera frames (the stand-in camera would keep feeding the gesture code). */
    private void stopCamera() {
        screen.cameraCapture.setPreviewCallback(null);
        // Removing the callback does not stop a frame that is already in the pose processor, so
        // this waits for that frame to finish.
        TestSupport.until(() -> !screen.poseProcessor.running);
        // One more millisecond runs the results that the processor posted to the main looper.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private CharSequence text(int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }

    private String title() {
        return text(R.id.tv_toolbar_title).toString();
    }

    /** Camera periods, each to half a period past its frame, with the frame's pose handled. */
    private void frames(int n) {
        long period = LandmarkFeed.FRAME_MS;
        for (int i = 0; i < n; i++) {
            long now = SystemClock.uptimeMillis();
            // Jumps to half a period past the next frame, counted from opened. With a 100 ms
            // period and now 0 ms after opening, (0-50)/100 truncates to 0, so end is opened+150.
            // At 150 ms the next end is opened+250, so each loop advances exactly one frame.
            long end = opened + ((now - opened - period / 2) / period + 1) * period + period / 2;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(end - now));
            // Waits for the frame's pose to be processed, then idles 1 ms to deliver its result,
            // the same as stopCamera.
            TestSupport.until(() -> !screen.poseProcessor.running);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    private List<byte[]> packets(int type) {
        List<byte[]> list = new ArrayList<>();
        for (MessageBase m : tv.messages) {
            // Byte 1 of the raw data is the packet type: these tests use 2 for keys, 4 for
            // handheld motion and 5 for pose data. Messages with no raw data are skipped.
            if (m instanceof MessageCustom && ((MessageCustom) m).getRawData() != null && ((MessageCustom) m).getRawData()[1] == type) {
                list.add(((MessageCustom) m).getRawData());
            }
        }
        return list;
    }

    /** Key packets as "code/action". */
    private List<String> keys() {
        // The key code is little-endian in bytes 7–8 and the action is byte 9, so bytes 0x13,
        // 0x00, 1 give "19/1".
        return packets(2).stream().map(p -> ((p[7] & 0xff) | (p[8] & 0xff) << 8) + "/" + p[9]).collect(Collectors.toList());
    }

    /** The keys sent, in any order (the link sends from a thread pool). */
    private void awaitKeys(String... expected) {
        // Waits only for the count. The sorted comparison then fails if any extra or different key
        // arrived.
        TestSupport.until(() -> keys().size() >= expected.length);
        List<String> sorted = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(sorted);
        List<String> sent = keys();
        Collections.sort(sent);
        assertEquals(sorted, sent);
    }

    private void tvSays(String json) {
        tv.sendCustom(1, json);
        // The screen logs each custom message under "SensorActivity". Waiting for that log line
        // ensures the message was handled before the test asserts.
        TestSupport.until(() -> ShadowLog.getLogsForTag("SensorActivity").stream().anyMatch(l -> l.msg.endsWith(json)));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are 0 and the meta state is 0. Only the action and the position
        // matter to the views.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private int color(View view) {
        // The pressed look is checked through the background colour, so the background must be a
        // ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static List<Keypoint> feedFrame() {
        List<Keypoint> keypoints = new ArrayList<>();
        // Each feed point is four floats, taken in order as the Keypoint's constructor arguments.
        for (float[] p : LandmarkFeed.next()) keypoints.add(new Keypoint(p[0], p[1], p[2], p[3]));
        return keypoints;
    }

    @Test
    public void opensWithTheRoleConnectsAndLogsTheVisit() throws Exception {
        openKcp();
        assertEquals("体感控制器", title());
        assertNotNull(screen.toolbar.getNavigationIcon());
        TestSupport.until(() -> api.accessLog.stream().anyMatch(e -> e.get("accessCode").getAsString().equals("znjs_limb_recognition_home_column")));
    }

    @Test
    public void onScreenKeysSendDownAndUpWithThePressedLook() {
        openKcp();
        stopCamera();
        int[] ids = {R.id.hb_up, R.id.hb_down, R.id.hb_left, R.id.hb_right, R.id.btn_right, R.id.btn_left, R.id.hb_vol_plus, R.id.hb_vol_minus};
        // For each of the eight keys, the colour must change on down and come back on up. The key
        // packets are checked together afterwards.
        for (int id : ids) {
            View key = screen.findViewById(id);
            int normal = color(key);
            key.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
            assertTrue(color(key) != normal);
            key.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
            assertEquals(normal, color(key));
        }
        // Sixteen packets, one down and one up for each key, and in awaitKeys their order does not
        // matter.
        awaitKeys("19/1", "19/3", "20/1", "20/3", "21/1", "21/3", "22/1", "22/3", "23/1", "23/3", "97/1", "97/3", "24/1", "24/3", "25/1", "25/3");
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE));
        // The last vibration requested by the key presses lasted 30 ms.
        assertEquals(30, vibrator.getMilliseconds());
    }

    @Test
    public void swipePadSendsDirectionsAndTapsOkOnceTurnedOn() {
        openKcp();
        stopCamera();
        View pad = screen.findViewById(R.id.hb_swipe_pad);
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 420, 303));
        // Two seconds of idle time show that a swipe sends nothing before gesture mode is on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(keys().isEmpty());

        shadowOf(screen).clickMenuItem(R.id.hb_action_touch);
        assertTrue(screen.gestureMode);
        shadowOf(screen).clickMenuItem(R.id.hb_action_touch);
        // A second click on the menu item leaves gesture mode on.
        assertTrue(screen.gestureMode);
        // Each move starts from (300,300): right, up (y decreases), left, down, and a 2-pixel move
        // that counts as a tap and sends code 23.
        float[][] moves = {{420, 303}, {297, 180}, {180, 300}, {300, 420}, {302, 302}};
        for (float[] end : moves) {
            pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
            pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, end[0], end[1]));
        }
        awaitKeys("22/1", "22/3", "19/1", "19/3", "21/1", "21/3", "20/1", "20/3", "23/1", "23/3");
    }

    @Test
    public void touchBodyOnlyAndCameraPanelToggles() {
        openKcp();
        stopCamera();
        View up = screen.findViewById(R.id.hb_up);
        View hint = screen.findViewById(R.id.hb_hint);

        // Clicking the hint turns on touch-only mode: the mode menu and the navigation icon are
        // hidden, and back no longer brings up the exit dialog.
        hint.performClick();
        assertTrue(screen.touchMode);
        assertFalse(screen.modeMenuItem.isVisible());
        assertNull(screen.toolbar.getNavigationIcon());
        assertEquals(View.VISIBLE, hint.getVisibility());
        screen.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        // After a key press, three seconds of idle time hide the hint. Clicking it again brings
        // the menu and the navigation icon back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, hint.getVisibility());
        hint.performClick();
        assertTrue(screen.modeMenuItem.isVisible());
        assertNotNull(screen.toolbar.getNavigationIcon());

        ImageView keyboard = screen.findViewById(R.id.hb_keyboard_key);
        keyboard.performClick();
        // The drawable level shows the keyboard state: 1 after one click, 0 after the next.
        assertEquals(1, keyboard.getDrawable().getLevel());
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        keyboard.performClick();
        assertEquals(0, keyboard.getDrawable().getLevel());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Neither the press in touch mode nor the one made while the level was 1 produced a key
        // packet.
        assertTrue(keys().isEmpty());

        ImageView camera = screen.findViewById(R.id.hb_camera_key);
        View[] panel = {screen.findViewById(R.id.hb_video), screen.findViewById(R.id.hb_graphic_overlay), screen.findViewById(R.id.hb_camera_group)};
        // The camera key hides the video, the overlay and the camera group together (level 1), and
        // a second click shows them again (level 0).
        camera.performClick();
        assertEquals(1, camera.getDrawable().getLevel());
        for (View v : panel) assertEquals(View.GONE, v.getVisibility());
        camera.performClick();
        assertEquals(0, camera.getDrawable().getLevel());
        for (View v : panel) assertEquals(View.VISIBLE, v.getVisibility());
    }

    @Test
    public void gesturesFromTheCameraFeedSendKeys() {
        openKcp();
        // One loop of the feed: up, right, left, down, then the enter and the cancel pose held.
        for (int i = 0; i < 29 && keys().size() < 12; i++) frames(1);
        awaitKeys("19/1", "19/3", "22/1", "22/3", "21/1", "21/3", "20/1", "20/3", "23/1", "23/3", "97/1", "97/3");
    }

    @Test
    public void skeletonAndLabelsAreDrawnOverTheCamera() {
        openKcp();
        // Three frames give the overlay a pose to draw. The Canvas subclass below records calls
        // instead of drawing.
        frames(3);
        List<float[]> dots = new ArrayList<>();
        List<float[]> bones = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(new float[]{cx, cy});
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                bones.add(new float[]{startX, startY, stopX, stopY});
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        View overlay = screen.findViewById(R.id.hb_graphic_overlay);
        assertTrue(overlay.getWidth() > 0);
        overlay.draw(canvas);
        // One dot per landmark (33), 32 bone lines, one label line and a confidence number for
        // each of the 33 landmarks.
        assertEquals(33, dots.size());
        assertEquals(32, bones.size());
        assertTrue(texts.stream().anyMatch(t -> t.matches("\\w+ : \\d\\.\\d\\d confidence")));
        assertEquals(33, texts.stream().filter(t -> t.matches("\\d\\.\\d\\d")).count());
    }

    @Test
    public void limbModeStreamsPoseDataInUprightProportions() {
        openKcp();
        // Style 4 switches to limb recognition, which shows the "肢体识别" title.
        tvSays("{\"changePhoneStyle\":4}");
        assertEquals("肢体识别", title());
        // Records 29 frames, then rewinds again so the screen gets exactly those frames and a
        // packet can be matched to its source frame.
        LandmarkFeed.rewind();
        List<float[][]> feed = new ArrayList<>();
        for (int i = 0; i < 29; i++) feed.add(LandmarkFeed.next());
        LandmarkFeed.rewind();
        frames(6);
        TestSupport.until(() -> packets(5).size() >= 2);
        byte[] packet = packets(5).get(packets(5).size() - 1);
        // A 7-byte header followed by 57 little-endian floats. Byte 4 carries the player number,
        // which is 1 here.
        assertEquals(7 + 57 * 4, packet.length);
        assertEquals(1, packet[4]);
        float[] data = new float[57];
        for (int i = 0; i < 57; i++) data[i] = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getFloat(7 + 4 * i);
        // Finds the source frame by matching data[6] and data[7] to landmark 12's x and y.
        float[][] frame = feed.stream().filter(f -> f[12][0] == data[6] && f[12][1] == data[7]).findFirst().get();
        assertEquals(frame[0][0], data[30], 0f);
        assertEquals(frame[32][2], data[56], 0f);
        Keypoint wrist = new Keypoint(frame[16][0], frame[16][1], 0, 1), elbow = new Keypoint(frame[14][0], frame[14][1], 0, 1), shoulder = new Keypoint(frame[12][0], frame[12][1], 0, 1);
        // data[0] is the wrist–elbow–shoulder angle (landmarks 16, 14, 12), computed with the
        // scale for 720×1280.
        assertEquals(MathUtils.computeAngle(wrist, elbow, shoulder, MathUtils.computeScale(720, 1280)), data[0], 0.01f);
        // Arms on either side of the ±180° line: the angle between them, not the reflex one.
        assertEquals(11.42f, MathUtils.computeAngle(new Keypoint(-1, 0.1f, 0, 1), new Keypoint(0, 0, 0, 1), new Keypoint(-1, -0.1f, 0, 1), new float[]{1, 1}), 0.01f);
    }

    @Test
    public void tvMessagesSwitchHandheldMotionControlAndDelay() throws Exception {
        openKcp();
        tvSays("{\"changePhoneStyle\":3}");
        assertEquals("手持感应", title());
        // Handheld mode sends type-4 motion packets. Three of them show that the stream is
        // running.
        TestSupport.until(() -> packets(4).size() >= 3);
        tvSays("{\"changePhoneStyle\":1}");
        assertEquals("体感控制器", title());
        // After switching back, a 200 ms pause lets any packets already in flight land, and the
        // next 300 ms must bring no new ones.
        Thread.sleep(200);
        int imu = packets(4).size();
        Thread.sleep(300);
        assertEquals(imu, packets(4).size());

        tvSays("{\"isOpenMotionControl\":\"0\"}");
        // With motion control off, a full loop of the feed sends no key.
        frames(29);
        assertTrue(keys().isEmpty());
        tvSays("{\"isOpenMotionControl\":\"1\"}");
        // From here on, only frames handed in through onPoseFrames reach the gesture code.
        stopCamera();

        tvSays("{\"isDelayMotionControl\":\"1\"}");
        LandmarkFeed.rewind();
        // After nine calls to next(), feedFrame() returns the tenth frame, which the test uses as
        // the enter pose.
        for (int i = 0; i < 9; i++) LandmarkFeed.next();
        List<Keypoint> enter = feedFrame();
        // Ten steady frames schedule the key; one more, as a camera frame seen before the stop may
        // leave the first one unsteady (the key is scheduled once either way).
        for (int i = 0; i < 11; i++) screen.onPoseFrames(enter);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        // A real-time wait, because keys go out from a thread pool. Any send already triggered
        // would have arrived by now.
        Thread.sleep(100);
        assertTrue(keys().isEmpty());
        // The delayed key goes out after more than 900 ms and by 1100 ms of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitKeys("23/1", "23/3");
    }

    @Test
    public void liveRoomIsEnteredAndLeftWithTheUserSigFromTheApi() {
        openKcp();
        stopCamera();
        TestSupport.until(() -> screen.userSig != null);
        // The user signature is Base64, and its decoded text starts with the link's session id and
        // a colon.
        String payload = new String(Base64.getDecoder().decode(screen.userSig));
        assertTrue(payload.startsWith(CommunicateManager.getInstance().getSessionId() + ":"));

        tvSays("{\"liveRoomId\":1234}");
        // Entering the room adds one child view to the video view.
        assertEquals(1, ((TXCloudVideoView) screen.findViewById(R.id.hb_video)).getChildCount());
        TestSupport.until(() -> ShadowLog.getLogsForTag("SensorActivity").stream().anyMatch(l -> l.msg.startsWith("onEnterRoom() success")));
        // A second message with room id 1 makes the screen leave the room, with exit reason 0.
        tvSays("{\"liveRoomId\":1}");
        TestSupport.until(() -> ShadowLog.getLogsForTag("SensorActivity").stream().anyMatch(l -> l.msg.equals("onExitRoom() called with: reason = [0]")));
    }

    @Test
    public void linkStatusPingAndReconnectDialogOverPomelo() throws Exception {
        pomelo = new PomeloServer(0);
        pomelo.addTvRoom("1001", "tv-1001", tv);
        ConnectInfo info = new ConnectInfo(null, null);
        info.setPomeloIp("127.0.0.1");
        info.setPomeloPort(String.valueOf(pomelo.getPort()));
        info.setPomeloRoomId("1001");
        info.setPomeloRouteId("rt");
        open(info);
        stopCamera();
        ImageView ping = screen.findViewById(R.id.hb_ping);
        // The ping indicator reaches level 5 once round trips are being measured.
        TestSupport.until(() -> ping.getDrawable().getLevel() == 5);
        assertEquals(5, ping.getDrawable().getLevel());

        pomelo.tvLeave("1001");
        // The TV leaving the room shows the "连接中断" dialog.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MyAlertDialog dialog = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("连接中断", dialog.titleView.getText().toString());
        // The positive button starts the QR code screen, and the negative button on the same
        // dialog finishes this one.
        dialog.positiveButton.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("com.torrono.mobile.jszs.sensor.QRCodeActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        dialog.negativeButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitAsksFirstThenFinishes() {
        openKcp();
        stopCamera();
        // Home-up is intercepted and shows the exit confirmation instead of leaving.
        assertTrue(screen.interceptHomeUp());
        MyAlertDialog dialog = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出体感控制器吗？", dialog.titleView.getText().toString());
        // Cancelling dismisses the dialog and leaves the screen open. Back followed by confirm
        // then finishes it.
        dialog.negativeButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        dialog.positiveButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stoppingDisconnectsAndComingBackReconnects() {
        openKcp();
        stopCamera();
        // Stopping the screen sends a connect message with role -1 and drops the link.
        controller.pause().stop();
        TestSupport.until(() -> tv.messages.stream().anyMatch(m -> m instanceof MessageConnect && ((MessageConnect) m).getRole() == -1));
        assertFalse(CommunicateManager.getInstance().isConnected());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Meanwhile another phone takes seat 1: back, this one sends as player 2.
        tv.onMessage(new MessageConnect(7).toWrite(), "another phone", data -> { });
        controller.restart().start().resume();
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected() && "2P".contentEquals(text(R.id.hb_role)));
        // Coming back by itself leaves no reconnect dialog behind.
        assertNull(screen.reconnectDialog);
        int from = packets(2).size();
        screen.findViewById(R.id.hb_up).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        // The TV now addresses player 2.
        tv.sendCustom(2, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> packets(2).size() > from && !packets(4).isEmpty());
        tv.sendCustom(2, "{\"changePhoneStyle\":1}");
        // Switching back from handheld disposes the motion timer, so no motion packets outlive the
        // check.
        TestSupport.until(() -> screen.modeController.timer.isDisposed());
        // Byte 4 of both the key packet and the motion packet carries the new seat, 2.
        assertEquals(2, packets(2).get(from)[4]);
        assertEquals(2, packets(4).get(0)[4]);
        controller.pause().stop().destroy();
        // Destroying the screen unregisters it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void keysOnAScreenOpenedWithoutScanDataSendNothing() {
        // The link is connected beforehand, but the screen is built with no intent extra.
        CommunicateManager.getInstance().connect("127.0.0.1", String.valueOf(tv.getPort()), null, null);
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected());
        controller = Robolectric.buildActivity(HummingbirdActivity.class).setup();
        screen = controller.get();
        screen.findViewById(R.id.hb_up).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // Even with a live connection, a key press here sends nothing within 200 ms.
        assertTrue(keys().isEmpty());
    }

    @Test
    public void stoppingInHandheldModeStopsTheHandSensor() {
        openKcp();
        stopCamera();
        tvSays("{\"changePhoneStyle\":3}");
        controller.pause().stop();
        // Stopping while in handheld mode disposes the motion timer at once.
        assertTrue(screen.modeController.timer.isDisposed());
        controller.destroy();
    }

    @Test
    public void theCameraStopsWithTheScreen() {
        openKcp();
        controller.pause().stop().destroy();
        int[] frames = {0};
        // A fresh callback set after destroy gets no frames over three frame periods, so the
        // capture was stopped and not merely left without a callback.
        screen.cameraCapture.setPreviewCallback((data, camera) -> frames[0]++);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(LandmarkFeed.FRAME_MS * 3));
        assertEquals(0, frames[0]);
    }
}
