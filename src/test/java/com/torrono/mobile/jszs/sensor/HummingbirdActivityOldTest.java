/*
 * Drives HummingbirdActivityOld under Robolectric, with the TV reached through a PomeloServer room
 * 1001 holding a TvPeer, plus the shared ApiServer. open() can join the room through
 * CommunicateManager first, then launches the screen with the intent HummingbirdActivityOld.start
 * builds; packets() and keys() read what the TvPeer received, keys as signed codes, positive for
 * down and negative for up. Pose results come from stepping the looper in frames() or from direct
 * calls to detectMotionControl and emitPoseData, and TV commands are JSON custom messages
 * confirmed through the SensorActivity log tag. setUp pauses Choreographer and builds a new server
 * and peer; tearDown destroys the screen, clears TRTCCloud listeners and RxJava hooks, disconnects
 * CommunicateManager and ImHelper, closes both servers and lets queued main-thread work run before
 * unpausing.
 */
package com.torrono.mobile.jszs.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.msgbean.MessageConnect;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.gamepad.pomelo.ImHelper;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.tencent.trtc.TRTCCloud;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import model.ConnectInfo;
import model.RepResult;
import pose.Keypoint;
import standin.ApiServer;
import standin.LandmarkFeed;
import standin.PomeloServer;
import standin.TvPeer;

/**
 * The pomelo controller screen against the TV in the stand-in pomelo server's room 1001 and the
 * API stand-in; the camera and pose model are the TRTC and detector stand-ins fed by LandmarkFeed.
 */
@RunWith(RobolectricTestRunner.class)
public class HummingbirdActivityOldTest {
    /**
     * Key codes as they appear in byte 7 of each key packet.
     */
    private static final int UP = 19, DOWN = 20, LEFT = 21, RIGHT = 22, ENTER = 23, CANCEL = 97;
    private ApiServer api;
    private TvPeer peer;
    private PomeloServer server;
    private ActivityController<HummingbirdActivityOld> controller;
    private HummingbirdActivityOld screen;

    @Before
    public void setUp() throws Exception {
        // Animations move the clock only when a test does, so waits leave timers (connect timeout, camera) alone.
        ShadowChoreographer.setPaused(true);
        // Starts or reuses the shared ApiServer and clears FileProvider's cached paths for this
        // test's data directory.
        api = TestSupport.api();
        peer = new TvPeer(0);
        // A free port; room 1001 maps to the TvPeer, and every pomelo ConnectInfo here names that
        // room.
        server = new PomeloServer(0);
        server.addTvRoom("1001", "tv-1001", peer);
    }

    @After
    public void tearDown() throws Exception {
        // Some tests finish the screen themselves; isDestroyed keeps it from being destroyed
        // twice.
        if (controller != null && !screen.isDestroyed()) controller.destroy();
        // The camera SDK is one per process: the next screen starts from a camera without listeners.
        TRTCCloud trtc = TRTCCloud.sharedInstance(null);
        trtc.stopLocalPreview();
        trtc.setListener(null);
        trtc.setLocalVideoRenderListener(0, 0, null);
        // Undoes the io scheduler hook set in the pose-stream test, so later tests use RxJava's
        // own io scheduler.
        RxJavaPlugins.reset();
        // Both links are static, so each is closed before the server and peer go.
        CommunicateManager.getInstance().disconnect();
        ImHelper.disconnect();
        server.close();
        peer.close();
        // EventBus's main-thread poster must see its queue run, or it stays blocked for the next test.
        long end = System.currentTimeMillis() + 300;
        // A time-only condition keeps until stepping the main looper through the 300 ms.
        TestSupport.until(() -> System.currentTimeMillis() > end);
        ShadowChoreographer.setPaused(false);
    }

    /** Opens the screen as QRCodeActivity does once CommunicateManager has (or has not) joined the TV. */
    private HummingbirdActivityOld open(boolean connected) {
        // No KCP address, only pomelo host, port, room 1001 and route "rt", with seat 1.
        ConnectInfo info = new ConnectInfo(null, null);
        info.setPomeloIp("127.0.0.1");
        info.setPomeloPort(String.valueOf(server.getPort()));
        info.setPomeloRoomId("1001");
        info.setPomeloRouteId("rt");
        info.setRole(1);
        if (connected) {
            // Joins the room before the screen exists, as the scanner does, and waits until
            // isConnected.
            CommunicateManager.getInstance().connect(null, null, info.getPomeloIp(), info.getPomeloPort(), "1001", "rt");
            TestSupport.until(() -> CommunicateManager.getInstance().isConnected());
        }
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        // start() runs from a plain Activity, so the screen gets exactly the intent and extras
        // start builds, read back as the next started activity.
        HummingbirdActivityOld.start(scanner, info);
        return show(shadowOf(scanner).getNextStartedActivity());
    }

    private HummingbirdActivityOld show(Intent intent) {
        controller = Robolectric.buildActivity(HummingbirdActivityOld.class, intent).setup();
        screen = controller.get();
        // One frame: the toolbar builds the options menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return screen;
    }

    /** Turns the preview off, so the camera adds no gesture keys, and lets what was sent arrive. */
    private int cameraOff() {
        // Turns the preview off; the 300 ms with the looper running lets packets in flight arrive,
        // so the count returned is the baseline later key slices start from.
        screen.findViewById(R.id.iv_camera).performClick();
        long end = System.currentTimeMillis() + 300;
        TestSupport.until(() -> System.currentTimeMillis() > end);
        return keys().size();
    }

    /** The raw packets of one type that reached the TV, in order. */
    private List<byte[]> packets(int type) {
        // Filters on byte 1, the packet type, and keeps arrival order.
        return peer.messages.stream().filter(m -> m instanceof MessageCustom)
                .map(m -> ((MessageCustom) m).getRawData()).filter(d -> d[1] == type).collect(Collectors.toList());
    }

    /** The key codes that reached the TV, one per packet, action 1 (down) or 3 (up) as the sign. */
    private List<Integer> keys() {
        // Byte 7 alone gives the code; byte 9 equal to 1 is down and anything else up, so pressing
        // UP gives 19 and its release -19.
        return packets(2).stream().map(d -> (d[7] & 0xff) * (d[9] == 1 ? 1 : -1)).collect(Collectors.toList());
    }

    /**
     * pressed(UP, DOWN) gives [19, -19, 20, -20], the signed sequence keys() yields for two taps.
     */
    private static List<Integer> pressed(int... codes) {
        List<Integer> list = new ArrayList<>();
        for (int code : codes) {
            list.add(code);
            list.add(-code);
        }
        return list;
    }

    /**
     * Lets the camera deliver n frames (one each 100 ms), each detected and classified on the
     * worker; its result reaches the screen in the next display frame.
     */
    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // 100 ms of looper time lets the camera deliver one frame, then up to 3 s of real time
            // is polled for the worker; no failure if it is still running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LandmarkFeed.FRAME_MS));
            for (int t = 0; t < 3000 && screen.poseProcessor.running; t++) Thread.sleep(1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private void custom(String json) {
        peer.sendCustom(1, json);
        // The screen logs each received JSON under SensorActivity with the JSON at the end of the
        // line, so that log line confirms receipt.
        TestSupport.until(() -> ShadowLog.getLogsForTag("SensorActivity").stream().anyMatch(l -> l.msg.endsWith(json)));
    }

    private void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private MyAlertDialog dialog() {
        // The latest dialog shown anywhere, used where the screen's own dialog field is not read.
        return (MyAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pomeloCodeOpensTheScreenWithRoleTitlePreviewAndAccessLog() {
        int logged = api.accessLog.size();
        // QRCodeActivity is set up on its own so the scan path, not open(), builds the intent.
        ActivityController<QRCodeActivity> scan = Robolectric.buildActivity(QRCodeActivity.class).setup();
        QRCodeActivity scanner = scan.get();
        // 32 ms of looper time lets the scanner lay out before a code is spotted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        // A scanned link with type 1 and pomelo host, port, room and route makes the scanner
        // connect and finish.
        scanner.scanView.spotText("http://tv.example/connect?type=1&pip=127.0.0.1&pport=" + server.getPort() + "&rmId=1001&rtId=rt");
        TestSupport.until(scanner::isFinishing);
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        // The scanner is destroyed before the screen is shown from its intent.
        scan.destroy();
        assertEquals(HummingbirdActivityOld.class.getName(), intent.getComponent().getClassName());
        show(intent);
        assertEquals("体感控制器", ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("1P", ((TextView) screen.findViewById(R.id.tv_player)).getText().toString());
        // The screen keeps the display on while open.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.preview_view).getVisibility());
        TestSupport.until(() -> api.accessLog.size() > logged);
        // The first new record carries this access code and the connection column as its source.
        assertEquals("znjs_limb_recognition_home_column", api.accessLog.get(logged).get("accessCode").getAsString());
        assertEquals("tv_controller_connection_column", api.accessLog.get(logged).get("sourceCode").getAsString());
    }

    @Test
    public void landmarksBecomePosePacketsAndGestureKeys() throws Exception {
        open(true);
        // The sleep lets packets from connecting arrive before the baseline key count is taken.
        Thread.sleep(300);
        int from = keys().size();
        LandmarkFeed.rewind();
        frames(29);
        // Up, right, left, down, enter and cancel, each pressed and released, in the feed's order.
        TestSupport.until(() -> Collections.indexOfSubList(keys(), pressed(UP, RIGHT, LEFT, DOWN, ENTER, CANCEL)) >= from);
        // 235 bytes, the 7-byte header plus 57 four-byte values; byte 4 is the seat, 1 here.
        List<byte[]> poses = packets(5);
        assertFalse(poses.isEmpty());
        assertEquals(235, poses.get(0).length);
        assertEquals(1, poses.get(0)[4]);

        // At most one packet per 50 ms; a result with 30 weak landmarks is dropped. The stream
        // subscribes on an io thread (here run by the main looper) and sends each result as it is
        // handed over, so before a key pressed after it.
        cameraOff();
        RxJavaPlugins.setIoSchedulerHandler(io -> AndroidSchedulers.mainThread());
        screen.startPoseStream();
        // One 16 ms step lets the io subscription start before results are emitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        int before = packets(5).size();
        RepResult strong = result(0.9f);
        // The real time taken by five back-to-back emissions bounds how many 50 ms windows they
        // span.
        long start = System.nanoTime();
        for (int i = 0; i < 5; i++) screen.emitPoseData(strong);
        long elapsedMs = (System.nanoTime() - start) / 1_000_000;
        touch(screen.findViewById(R.id.btn_up), MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(100);
        // Visibility 0.1 on all 33 landmarks makes every one weak, so this result must add no
        // packet.
        screen.emitPoseData(result(0.1f));
        Thread.sleep(300);
        List<byte[]> burst = packets(5).subList(before, packets(5).size());
        // At 120 ms elapsed, the burst may hold 1 to 120 / 50 + 1 = 3 packets.
        assertTrue(burst.size() >= 1 && burst.size() <= elapsedMs / 50 + 1);
        List<Integer> sent = peer.messages.stream().filter(m -> m instanceof MessageCustom).map(m -> (MessageCustom) m)
                .sorted(Comparator.comparingLong(MessageCustom::getSeqId)).map(m -> (int) m.getRawData()[1]).collect(Collectors.toList());
        assertTrue(sent.lastIndexOf(5) < sent.lastIndexOf(2));
        // Six angles, then x and y of shoulder 12 (0.5, 0.5), ...; z of 12 after the 26 coordinates.
        ByteBuffer packet = ByteBuffer.wrap(burst.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        // Byte offsets 31 and 135 in the first packet of the burst.
        assertEquals(0.5f, packet.getFloat(7 + 4 * 6), 0f);
        assertEquals(0f, packet.getFloat(7 + 4 * 32), 0f);
    }

    private static RepResult result(float visibility) {
        List<Keypoint> keypoints = new ArrayList<>();
        // 33 identical keypoints at the centre; only visibility differs between strong and weak
        // results.
        for (int i = 0; i < 33; i++) keypoints.add(new Keypoint(0.5f, 0.5f, 0f, visibility));
        RepResult result = new RepResult();
        result.setRawKeypoints(keypoints);
        return result;
    }

    @Test
    public void onScreenKeysLockAndPanel() throws Exception {
        open(true);
        // The baseline after the camera is off, so gestures cannot add keys.
        int from = cameraOff();
        // Order matches the codes expected below: aux1 sends CANCEL, aux24 24 and aux25 25.
        int[] ids = {R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right, R.id.btn_enter, R.id.btn_aux1, R.id.btn_aux24, R.id.btn_aux25};
        View up = screen.findViewById(R.id.btn_up);
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        // A down switches to the focus background and vibrates for 30 ms; the up restores the
        // normal one.
        assertEquals(R.drawable.bg_key_stroke_focus, shadowOf(up.getBackground()).getCreatedFromResId());
        assertEquals(30, shadowOf(screen.vibrator).getMilliseconds());
        touch(up, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(R.drawable.bg_key_stroke_normal, shadowOf(up.getBackground()).getCreatedFromResId());
        for (int i = 1; i < ids.length; i++) {
            touch(screen.findViewById(ids[i]), MotionEvent.ACTION_DOWN, 1, 1);
            touch(screen.findViewById(ids[i]), MotionEvent.ACTION_UP, 1, 1);
        }
        // Eight buttons with a down and an up each, 16 keys.
        TestSupport.until(() -> keys().size() == from + 16);
        assertEquals(pressed(UP, DOWN, LEFT, RIGHT, ENTER, CANCEL, 24, 25), keys().subList(from, from + 16));

        // Locked: keys do nothing.
        ImageView lock = screen.findViewById(R.id.iv_lock);
        // Lock at level 1 swallows this down; the final assertion proves it, since index from + 16
        // holds the last press, not this one.
        lock.performClick();
        assertEquals(1, lock.getDrawable().getLevel());
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        lock.performClick();
        assertEquals(0, lock.getDrawable().getLevel());

        // Expanded panel: keys and back do nothing, the menu item hides, the hint goes after 3 s.
        View hint = screen.findViewById(R.id.panel_hint);
        hint.performClick();
        assertTrue(screen.isPanelExpanded);
        assertFalse(screen.menuItem.isVisible());
        // With the panel expanded this down is swallowed too, and back shows no exit dialog.
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        screen.onBackPressed();
        assertNull(screen.exitDialog);
        // The hint hides itself after 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, hint.getVisibility());
        hint.performClick();
        assertFalse(screen.isPanelExpanded);
        assertTrue(screen.menuItem.isVisible());
        // The only key after the 16: this down gives positive UP, and no up follows since no
        // ACTION_UP is sent.
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        TestSupport.until(() -> keys().size() == from + 17);
        assertEquals(UP, (int) keys().get(from + 16));
    }

    @Test
    public void swipePadAndModeMenu() throws Exception {
        open(true);
        int from = cameraOff();
        shadowOf(screen).clickMenuItem(R.id.menu_change_mode);
        // A second tap within a second is ignored.
        shadowOf(screen).clickMenuItem(R.id.menu_change_mode);
        // Frame by frame: the switch animation takes one step a frame, and its end shows the toast.
        for (int t = 0; t < 600; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Two clicks still end in swipe mode, so the second was ignored.
        assertTrue(screen.isSwipeMode);
        assertTrue(ShadowToast.showedCustomToast("触控模式", R.id.toast_notice_tv));
        // The menu icon turns to ic_key to offer the way back to the keys.
        assertEquals(R.drawable.ic_key, shadowOf(screen.menuItem.getIcon()).getCreatedFromResId());

        View pad = screen.findViewById(R.id.touch_view_group);
        // Each row is down x, y then up x, y: 100,100 to 300,120 has dx 200 over dy 20, RIGHT;
        // then LEFT; 100,300 to 110,100 has dy -200, UP; then DOWN; a move of 2 and 1 pixels is a
        // tap, ENTER.
        float[][] swipes = {{100, 100, 300, 120}, {300, 100, 100, 90}, {100, 300, 110, 100}, {100, 100, 90, 300}, {100, 100, 102, 101}};
        for (float[] s : swipes) {
            touch(pad, MotionEvent.ACTION_DOWN, s[0], s[1]);
            touch(pad, MotionEvent.ACTION_UP, s[2], s[3]);
        }
        // Five swipes with a down and an up each, 10 keys.
        TestSupport.until(() -> keys().size() == from + 10);
        assertEquals(pressed(RIGHT, LEFT, UP, DOWN, ENTER), keys().subList(from, from + 10));
    }

    @Test
    public void previewToggleStopsAndRestartsThePoseStream() throws Exception {
        open(true);
        // Three frames with the preview on start the pose stream.
        frames(3);
        TestSupport.until(() -> !packets(5).isEmpty());
        View camera = screen.findViewById(R.id.iv_camera);
        // Preview off sets the icon to level 1 and hides the preview.
        camera.performClick();
        assertEquals(1, ((ImageView) camera).getDrawable().getLevel());
        assertEquals(View.GONE, screen.findViewById(R.id.preview_view).getVisibility());
        // The sleep lets packets in flight land, so the count taken next is stable.
        Thread.sleep(300);
        int before = packets(5).size();
        frames(5);
        Thread.sleep(300);
        // Five more frames with the preview off add no pose packets.
        assertEquals(before, packets(5).size());
        // Turning the preview back on resumes pose packets.
        camera.performClick();
        assertEquals(0, ((ImageView) camera).getDrawable().getLevel());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.preview_view).getVisibility());
        frames(3);
        TestSupport.until(() -> packets(5).size() > before);
    }

    @Test
    public void pingSetsTheSignalLevel() {
        open(true);
        // The signal starts at level 0 before any ping; 1 s of looper time lets pings run, and the
        // local round trip gives level 5.
        assertEquals(0, ((ImageView) screen.findViewById(R.id.iv_signal)).getDrawable().getLevel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.until(() -> ((ImageView) screen.findViewById(R.id.iv_signal)).getDrawable().getLevel() == 5);
    }

    @Test
    public void tvSwitchesModesAndTheHandheldSensorStream() throws Exception {
        open(true);
        custom("{\"changePhoneStyle\":3}");
        assertEquals("手持感应", ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.group_camera).getVisibility());
        // Style 3 hides the camera group and starts type 4 sensor packets, 59 bytes each, with
        // seat 1 in byte 4.
        TestSupport.until(() -> packets(4).size() >= 2);
        assertEquals(59, packets(4).get(0).length);
        assertEquals(1, packets(4).get(0)[4]);

        custom("{\"changePhoneStyle\":1}");
        assertEquals("体感控制器", ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Two counts 300 ms apart that match show the sensor stream has stopped after style 1.
        Thread.sleep(300);
        int sensorPackets = packets(4).size();
        Thread.sleep(300);
        assertEquals(sensorPackets, packets(4).size());
        // Back in style 1 the pose stream resumes with new frames.
        int posePackets = packets(5).size();
        frames(3);
        TestSupport.until(() -> packets(5).size() > posePackets);

        custom("{\"changePhoneStyle\":4}");
        // Style 4 shows the camera group again.
        assertEquals("肢体识别", ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.group_camera).getVisibility());
    }

    @Test
    public void tvTurnsGestureControlOffAndDelaysIt() throws Exception {
        open(true);
        // With motion control off, 29 frames of gestures add no key.
        custom("{\"isOpenMotionControl\":\"0\"}");
        Thread.sleep(300);
        int from = keys().size();
        LandmarkFeed.rewind();
        frames(29);
        Thread.sleep(300);
        assertEquals(from, keys().size());

        // Preview off, so only the frames fed by hand below can produce keys.
        cameraOff();
        custom("{\"isOpenMotionControl\":\"1\",\"isDelayMotionControl\":\"1\"}");
        // The feed's rest pose (frame 0), then its enter pose held (frames 9 and 11 in turn) for 11
        // frames, the first of which, just after the rest pose, is not yet steady.
        List<List<Keypoint>> feed = feedFrames(12);
        screen.detectMotionControl(feed.get(0));
        Thread.sleep(300);
        int from2 = keys().size();
        // i even gives frame 9 and i odd frame 11, alternating between the two enter-pose frames.
        for (int i = 0; i < 11; i++) screen.detectMotionControl(feed.get(i % 2 == 0 ? 9 : 11));
        Thread.sleep(300);
        // No key within 300 ms of the held pose: delayed mode waits.
        assertEquals(from2, keys().size());
        // After 1 s of looper time enter is sent once, as down then up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.until(() -> keys().size() == from2 + 2);
        assertEquals(pressed(ENTER), keys().subList(from2, from2 + 2));
    }

    /** The landmark feed's first n frames, from its start. */
    private static List<List<Keypoint>> feedFrames(int n) {
        // Rewinds first, so the list always starts at frame 0, and the feed is left just after
        // frame n - 1.
        LandmarkFeed.rewind();
        List<List<Keypoint>> feed = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            List<Keypoint> frame = new ArrayList<>();
            for (float[] p : LandmarkFeed.next()) frame.add(new Keypoint(p[0], p[1], p[2], p[3]));
            feed.add(frame);
        }
        return feed;
    }

    @Test
    public void heldEnterPoseReleasesEnterWithItsOwnCodeForPlayerTwo() throws Exception {
        open(true);
        cameraOff();
        // The seat the scanner stores when the TV seats this phone second: keys carry their second code.
        screen.qrCodeInfo.setRole(2);
        List<List<Keypoint>> feed = feedFrames(12);
        int from = packets(2).size();
        screen.detectMotionControl(feed.get(0));
        for (int i = 0; i < 11; i++) screen.detectMotionControl(feed.get(i % 2 == 0 ? 9 : 11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.until(() -> packets(2).size() >= from + 2);
        // Both the down and the up carry 40 in byte 7, not ENTER's 23, the seat-2 code for enter.
        assertEquals(40, packets(2).get(from)[7]);
        assertEquals(40, packets(2).get(from + 1)[7]);
    }

    @Test
    public void tvOpensAndClosesTheLiveRoomWithTheApiSignature() throws Exception {
        open(true);
        // getSig has answered once userSig is set; decoded from Base64 it starts with the session
        // id and a colon.
        TestSupport.until(() -> screen.userSig != null);
        String userId = String.valueOf(CommunicateManager.getInstance().getSessionId());
        String sig = new String(Base64.getDecoder().decode(screen.userSig), StandardCharsets.UTF_8);
        assertTrue(sig.startsWith(userId + ":"));
        // liveRoomId 1234 makes the screen enter that room; the dev log line names the user id and
        // the room id.
        custom("{\"liveRoomId\":1234}");
        TestSupport.until(() -> ShadowLog.getLogsForTag("SensorActivity").stream().anyMatch(l -> l.msg.startsWith("onEnterRoom() success")));
        assertTrue(ShadowLog.getLogsForTag("dev").stream().anyMatch(l -> l.msg.contains("userId：" + userId + ",") && l.msg.endsWith("roomId：1234")));
        // liveRoomId 1 makes the screen leave the room.
        custom("{\"liveRoomId\":1}");
        TestSupport.until(() -> ShadowLog.getLogsForTag("SensorActivity").stream().anyMatch(l -> l.msg.startsWith("onExitRoom()")));
    }

    @Test
    public void lostLinkAsksToRescanOrLeave() throws Exception {
        open(true);
        // The server takes the TV out of room 1001, which the screen sees as a lost link.
        server.tvLeave("1001");
        TestSupport.until(() -> screen.reconnectDialog != null && screen.reconnectDialog.isShowing());
        assertEquals("连接中断", dialog().messageView.getText().toString());
        dialog().positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The rescan intent targets QRCodeActivity with source_page "sensor".
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("sensor", scan.getStringExtra("source_page"));
        // The negative button finishes the screen.
        dialog().negativeButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitAsksFirst() {
        open(true);
        // The home item only opens the exit dialog; the screen keeps running.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertFalse(screen.isFinishing());
        assertEquals("确定退出体感控制器吗？", dialog().messageView.getText().toString());
        // The negative button dismisses the dialog and leaves the screen open.
        dialog().negativeButton.performClick();
        assertFalse(screen.exitDialog.isShowing());
        // Back opens the dialog again, and its positive button finishes the screen.
        screen.onBackPressed();
        dialog().positiveButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingDisconnectsAndComingBackReconnects() {
        open(true);
        // Stopping sends a MessageConnect of role -1, drops the link and shows no reconnect
        // dialog.
        controller.pause().stop();
        TestSupport.until(() -> peer.messages.stream().anyMatch(m -> m instanceof MessageConnect && ((MessageConnect) m).getRole() == -1));
        assertFalse(CommunicateManager.getInstance().isConnected());
        assertNull(screen.reconnectDialog);
        // Meanwhile another phone takes seat 1: back, this one sends as player 2.
        peer.onMessage(new MessageConnect(7).toWrite(), "another phone", data -> { });
        // On resume the loading dialog shows the connecting text at once; loadingDialog is set to
        // null once connected.
        controller.restart().start().resume();
        assertEquals("正在连接...", screen.loadingDialog.messageView.getText().toString());
        TestSupport.until(() -> CommunicateManager.getInstance().isConnected() && screen.loadingDialog == null);
        assertEquals("2P", ((TextView) screen.findViewById(R.id.tv_player)).getText().toString());
        assertNull(screen.reconnectDialog);
        int from = cameraOff();
        touch(screen.findViewById(R.id.btn_up), MotionEvent.ACTION_DOWN, 1, 1);
        // Custom messages are now addressed to player 2.
        peer.sendCustom(2, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> keys().size() > from && !packets(4).isEmpty());
        peer.sendCustom(2, "{\"changePhoneStyle\":1}");
        // Style 1 disposes the handheld sensor timer.
        TestSupport.until(() -> screen.hummingbirdHelper.timer.isDisposed());
        // Byte 4 carries seat 2 in both the key packet and the sensor packet.
        assertEquals(2, packets(2).get(from)[4]);
        assertEquals(2, packets(4).get(0)[4]);
    }

    @Test
    public void leavingInHandheldModeStopsTheHandheldSensor() {
        open(true);
        custom("{\"changePhoneStyle\":3}");
        controller.pause().stop();
        // Stopping in handheld mode disposes the timer at once, with no wait.
        assertTrue(screen.hummingbirdHelper.timer.isDisposed());
    }
}
