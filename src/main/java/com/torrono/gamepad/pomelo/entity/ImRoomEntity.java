/*
 * Serializable record of one room: identifying strings, a creation time stored as a long, a room
 * size, and two maps, one from string keys to ImUserEntity records and one from string to string.
 * Every field has a plain getter and setter with no checks. Any field therefore stays null or zero
 * until it is set, and the maps handed in are stored and returned as the same objects.
 * ImUserJoinOrLeaveEntity and ImUserKickedEntity each embed one instance.
 */
package com.torrono.gamepad.pomelo.entity;

import java.io.Serializable;
import java.util.HashMap;

public class ImRoomEntity implements Serializable {

	private String product;
	private String sid;
	private long createTime;
	/**
	 * Member records keyed by string, where each ImUserEntity value carries its own room map.
	 */
	private HashMap<String, ImUserEntity> users;
	private String lifeCycleType;
	private String channelCode;
	/**
	 * Second lookup kept next to users, mapping one string id to another; nothing here keeps its
	 * keys in step with users.
	 */
	private HashMap<String, String> uid2Userid;
	private int roomSize;
	private String rid;
	private String rname;
	private String serverId;
	private String avatar;
	private String creator;

	public String getAvatar() {
		return avatar;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCreator() {
		return creator;
	}

	public String getLifeCycleType() {
		return lifeCycleType;
	}

	public String getProduct() {
		return product;
	}

	public String getRid() {
		return rid;
	}

	public String getRname() {
		return rname;
	}

	public int getRoomSize() {
		return roomSize;
	}

	public String getServerId() {
		return serverId;
	}

	public String getSid() {
		return sid;
	}

	public HashMap<String, String> getUid2Userid() {
		return uid2Userid;
	}

	public HashMap<String, ImUserEntity> getUsers() {
		return users;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setLifeCycleType(String lifeCycleType) {
		this.lifeCycleType = lifeCycleType;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public void setRoomSize(int roomSize) {
		this.roomSize = roomSize;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid2Userid(HashMap<String, String> uid2Userid) {
		this.uid2Userid = uid2Userid;
	}

	public void setUsers(HashMap<String, ImUserEntity> users) {
		this.users = users;
	}

	/**
	 * Prints every field, and printing users expands each ImUserEntity in full, including its
	 * rooms map, so the output grows with the member count.
	 */
	@Override
	public String toString() {
		return "ImRoomEntity{" +
				"product='" + product + '\'' +
				", sid='" + sid + '\'' +
				", createTime=" + createTime +
				", users=" + users +
				", lifeCycleType='" + lifeCycleType + '\'' +
				", channelCode='" + channelCode + '\'' +
				", uid2Userid=" + uid2Userid +
				", roomSize=" + roomSize +
				", rid='" + rid + '\'' +
				", rname='" + rname + '\'' +
				", serverId='" + serverId + '\'' +
				", avatar='" + avatar + '\'' +
				", creator='" + creator + '\'' +
				'}';
	}
}
