/*
 * Runs the CommunicateManager singleton either over KCP straight to a TvPeer or through a local
 * PomeloServer whose room "1001" has that peer as its TV. Connect, disconnect, ping and
 * custom-message events reach the @Subscribe methods through the default EventBus and are
 * collected in lists; what the peer received is read back from peer.messages. Timeouts and
 * heartbeats are driven by moving the shadow main looper's clock, while network answers are
 * awaited with TestSupport.until. tearDown puts back the heartbeat drop count, disconnects both
 * the manager and ImHelper, closes the server and peer, and idles the looper so posted work from
 * one test does not reach the next.
 */
package com.torrono.gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torrono.gamepad.channel.KcpChannel;
import com.torrono.gamepad.event.DeviceConnectEvent;
import com.torrono.gamepad.event.DeviceCustomMessageEvent;
import com.torrono.gamepad.event.DeviceDisconnectEvent;
import com.torrono.gamepad.event.DevicePingEvent;
import com.torrono.gamepad.msgbean.MessageBase;
import com.torrono.gamepad.msgbean.MessageConnect;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.gamepad.msgbean.MessageType;
import com.torrono.gamepad.pomelo.ImHelper;
import com.torrono.mobile.jszs.TestSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PomeloServer;
import standin.TvPeer;
import t3.SpUtil;

/**
 * The msgbean protocol through CommunicateManager, Session and KcpChannel or PomeloChannel against the
 * TV peer stand-in, which is also the TV in the stand-in pomelo server's room 1001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunicateManagerTest {
    /**
     * A singleton, so its connection state would carry into the next test without the disconnect
     * in tearDown.
     */
    private final CommunicateManager manager = CommunicateManager.getInstance();
    /**
     * Subscribers may add entries from network threads while the test thread polls, hence
     * copy-on-write lists.
     */
    private final List<DeviceConnectEvent> connects = new CopyOnWriteArrayList<>();
    private final List<DeviceDisconnectEvent> disconnects = new CopyOnWriteArrayList<>();
    private final List<DevicePingEvent> pings = new CopyOnWriteArrayList<>();
    private final List<String> customs = new CopyOnWriteArrayList<>();
    private TvPeer peer;
    private PomeloServer server;
    private String pomeloPort;

    @Subscribe
    public void onConnect(DeviceConnectEvent e) { connects.add(e); }

    @Subscribe
    public void onDisconnect(DeviceDisconnectEvent e) { disconnects.add(e); }

    @Subscribe
    public void onPing(DevicePingEvent e) { pings.add(e); }

    @Subscribe
    public void onCustom(DeviceCustomMessageEvent e) { customs.add(e.customMessage); }

    @Before
    public void setUp() throws Exception {
        peer = new TvPeer(0);
        server = new PomeloServer(0);
        server.addTvRoom("1001", "tv-1001", peer);
        pomeloPort = String.valueOf(server.getPort());
        SpUtil.init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Restores 8, the value expected by the other tests, after the heartbeat test lowers it to
        // 1.
        GlobalConfig.HEARTBEAT_DROP_TIMES = 8;
        EventBus.getDefault().unregister(this);
        manager.disconnect();
        ImHelper.disconnect();
        server.close();
        peer.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the peer has any message of the type, then returns the last one, as reduce keeps
     * the later of each pair.
     */
    private MessageBase received(int type) {
        TestSupport.until(() -> peer.messages.stream().anyMatch(m -> m.getMsgType() == type));
        return peer.messages.stream().filter(m -> m.getMsgType() == type).reduce((a, b) -> b).get();
    }

    @Test
    public void connectsPingsExchangesDataAndDisconnects() {
        // KCP only: the Pomelo arguments are null.
        manager.connect("127.0.0.1", String.valueOf(peer.getPort()), null, null);
        TestSupport.until(() -> !connects.isEmpty());
        assertTrue(connects.get(0).success);
        assertEquals(1, connects.get(0).role);
        assertTrue(manager.isConnected());
        received(MessageType.RefreshChannel);

        // Each second of looper time yields one ping: 1 s gives one, 2 s gives two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.until(() -> pings.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.until(() -> pings.size() == 2);

        // The same bytes as the KCP key packet for key 19 down from player 1; sendRawData wraps
        // them in a UserCustom message with data type 1.
        byte[] key = {1, 2, 0, 0, 1, 10, 0, 19, 0, 1};
        manager.sendRawData(key);
        MessageCustom custom = (MessageCustom) received(MessageType.UserCustom);
        assertEquals(1, custom.getDataType());
        assertArrayEquals(key, custom.getRawData());

        peer.sendCustom(1, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> customs.contains("{\"changePhoneStyle\":3}"));

        manager.disconnect();
        // Disconnecting sends the peer a MessageConnect with role -1, and exactly one disconnect
        // event is posted.
        TestSupport.until(() -> peer.messages.stream().anyMatch(m -> m instanceof MessageConnect && ((MessageConnect) m).getRole() == -1));
        assertFalse(manager.isConnected());
        assertEquals(1, disconnects.size());
    }

    @Test
    public void noAnswerEndsInADisconnectAfterTwoSeconds() throws Exception {
        // This socket receives but never answers; 2100 ms of looper time give one failed connect
        // and one disconnect event.
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        manager.connect("127.0.0.1", String.valueOf(silent.getLocalPort()), null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, disconnects.size());
        assertEquals(1, connects.size());
        assertFalse(connects.get(0).success);
        assertFalse(manager.isConnected());
        silent.close();
    }

    @Test
    public void aHeartbeatTimeoutLeavesTheChannelDisconnected() {
        // A channel built without the manager still posts ping events to the bus.
        KcpChannel channel = new KcpChannel("127.0.0.1", peer.getPort());
        TestSupport.until(channel::isConnected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.until(() -> pings.size() == 1);
        // With a drop count of 1, a single missing heartbeat after the peer closes ends the
        // connection.
        GlobalConfig.HEARTBEAT_DROP_TIMES = 1;
        peer.close();
        TestSupport.until(() -> !channel.isConnected());
        channel.disconnect();
        channel.destroyChannel();
    }

    private void connectedAsPlayer1() {
        TestSupport.until(() -> !connects.isEmpty());
        assertTrue(connects.get(0).success);
        assertEquals(1, connects.get(0).role);
    }

    @Test
    public void pomeloConnectsThroughTheConnectorExchangesDataAndDisconnects() {
        // No KCP address; the connector host and port, room and token go to Pomelo.
        manager.connect(null, null, "127.0.0.1", pomeloPort, "1001", "rt");
        connectedAsPlayer1();
        assertTrue(manager.isConnected());
        received(MessageType.RefreshChannel);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.until(() -> pings.size() == 1);

        byte[] key = {1, 2, 0, 0, 1, 10, 0, 19, 0, 1};
        manager.sendRawData(key);
        assertArrayEquals(key, ((MessageCustom) received(MessageType.UserCustom)).getRawData());

        peer.sendCustom(1, "{\"changePhoneStyle\":3}");
        TestSupport.until(() -> customs.contains("{\"changePhoneStyle\":3}"));

        manager.disconnect();
        TestSupport.until(() -> peer.messages.stream().anyMatch(m -> m instanceof MessageConnect && ((MessageConnect) m).getRole() == -1));
        assertFalse(manager.isConnected());
        // Four more seconds of looper time bring no further connect or disconnect event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, connects.size());
        assertEquals(1, disconnects.size());
    }

    @Test
    public void pomeloWithoutConnectorAsksTheGate() {
        // Without connector arguments the gate at POMELO_IP and POMELO_PORT is asked; the emptied
        // shuntServerIp makes the lookup happen, and the port it answers is stored in
        // shuntServerPort.
        GlobalConfig.POMELO_IP = "127.0.0.1";
        GlobalConfig.POMELO_PORT = server.getPort();
        ImHelper.shuntServerIp = "";
        manager.connect(null, null, "1001", "rt");
        connectedAsPlayer1();
        assertEquals(server.getPort(), ImHelper.shuntServerPort);
        manager.disconnect();
    }

    @Test
    public void pomeloTvLeavingTheRoomDisconnects() {
        manager.connect(null, null, "127.0.0.1", pomeloPort, "1001", "rt");
        connectedAsPlayer1();
        // The TV leaving the room posts one disconnect and no further connect.
        server.tvLeave("1001");
        TestSupport.until(() -> disconnects.size() == 1);
        assertEquals(1, connects.size());
        assertFalse(manager.isConnected());
    }

    @Test
    public void pomeloRefusedJoinFailsOnce() {
        // Room 9999 has no TV, so the join is refused with exactly one failed connect event.
        manager.connect(null, null, "127.0.0.1", pomeloPort, "9999", "rt");
        TestSupport.until(() -> !connects.isEmpty());
        assertEquals(1, connects.size());
        assertFalse(connects.get(0).success);
    }

    @Test
    public void aReconnectWithPomeloRefusedThenKcpUnansweredFails() throws Exception {
        manager.connect("127.0.0.1", String.valueOf(peer.getPort()), null, null);
        connectedAsPlayer1();
        manager.disconnect();
        connects.clear();
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Both routes fail, the Pomelo join refused and the KCP socket silent, yet only one failed
        // event is posted.
        manager.connect("127.0.0.1", String.valueOf(silent.getLocalPort()), "127.0.0.1", pomeloPort, "9999", "rt");
        TestSupport.until(() -> !connects.isEmpty());
        assertEquals(1, connects.size());
        assertFalse(connects.get(0).success);
        silent.close();
    }

    @Test
    public void pomeloWithoutServerTimesOutAfterFourSeconds() throws Exception {
        // With the server closed first, 4100 ms of looper time end in one failed connect marked as
        // a timeout.
        server.close();
        manager.connect(null, null, "127.0.0.1", pomeloPort, "1001", "rt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, connects.size());
        assertFalse(connects.get(0).success);
        assertTrue(connects.get(0).isTimeout);
    }
}
