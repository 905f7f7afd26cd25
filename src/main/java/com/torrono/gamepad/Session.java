/*
 * Keeps one process-wide session that runs a KCP channel and a Pomelo channel side by side and
 * turns their callbacks into DeviceConnectEvent and DeviceDisconnectEvent posts on the default
 * EventBus. Callers open either channel or both through connectKcp and connectPomelo. Each channel
 * starts connecting from its constructor and reports back through a listener installed here. A
 * channel that connects while the other is not connected sends a MessageRefreshChannel carrying
 * the session id, and the connected handlers post success only while the isConnected flag is
 * false. When one channel drops while the other is up, the refresh goes out on the survivor
 * instead of an event being posted; outgoing payloads are numbered by seqId and written to every
 * channel that exists.
 */
package com.torrono.gamepad;

import com.torrono.gamepad.channel.AbsChannel;
import com.torrono.gamepad.channel.KcpChannel;
import com.torrono.gamepad.channel.PomeloChannel;
import com.torrono.gamepad.event.DeviceConnectEvent;
import com.torrono.gamepad.event.DeviceDisconnectEvent;
import com.torrono.gamepad.msgbean.MessageBase;
import com.torrono.gamepad.msgbean.MessageCustom;
import com.torrono.gamepad.msgbean.MessageRefreshChannel;

import org.greenrobot.eventbus.EventBus;

import java.security.SecureRandom;

import r3.LogUtil;

/**
 * 会话
 */
public class Session {

    /**
     * Created eagerly at class load, so getInstance never returns null and both channels read the
     * same session id from it.
     */
    private static Session INSTANCE = new Session();

    /**
     * Identifies this session in connect, refresh and custom messages; it is fixed for the life of
     * the singleton.
     */
    private long sessionId;
    /**
     * Last sequence number handed out by sendData; it starts at 0, so the first message carries 1.
     */
    private int seqId;

    private KcpChannel kcpChannel;
    private PomeloChannel pomeloChannel;

    /**
     * Set when a channel reports connected and cleared on failure or on a full disconnect; the
     * connected handlers use it to post success for the first channel only. The public
     * isConnected() does not read it and asks the channels instead.
     */
    private boolean isConnected = false;
    /**
     * Role from the latest channel connect reply; 0 means none since connectKcp last reset it.
     */
    private int role;

    private Session() {
        // nextDouble lies in [0, 1), so the truncated product is at least 0 and the +1 keeps the
        // id at 1 or more, never zero.
        sessionId = (long) (new SecureRandom().nextDouble() * (Long.MAX_VALUE - 1)) + 1;
    }

    public static Session getInstance() {
        return INSTANCE;
    }

    private byte[] getMessageRefreshChannel() {
        return new MessageRefreshChannel(getSessionId()).toWrite();
    }

    /**
     * connectPomelo calls this right after building the channel, whose constructor has already
     * started connecting.
     */
    private void initPomeloEvent() {
        pomeloChannel.setOnConnectStateChangeListener(new AbsChannel.OnChannelConnectStateChangeListener() {
            @Override
            public void onConnectFailed() {
                LogUtil.log("gpj", "session accept pomeloChannel onConnectFailed");
                if (kcpChannel != null) {
                    LogUtil.log("gpj", "kcp state:" + kcpChannel.getConnectState());
                    // KCP failed too, so no channel is left: KCP is torn down and a failure is
                    // posted.
                    if (kcpChannel.getConnectState() == AbsChannel.ConnectState.ConnectFailed) {
                        kcpChannel.destroyChannel();
                        kcpChannel = null;
                        isConnected = false;
                        EventBus.getDefault().post(DeviceConnectEvent.createFailedEvent(true));
                    } else {
                        // KCP is pending or up. A nonzero role means some channel reported
                        // connected since connectKcp reset it, so success is posted with that
                        // role; with role 0 nothing is posted and KCP's own callbacks decide the
                        // outcome.
                        if (role != 0) {
                            EventBus.getDefault().post(DeviceConnectEvent.createSuccessEvent(role));
                        }
                    }
                } else {
                    // No KCP was asked for, so Pomelo's failure is the session's.
                    isConnected = false;
                    EventBus.getDefault().post(DeviceConnectEvent.createFailedEvent(true));
                }
                // Pomelo is dropped after a failure whatever state KCP is in, and the disconnect
                // that follows the failure reports nothing more.
                if (pomeloChannel != null) {
                    pomeloChannel.setOnConnectStateChangeListener(null);
                    pomeloChannel.destroyChannel();
                    pomeloChannel = null;
                }
            }

            @Override
            public void onConnected(int role) {
                LogUtil.log("gpj", "session accept pomeloChannel onConnected");
                // Only a channel that comes up while the other is not connected sends the refresh.
                if (kcpChannel == null || !kcpChannel.isConnected()) {
                    pomeloChannel.sendData(getMessageRefreshChannel());
                }
                // Success is posted for the first channel to connect; a second one only updates
                // role.
                if (!isConnected) {
                    EventBus.getDefault().post(DeviceConnectEvent.createSuccessEvent(role));
                }
                isConnected = true;
                Session.this.role = role;
            }

            @Override
            public void onDisconnected() {
                LogUtil.log("gpj", "session accept pomeloChannel onDisconnected");
                if (pomeloChannel != null) {
                    pomeloChannel.destroyChannel();
                    pomeloChannel = null;
                }
                // Failover: with KCP alive, the peer is told to switch and no event is posted. A
                // DeviceDisconnectEvent is posted only when neither channel is left.
                if (kcpChannel != null && kcpChannel.isConnected()) {
                    kcpChannel.sendData(getMessageRefreshChannel());
                } else {
                    LogUtil.log("gpj", "session post DeviceDisconnectEvent");
                    isConnected = false;
                    EventBus.getDefault().post(new DeviceDisconnectEvent());
                }
            }
        });
    }

    public void connectKcp(String host, int port) {
        // A role from an earlier connection must not pass for this one in Pomelo's failure handler.
        role = 0;
        // The constructor starts connecting and arms its timeout at once; the listener below is
        // attached right after.
        kcpChannel = new KcpChannel(host, port);

        kcpChannel.setOnConnectStateChangeListener(new AbsChannel.OnChannelConnectStateChangeListener() {
            @Override
            public void onConnectFailed() {
                // With Pomelo still pending or up, only logged: the Pomelo failure handler reads
                // KCP's state to decide the overall outcome. With no Pomelo left (none asked for,
                // or it failed first and was dropped), this failure is the session's.
                LogUtil.log("gpj", "session accept kcpChannel onConnectFailed");
                if (pomeloChannel == null) {
                    isConnected = false;
                    EventBus.getDefault().post(DeviceConnectEvent.createFailedEvent(true));
                }
            }

            @Override
            public void onConnected(int role) {
                LogUtil.log("gpj", "session accept kcpChannel onConnected");
                // Mirrors the Pomelo handler: the refresh goes out only if Pomelo is not already
                // connected.
                if (pomeloChannel == null || !pomeloChannel.isConnected()) {
                    kcpChannel.sendData(getMessageRefreshChannel());
                }

                LogUtil.log("gpj", "pomelo state:" + (pomeloChannel != null ? pomeloChannel.getConnectState() : null));

                if (!isConnected) {
                    EventBus.getDefault().post(DeviceConnectEvent.createSuccessEvent(role));
                }
                isConnected = true;
                Session.this.role = role;
            }

            @Override
            public void onDisconnected() {
                LogUtil.log("gpj", "session accept kcpChannel onDisconnected");
                // A KCP connect failure also ends up here, because AbsChannel follows
                // onConnectFailed with disconnect and this listener stays installed.
                if (kcpChannel != null) {
                    kcpChannel.destroyChannel();
                    kcpChannel = null;
                }

                // With Pomelo still up, the refresh goes out on it and no event is posted;
                // otherwise the whole session counts as disconnected.
                if (pomeloChannel != null && pomeloChannel.isConnected()) {
                    pomeloChannel.sendData(getMessageRefreshChannel());
                } else {
                    isConnected = false;
                    EventBus.getDefault().post(new DeviceDisconnectEvent());
                }
            }
        });
    }

    /**
     * Room-based variant: stores host, port and room ids through the channel, then attaches the
     * session's listener.
     */
    public void connectPomelo(String host, int port, String rmid, String rtid) {
        LogUtil.log("gpj", "connect pomelo");
        pomeloChannel = new PomeloChannel(host, port, rmid, rtid);
        initPomeloEvent();
    }

    /**
     * Each channel's disconnect runs its listener's onDisconnected, which destroys that channel
     * and clears its field. The KCP handler may therefore still see Pomelo connected and send a
     * refresh before Pomelo is closed; the DeviceDisconnectEvent comes from whichever handler
     * finds no connected channel left.
     */
    public void disconnect() {
        if (kcpChannel != null) {
            kcpChannel.disconnect();
        }
        if (pomeloChannel != null) {
            pomeloChannel.disconnect();
        }
        isConnected = false;
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Reads the channels, not the field, so it can differ from the isConnected flag; KCP is
     * checked first, and each check logs the channel state.
     */
    public boolean isConnected() {
        if (kcpChannel != null && kcpChannel.isConnected()) {
            return true;
        } else if (pomeloChannel != null && pomeloChannel.isConnected()) {
            return true;
        }
        return false;
    }

    public void sendData(byte[] data) {
        // The counter wraps before Integer.MAX_VALUE: after MAX_VALUE - 1 the next increment
        // reaches MAX_VALUE and is reset, so that message carries 0.
        seqId++;
        if (seqId == Integer.MAX_VALUE) {
            seqId = 0;
        }

        MessageBase message = new MessageCustom(getSessionId(), seqId, MessageCustom.CUSTOM_MSG_DATA_TYPE_NORMAL, data);

        // The same numbered message goes to every channel that exists, connected or not;
        // PomeloChannel drops it until it knows the TV user.
        if (pomeloChannel != null) {
            pomeloChannel.sendData(message.toWrite());
        }

        if (kcpChannel != null) {
            kcpChannel.sendData(message.toWrite());
        }
    }

    /**
     * URL-and-device-id variant of connectPomelo; the rest of the flow is the same.
     */
    public void connectPomelo(String url, String deviceId) {
        LogUtil.log("gpj", "connect pomelo");
        pomeloChannel = new PomeloChannel(url, deviceId);
        initPomeloEvent();
    }

    /**
     * Same numbering, shared seqId counter and fan-out as the byte-array sendData, with a text
     * payload handed to MessageCustom.
     */
    public void sendData(String data) {
        seqId++;
        if (seqId == Integer.MAX_VALUE) {
            seqId = 0;
        }

        MessageBase message = new MessageCustom(getSessionId(), seqId, MessageCustom.CUSTOM_MSG_DATA_TYPE_NORMAL, data);

        if (pomeloChannel != null) {
            pomeloChannel.sendData(message.toWrite());
        }

        if (kcpChannel != null) {
            kcpChannel.sendData(message.toWrite());
        }
    }
}
