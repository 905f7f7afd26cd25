/*
 * Integer status codes carried in pomelo server callbacks: one success value, one forced-login
 * value and four error values in the 500 range.
 */
package com.torrono.gamepad.pomelo.constant;

public interface ImErrorCode {

    //pomelo服务端回调的状态码，决定流程状态

    //请求成功，这说明和pomelo服务端连接没问题
    int POMELO_OK = 200;
    //请求参数错误
    int MESSAGE_PARAM_ERROR = 500;
    //加入用户失败
    int MESSAGE_JOIN_ERROR = 501;
    //连接pomelo服务端失败
    int MESSAGE_CONNECT_ERROR = 502;
    //强制登录
    int FORCE_LOGINED = 201;
    //没获取到群聊号码
    int MESSAGE_NO_GROUP_NUMBERS = 524;
}
