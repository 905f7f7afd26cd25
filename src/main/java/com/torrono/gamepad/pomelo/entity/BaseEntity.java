package com.torrono.gamepad.pomelo.entity;

import java.io.Serializable;

/**
 * Common part of the server's replies and pushes: the result code.
 */
public class BaseEntity implements Serializable {

	private int code;

	public int getCode() {
		return code;
	}
}
