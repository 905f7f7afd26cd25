package com.torrono.gamepad.event;

/**
 * 开启心跳
 */
public class StartHeartbeatEvent {
}
