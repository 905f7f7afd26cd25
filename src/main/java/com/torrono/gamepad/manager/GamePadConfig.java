/*
 * Holds protocol settings as public static non-final fields, so any code can change them at
 * runtime. KCPManager in this document uses its own literals instead: a one-second heartbeat, and
 * a disconnect after more than five unanswered heartbeats. Editing HEARTBEAT_INTERVAL or
 * HEARTBEAT_DROP_TIMES therefore does not change its behaviour.
 */
package com.torrono.gamepad.manager;

/**
 * 所有静态配置
 */
public class GamePadConfig {
    // 心跳间隔
    public static int HEARTBEAT_INTERVAL = 1000;
    // 心跳丢包次数
    public static int HEARTBEAT_DROP_TIMES = 5;
    // 心跳检测间隔
    public static int HEARTBEAT_SCAN_INTERVAL = 500;
    // 广播端口
    public static int UDP_BROADCAST_PORT = 7777;
    // 广播间隔
    public static int UDP_BROADCAST_INTERVAL = 3000;
    // 广播地址
    public static String UDP_BROADCAST_ADDRESS = "255.255.255.255";
    // 创建连接端口
    public static int UDP_SERVER_PORT = 3899;
    // 是否开启体感
    public static boolean IS_OPEN_MOTION_CONTROL = true;
    // 是否给游戏发体感使能广播，仅针对三路体感协议有效
    public static boolean IS_GAME_MODE = true;
    // 是否延迟体感控制
    public static boolean IS_DELAY_MOTION_CONTROL = false;

    // 配置KCP协议属性
    public static int KCP_MAX_SIZE = 200;
    public static int KCP_UPDATE_INTERVAL = 20;

    // 按键事件是否只广播,仅三路通用协议有效
    public static boolean KEY_EVENT_BROADCAST_ONLY = false;

    /**
     * 接收服务端转发消息
     */
    public static String ACTION_MSG_FORWARD = "com.torrono.gamepad.Msgforward";
    /**
     * 遥控器按键消息
     */
    public static String ACTION_REMOTE_KEY = "com.torrono.mxly.RemoteKey";

    /**
     * 统一命名，避免小盒端反复修改
     */
    public static String PRODUCT_NAME = "The Pretty Reckless";
    // 协议版本
    public static int PROTOCOL_VERSION = 1;
}
