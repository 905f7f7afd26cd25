/*
 * Keeps one process-wide profile for the IM user and seeds its ids from shared preferences through
 * SpUtil. Construction runs updateConfig, which reads the stored user id, route id and room id. If
 * no user id is stored yet, it generates one and persists it, so later launches reuse the same id.
 * Only setRoomId and setRouteId write back to storage; every other setter changes memory only.
 * MessageClient reads the profile when it builds requests, and the listeners read it to filter
 * messages.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import java.util.UUID;

import t3.SpUtil;

/**
 * im android用户信息类
 */
public class ImUserInfoHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built helper.
     */
    private static volatile ImUserInfoHelper sImUserInfoHelper;
    private boolean logged;
    private boolean joinRoom;

    /**
     * The string fields start as "" rather than null, while name and nickname start as null;
     * getNickname covers the null case.
     */
    private String deviceId = "", userId = "", roomId = "", routeId = "";
    private String name, nickname;
    private String avatar = "", address = "", birthday = "", note = "", phone = "";
    private int status, sex, age;

    private ImUserInfoHelper() {
        updateConfig();
    }

    public static ImUserInfoHelper getInstance() {
        if (sImUserInfoHelper == null) {
            synchronized (ImUserInfoHelper.class) {
                if (sImUserInfoHelper == null) {
                    sImUserInfoHelper = new ImUserInfoHelper();
                }
            }
        }
        return sImUserInfoHelper;
    }

    /**
     * Can be called again to reload from storage. A user id set with setUserId is not persisted,
     * so a reload replaces it with the stored or newly generated id. deviceId is always reset to
     * the user id. A missing route id or room id loads as "".
     */
    public void updateConfig() {
        userId = (String) SpUtil.get(Im.NAME, Im.KEY_USER_ID, "");
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            SpUtil.put(Im.NAME, Im.KEY_USER_ID, userId);
        }
        deviceId = userId;
        routeId = (String) SpUtil.get(Im.NAME, Im.KEY_ROUTE_ID, "");
        roomId = (String) SpUtil.get(Im.NAME, Im.KEY_ROOM_ID, "");
    }

    public boolean isJoinRoom() {
        return joinRoom;
    }

    public void setJoinRoom(boolean joinRoom) {
        this.joinRoom = joinRoom;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * An empty avatar, or the literal text "null" in any case, comes back as "". Callers such as
     * login therefore never send "null" as an avatar.
     */
    public String getAvatar() {
        if (TextUtils.isEmpty(avatar) || "null".equalsIgnoreCase(avatar)) {
            return "";
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Falls back to the fixed label "游客" when the nickname is null, empty or the text "null" in
     * any case. For example, a stored "NULL" is returned as "游客".
     */
    public String getNickname() {
        if (TextUtils.isEmpty(nickname) || "null".equalsIgnoreCase(nickname)) {
            return "游客";
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Also persisted under KEY_ROOM_ID, so updateConfig restores it after a restart.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
        SpUtil.put(Im.NAME, Im.KEY_ROOM_ID, roomId);
    }

    public String getRouteId() {
        return routeId;
    }

    /**
     * Persisted under KEY_ROUTE_ID for the same reason as the room id.
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
        SpUtil.put(Im.NAME, Im.KEY_ROUTE_ID, routeId);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    /**
     * Preference file name and keys shared by updateConfig and the persisting setters.
     */
    public interface Im {
        String NAME = "jszs_im";
        String KEY_USER_ID = "key_im_userId";
        String KEY_ROOM_ID = "key_im_roomId";
        String KEY_ROUTE_ID = "key_im_routeId";
    }
}
