/*
 * Holds the connection life cycle shared by the KCP and Pomelo channels: a connect timeout,
 * dispatch of parsed incoming messages, and a ping heartbeat that detects a silent peer.
 * Subclasses supply the transport through initChannel, sendData and destroyChannel. connect() arms
 * the timeout, and a Connect reply sets the state to Connected, informs the listener and starts
 * the heartbeat. Failure, timeout, explicit disconnect and heartbeat timeout all report through
 * one listener, which Session installs. The timers run on main-looper handlers, so the work they
 * trigger runs on the main thread.
 */
package com.torrono.gamepad.channel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.gamepad.GlobalConfig;
import com.torrono.gamepad.Session;
import com.torrono.gamepad.event.DeviceCustomMessageEvent;
import com.torrono.gamepad.event.DevicePingEvent;
import com.torrono.gamepad.msgbean.MessageBase;
import com.torrono.gamepad.msgbean.MessageConnect;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.gamepad.msgbean.MessagePing;
import com.torrono.gamepad.msgbean.MessagePong;
import com.torrono.gamepad.msgbean.MessageType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import r3.LogUtil;

public abstract class AbsChannel {

    /**
     * Connect timeouts in milliseconds, chosen by channel type in startTimer.
     */
    public static final int CONNECT_TIMEOUT_POMELO = 4000;
    public static final int CONNECT_TIMEOUT_KCP = 2000;

    /**
     * Subclasses set Connecting, and Pomelo also sets Connected; the timeout task checks only for
     * Connected.
     */
    protected ConnectState connectState = ConnectState.Init;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pings sent and not yet answered; a pong removes the entries with its timestamp, and
     * unmatched ones stay.
     */
    private List<MessagePing> messageList;//ping的消息
    /**
     * A zero lastPingSendTime or lastPongRecTime turns off the heartbeat's timeout check; ping is
     * half the last measured round trip.
     */
    private long lastPingSendTime, ping, lastPongRecTime;
    private Runnable checkConnectedTask;
    private Runnable heartBeatRunner;
    private final Handler heartbeatHandler = new Handler(Looper.getMainLooper());

    public AbsChannel() {
        // initChannel runs here, before the subclass constructor and its field initialisers, so a
        // subclass field set in initChannel must have no initialiser, and initChannel must not
        // ping, because messageList is created only afterwards.
        initChannel();
        messageList = new ArrayList<>();
    }

    private String getChannelName() {
        // Any channel that is not a KcpChannel is logged as pomelo.
        return this instanceof KcpChannel ? "kcp" : "pomelo";
    }

    private void sendDisconnect() {
        MessageBase message = new MessageConnect(false, -1);
        // Sent first in disconnect, while the transport can still carry it.
        sendData(message.toWrite());
    }

    private void startTimer() {
        LogUtil.log("gpj", getChannelName() + " channel startTimer");
        // Built once and reused, so removeCallbacks in disconnect finds the same task that was
        // posted.
        if (checkConnectedTask == null) {
            checkConnectedTask = () -> {
                // Only Connected passes, so a channel still in Init or Connecting at the deadline
                // fails; for example, a KCP channel with no Connect reply 2000 ms after connect().
                if (connectState != ConnectState.Connected) {
                    LogUtil.log("gpj", "state != ConnectState.Connected");
                    connectState = ConnectState.ConnectFailed;
                    onChannelConnectFailed();
                }
            };
        }
        mHandler.postDelayed(checkConnectedTask, isKcpChannel() ? CONNECT_TIMEOUT_KCP : CONNECT_TIMEOUT_POMELO);
    }

    public void connect() {
        startTimer();
    }

    public void disconnect() {
        LogUtil.log("gpj", getChannelName() + " disconnect");
        // The order matters: the disconnect message goes out first, the timers are cancelled so no
        // late timeout fires, and the listener runs while the old state still holds, so it can
        // still read ConnectFailed.
        sendDisconnect();
        mHandler.removeCallbacks(checkConnectedTask);
        stopHeartbeat();
        onChannelDisconnected();
        // Zero timestamps make the heartbeat skip its timeout check until a new heartbeat starts
        // and sends a ping.
        lastPongRecTime = 0;
        lastPingSendTime = 0;
        connectState = ConnectState.Disconnected;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public boolean isConnected() {
        // Logs on every call, and Session calls it from many handlers.
        LogUtil.log("gpj", getChannelName() + " state:" + connectState.toString());
        return connectState == ConnectState.Connected;
    }

    public boolean isFailed() {
        return connectState == ConnectState.ConnectFailed;
    }

    public void onChannelConnectFailed() {
        // The listener sees the failure before disconnect runs. Disconnect then calls
        // onDisconnected on the same listener unless the listener has been removed, as Session
        // does for Pomelo.
        if (mOnChannelConnectStateChangeListener != null) {
            mOnChannelConnectStateChangeListener.onConnectFailed();
        }
        disconnect();
    }

    public void onChannelConnected(int role) {
        if (mOnChannelConnectStateChangeListener != null) {
            mOnChannelConnectStateChangeListener.onConnected(role);
        }
        // startHeartbeat does nothing while a runner is already scheduled, so a repeated Connect
        // reply does not stack heartbeats.
        startHeartbeat();
    }

    public void onChannelDisconnected() {
        // Shared by explicit disconnect, heartbeat timeout and a Pomelo room leave; it does not
        // change connectState itself.
        LogUtil.log("gpj", getChannelName() + " onChannelDisconnected");
        if (mOnChannelConnectStateChangeListener != null) {
            mOnChannelConnectStateChangeListener.onDisconnected();
        }
        stopHeartbeat();
    }

    public void onDataReceived(MessageBase data) {
        int msgType = data.getMsgType();
        switch (msgType) {
            case MessageType.Pong:
                MessagePong pong = (MessagePong) data;
                LogUtil.log("gpj", "onDataReceived: Pong---" + pong.getTimeStamp());
                Iterator<MessagePing> iterator = messageList.iterator();
                while (iterator.hasNext()) {
                    // Every pending ping with the pong's timestamp is removed. For a ping sent at
                    // 1000 and answered at 1080, ping is (1080 - 1000) / 2 = 40 ms.
                    if (iterator.next().getTimeStamp() == pong.getTimeStamp()) {
                        ping = (System.currentTimeMillis() - pong.getTimeStamp()) / 2;
                        EventBus.getDefault().post(new DevicePingEvent((int) ping));
                        iterator.remove();
                    }
                }
                // Any pong counts as a sign of life, matched or not.
                lastPongRecTime = System.currentTimeMillis();
                break;
            case MessageType.Connect:
                MessageConnect connect = (MessageConnect) data;
                // A refusal from the peer is handled like a timeout.
                if (connect.isConnected()) {
                    connectState = ConnectState.Connected;
                    LogUtil.log("gpj", "set connectState:" + connectState);

                    onChannelConnected(connect.getRole());
                } else {
                    onChannelConnectFailed();
                }
                break;
            case MessageType.UserCustom:
                MessageCustom custom = (MessageCustom) data;
                // Only device-style payloads with non-empty text are published; other data types
                // are ignored.
                if (custom.getDataType() == MessageCustom.CUSTOM_MSG_DATA_TYPE_NORMAL) {
                    // 数据类型 1 不处理
                } else if (custom.getDataType() == MessageCustom.CUSTOM_MSG_DATA_TYPE_DEVICE_STYLE) {
                    if (!TextUtils.isEmpty(custom.getData())) {
                        EventBus.getDefault().post(new DeviceCustomMessageEvent(custom.getData()));
                    }
                }
                break;
        }
    }

    public abstract void initChannel();

    public abstract void sendData(byte[] bytes);

    public void sendConnect() {
        // Carries the process-wide session id, so both channels register the same session.
        MessageConnect message = new MessageConnect(Session.getInstance().getSessionId());
        sendData(message.toWrite());
    }

    public void sendPing() {
        // The stamp goes into both the message and the pending list, so a pong with the same
        // timestamp finds its ping.
        lastPingSendTime = System.currentTimeMillis();
        MessagePing message = new MessagePing(lastPingSendTime);
        sendData(message.toWrite());
        messageList.add(message);
    }

    public abstract void destroyChannel();

    private boolean isKcpChannel() {
        return this instanceof KcpChannel;
    }

    private OnChannelConnectStateChangeListener mOnChannelConnectStateChangeListener;

    public void setOnConnectStateChangeListener(OnChannelConnectStateChangeListener listener) {
        this.mOnChannelConnectStateChangeListener = listener;
    }

    public void startHeartbeat() {
        LogUtil.log("gpj", getChannelName() + " startHeartbeat");
        // Only one runner exists at a time; a second call while one is scheduled does nothing.
        if (heartBeatRunner == null) {
            // The connect reply counts as the first sign of life, so a peer that never answers a
            // ping times out too.
            lastPongRecTime = System.currentTimeMillis();
            heartBeatRunner = () -> {
                Log.d("gpj", getChannelName() + " heartbeat lastPingSendTime:" + lastPingSendTime + ", lastPongRecTime:" + lastPongRecTime + ", offset:" + (System.currentTimeMillis() - lastPingSendTime));
                // Until the first ping has been sent there is no timeout check.
                if (lastPingSendTime != 0 && lastPongRecTime != 0) {
                    // For example, if HEARTBEAT_DROP_TIMES were 3 and HEARTBEAT_INTERVAL 1000,
                    // more than 3000 ms without a pong would drop the channel.
                    long offset = System.currentTimeMillis() - lastPongRecTime; // 延迟
                    if (offset > GlobalConfig.HEARTBEAT_DROP_TIMES * GlobalConfig.HEARTBEAT_INTERVAL) { // 超过N次心跳则代表断线
                        LogUtil.log("gpj", getChannelName() + " heartbeat timeout");
                        onChannelDisconnected();
                        // As in disconnect(), the state changes after the listener has run.
                        connectState = ConnectState.Disconnected;
                        // Returning skips the reschedule, and onChannelDisconnected has already
                        // stopped the heartbeat.
                        return;
                    }
                }

                // Every tick, including the first, sends a ping and then reschedules itself.
                sendPing();
                heartbeatHandler.postDelayed(heartBeatRunner, GlobalConfig.HEARTBEAT_SCAN_INTERVAL);
            };
            heartbeatHandler.postDelayed(heartBeatRunner, GlobalConfig.HEARTBEAT_SCAN_INTERVAL);
        }
    }

    public void stopHeartbeat() {
        LogUtil.log("gpj", getChannelName() + " stopHeartbeat");
        // Zeroing the send time keeps a restarted heartbeat from checking for a timeout until it
        // has pinged again.
        lastPingSendTime = 0;
        if (heartBeatRunner != null) {
            heartbeatHandler.removeCallbacks(heartBeatRunner);
            heartBeatRunner = null;
        }
    }

    public interface OnChannelConnectStateChangeListener {
        void onConnectFailed();

        void onConnected(int role);

        void onDisconnected();
    }

    public enum ConnectState {
        Init, Connecting, ConnectFailed, Connected, Disconnected, Closed
    }

}
