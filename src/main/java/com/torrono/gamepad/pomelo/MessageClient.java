/*
 * Wraps a single PomeloClient and turns app actions into requests on it. init builds a fresh
 * client, and it has to run before connect, the listener setters or any request, because those
 * calls depend on the field init assigns. gate and connectRoute send handshake requests on their
 * own routes. Login, room, profile and message calls build a data object and pass it to chat. chat
 * wraps that object in a {"cmd", "data"} envelope and sends it on the chat route. A failed
 * parameter check or a missing connection is reported through handleError on the same callback
 * that server replies use. Disconnect and release clear the logged and joined flags held in
 * ImUserInfoHelper.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import com.torrono.gamepad.pomelo.constant.ImChatCmd;
import com.torrono.gamepad.pomelo.constant.ImErrorCode;
import com.torrono.gamepad.pomelo.constant.ImPomeloRoute;

import k3.DataCallback;
import k3.ConnectListener;
import k3.ErrorListener;
import k3.MessageListener;
import k3.PomeloClient;

import org.json.JSONException;
import org.json.JSONObject;

import r3.LogUtil;

/**
 * 消息客户端,可销毁
 */
public class MessageClient implements ImPomeloRoute, ImChatCmd, ImErrorCode {
    private static MessageClient sMessageClient;
    public final String TAG = "PomeloClient";
    /**
     * The active connection. init replaces it, so listeners registered on an earlier instance are
     * not carried over.
     */
    private PomeloClient mImPomeloClient;

    private MessageClient() {
    }

    public static MessageClient getInstance() {
        if (sMessageClient == null) {
            synchronized (MessageClient.class) {
                if (sMessageClient == null) {
                    sMessageClient = new MessageClient();
                }
            }
        }
        return sMessageClient;
    }

    /**
     * 初始化连接信息
     *
     * @param host
     * @param port
     */
    public void init(String host, int port) {
        // An empty host or a port of 0 or less returns early and keeps any existing client
        // untouched. Otherwise the old client is disconnected and released before a new one is
        // created.
        LogUtil.d(TAG, "MessageClient >> init > ip : " + host + " port :  " + port);
        if (TextUtils.isEmpty(host) || port <= 0) {
            return;
        }
        if (mImPomeloClient != null) {
            mImPomeloClient.disconnect();
            mImPomeloClient.release();
            mImPomeloClient = null;
        }
        mImPomeloClient = new PomeloClient();
        mImPomeloClient.init(host, port);
    }

    /**
     * 连接
     */
    public void connect() {
        // Skips the call when already connected, so repeated calls do not open a second
        // connection.
        if (!isConnected()) {
            mImPomeloClient.connect();
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // The flags are cleared even when there is no live connection, so isJoinRoom reports false
        // right away.
        ImUserInfoHelper.getInstance().setLogged(false);
        ImUserInfoHelper.getInstance().setJoinRoom(false);
        if (isConnected()) {
            mImPomeloClient.disconnect();
        }
    }

    /**
     * 释放
     */
    public void release() {
        // The field keeps its reference after release, so later calls still reach the released
        // client.
        ImUserInfoHelper.getInstance().setLogged(false);
        ImUserInfoHelper.getInstance().setJoinRoom(false);
        if (mImPomeloClient != null) {
            mImPomeloClient.release();
        }
    }

    /**
     * 判断连接
     */
    public boolean isConnected() {
        return mImPomeloClient != null && mImPomeloClient.isConnected();
    }

    public boolean isJoinRoom() {
        // True only when the socket is up and the helper has both the logged and the joined flag
        // set.
        return isConnected() && ImUserInfoHelper.getInstance().isLogged() && ImUserInfoHelper.getInstance().isJoinRoom();
    }

    /**
     * 初始化连接服务器验证信息
     *
     * @param uuid
     * @param routeId
     */
    public void gate(String uuid, String routeId, DataCallback complete) {
        // The uuid is required and the routeId is optional. The fixed host "" and port 0 are sent
        // on every call. A JSONException is only printed, and the request still goes out with
        // whatever fields were added.
        if (TextUtils.isEmpty(uuid)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "gate >> params error,uuid is empty!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            if (!TextUtils.isEmpty(routeId)) {
                json.put("routeId", routeId);
            }
            json.put("host", "");
            json.put("port", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no connection, the callback gets MESSAGE_CONNECT_ERROR as JSON instead of a server
        // reply.
        if (isConnected()) {
            mImPomeloClient.request(ROUTE_GATE_HANDLER, json, complete);
        } else {
            handleError(complete, MESSAGE_CONNECT_ERROR, "gate >> client is null or not connected!");
        }
    }

    /**
     * 请求分流服
     *
     * @param uuid
     * @param routeId
     */
    public void connectRoute(String uuid, String routeId, DataCallback complete) {
        // Same payload rules as gate but without host and port, sent on the connector route.
        if (TextUtils.isEmpty(uuid)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "connector >> uuid is empty!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            if (!TextUtils.isEmpty(routeId)) {
                json.put("routeId", routeId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isConnected()) {
            mImPomeloClient.request(ROUTE_CONNECTOR_HANDLER, json, complete);
        } else {
            handleError(complete, MESSAGE_CONNECT_ERROR, "connector >> client is null or not connected!");
        }
    }

    /**
     * 登录
     *
     * @param userId
     */
    public void login(String userId, DataCallback complete) {
        // The profile fields come from ImUserInfoHelper, so the avatar is already normalized and
        // the nickname already has its fallback. The login flag is not set here, yet sendMessage
        // refuses to send until something sets it.
        if (TextUtils.isEmpty(userId)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "login >> userId is empty!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", userId);
            json.put("pwd", "123");
            json.put("avatar", ImUserInfoHelper.getInstance().getAvatar());
            json.put("nickname", ImUserInfoHelper.getInstance().getNickname());
            json.put("sex", ImUserInfoHelper.getInstance().getSex());
            json.put("note", ImUserInfoHelper.getInstance().getNote());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_LOGIN, json, complete);
    }

    /**
     * 创建房间
     *
     * @param rname       房间名称
     * @param roomSize    房间人数
     * @param product     产品
     * @param channelCode 厂商
     * @param complete    回调
     */
    public void createRoom(String rname, String roomSize, String product, String channelCode, DataCallback complete) {
        // roomSize is sent as the string it was given, while the other overload sends the number
        // 100.
        JSONObject json = new JSONObject();
        try {
            json.put("rname", rname);
            json.put("roomSize", roomSize);
            json.put("product", product);
            json.put("channelCode", channelCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_CREATE_ROOM, json, complete);
    }

    /**
     * 创建房间
     *
     * @param rname       房间名称
     * @param product     产品
     * @param channelCode 厂商
     * @param complete    回调
     */
    public void createRoom(String rname, String product, String channelCode, DataCallback complete) {
        JSONObject json = new JSONObject();
        try {
            json.put("rname", rname);
            // A fixed room size of 100, sent as a JSON number.
            json.put("roomSize", 100);
            json.put("product", product);
            json.put("channelCode", channelCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_CREATE_ROOM, json, complete);
    }

    /**
     * 更新用户信息
     *
     * @param nickname
     * @param avatar
     * @param sex
     */
    public void updateUserInfo(String nickname, String avatar, int sex, String note, DataCallback complete) {
        // Sends the new profile to the server only. The values held in ImUserInfoHelper stay
        // unchanged, so a later login sends the old ones.
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickname);
            json.put("avatar", avatar);
            json.put("sex", sex);
            json.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_UPDATE_USER_INFO, json, complete);
    }

    /**
     * 获取用户信息
     *
     * @param uid
     */
    public void getUserInfo(String uid, DataCallback complete) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_GET_USER_INFO, json, complete);
    }

    /**
     * 获取房间列表
     *
     * @param complete
     */
    public void getAllRoom(DataCallback complete) {
        // Sends an empty data object, so the envelope becomes {"cmd": CMD_GET_ALL_ROOM, "data":
        // {}}.
        JSONObject json = new JSONObject();
        chat(CMD_GET_ALL_ROOM, json, complete);
    }

    /**
     * 根据房间id获取用户信息
     *
     * @param rid
     */
    public void getRoomUserInfoList(String rid, DataCallback complete) {
        if (TextUtils.isEmpty(rid)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "getRoomUserInfoList >> rid is empty!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_GET_ROOM_USER_INFO_LIST, json, complete);
    }

    /**
     * 加入房间
     *
     * @param rid
     * @param userId
     */
    public void joinRoom(String rid, String userId, DataCallback complete) {
        // Only rid is checked. A null userId leaves "uid" out of the payload, because org.json's
        // put removes a key when given null.
        if (TextUtils.isEmpty(rid)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "joinRoom >> rid is empty!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("rid", rid);
            json.put("uid", userId);
            // Every join request carries this same fixed source label.
            json.put("source", "直接查找");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_JOIN_ROOM, json, complete);
    }

    /**
     * 退出房间
     *
     * @param rid
     * @param userId
     */
    public void leaveRoom(String rid, String userId, DataCallback complete) {
        if (TextUtils.isEmpty(rid)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "leaveRoom >> rid is empty!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("rid", rid);
            json.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_LEAVE_ROOM, json, complete);
    }

    /**
     * 踢人
     *
     * @param rid
     * @param userId
     */
    public void kickUser(String rid, String userId, DataCallback complete) {
        if (TextUtils.isEmpty(rid)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "kickUser >> rid is empty!");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("rid", rid);
            json.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_KICK_USER, json, complete);
    }

    /**
     * 发送消息
     *
     * @param target  目标uid
     * @param message 消息
     */
    public void sendMessage(String target, String message, DataCallback complete) {
        LogUtil.d(TAG, "MessageClient >> send message prepare");
        // The text form sends message as a plain string and always treats the target as a single
        // user, prefixing "@". For example, target "abc" is sent as "@abc".
        if (!ImUserInfoHelper.getInstance().isLogged()) {
            handleError(complete, MESSAGE_PARAM_ERROR, "sendMessage >> is not logged!");
            return;
        }
        if (TextUtils.isEmpty(target)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "sendMessage >> targetId or type is empty! targetId: " + target);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
            json.put("target", "@" + target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_SEND_MESSAGE, json, complete);
    }

    /**
     * 发送消息
     *
     * @param target
     * @param message
     */
    public void sendMessage(String target, String message) {
        // Passing a null callback means handleError silently drops any parameter or connection
        // error.
        sendMessage(target, message, null);
    }


    /**
     * 发送消息
     *
     * @param targetId 目标id
     * @param type     文本，图片，视频，语音等
     * @param content  消息（文字标识）
     * @param isGroup  组id，群消息需要置true
     */
    public void sendMessage(String targetId, String type, Object content, boolean isGroup, DataCallback complete) {
        LogUtil.d(TAG, "MessageClient >> send message prepare");
        // Both targetId and type are required; content is optional and is left out when null. A
        // group target goes out unchanged, while a direct target gets "@". For example, targetId
        // "42" with isGroup false becomes "@42".
        if (!ImUserInfoHelper.getInstance().isLogged()) {
            handleError(complete, MESSAGE_PARAM_ERROR, "sendMessage >> is not logged!");
            return;
        }
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(type)) {
            handleError(complete, MESSAGE_PARAM_ERROR, "sendMessage >> targetId or type is empty! targetId: " + targetId + " type: " + type);
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            if (!TextUtils.isEmpty(type)) {
                message.put("type", type);
            }
            if (content != null) {
                message.put("content", content);
            }
            json.put("message", message);
            if (isGroup) {
                json.put("target", targetId);
            } else {
                json.put("target", "@" + targetId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chat(CMD_SEND_MESSAGE, json, complete);
    }

    /**
     * 发送消息
     *
     * @param cmd
     * @param json
     */
    public void chat(String cmd, JSONObject json, DataCallback callback) {
        // Each chat-route request has the shape {"cmd": cmd, "data": json}. The inner json is
        // nested as an object, not as a string.
        LogUtil.d(TAG, "MessageClient >> send chat msg:" + json.toString());
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", cmd);
            data.put("data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isConnected()) {
            mImPomeloClient.request(ROUTE_CHAT_HANDLER, data, callback);
        } else {
            handleError(callback, MESSAGE_CONNECT_ERROR, "chat >> client is null or not connected!");
        }
    }

    /**
     * 注册路由监听
     *
     * @param route
     * @param listener
     */
    public void registerRoutListener(String route, MessageListener listener) {
        // Does nothing before init. After init replaces the client, listeners have to be
        // registered again.
        if (mImPomeloClient != null) {
            mImPomeloClient.addRouteListener(route, listener);
        }
    }

    /**
     * 注销路由监听
     *
     * @param route
     */
    public void unRegisterRoutListener(String route) {
        if (mImPomeloClient != null) {
            mImPomeloClient.removeRouteListener(route);
        }
    }

    /**
     * 设置重连监听
     *
     * @param listener
     */
    public void setConnectListener(ConnectListener listener) {
        // Like the other setters, this only reaches the current client, so it has to be called
        // after init.
        if (mImPomeloClient != null) {
            mImPomeloClient.setConnectListener(listener);
        }
    }

    /**
     * 设置错误监听
     *
     * @param listener
     */
    public void setErrorListener(ErrorListener listener) {
        if (mImPomeloClient != null) {
            mImPomeloClient.setErrorListener(listener);
        }
    }

    /**
     * Delivers {"code": code, "info": message} as a string through onData, the same path as server
     * responses, so callers tell errors apart by code. Nothing is delivered when the callback is
     * null or the message is empty.
     */
    public void handleError(DataCallback complete, int code, String message) {
        if (complete != null && !TextUtils.isEmpty(message)) {
            JSONObject jsonErrorMessage = new JSONObject();
            try {
                jsonErrorMessage.put("code", code);
                jsonErrorMessage.put("info", message);
                complete.onData(jsonErrorMessage.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

}
