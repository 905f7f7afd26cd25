package model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * What a scanned QR code says about the TV to connect to: the KCP server address, optionally the
 * pomelo server address with the room and route ids, and the player role the TV assigned. The
 * controller screens get it as the Serializable extra "qrCodeInfoBean".
 */
public class ConnectInfo implements Serializable {
    private final String kcpServerIp;
    private final String kcpServerPort;
    private String pomeloIp;
    private String pomeloPort;
    private String pomeloRoomId;
    private String pomeloRouteId;
    private int role;

    public ConnectInfo(String kcpServerIp, String kcpServerPort) {
        this.kcpServerIp = kcpServerIp;
        this.kcpServerPort = kcpServerPort;
    }

    public String getKcpServerIp() {
        return kcpServerIp;
    }

    public String getKcpServerPort() {
        return kcpServerPort;
    }

    public String getPomeloIp() {
        return pomeloIp;
    }

    public void setPomeloIp(String pomeloIp) {
        this.pomeloIp = pomeloIp;
    }

    public String getPomeloPort() {
        return pomeloPort;
    }

    public void setPomeloPort(String pomeloPort) {
        this.pomeloPort = pomeloPort;
    }

    public String getPomeloRoomId() {
        return pomeloRoomId;
    }

    public void setPomeloRoomId(String pomeloRoomId) {
        this.pomeloRoomId = pomeloRoomId;
    }

    public String getPomeloRouteId() {
        return pomeloRouteId;
    }

    public void setPomeloRouteId(String pomeloRouteId) {
        this.pomeloRouteId = pomeloRouteId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * True when the code carries the whole pomelo part: address, room id and route id.
     */
    public boolean hasPomelo() {
        return !TextUtils.isEmpty(pomeloIp) && !TextUtils.isEmpty(pomeloPort)
                && !TextUtils.isEmpty(pomeloRoomId) && !TextUtils.isEmpty(pomeloRouteId);
    }

    /**
     * True when there is something to connect to: a KCP address or the pomelo part.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(kcpServerIp) && !TextUtils.isEmpty(kcpServerPort)) || hasPomelo();
    }
}
