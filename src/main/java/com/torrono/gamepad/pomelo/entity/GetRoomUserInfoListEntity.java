/*
 * Serializable holder for a result made of a numeric code, a text, a creator string and a map of
 * ImUserEntity records keyed by string. It has plain getters and setters, and toString also prints
 * each map value through ImUserEntity.toString.
 */
package com.torrono.gamepad.pomelo.entity;

import java.io.Serializable;
import java.util.HashMap;

public class GetRoomUserInfoListEntity implements Serializable {

	private HashMap<String, ImUserEntity> userInfoList;
	private String text;
	private String creator;
	private int code;

	public int getCode() {
		return code;
	}

	public String getCreator() {
		return creator;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the stored map itself, not a copy, so edits made through it change this object.
	 */
	public HashMap<String, ImUserEntity> getUserInfoList() {
		return userInfoList;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUserInfoList(HashMap<String, ImUserEntity> userInfoList) {
		this.userInfoList = userInfoList;
	}

	@Override
	public String toString() {
		return "GetRoomUserInfoListEntity{" +
				"userInfoList=" + userInfoList +
				", text='" + text + '\'' +
				", creator='" + creator + '\'' +
				", code=" + code +
				'}';
	}
}
