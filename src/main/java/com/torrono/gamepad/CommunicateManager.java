/*
 * Singleton facade that forwards connect, send and status calls to the Session singleton, holding
 * no state of its own beyond setting Config.enabled when constructed. Which servers get connected
 * depends on which ip and port arguments are non-empty: kcp, pomelo, or both, with pomelo
 * optionally reached through a shunt server.
 */
package com.torrono.gamepad;

import android.text.TextUtils;

import config.Config;

public class CommunicateManager {

    /**
     * Created eagerly when the class loads, so the constructor's write to Config.enabled happens
     * before any caller can obtain the instance.
     */
    private static CommunicateManager INSTANCE = new CommunicateManager();

    public static CommunicateManager getInstance() {
        return INSTANCE;
    }

    private CommunicateManager() {
        Config.enabled = true;
    }

    /**
     * @param kcpIp          kcp服务器的ip地址，为null只连接pomelo， 否则连接kcp和pomelo
     * @param kcpPort        kcp服务器端口号
     * @param pomeloIp       pomelo服务器的ip地址
     * @param pomeloPort     pomelo服务器端口号
     */
    public void connect(String kcpIp, String kcpPort, String pomeloIp, String pomeloPort) {
        // Null shunt values make the six-argument overload take its direct pomelo branch.
        connect(kcpIp, kcpPort,null, null, pomeloIp, pomeloPort);
    }

    /**
     * @param kcpIp          kcp服务器的ip地址，为null只连接pomelo， 否则连接kcp和pomelo
     * @param kcpPort        kcp服务器端口号
     * @param shuntIp        小本（分流服务器）的ip地址
     * @param shuntPort      小本（分流服务器）端口号
     * @param pomeloIp       pomelo服务器的ip地址
     * @param pomeloPort     pomelo服务器端口号
     */
    public void connect(String kcpIp, String kcpPort, String shuntIp, String shuntPort, String pomeloIp, String pomeloPort) {
        // Each server is tried independently, and an empty ip or port skips it without error.
        // Ports go through Integer.parseInt, so a non-numeric port throws NumberFormatException.
        if (!TextUtils.isEmpty(kcpIp) && !TextUtils.isEmpty(kcpPort)) {
            Session.getInstance().connectKcp(kcpIp, Integer.parseInt(kcpPort));
        }
        if (!TextUtils.isEmpty(pomeloIp) && !TextUtils.isEmpty(pomeloPort)) {
            // The shunt route is used only when both shunt ip and port are non-empty. Here the
            // shunt port is parsed, while the pomelo port is passed on as a string.
            if (!TextUtils.isEmpty(shuntIp) && !TextUtils.isEmpty(shuntPort)) {
                Session.getInstance().connectPomelo(shuntIp, Integer.parseInt(shuntPort), pomeloIp, pomeloPort);
            } else {
                Session.getInstance().connectPomelo(pomeloIp, pomeloPort);
            }
        }
    }

    public void disconnect() {
        Session.getInstance().disconnect();
    }

    public boolean isConnected() {
        return Session.getInstance().isConnected();
    }

    public long getSessionId() {
        return Session.getInstance().getSessionId();
    }

    public void  sendData(String data) {
        Session.getInstance().sendData(data);
    }

    /**
     * Takes the byte[] overload of Session.sendData, while sendData above takes the String
     * overload.
     */
    public void sendRawData(byte[] data) {
        Session.getInstance().sendData(data);
    }

    public void onDestroy() {

    }

}
