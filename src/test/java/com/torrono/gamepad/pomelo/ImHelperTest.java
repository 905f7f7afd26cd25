package com.torrono.gamepad.pomelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torrono.gamepad.GlobalConfig;
import com.torrono.gamepad.pomelo.event.CurrentUserJoinRoomCallbackEvent;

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
import java.util.function.BooleanSupplier;

import standin.PomeloServer;
import t3.SpUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImHelperTest {
    private PomeloServer server;
    private final List<CurrentUserJoinRoomCallbackEvent> joins = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onJoin(CurrentUserJoinRoomCallbackEvent e) {
        joins.add(e);
    }

    @Before
    public void setUp() throws Exception {
        SpUtil.init(RuntimeEnvironment.getApplication());
        server = new PomeloServer(0);
        server.addTvRoom("1001", "tv-1001", 2);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        ImHelper.disconnect();
        server.close();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void joinsTheTvRoomThroughTheConnector() throws Exception {
        GlobalConfig.setPomeloInfo("127.0.0.1", server.getPort(), "1001", "rt");
        ImHelper.retryConnect();
        await(() -> !joins.isEmpty());
        assertEquals("tv-1001", joins.get(0).tvUserId);
        assertTrue(ImHelper.isJoinRoom());

        List<String> replies = new CopyOnWriteArrayList<>();
        MessageClient.getInstance().getRoomUserInfoList("1001", replies::add);
        MessageClient.getInstance().getUserInfo(ImUserInfoHelper.getInstance().getUserId(), replies::add);
        await(() -> replies.size() == 2);
        JSONObject list = new JSONObject(replies.get(0));
        assertEquals("tv-1001", list.getString("creator"));
        assertTrue(list.getJSONObject("userInfoList").has(ImUserInfoHelper.getInstance().getUserId()));
        assertTrue(new JSONObject(replies.get(1)).getBoolean("isOnline"));
    }

    @Test
    public void asksTheGateForTheConnectorFirst() throws Exception {
        GlobalConfig.POMELO_IP = "127.0.0.1";
        GlobalConfig.POMELO_PORT = server.getPort();
        ImHelper.shuntServerIp = "";
        GlobalConfig.setPomeloInfo("1001", "rt");
        ImHelper.retryConnect();
        await(() -> !joins.isEmpty());
        assertEquals(server.getPort(), ImHelper.shuntServerPort);
        assertEquals("tv-1001", joins.get(0).tvUserId);
    }

    @Test
    public void refusedJoinPostsFailure() throws Exception {
        GlobalConfig.setPomeloInfo("127.0.0.1", server.getPort(), "9999", "rt");
        ImHelper.retryConnect();
        await(() -> !joins.isEmpty());
        assertEquals(false, joins.get(0).isJoinRoomSuccess);
    }
}
