/*
 * Carries session messages through the Pomelo messaging client as Base64 text addressed to the TV
 * user of a room. Each constructor stores its connection settings in GlobalConfig and connects,
 * which arms the 4000 ms timeout and asks ImHelper to reconnect. Incoming traffic arrives as
 * EventBus events, which the channel receives from initChannel until destroyChannel. A successful
 * room join records the TV user, marks the channel Connected and sends the Connect message, and
 * that user leaving the room counts as a disconnect.
 */
package com.torrono.gamepad.channel;

import android.text.TextUtils;
import android.util.Base64;

import com.torrono.gamepad.GlobalConfig;
import com.torrono.gamepad.msgbean.MessageBase;
import com.torrono.gamepad.msgbean.MessageParser;
import com.torrono.gamepad.pomelo.ImHelper;
import com.torrono.gamepad.pomelo.MessageClient;
import com.torrono.gamepad.pomelo.event.CurrentUserJoinRoomCallbackEvent;
import com.torrono.gamepad.pomelo.event.PomeloDataEvent;
import com.torrono.gamepad.pomelo.event.UserLeaveRoomEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import r3.LogUtil;

public class PomeloChannel extends AbsChannel {

    /**
     * Empty until a room join succeeds; sendData sends nothing while it is empty.
     */
    private String tvUserId;

    public PomeloChannel(String url, String deviceId) {
        LogUtil.log("gpj", "PomeloChannel init:" + url + ", " + deviceId);
        GlobalConfig.setPomeloInfo(url, deviceId);
        connect();
    }

    @Override
    public void connect() {
        LogUtil.log("gpj", "PomeloChannel connectPomelo");
        super.connect();
        connectState = ConnectState.Connecting;
        ImHelper.retryConnect();
    }

    public PomeloChannel(String host, int port, String rmid, String rtid) {
        LogUtil.log("gpj", "PomeloChannel init:" + host + ":" + port + ", rmid=" + rmid + ", rtid=" + rtid);
        GlobalConfig.setPomeloInfo(host, port, rmid, rtid);
        connect();
    }

    @Override
    public void destroyChannel() {
        LogUtil.log("gpj", "PomeloChannel destroyChannel");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        MessageClient.getInstance().disconnect();
    }

    @Override
    public void initChannel() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentUserJoinRoomEvent(CurrentUserJoinRoomCallbackEvent e) {
        LogUtil.log("gpj", "PomeloChannel accept CurrentUserJoinRoomEvent");
        if (e.isJoinRoomSuccess) {
            this.tvUserId = e.tvUserId;
            // Connected is set here, before the peer's Connect reply, so the timeout is already
            // satisfied; onChannelConnected and the heartbeat follow only when that reply arrives.
            connectState = ConnectState.Connected;
            // Relies on tvUserId being set above, because sendData drops messages that have no
            // recipient.
            sendConnect();
        } else {
            connectState = ConnectState.ConnectFailed;
            onChannelConnectFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPomeloEvent(PomeloDataEvent e) {
        LogUtil.log("gpj", "PomeloChannel accept PomeloDataEvent: senderId---" + e.senderDeviceId + ", data---" + e.data);
        // The payload is Base64 text; bytes that then fail to parse are dropped.
        byte[] data = Base64.decode(e.data, Base64.DEFAULT);
        MessageBase message = MessageParser.parseMessage(data);
        if (message == null) {
            return;
        }
        onDataReceived(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeaveRoomEvent(UserLeaveRoomEvent e) {
        LogUtil.log("gpj", "accept onUserLeaveRoomEvent: userId---" + e.userId + ", tvUserId---" + this.tvUserId);
        // Only the TV user's departure counts, and connectState is left unchanged here.
        if (!TextUtils.isEmpty(e.userId) && e.userId.equals(this.tvUserId)) {
            onChannelDisconnected();
        }
    }

    @Override
    public void sendData(byte[] bytes) {

        StringBuilder sb = new StringBuilder();
        // Logs the bytes as signed decimals; for example, {1, -2} becomes "1,-2,".
        for (byte b : bytes) {
            sb.append(b).append(",");
        }
        LogUtil.log("gpj", "PomeloChannel send data---" + sb + ", to---" + tvUserId);

        if (!TextUtils.isEmpty(tvUserId)) {
            MessageClient.getInstance().sendMessage(this.tvUserId, Base64.encodeToString(bytes, Base64.DEFAULT));
        }
    }
}
