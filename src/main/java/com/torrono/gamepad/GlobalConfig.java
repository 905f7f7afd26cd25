/*
 * Public, static, non-final settings for UDP broadcast, heartbeat, kcp timing and the pomelo
 * server, so any code can change them at run time. Every field holds a literal except POMELO_IP
 * and POMELO_PORT, which read system properties once, at class initialization. The setters store
 * pomelo room and route ids in the ImUserInfoHelper singleton. One overload also writes the shunt
 * server address into ImHelper's static fields, and the getters read the ids back from
 * ImUserInfoHelper.
 */
package com.torrono.gamepad;

import com.torrono.gamepad.pomelo.ImHelper;
import com.torrono.gamepad.pomelo.ImUserInfoHelper;
import com.torrono.gamepad.pomelo.constant.ImConfig;

public class GlobalConfig {

    public static String UDP_BROADCAST_ADDRESS = "255.255.255.255";

    public static int UDP_BROADCAST_INTERVAL = 3000;  //消息之间时间间隔的ms数

    public static int UDP_BROADCAST_PORT = 7777; //udp服务器进程的端口

    public static int UDP_SERVER_PORT = 3899; //TcpServer监听端口

    public static String PRODUCT_NAME = "The Pretty Reckless"; //应用名称

    public static boolean KEY_EVENT_BROADCAST_ONLY = false; // 是否只广播键值事件

    /**
     * The fallback pomelo (gate) server; the system properties pomelo.ip and pomelo.port point it
     * elsewhere.
     */
    public static String POMELO_IP = System.getProperty("pomelo.ip", ImConfig.POMELO_IP); //pomelo ip地址

    /**
     * Integer.getInteger falls back to ImConfig.POMELO_PORT when pomelo.port is absent or not a
     * valid integer. It is evaluated only once, so setting the property after the class loads has
     * no effect.
     */
    public static int POMELO_PORT = Integer.getInteger("pomelo.port", ImConfig.POMELO_PORT); //pomelo 端口

    public static boolean SHOULD_SIMULATE_KEY_EVENT = true; //是否模拟键值事件

    public static int PROTOCOL_VERSION = 1; //小本通信协议版本号

    public static int HEARTBEAT_INTERVAL = 1000;

    public static int HEARTBEAT_DROP_TIMES = 8;

    public static int HEARTBEAT_SCAN_INTERVAL = 1000;

    public static int KCP_UPDATE_INTERVAL = 20; //每次更新KCP层状态之间的时间间隔,单位毫秒

    public static int KCP_MAX_SIZE = 200; //缓存KCP队列的最大值

    public static boolean IS_GAME_MODE = true;

    public static String ACTION_MSG_FORWARD = "com.torrono.gamepad.Msgforward";

    public static String ACTION_MSG_PAGE_TYPE = "com.torrono.gamepad.PageType";

    public static String ACTION_REMOTE_KEY = "com.torrono.mxly.RemoteKey";

    /**
     * Writes the shunt ip and port straight into ImHelper's static fields and the ids into
     * ImUserInfoHelper. Later reads through getPomeloRoomId and getPomeloRouteId return whatever
     * was written most recently.
     */
    public static void setPomeloInfo(String ip, int port, String roomId, String routeId) {
        ImHelper.shuntServerIp = ip;
        ImHelper.shuntServerPort = port;
        ImUserInfoHelper.getInstance().setRoomId(roomId);
        ImUserInfoHelper.getInstance().setRouteId(routeId);
    }

    /**
     * Changes only the room and route ids and leaves any shunt address set earlier in ImHelper as
     * it was.
     */
    public static void setPomeloInfo(String roomId, String routeId) {
        ImUserInfoHelper.getInstance().setRoomId(roomId);
        ImUserInfoHelper.getInstance().setRouteId(routeId);
    }

    public static String getPomeloRoomId() {
        return ImUserInfoHelper.getInstance().getRoomId();
    }

    public static String getPomeloRouteId() {
        return ImUserInfoHelper.getInstance().getRouteId();
    }

}
