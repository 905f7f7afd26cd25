/*
 * Carries session messages over the shared KCPManager. initChannel switches the manager into its
 * message-bean mode and subscribes a listener that parses raw bytes into messages for the base
 * class. Connecting starts the manager, marks the channel Connecting and sends the Connect message
 * at once. disconnect runs the base teardown and then closes the manager, and destroyChannel
 * unsubscribes and leaves that mode.
 */
package com.torrono.gamepad.channel;

import com.torrono.gamepad.manager.KCPManager;
import com.torrono.gamepad.msgbean.MessageBase;
import com.torrono.gamepad.msgbean.MessageParser;

import r3.LogUtil;

public class KcpChannel extends AbsChannel {

    private String ip;
    private int port;
    private long convId;
    private KCPManager.AbsKcpEventListener kcpEventListener;

    /**
     * initChannel has already run in the base constructor, so the listener is in place before
     * connect() sends anything.
     */
    public KcpChannel(String ip, int port) {
        this.ip = ip;
        this.port = port;
        connect();
    }

    @Override
    public void connect() {
        // Arms the 2000 ms timeout first, so it also covers a startConnect that never completes.
        super.connect();

        LogUtil.log("gpj", "KcpChannel connectKcp:" + ip + ":" + port);

        KCPManager.getInstance().startConnect(ip, port);
        connectState = ConnectState.Connecting;

        // Sent straight after startConnect, without waiting for it.
        sendConnect();
    }

    @Override
    public void destroyChannel() {
        LogUtil.log("gpj", "kcp destroyChannel");
        if (kcpEventListener != null) {
            KCPManager.getInstance().removeKcpEventListener(kcpEventListener);
        }
        // Leaves the msgbean mode that initChannel set, so a later old-protocol startConnect connects.
        KCPManager.getInstance().setNewVersion(false);
    }

    @Override
    public void disconnect() {
        LogUtil.log("gpj", "KcpChannel disconnect");
        super.disconnect();
        // Closes the manager only after the base class has sent the disconnect message through it.
        KCPManager.getInstance().disConnect(true);
    }

    @Override
    public void initChannel() {
        KCPManager.getInstance().setNewVersion(true);
        kcpEventListener = new KCPManager.AbsKcpEventListener() {
            @Override
            public void onConnectFailed(boolean isTimeOut) {
                super.onConnectFailed(isTimeOut);
                LogUtil.log("gpj", "kcp onConnectFailed");
            }

            @Override
            public void onConnectSuccess(int role) {
                super.onConnectSuccess(role);
                LogUtil.log("gpj", "kcp onConnectSuccess");
            }

            @Override
            public void onRawData(byte[] bytes) {
                LogUtil.log("gpj", "accept KcpDataEvent: data---" + new String(bytes));
                MessageBase message = MessageParser.parseMessage(bytes);
                // Bytes that do not parse are dropped without a callback.
                if (message == null) {
                    return;
                }
                onDataReceived(message);
            }
        };
        KCPManager.getInstance().addKcpEventListener(kcpEventListener);
    }

    @Override
    public void sendData(byte[] bytes) {
        LogUtil.log("gpj", "kcp sendBytes:" + bytes);
        KCPManager.getInstance().performSend(bytes);
    }
}
