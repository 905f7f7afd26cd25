/*
 * Drives SensorActivity under Robolectric against a TvPeer on a local UDP port, checking what the
 * screen sends and what it shows. Each test calls open, which builds the screen from an intent
 * carrying the player, the loopback address and the peer's port, then waits for the link.
 * Assertions read the packets the peer collected, sorting them by their second byte. setUp sets
 * the shared GamePadConfig flags before any screen exists, and tearDown destroys the activity,
 * drops the KCPManager singleton's link and closes the peer, so each test starts unconnected.
 */
package com.torrono.mobile.jszs.sensor;

import static com.torrono.mobile.jszs.sensor.QRCodeActivityTest.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.mediapipe.components.ExternalTextureConverter;
import com.torrono.gamepad.manager.GamePadConfig;
import com.torrono.gamepad.manager.KCPManager;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.LandmarkFeed;
import standin.TvPeer;

/** The controller screen against the TV stand-in over KCP: keys, swipes, modes, pose, styles, link loss. */
@RunWith(RobolectricTestRunner.class)
public class SensorActivityTest {
    /**
     * KCPManager.getInstance returns one shared manager, so its link state outlives a test unless
     * tearDown disconnects it.
     */
    private final KCPManager kcp = KCPManager.getInstance();
    /**
     * Made anew in setUp for each test; open and otherPhone reach it through getPort rather than a
     * fixed port.
     */
    private TvPeer peer;
    /**
     * Stays null until open runs; backAsksBeforeLeavingAndLeavingDisconnects destroys it itself
     * and sets it back to null, so tearDown does not destroy it a second time.
     */
    private ActivityController<SensorActivity> controller;
    private SensorActivity screen;

    @Before
    public void setUp() throws Exception {
        peer = new TvPeer(0);
        // These are static fields, so their values carry from one test to the next; they must be
        // set before open builds the screen that reads them.
        GamePadConfig.IS_OPEN_MOTION_CONTROL = true;
        GamePadConfig.IS_DELAY_MOTION_CONTROL = false;
    }

    @After
    public void tearDown() {
        // The activity goes down before the link is checked; each idleFor lets callbacks posted
        // during that step run on the main looper before the next step.
        if (controller != null) controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Disconnects only if the activity's own teardown left the link up, so a closed link is
        // not closed twice.
        if (kcp.isConnected()) kcp.disConnect(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The peer closes last, after the screen can no longer send to it.
        peer.close();
    }

    /** Opens the screen as the scanner does, for the player the peer seats it as, and waits for the link. */
    private void open(int player) throws Exception {
        // The port travels as a String extra, not an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorActivity.class)
                .putExtra("role", player).putExtra("ip", "127.0.0.1").putExtra("port", String.valueOf(peer.getPort()));
        controller = Robolectric.buildActivity(SensorActivity.class, intent).setup();
        screen = controller.get();
        // Both conditions are needed: the link may report connected before the loading dialog is
        // dismissed and its field set back to null.
        TestSupport.until(() -> kcp.isConnected() && screen.loadingDialog == null);
    }

    /** Another phone takes the next seat at the peer. */
    private void otherPhone() throws Exception {
        DatagramSocket socket = new DatagramSocket();
        // Sends one 8-byte datagram from a fresh socket, then blocks on an 8-byte reply, so the
        // seat is taken before the method returns.
        socket.send(new DatagramPacket(new byte[]{1, 101, 0, 0, 0, 8, 0, 1}, 8, InetAddress.getLoopbackAddress(), peer.getPort()));
        socket.receive(new DatagramPacket(new byte[8], 8));
    }

    /** Key packets the peer got, as "code/action", once there are n of them. */
    private List<String> keys(int n) {
        // Polls until at least n packets with second byte 2 have arrived; with n of 0 it returns
        // at once.
        TestSupport.until(() -> peer.packets.stream().filter(p -> p[1] == 2).count() >= n);
        List<String> keys = new ArrayList<>();
        for (byte[] p : peer.packets) {
            // The code is a little-endian 16-bit value built from bytes 7 and 8, each masked with
            // 0xff so bytes above 127 do not turn negative. For example, bytes 19, 0 and 1 at
            // indices 7, 8 and 9 give "19/1".
            if (p[1] == 2) keys.add(((p[7] & 0xff) | (p[8] & 0xff) << 8) + "/" + p[9]);
        }
        return keys;
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds a one-pointer event at (x, y) with down and event times of 0 and dispatches it
        // through the view, so the view's touch listeners run as they would for a real finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static MyAlertDialog lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is of another type, so callers
        // can assert that no MyAlertDialog appeared.
        return dialog instanceof MyAlertDialog ? (MyAlertDialog) dialog : null;
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void connectsShowsThePlayerAndTheSignal() throws Exception {
        open(1);
        assertEquals("连接成功", lastToast());
        assertEquals("1P", ((TextView) screen.findViewById(R.id.role_text)).getText().toString());
        assertEquals("体感控制器", title());
        ImageView signal = screen.findViewById(R.id.signal);
        // Waits for any level above 0 rather than a fixed value.
        TestSupport.until(() -> signal.getDrawable().getLevel() > 0);
    }

    @Test
    public void theEightButtonsSendPressAndRelease() throws Exception {
        open(1);
        // Each of the eight views gets a down and then an up, so 16 key packets are expected.
        int[] ids = {R.id.upButton, R.id.downButton, R.id.leftButton, R.id.rightButton, R.id.centerButton, R.id.querenBtn, R.id.youshang, R.id.zuoshang};
        for (int id : ids) {
            touch(screen.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
            touch(screen.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
        }
        List<String> keys = keys(16);
        for (String code : new String[]{"19", "20", "21", "22", "23", "97", "24", "25"}) {
            // Only presence is checked: each code must appear with action 1 and with action 3.
            // Codes are not matched to particular buttons, and order is not checked.
            assertTrue(code, keys.contains(code + "/1") && keys.contains(code + "/3"));
        }
    }

    @Test
    public void swipeModeSendsSecondPlayerDirectionsAndTapsEnter() throws Exception {
        // Another phone takes a seat before this screen joins, so the screen is seated second,
        // which the "2P" label confirms.
        otherPhone();
        open(2);
        assertEquals("2P", ((TextView) screen.findViewById(R.id.role_text)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.mode_action);
        // Advances the main looper 600 ms so work posted by the menu click has run before the
        // toast and the icon are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("触控模式", lastToast());
        assertEquals(R.drawable.swipe_mode, shadowOf(screen.modeMenuItem.getIcon()).getCreatedFromResId());
        View pad = screen.findViewById(R.id.touch_pad);
        // Each row is the down point (x, y) followed by the up point (x, y). The first row moves
        // dx +200 and dy +30, so it is mostly rightward, and the next three are mostly left, down
        // and up. The last row moves one pixel each way, which the test treats as a tap.
        float[][] swipes = {{100, 100, 300, 130}, {300, 300, 100, 280}, {100, 100, 110, 300}, {100, 300, 90, 100}, {100, 100, 101, 101}};
        for (float[] s : swipes) {
            touch(pad, MotionEvent.ACTION_DOWN, s[0], s[1]);
            touch(pad, MotionEvent.ACTION_UP, s[2], s[3]);
        }
        // Five swipes, each sending a pair of packets, give 10 key packets.
        List<String> keys = keys(10);
        for (String code : new String[]{"32", "29", "47", "51", "40"}) {
            assertTrue(code, keys.contains(code + "/1") && keys.contains(code + "/3"));
        }
    }

    @Test
    public void handheldTouchPadAndCameraPanelToggles() throws Exception {
        open(1);
        View toggle = screen.findViewById(R.id.motion_animation);
        toggle.performClick();
        assertFalse(screen.modeMenuItem.isVisible());
        // Masks the DISPLAY_HOME_AS_UP bit; 0 means the up arrow is hidden in this mode.
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        screen.onBackPressed();
        // Back shows no exit dialog while this mode is on.
        assertNull(lastDialog());
        // After 3100 ms the toggle hides itself, and the next touch on a button brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, toggle.getVisibility());
        touch(screen.findViewById(R.id.upButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        assertTrue(screen.modeMenuItem.isVisible());

        ImageView pad = screen.findViewById(R.id.imageview_to_change);
        pad.performClick();
        assertEquals(1, pad.getDrawable().getLevel());
        // A button touch sits between the two pad clicks; the pad's level goes from 0 to 1 and
        // back to 0.
        touch(screen.findViewById(R.id.upButton), MotionEvent.ACTION_DOWN, 1, 1);
        pad.performClick();
        assertEquals(0, pad.getDrawable().getLevel());

        ImageView panel = screen.findViewById(R.id.panel_img);
        assertTrue(screen.cameraHelper.isCameraStarted());
        panel.performClick();
        assertEquals(1, panel.getDrawable().getLevel());
        assertEquals(View.GONE, screen.cameraContainer.getVisibility());
        assertFalse(screen.cameraHelper.isCameraStarted());
        // Closing the camera panel also drops the landmark subscription; opening it again makes a
        // new one that is not disposed.
        assertNull(screen.landmarkDisposable);
        panel.performClick();
        assertEquals(View.VISIBLE, screen.cameraContainer.getVisibility());
        assertTrue(screen.cameraHelper.isCameraStarted());
        assertFalse(screen.landmarkDisposable.isDisposed());
        Thread.sleep(200);
        // The two ACTION_DOWN touches on upButton produced no key packets. keys(0) does not wait,
        // so the 200 ms sleep is what gives any stray packet time to arrive.
        assertTrue(keys(0).isEmpty());
    }

    @Test
    public void landmarkFeedSendsGestureKeysAndThrottledPoseData() throws Exception {
        open(1);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(screen.cameraSurfaceView).getFakeSurfaceHolder();
        // Robolectric has no real surface, so each registered callback is invoked by hand with a
        // 720 by 1280 size to start the camera pipeline.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 720, 1280);
        }
        TestSupport.until(() -> screen.landmarkSubscriber != null);
        // The feed is rewound once the subscriber exists, so the whole recorded sequence plays to
        // this screen.
        LandmarkFeed.rewind();
        long start = System.currentTimeMillis();
        // Twenty-nine idles of 100 ms advance the looper clock by 2.9 s.
        for (int i = 0; i < 29; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Counts 50 ms periods of wall-clock time, not looper time; for example, 1500 ms elapsed
        // gives 30 ticks.
        long ticks = (System.currentTimeMillis() - start) / 50;
        List<String> keys = keys(12);
        for (String code : new String[]{"19", "22", "21", "20", "23", "97"}) {
            assertTrue(code, keys.contains(code + "/1") && keys.contains(code + "/3"));
        }
        Thread.sleep(100);
        // Pose packets carry second byte 5, and each one must be exactly 235 bytes long.
        long poses = peer.packets.stream().filter(p -> p[1] == 5).peek(p -> assertEquals(235, p.length)).count();
        // At least one pose must be sent, and at most one per 50 ms tick plus one, which shows the
        // poses are throttled.
        assertTrue(poses + " pose packets in " + ticks + " ticks", poses >= 1 && poses <= ticks + 1);
    }

    @Test
    public void stylesFromTheTvSwitchSensorStreamAndCamera() throws Exception {
        open(1);
        // Style 3 switches the title, stops the camera and starts a stream of packets with second
        // byte 4; the test waits for three of them.
        peer.sendStyle(1, 3);
        TestSupport.until(() -> "手持感应".equals(title()));
        assertFalse(screen.cameraHelper.isCameraStarted());
        TestSupport.until(() -> peer.packets.stream().filter(p -> p[1] == 4).count() >= 3);

        peer.sendStyle(1, 4);
        TestSupport.until(() -> "肢体识别".equals(title()));
        assertTrue(screen.cameraHelper.isCameraStarted());
        peer.sendStyle(1, 1);
        TestSupport.until(() -> "体感控制器".equals(title()));
        // This goes through style 3 again and back to 1, checking that leaving style 3 restarts
        // the camera.
        peer.sendStyle(1, 3);
        TestSupport.until(() -> "手持感应".equals(title()));
        peer.sendStyle(1, 1);
        TestSupport.until(() -> "体感控制器".equals(title()));
        assertTrue(screen.cameraHelper.isCameraStarted());
        // The 150 ms wait lets packets already sent arrive. The count must then stay the same over
        // the next 300 ms, which proves the sensor stream stopped.
        Thread.sleep(150);
        long sensors = peer.packets.stream().filter(p -> p[1] == 4).count();
        Thread.sleep(300);
        assertEquals(sensors, peer.packets.stream().filter(p -> p[1] == 4).count());
    }

    @Test
    public void lostLinkRetriesOnceThenOffersRescan() throws Exception {
        open(1);
        // The link drops as KCPManager's heartbeat watch reports it: the screen reconnects once by itself.
        kcp.disConnect(false);
        // Calls the listener directly with true, the way the heartbeat watch would, once the link
        // is already down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.kcpListener.onDisconnected(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.until(() -> kcp.isConnected() && screen.loadingDialog == null);
        // Two packets match, one from open and one from the single automatic retry.
        assertEquals(2, peer.packets.stream().filter(p -> p[1] == 101 && p[7] == 1).count());

        // It drops again and the TV is full now: the retry is refused and the dialog offers a rescan.
        kcp.disConnect(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two more phones join, so by the existing comment the TV is full and the retry is
        // refused.
        otherPhone();
        otherPhone();
        screen.kcpListener.onDisconnected(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.until(() -> lastDialog() != null && lastDialog().isShowing());
        MyAlertDialog dialog = lastDialog();
        assertEquals("连接中断", dialog.titleView.getText().toString());
        // In this dialog the negative button starts QRCodeActivity with source_page "sensor", and
        // the positive button finishes the screen. This is the reverse of the exit dialog, where
        // positive stays.
        dialog.negativeButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("sensor", scan.getStringExtra("source_page"));
        dialog.positiveButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingAndLeavingDisconnects() throws Exception {
        open(1);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals("确定退出体感控制器吗？", lastDialog().titleView.getText().toString());
        // In the exit dialog the positive button keeps the screen open, and only the negative
        // button finishes it.
        lastDialog().positiveButton.performClick();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        MyAlertDialog dialog = lastDialog();
        assertEquals("确定退出体感控制器吗？", dialog.titleView.getText().toString());
        dialog.negativeButton.performClick();
        assertTrue(screen.isFinishing());

        // Pausing and stopping the finishing screen sends a packet with second byte 101 and byte 7
        // equal to 2, closes the link and stops the camera.
        controller.pause().stop();
        TestSupport.until(() -> peer.packets.stream().anyMatch(p -> p[1] == 101 && p[7] == 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(kcp.isConnected());
        assertFalse(screen.cameraHelper.isCameraStarted());
        // reduce((a, b) -> b) keeps the last packet with second byte 101, so the exact bytes are
        // checked against the final one and not the earlier joins.
        assertArrayEquals(new byte[]{1, 101, 0, 0, 1, 8, 0, 2}, peer.packets.stream().filter(p -> p[1] == 101).reduce((a, b) -> b).get());
        controller.destroy();
        // Destroyed here and set to null, so tearDown skips it.
        controller = null;
    }

    @Test
    public void resumingKeepsTheOneTextureConverter() throws Exception {
        open(1);
        ExternalTextureConverter converter = screen.textureConverter;
        controller.pause().resume();
        // assertSame compares identity: a pause and resume must reuse the converter, not build a
        // new one.
        assertSame(converter, screen.textureConverter);
    }
}
