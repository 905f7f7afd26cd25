/*
 * Static helper that drives the MessageClient singleton using ids kept in ImUserInfoHelper.
 * gateRoute asks the gate for a host and port and stores them in shuntServerIp and
 * shuntServerPort. retryConnect then initialises the client with those values, or the fallback,
 * registers the listeners and connects. The connectRoute callback calls login. A successful login
 * leads, after 200 ms, to createRoom or joinRoom. Room results are posted on the default EventBus
 * as CurrentUserJoinRoomCallbackEvent. setInfo must run before createRoom, because the product and
 * channel codes are stored only in these static fields.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrono.gamepad.GlobalConfig;
import com.torrono.gamepad.pomelo.constant.ImErrorCode;
import com.torrono.gamepad.pomelo.entity.GetRoomUserInfoListEntity;
import com.torrono.gamepad.pomelo.entity.ImRoomEntity;
import com.torrono.gamepad.pomelo.entity.ImUserJoinOrLeaveEntity;
import com.torrono.gamepad.pomelo.event.CurrentUserJoinRoomCallbackEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import k3.ConnectListener;
import k3.DataCallback;
import k3.ErrorListener;
import k3.MessageListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import r3.LogUtil;

import s3.JsonUtil;

public class ImHelper {
    public static final String TAG = "PomeloClient";
    /**
     * Both stay null until setInfo runs; createRoom passes them on as they are.
     */
    private static String CHANNEL_CODE, PRODUCT_CODE;
    /**
     * An empty shuntServerIp means no gate result is stored. Only gateRoute's success path writes
     * these two fields.
     */
    public static String shuntServerIp = "";
    public static int shuntServerPort = 0;

    /**
     * Asks the server about the current user. It reconnects when isOnline is false or missing
     * (optBoolean gives false), when the code is not POMELO_OK, or when the reply is not valid
     * JSON. An OK reply with isOnline true does nothing.
     */
    public static void checkSelfIsInRoomFromServer() {
        MessageClient.getInstance().getUserInfo(ImUserInfoHelper.getInstance().getUserId(), new DataCallback() {
            @Override
            public void onData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (ImErrorCode.POMELO_OK == code) {
                        boolean online = jsonObject.optBoolean("isOnline");
                        if (!online) {
                            retryConnectOnMainThread();
                        }
                    } else {
                        LogUtil.e(TAG, "ImHelper >> checkSelfIsInRoomFromServer , errorCode is " + code);
                        retryConnectOnMainThread();
                    }

                } catch (JSONException e) {
                    LogUtil.e(TAG, "ImHelper >> checkSelfIsInRoomFromServer: " + "JSONException");
                    retryConnectOnMainThread();
                }

            }
        });
    }

    public static void connect() {
        MessageClient.getInstance().connect();
    }

    /**
     * The callback logs the reply but does not inspect it, so login runs whatever code the server
     * returns.
     */
    public static void connectRoute() {
        MessageClient.getInstance().connectRoute(
                ImUserInfoHelper.getInstance().getUserId(),
                ImUserInfoHelper.getInstance().getRouteId(),
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        LogUtil.d(TAG, "ImHelper >>connector callback:" + data);

                        login();
                    }
                });
    }

    /**
     * Uses the codes stored by setInfo; the reply goes to onCreateRoomCallback.
     */
    public static void createRoom() {
        MessageClient.getInstance().createRoom(
                ImUserInfoHelper.getInstance().getUserId(),
                PRODUCT_CODE,
                CHANNEL_CODE,
                s -> onCreateRoomCallback(s));
    }

    public static void disconnect() {
        MessageClient.getInstance().disconnect();
    }

    /**
     * On success, the host and port are stored before retryConnect runs, so the reconnect uses
     * them instead of the fallback. On failure, the error is only logged and no reconnect is
     * started.
     */
    public static void gateRoute() {
        MessageClient.getInstance().gate(ImUserInfoHelper.getInstance().getUserId(),
                ImUserInfoHelper.getInstance().getRouteId(),
                new AbstractImGateListener() {
                    @Override
                    public void onGateFail(String error) {
                        LogUtil.e(TAG, error);
                    }

                    @Override
                    public void onGateSuccess(String host, int port) {
                        LogUtil.d(TAG, "ImHelper >> onGateSuccess：host:" + host + "port:" + port);
                        shuntServerIp = host;
                        shuntServerPort = port;

                        retryConnect();
                    }
                });
    }

    /**
     * @description:获取房间用户信息列表
     */
    public static void getRoomUserInfoList() {
        // Uses the room id currently held in ImUserInfoHelper; the reply is handled by
        // onGetRoomUserInfoListCallBack.
        MessageClient.getInstance().getRoomUserInfoList(ImUserInfoHelper.getInstance().getRoomId(), new DataCallback() {
            @Override
            public void onData(String data) {
                LogUtil.d("ImHelper","onData >>  " + data);
                ImHelper.onGetRoomUserInfoListCallBack(data);
            }
        });
    }

    public static void init(String host, int port) {
        MessageClient.getInstance().init(host, port);
    }

    public static boolean isConnected() {
        return MessageClient.getInstance().isConnected();
    }

    public static boolean isJoinRoom() {
        return MessageClient.getInstance().isJoinRoom();
    }

    public static void joinRoom() {
        MessageClient.getInstance()
                .joinRoom(
                        ImUserInfoHelper.getInstance().getRoomId(),
                        ImUserInfoHelper.getInstance().getUserId(),
                        new DataCallback() {
                            @Override
                            public void onData(String data) {
                                onJoinRoomCallback(data);
                            }
                        });
    }

    /**
     * The callback clears the joined flag for any reply, whatever its code.
     */
    public static void leaveRoom() {
        MessageClient.getInstance()
                .leaveRoom(
                        ImUserInfoHelper.getInstance().getRoomId(),
                        ImUserInfoHelper.getInstance().getUserId(),
                        new DataCallback() {
                            @Override
                            public void onData(String data) {
                                // Runs even on an error reply, because the reply content is never
                                // read.
                                ImUserInfoHelper.getInstance().setJoinRoom(false);
                            }
                        });
    }

    public static void login() {
        MessageClient.getInstance()
                .login(
                        ImUserInfoHelper.getInstance().getUserId(),
                        new DataCallback() {
                            @Override
                            public void onData(String data) {
                                onLoginCallback(data);
                            }
                        });
    }

    /**
     * The listener instances are created once, when the class loads. setImListener registers these
     * same instances on every reconnect.
     */
    private static MessageListener onSendMessageListener = new OnReceiveMessageListener();
    private static MessageListener onUserLeaveListener = new OnImLeaveRoomListener();
    private static MessageListener onUserJoinListener = new OnImJoinRoomListener();
    private static ConnectListener onConnectListener = new OnImConnectListener();
    private static ErrorListener onImErrorListener = new OnImErrorListener();
    private static MessageListener onImUserKickedListener = new OnImUserKickedListener();


    /**
     * A code other than POMELO_OK, or a reply that is not JSON, is only logged; no event is posted
     * on those paths.
     */
    private static void onCreateRoomCallback(String msg) {
        LogUtil.d(TAG, "ImHelper >> onCreateRoomCallback：" + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int code = jsonObject.optInt("code");
            if (ImErrorCode.POMELO_OK == code) {
                onCreateRoomSuccess(jsonObject.optJSONObject("room"));
            } else {
                LogUtil.e(TAG, "ImHelper >> onCreateRoomCallback , errorCode is " + code);
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, "ImHelper >> onCreateRoomCallback , JSONException");
        }
    }

    /**
     * getString throws JSONException when rid is absent, and onCreateRoomCallback catches it. On
     * success, the event carries both the new room id and the route id.
     */
    private static void onCreateRoomSuccess(JSONObject jsonObject) throws JSONException {
        String rid = jsonObject.getString("rid");
        ImUserInfoHelper.getInstance().setRoomId(rid);
        ImUserInfoHelper.getInstance().setJoinRoom(true);
        EventBus.getDefault().post(new CurrentUserJoinRoomCallbackEvent(rid, ImUserInfoHelper.getInstance().getRouteId()));
    }

    /**
     * A successful reply posts an event only when its userid equals the current user's id; replies
     * about other users change nothing. The event value is read from the room's creator field. A
     * null parse or a non-OK code posts the event built with false.
     */
    private static void onJoinRoomCallback(String callbackMsg) {
        LogUtil.d(TAG, "ImHelper >> onJoinRoomCallback：" + callbackMsg);
        ImUserJoinOrLeaveEntity joinEntity = JsonUtil.parse(callbackMsg, ImUserJoinOrLeaveEntity.class);
        if (joinEntity != null && ImErrorCode.POMELO_OK == joinEntity.getCode()) {
            ImRoomEntity imRoomEntity = joinEntity.getRoom();
            if (joinEntity.getUserid().equals(ImUserInfoHelper.getInstance().getUserId())) {
                String rid = imRoomEntity.getCreator();
                ImUserInfoHelper.getInstance().setJoinRoom(true);
                EventBus.getDefault().post(new CurrentUserJoinRoomCallbackEvent(rid));
            }
        } else {
            LogUtil.e(TAG, "ImHelper >> onJoinRoomCallback , errorCode is "
                    + (joinEntity == null ? "null" : String.valueOf(joinEntity.getCode())));
            EventBus.getDefault().post(new CurrentUserJoinRoomCallbackEvent(false));
        }
    }

    /**
     * Both POMELO_OK and FORCE_LOGINED count as a successful login.
     */
    private static void onLoginCallback(String callbackMsg) {
        LogUtil.d(TAG, "ImHelper >> onLoginCallback：" + callbackMsg);
        try {
            JSONObject jsonObject = new JSONObject(callbackMsg);
            int code = jsonObject.optInt("code");
            if (ImErrorCode.POMELO_OK == code || ImErrorCode.FORCE_LOGINED == code) {
                onLoginSuccess(jsonObject.optString("userid"));
            } else {
                LogUtil.e(TAG, "ImHelper >> onLoginCallback , errorCode is " + code);
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, "ImHelper >> onLoginCallback , JSONException");
        }
    }

    /**
     * Marks the user as logged in at once. The room step runs 200 ms later on the main thread:
     * TextUtils.isEmpty treats both null and "" as no room, which calls createRoom; otherwise
     * joinRoom uses the stored id.
     */
    private static void onLoginSuccess(String userId) {
        ImUserInfoHelper.getInstance().setLogged(true);
        Observable.timer(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (TextUtils.isEmpty(ImUserInfoHelper.getInstance().getRoomId())) {
                            createRoom();
                        } else {
                            joinRoom();
                        }
                    }
                });
    }

    public static void release() {
        MessageClient.getInstance().release();
    }

    /**
     * The work is subscribed on the main thread. updateConfig runs before init, and setImListener
     * runs after init and before connect, so the listeners are registered when connect is issued.
     */
    public static void retryConnect() {
        LogUtil.d(TAG, "retryConnect: ");
        Observable.just(0)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    ImUserInfoHelper.getInstance().updateConfig();
                    if (TextUtils.isEmpty(shuntServerIp)){
                        // The fallback (gate) server when no gate result is stored.
                        // shuntServerPort is ignored on this path.
                        ImHelper.init(GlobalConfig.POMELO_IP, GlobalConfig.POMELO_PORT);
                    }else {
                        ImHelper.init(shuntServerIp, shuntServerPort);
                    }

                    setImListener();
                    ImHelper.connect();
                });
    }

    /**
     * Runs the same reconnect, but the call is first posted to the main thread with observeOn, the same way
     * onData does in AbstractImGateListener.
     */
    private static void retryConnectOnMainThread() {
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        retryConnect();
                    }
                });
    }

    /**
     * Sets the connect and error listeners and maps four route names to their listener instances.
     */
    public static void setImListener() {
        MessageClient.getInstance().setConnectListener(onConnectListener);
        MessageClient.getInstance().setErrorListener(onImErrorListener);

        MessageClient.getInstance().registerRoutListener("onUserSendMessage", onSendMessageListener);
        MessageClient.getInstance().registerRoutListener("onUserLeaveRoom", onUserLeaveListener);
        MessageClient.getInstance().registerRoutListener("onUserJoinRoom", onUserJoinListener);
        MessageClient.getInstance().registerRoutListener("onUserKicked", onImUserKickedListener);
    }

    /**
     * Stores the codes that every later createRoom call sends.
     */
    public static void setInfo(String productCode, String channelCode) {
        PRODUCT_CODE = productCode;
        CHANNEL_CODE = channelCode;
    }

    /**
     * Sends the profile fields from ImUserInfoHelper with a null callback, so no reply is handled
     * here.
     */
    public static void updateUserInfo() {
        MessageClient.getInstance().updateUserInfo(
                ImUserInfoHelper.getInstance().getNickname(),
                ImUserInfoHelper.getInstance().getAvatar(),
                ImUserInfoHelper.getInstance().getSex(),
                ImUserInfoHelper.getInstance().getNote(),
                null);
    }

    /**
     * Parses the reply with Gson. A null entity is logged and dropped, and an OK reply without a
     * user map returns early. A non-OK code is logged together with the server's text.
     */
    private static void onGetRoomUserInfoListCallBack(String callbackMsg) {
        Gson gson = new Gson();
        GetRoomUserInfoListEntity userInfoListEntity = gson.fromJson(callbackMsg, GetRoomUserInfoListEntity.class);
        if (userInfoListEntity == null) {
            LogUtil.e(TAG, "userInfoListEntity is null");
            return;
        }
        if (ImErrorCode.POMELO_OK == userInfoListEntity.getCode()) {
            HashMap userInfoListHashMap = userInfoListEntity.getUserInfoList();
            if(userInfoListHashMap == null){
                return;
            }
            new ArrayList<>(userInfoListHashMap.values());
        } else {
            LogUtil.e(TAG, "onGetRoomUserInfoListCallBack , errorCode is " + userInfoListEntity.getCode() + "text:" + userInfoListEntity.getText());
        }
    }
}
