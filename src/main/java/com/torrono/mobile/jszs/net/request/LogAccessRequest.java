/*
 * Request payload of eighteen fields, seventeen Strings and one Boolean. Each field has a plain
 * getter and setter with no validation, so any field may be left null.
 */
package com.torrono.mobile.jszs.net.request;

/**
 * Extends BaseRequest; the getters and setters here cover only the fields declared in this class.
 */
public class LogAccessRequest extends BaseRequest {
    private String accessCode;
    private String accessType;
    private String apkVersion;
    private String areaCode;
    /**
     * Boxed so that an unset value stays null, distinct from false; unboxing it into a boolean
     * while it is null throws NullPointerException.
     */
    private Boolean cachable;
    private String elementCode;
    private String elementType;
    private String entry;
    private String ip;
    /**
     * Kept as plain text; nothing in this class parses or checks it.
     */
    private String jsonData;
    private String note;
    private String orderCode;
    private String orderType;
    private String platform;
    private String role;
    private String sourceCode;
    private String sourceType;
    private String userId;

    public String getAccessCode() {
        return accessCode;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Returns the boxed value, which stays null until setCachable is called with a non-null value.
     */
    public Boolean getCachable() {
        return cachable;
    }

    public String getElementCode() {
        return elementCode;
    }

    public String getElementType() {
        return elementType;
    }

    public String getEntry() {
        return entry;
    }

    public String getIp() {
        return ip;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getNote() {
        return note;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRole() {
        return role;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Accepts null, which resets the flag to unset.
     */
    public void setCachable(Boolean cachable) {
        this.cachable = cachable;
    }

    public void setElementCode(String elementCode) {
        this.elementCode = elementCode;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
