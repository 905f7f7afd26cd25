/*
 * Holds pomelo IM connection settings: a public host and port, a LAN host and port, and the chat
 * entry name.
 */
package com.torrono.gamepad.pomelo.constant;

public interface ImConfig {

    //公网机器
    String POMELO_IP = "im-server.example";
    int POMELO_PORT = 2014;
    String CHANGE_ACCOUNT = "https://open.weixin.qq.com/connect/confirm";


    //本地机器
    String LAN_POMELO_IP = "";
    int LAN_POMELO_PORT = 0;

    //群聊入口
    String ENTRY = "jszs_mobile";
}
