/*
 * Runs ImHelper and MessageClient against a local PomeloServer hosting room 1001, created by user
 * tv-1001 with a TvPeer, and collects the join events posted on the default EventBus. setUp
 * initialises SpUtil first, then opens the peer and server and registers this test as a
 * subscriber; tearDown unregisters, disconnects ImHelper and closes the server and peer.
 */
package com.torrono.gamepad.pomelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torrono.gamepad.GlobalConfig;
import com.torrono.gamepad.pomelo.event.CurrentUserJoinRoomCallbackEvent;
import com.torrono.gamepad.pomelo.event.DeviceJoinRoomEvent;
import com.torrono.mobile.jszs.TestSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PomeloServer;
import standin.TvPeer;
import t3.SpUtil;

/** The IM queries against the stand-in pomelo server, once ImHelper has joined the TV's room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImHelperTest {
    private PomeloServer server;
    private TvPeer tv;
    /**
     * CopyOnWriteArrayList lets the test thread read these while the subscriber methods add to
     * them.
     */
    private final List<CurrentUserJoinRoomCallbackEvent> joins = new CopyOnWriteArrayList<>();
    private final List<DeviceJoinRoomEvent> deviceJoins = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onJoin(CurrentUserJoinRoomCallbackEvent e) {
        joins.add(e);
    }

    @Subscribe
    public void onDeviceJoin(DeviceJoinRoomEvent e) {
        deviceJoins.add(e);
    }

    @Before
    public void setUp() throws Exception {
        SpUtil.init(RuntimeEnvironment.getApplication());
        tv = new TvPeer(0);
        server = new PomeloServer(0);
        // Registers room 1001 with creator tv-1001; the first test expects that creator back in
        // the room list.
        server.addTvRoom("1001", "tv-1001", tv);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        ImHelper.disconnect();
        server.close();
        tv.close();
    }

    @Test
    public void roomMembersAndUserInfoComeBack() throws Exception {
        // Points the client at the server's actual port, then waits for the current-user join
        // event, since the room queries below run against the joined room.
        GlobalConfig.setPomeloInfo("127.0.0.1", server.getPort(), "1001", "rt");
        ImHelper.retryConnect();
        TestSupport.until(() -> !joins.isEmpty());

        List<String> replies = new CopyOnWriteArrayList<>();
        String self = ImUserInfoHelper.getInstance().getUserId();
        // Both queries answer into the replies list; the assertions read the room list at index 0
        // and the user info at index 1.
        MessageClient.getInstance().getRoomUserInfoList("1001", replies::add);
        MessageClient.getInstance().getUserInfo(self, replies::add);
        TestSupport.until(() -> replies.size() == 2);
        JSONObject list = new JSONObject(replies.get(0));
        assertEquals("tv-1001", list.getString("creator"));
        assertTrue(list.getJSONObject("userInfoList").has(self));
        assertTrue(new JSONObject(replies.get(1)).getBoolean("isOnline"));
    }

    @Test
    public void aJoinPushForThisDevicePostsTheRoomCreator() {
        String self = ImUserInfoHelper.getInstance().getUserId();
        // A join push whose userid matches this device posts one DeviceJoinRoomEvent carrying
        // room.creator as tvUserId; it is checked right after receiveData, so the post reaches
        // onDeviceJoin before the call returns.
        new OnImJoinRoomListener().receiveData("{\"userid\":\"" + self + "\",\"room\":{\"creator\":\"tv-1001\"}}");
        assertEquals(1, deviceJoins.size());
        assertEquals("tv-1001", deviceJoins.get(0).tvUserId);
    }

    @Test
    public void updateUserInfoAnswersItsCallback() throws Exception {
        List<String> replies = new CopyOnWriteArrayList<>();
        // With no connection made in this test, the callback is answered at once with code 502.
        MessageClient.getInstance().updateUserInfo("nick", "", 1, "", replies::add);
        assertEquals(502, new JSONObject(replies.get(0)).getInt("code"));
    }
}
