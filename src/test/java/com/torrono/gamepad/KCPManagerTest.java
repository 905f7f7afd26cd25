/*
 * Runs the KCPManager singleton against a TvPeer on a free local port, using the 7-byte-header
 * packets in which byte 1 is the packet type and byte 4 the player number. Every listener callback
 * is recorded as a string, and the tests wait for exact strings such as "success 1", while packets
 * the peer received are read back by type. otherPhone takes seats at the peer from a plain UDP
 * socket to test player 2 and a full room. Timeouts are driven by the shadow main looper's clock;
 * tearDown disconnects only when still connected, removes the listener and closes the peer.
 */
package com.torrono.gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torrono.gamepad.manager.GamePadConfig;
import com.torrono.gamepad.manager.KCPManager;
import com.torrono.gamepad.packet.Packet;
import com.torrono.gamepad.packet.PacketParser;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.module.kcp.client.KCPClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.TvPeer;

/** The old 7-byte protocol through KCPManager, the kcpclient stand-in and the TV peer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KCPManagerTest {
    private final KCPManager kcp = KCPManager.getInstance();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The strings include the argument, so tests can tell player 1 from 2 and a timeout from a
     * refusal.
     */
    private final KCPManager.KcpEventListener listener = new KCPManager.KcpEventListener() {
        public void onRawData(byte[] data) { events.add("raw"); }
        public void onHeartBeat(long delay) { events.add("heartbeat"); }
        public void onDataTypeChanged(int type) { events.add("style " + type); }
        public void onConnectSuccess(int devId) { events.add("success " + devId); }
        public void onConnectFailed(boolean isTimeout) { events.add("failed " + isTimeout); }
        public void onDisconnected(boolean isTimeout) { events.add("disconnected " + isTimeout); }
    };
    private TvPeer peer;

    @Before
    public void setUp() throws Exception {
        peer = new TvPeer(0);
        kcp.addKcpEventListener(listener);
    }

    @After
    public void tearDown() {
        // The short idle lets the disconnect work posted to the main looper run before the
        // listener is removed.
        if (kcp.isConnected()) {
            kcp.disConnect(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        kcp.removeKcpEventListener(listener);
        peer.close();
    }

    private void connect(String expected) {
        kcp.startConnect("127.0.0.1", peer.getPort());
        TestSupport.until(() -> events.contains(expected));
    }

    private byte[] received(int type) {
        TestSupport.until(() -> peer.packets.stream().anyMatch(p -> p[1] == type));
        return peer.packets.stream().filter(p -> p[1] == type).reduce((a, b) -> b).get();
    }

    /** Another phone takes the next seat at the peer. */
    private void otherPhone() throws Exception {
        // The same 8-byte connect request KCPManager sends first (checked at 764); receive blocks
        // until the peer answers, so the seat is taken before the test goes on, and each call
        // takes the next seat.
        byte[] request = {1, 101, 0, 0, 0, 8, 0, 1};
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(request, 8, InetAddress.getLoopbackAddress(), peer.getPort()));
        socket.receive(new DatagramPacket(new byte[8], 8));
    }

    @Test
    public void playerOneConnectsGetsHeartbeatAndStyleAndSendsPackets() {
        connect("success 1");
        assertArrayEquals(new byte[]{1, 101, 0, 0, 0, 8, 0, 1}, peer.packets.get(0));
        assertTrue(kcp.isConnected());
        TestSupport.until(() -> events.contains("heartbeat"));

        peer.sendStyle(1, 3);
        TestSupport.until(() -> events.contains("style 3"));
        // The style ends up in the static gamepadStyle, and the JSON below sets static
        // GamePadConfig flags.
        assertEquals(3, KCPManager.gamepadStyle);
        peer.sendJson(1, "{\"isOpenMotionControl\":false,\"isDelayMotionControl\":true}");
        TestSupport.until(() -> GamePadConfig.IS_DELAY_MOTION_CONTROL);
        assertFalse(GamePadConfig.IS_OPEN_MOTION_CONTROL);

        // Player 1 sends the first key code, 19, with state 1 for key down; player 2 sends the
        // second, 51, with state 3 for key up (806); byte 5 holds the length 10.
        kcp.sendKeyboardMsg(19, 51, Packet.STATE_KEY_DOWN);
        assertArrayEquals(new byte[]{1, 2, 0, 0, 1, 10, 0, 19, 0, 1}, received(2));

        // 57 floats of 4 bytes after the 7-byte header give 235 bytes, with 235 also in bytes 5–6;
        // the last value, 56 * 0.5 = 28, sits at offset 7 + 224.
        float[] pose = new float[57];
        for (int i = 0; i < pose.length; i++) pose[i] = i * 0.5f;
        kcp.sendPoseMsg(pose);
        byte[] posePacket = received(5);
        assertEquals(235, posePacket.length);
        assertArrayEquals(new byte[]{1, 5, 1}, new byte[]{posePacket[0], posePacket[1], posePacket[4]});
        assertEquals(235, PacketParser.bytes2Int(new byte[]{posePacket[5], posePacket[6]}, 2));
        assertEquals(28f, PacketParser.bytes2Float(Arrays.copyOfRange(posePacket, 7 + 56 * 4, 235), 4), 0f);

        // 13 floats, 1 to 13, give 7 + 52 = 59 bytes in the same order they were passed.
        kcp.sendSensorMsg(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        byte[] sensor = received(4);
        assertEquals(59, sensor.length);
        for (int i = 0; i < 13; i++) {
            assertEquals(i + 1f, PacketParser.bytes2Float(Arrays.copyOfRange(sensor, 7 + i * 4, 11 + i * 4), 4), 0f);
        }

        kcp.disConnect(true);
        // Disconnecting sends an 8-byte type-101 packet with player 1 in byte 4 and 2 in byte 7,
        // where the connect request had 1.
        TestSupport.until(() -> peer.packets.stream().anyMatch(p -> p[1] == 101 && p[7] == 2));
        assertArrayEquals(new byte[]{1, 101, 0, 0, 1, 8, 0, 2}, received(101));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(kcp.isConnected());
    }

    @Test
    public void secondPlayerSendsItsOwnKeyCode() throws Exception {
        otherPhone();
        connect("success 2");
        kcp.sendKeyboardMsg(19, 51, Packet.STATE_KEY_UP);
        assertArrayEquals(new byte[]{1, 2, 0, 0, 2, 10, 0, 51, 0, 3}, received(2));
    }

    @Test
    public void fullRoomRefuses() throws Exception {
        // With two seats already taken by other phones, the peer refuses, which is reported as a
        // failure without timeout.
        otherPhone();
        otherPhone();
        connect("failed false");
        assertFalse(kcp.isConnected());
    }

    @Test
    public void noAnswerTimesOutAfterThreeSeconds() throws Exception {
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        kcp.startConnect("127.0.0.1", silent.getLocalPort());
        // Nothing is reported at 2900 ms; by 3100 ms exactly one timed-out failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("failed true"), events);
        silent.close();
    }

    @Test
    public void aTimedOutConnectReleasesItsClient() throws Exception {
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        silent.setSoTimeout(500);
        kcp.startConnect("127.0.0.1", silent.getLocalPort());
        // The first receive gets the 8-byte connect request; after the timeout a key message
        // reaches nothing, so the next receive runs out its 500 ms limit.
        silent.receive(new DatagramPacket(new byte[8], 8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        kcp.sendKeyboardMsg(19, 51, Packet.STATE_KEY_DOWN);
        assertThrows(SocketTimeoutException.class, () -> silent.receive(new DatagramPacket(new byte[10], 10)));
        silent.close();
    }

    @Test
    public void aReleasedClientSendsNothingAndReleasesOnce() {
        // A client made directly may be released twice, and send after release returns -1.
        KCPClient client = new KCPClient(1, "127.0.0.1", peer.getPort(), (buf, len) -> { });
        client.release();
        client.release();
        assertEquals(-1, client.send(new byte[]{1, 1, 0, 0, 0, 7, 0}, 7));
    }
}
