/*
 * Holds four message settings and renders them by hand into a JSON object string in toJsonString,
 * leaving out optional fields that are unset.
 */
package com.torrono.mobile.jszs.entity;

import android.text.TextUtils;

public class SCYDCustomMessage {
    private String isDelayMotionControl;
    private String isOpenMotionControl;
    private int liveRoomId;
    private int changePhoneStyle;

    public int getChangePhoneStyle() {
        return changePhoneStyle;
    }

    public String getIsDelayMotionControl() {
        return isDelayMotionControl;
    }

    public String getIsOpenMotionControl() {
        return isOpenMotionControl;
    }

    public int getLiveRoomId() {
        return liveRoomId;
    }

    public void setChangePhoneStyle(int changePhoneStyle) {
        this.changePhoneStyle = changePhoneStyle;
    }

    public void setIsDelayMotionControl(String isDelayMotionControl) {
        this.isDelayMotionControl = isDelayMotionControl;
    }

    public void setIsOpenMotionControl(String isOpenMotionControl) {
        this.isOpenMotionControl = isOpenMotionControl;
    }

    public void setLiveRoomId(int liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    /**
     * Builds the object by concatenation. The two String fields appear only when not null or
     * empty, and liveRoomId only when nonzero, as a quoted string. changePhoneStyle always
     * appears, last and unquoted. Every optional entry ends in a comma, which stays valid because
     * changePhoneStyle always follows it. Example: isOpenMotionControl "1", liveRoomId 12 and
     * changePhoneStyle 2, with the rest unset, give
     * {"isOpenMotionControl":"1","liveRoomId":"12","changePhoneStyle":2}.
     */
    public String toJsonString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        if (!TextUtils.isEmpty(isDelayMotionControl)) {
            stringBuilder.append("\"");
            stringBuilder.append("isDelayMotionControl");
            stringBuilder.append("\"");
            stringBuilder.append(":");
            stringBuilder.append("\"");
            stringBuilder.append(isDelayMotionControl);
            stringBuilder.append("\"");
            stringBuilder.append(",");
        }
        if (!TextUtils.isEmpty(isOpenMotionControl)) {
            stringBuilder.append("\"");
            stringBuilder.append("isOpenMotionControl");
            stringBuilder.append("\"");
            stringBuilder.append(":");
            stringBuilder.append("\"");
            stringBuilder.append(isOpenMotionControl);
            stringBuilder.append("\"");
            stringBuilder.append(",");
        }
        // Zero counts as unset, so a room id of 0 is never written.
        if (liveRoomId != 0) {
            stringBuilder.append("\"");
            stringBuilder.append("liveRoomId");
            stringBuilder.append("\"");
            stringBuilder.append(":");
            stringBuilder.append("\"");
            stringBuilder.append(liveRoomId);
            stringBuilder.append("\"");
            stringBuilder.append(",");
        }
        // Written unconditionally, even when 0, and closes the object.
        stringBuilder.append("\"");
        stringBuilder.append("changePhoneStyle");
        stringBuilder.append("\"");
        stringBuilder.append(":");
        stringBuilder.append(changePhoneStyle);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
