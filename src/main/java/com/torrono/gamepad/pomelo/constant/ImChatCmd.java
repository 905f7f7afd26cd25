package com.torrono.gamepad.pomelo.constant;

/**
 * IM群聊命令
 */
public interface ImChatCmd {

    /*	服务端处理的各个任务类型，如有增加务必写清楚注释	*/
    //登录
    String CMD_LOGIN = "login";

    //获取所有房间信息
    String CMD_GET_ALL_ROOM = "getAllRoom";

    //创建房间
    String CMD_CREATE_ROOM = "createRoom";

    //加入房间
    String CMD_JOIN_ROOM = "joinRoom";

    //踢人
    String CMD_KICK_USER = "kickUser";

    //离开房间
    String CMD_LEAVE_ROOM = "leaveRoom";

    //修改用户信息
    String CMD_UPDATE_USER_INFO = "updateUserInfo";

    //获取用户信息
    String CMD_GET_USER_INFO = "getUserInfo";

    //获取房间内所有用户信息
    String CMD_GET_ROOM_USER_INFO_LIST = "getRoomUserInfoList";

    //发送消息
    String CMD_SEND_MESSAGE = "sendMessage";
}
