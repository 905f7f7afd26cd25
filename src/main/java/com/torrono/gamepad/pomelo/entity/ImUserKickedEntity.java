/*
 * Serializable record holding a numeric code, a text, a userid and the ImRoomEntity involved, with
 * plain accessors. It has no toString override, so printing it shows only the class name and a
 * hash.
 */
package com.torrono.gamepad.pomelo.entity;

import java.io.Serializable;

public class ImUserKickedEntity implements Serializable {

	private int code;
	private String text;
	private String userid;
	private ImRoomEntity room;

	public int getCode() {
		return code;
	}

	public ImRoomEntity getRoom() {
		return room;
	}

	public String getText() {
		return text;
	}

	public String getUserid() {
		return userid;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setRoom(ImRoomEntity room) {
		this.room = room;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
