/*
 * Carries the parameters of an upgrade check: the device mac, the installed apk version name and
 * numeric code, and an update type. Each is stored exactly as set, on top of whatever BaseRequest
 * adds.
 */
package com.torrono.mobile.jszs.net.request;

public class GsgCheckUpgradeRequest extends BaseRequest {
    private String mac;
    private String apkVersion;
    /**
     * Reads as 0 when setApkVersionCode is never called.
     */
    private int apkVersionCode;
    private String updateType;

    public String getApkVersion() {
        return apkVersion;
    }

    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public String getMac() {
        return mac;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
