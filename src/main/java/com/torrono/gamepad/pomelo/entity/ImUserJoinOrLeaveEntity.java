/*
 * Pairs a userid with the ImRoomEntity it relates to, on top of whatever BaseEntity supplies.
 */
package com.torrono.gamepad.pomelo.entity;

public class ImUserJoinOrLeaveEntity extends BaseEntity {

	private String userid;
	private ImRoomEntity room;

	public ImRoomEntity getRoom() {
		return room;
	}

	public String getUserid() {
		return userid;
	}

	public void setRoom(ImRoomEntity room) {
		this.room = room;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Prints only the two fields declared here, not inherited ones.
	 */
	@Override
	public String toString() {
		return "ImUserJoinOrLeaveEntity{" +
				"userid='" + userid + '\'' +
				", room=" + room +
				'}';
	}
}
