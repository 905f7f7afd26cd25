/*
 * Serializable record of one user: id strings, a login time held as a long, sex, status, nickname,
 * avatar, and a map from string keys to Boolean flags. Getters and setters are plain field access,
 * so unset strings and the map read as null and loginTime reads as zero.
 */
package com.torrono.gamepad.pomelo.entity;

import java.io.Serializable;
import java.util.HashMap;

public class ImUserEntity implements Serializable {

	private String uid;
	private String sid;
	private long loginTime;
	private String sex;
	private String status;
	private String nickname;
	private String userid;
	private String avatar;
	/**
	 * Values are boxed Boolean, so a missing key and a stored null both read back as null, and
	 * unboxing a get result straight into a boolean then throws NullPointerException.
	 */
	private HashMap<String, Boolean> rooms;

	public String getAvatar() {
		return avatar;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public String getNickname() {
		return nickname;
	}

	public HashMap<String, Boolean> getRooms() {
		return rooms;
	}

	public String getSex() {
		return sex;
	}

	public String getSid() {
		return sid;
	}

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public String getUserid() {
		return userid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRooms(HashMap<String, Boolean> rooms) {
		this.rooms = rooms;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Prints the rooms map through HashMap.toString, whose entry order is not fixed.
	 */
	@Override
	public String toString() {
		return "ImUserEntity{" +
				"uid='" + uid + '\'' +
				", sid='" + sid + '\'' +
				", loginTime=" + loginTime +
				", sex='" + sex + '\'' +
				", status='" + status + '\'' +
				", nickname='" + nickname + '\'' +
				", userid='" + userid + '\'' +
				", avatar='" + avatar + '\'' +
				", rooms=" + rooms +
				'}';
	}
}
