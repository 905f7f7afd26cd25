/*
 * Wraps each remote-control or karaoke action in one static call that builds a payload and hands
 * it to the shared MessageClient singleton as sendMessage(targetId, message type, payload, flag,
 * listener). The payload is an empty string, a boolean, a raw string or a JSONObject built on the
 * spot. Some methods first check required arguments with TextUtils.isEmpty and, if one is empty,
 * report error 500 through handleError and return without sending. No state is kept here, so
 * methods can be called in any order. Delivery and any reply to the DataCallback are left entirely
 * to MessageClient.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import com.torrono.gamepad.pomelo.constant.ImErrorCode;
import com.torrono.gamepad.pomelo.constant.ImMessageType;

import k3.DataCallback;

import org.json.JSONException;
import org.json.JSONObject;

import r3.LogUtil;

/**
 * Holds only static methods and no fields; implementing the two constant interfaces just puts
 * their members in scope here.
 */
public class SendMessageHelper implements ImErrorCode, ImMessageType {

    /**
     * Looks up the singleton on every call instead of caching it, so each send uses whatever
     * instance getInstance returns at that moment.
     */
    private static MessageClient getMessageClient() {
        return MessageClient.getInstance();
    }

    /**
     * Sends "initProps" with an empty-string payload and the flag set to true, the same shape as
     * the other parameterless queries below.
     */
    public static void initProps(String targetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "initProps", "", true, listener);
    }

    // 更新收藏对列表
    public static void updateCollectionList(String targetId, String songCode, String songName, boolean needTargetId, DataCallback listener) {
        LogUtil.d("PomeloClient", "MessageClient >> updateCollectionList");
        // Only targetId is checked here, so a null or empty songCode still goes out, even though
        // the error text mentions songCode.
        if (TextUtils.isEmpty(targetId)) {
            handleError(listener, 500, "updateCollectionList >> deviceId or songCode is empty!" +
                    "targetId: " + targetId + " songCode:" + songCode);
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            // A null song name becomes "" because putting a null value into an org.json object
            // leaves the key out, so this keeps "songName" present in the payload.
            songName = TextUtils.isEmpty(songName) ? "" : songName;
            ext.put("songCode", songCode);
            ext.put("songName", songName);
            // The send sits inside the try, so if either put threw, nothing is sent and the
            // listener is not called.
            getMessageClient().sendMessage(targetId, "updateCollectionList", ext, needTargetId, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 添加歌曲
    public static void addSong(String targetId, String songCode, String songName, boolean needTargetId, DataCallback listener) {
        // This check has the same shape as updateCollectionList, and likewise only an empty
        // targetId blocks the send.
        if (TextUtils.isEmpty(targetId)) {
            handleError(listener, 500, "addSong >> deviceId or songCode is empty!" +
                    "targetId: " + targetId + " songCode:" + songCode);
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            // The null-to-empty normalisation keeps the "songName" key present, as in
            // updateCollectionList.
            songName = TextUtils.isEmpty(songName) ? "" : songName;
            ext.put("songCode", songCode);
            ext.put("songName", songName);
            getMessageClient().sendMessage(targetId, "addSong", ext, needTargetId, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取麦克风状态
    public static void getMicState(String targetId, DataCallback listener) {
        // Unlike getCurrentSong and most other queries, this request passes true as the flag.
        getMessageClient().sendMessage(targetId, "getMicState", "", true, listener);
    }

    public static void tvInfo(String targetId, JSONObject data, boolean needTargetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "TVInfo", data, needTargetId, listener);
    }

    //获取当前播放信息
    public static void getCurrentSong(String targetId, DataCallback listener) {
        // The message type string differs from the method name, so receivers must match on
        // "getSongInfoActive", not "getCurrentSong".
        getMessageClient().sendMessage(targetId, "getSongInfoActive", "", false, listener);
    }

    public static void getIsPlayPage(String targetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "getTVPage", "", false, listener);
    }

    // 发送置顶播放页面类型
    public static void tvTopPageType(String targetId, boolean isTop, boolean needSend, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "topPlayPage", isTop, needSend, listener);
    }

    //获取用户点歌设置
    public static void getPlaySetting(String targetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "getPlaySetting", "", false, listener);
    }

    // 从设备获取电视信息
    public static void getTvInfoFromDevice(String targetId, DataCallback listener) {
        // Sends the same "getTVInfo" type as getTvInfo; the two differ only in the flag, which is
        // false here.
        getMessageClient().sendMessage(targetId, "getTVInfo", "", false, listener);
    }

    // 获取电视信息
    public static void getTvInfo(String targetId, DataCallback listener) {
        // The flag is true here, the only difference from getTvInfoFromDevice.
        getMessageClient().sendMessage(targetId, "getTVInfo", "", true, listener);
    }

    // 发送评分开关状态
    public static void scoreState(String targetId, boolean data, boolean needTargetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "scoreState", data, needTargetId, listener);
    }

    // 发送表情开关状态
    public static void facesState(String targetId, boolean data, boolean needTargetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "facesState", data, needTargetId, listener);
    }

    // 发送是否发送表情
    public static void isSendFace(String targetId, boolean data, boolean needTargetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "isSendFace", data, needTargetId, listener);
    }

    // 发送弹幕开关状态
    public static void barrageState(String targetId, boolean data, boolean needTargetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "barrageState", data, needTargetId, listener);
    }

    //获取弹幕屏蔽状态
    public static void getBarrageState(String targetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "getBarrageState", "", false, listener);
    }

    /**
     * 切换评分状态
     */
    public static void changeScoreState(String targetId, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "changeScoreState", "", false, listener);
    }

    /**
     * The message type is "phoneBarrage" with an empty payload, and the caller's needSend value is
     * passed straight through as the flag.
     */
    public static void changeBarrageState(String targetId, boolean needSend, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "phoneBarrage", "", needSend, listener);
    }

    // 发送播放页面类型
    public static void playPage(String targetId, boolean data, boolean needSend, DataCallback listener) {
        getMessageClient().sendMessage(targetId, "playPage", data, needSend, listener);
    }

    //设置点歌音量
    public static void setMusicVolume(String targetId, int volume, DataCallback listener) {
        // The volume is packed as given, with no range check, under the single key "volume", and
        // always sent with the flag false.
        JSONObject ext = new JSONObject();
        try {
            ext.put("volume", volume);
            getMessageClient().sendMessage(targetId, "setMusicVolume", ext, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //封装成json发送点歌设置
    public static void playSetting(String targetId, String audiChannel, String playState, boolean scoreState,
                                   boolean barrageState, boolean facesState, boolean needTargetId, DataCallback listener) {
        // Booleans go into the JSON as JSON booleans and the two strings as given, so callers pick
        // the value vocabulary for audioChannel and playState.
        JSONObject ext = new JSONObject();
        try {
            ext.put("audioChannel", audiChannel);
            ext.put("playState", playState);
            ext.put("scoreState", scoreState);
            ext.put("barrageState", barrageState);
            ext.put("facesState", facesState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send comes after the catch, so the message goes out even if a put failed, carrying
        // only the keys set before the exception.
        getMessageClient().sendMessage(targetId, "playSetting", ext, needTargetId, listener);
    }

    //发送播放回调
    public static void playSongCallBack(String targetId, String action, DataCallback listener) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send follows the catch here too, so "playSong_callback" is sent even when the object
        // could not be filled.
        getMessageClient().sendMessage(targetId, "playSong_callback", ext, false, listener);
    }

    //发送播放某个点歌项播放
    public static void sendPlaySong(String targetId, String songCode, String source, DataCallback listener) {
        // Both targetId and songCode must be non-empty; if either is null or "", the listener gets
        // code 500 and no message is built.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(songCode)) {
            handleError(listener, 500, "sendPlaySong >> deviceId or songCode is empty!" +
                    "deviceId: " + targetId + " songCode:" + songCode);
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("songCode", songCode);
            // "mpid" and "entry" are fixed values, so only songCode and source vary between calls.
            ext.put("mpid", "default");
            ext.put("source", source);
            ext.put("entry", "jszs_mobile");
            getMessageClient().sendMessage(targetId, "playSong", ext, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 播放节目
    public static void sendPlayProgram(String targetId, String programId, String source, DataCallback listener) {
        // This mirrors sendPlaySong's guard, with programId taking the place of songCode; source
        // is not checked and may be null.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(programId)) {
            handleError(listener, 500, "sendPlayProgram >> deviceId or programId is empty!" +
                    "deviceId: " + targetId + " programId:" + programId);
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("programId", programId);
            ext.put("source", source);
            ext.put("entry", "jszs_mobile");
            getMessageClient().sendMessage(targetId, "playProgram", ext, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 发送控制命令
    public static void sendControlCommand(String targetId, String data, boolean needTargetId, DataCallback listener) {
        // Every control* method below funnels through here with type "control" and a plain string
        // payload; for example, controlNextSong(id, true, cb) becomes sendMessage(id, "control",
        // "next", true, cb).
        getMessageClient().sendMessage(targetId, "control", data, needTargetId, listener);
    }

    /**
     * 遥控器下一首
     */
    public static void controlNextSong(String targetId, boolean needSend, DataCallback listener) {
        // The command strings differ in case, for example "next" and "play_pause" against "Left"
        // and "Stereo", and they are sent exactly as written.
        sendControlCommand(targetId, "next", needSend, listener);
    }

    /**
     * 遥控器重新开始
     */
    public static void controlReplay(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "replay", needSend, listener);
    }

    /**
     * 遥控器调高音量
     */
    public static void controlVolumeUp(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "vol_up", needSend, listener);
    }

    /**
     * 遥控器调低音量
     */
    public static void controlVolumeDown(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "vol_down", needSend, listener);
    }

    /**
     * 遥控器播放/暂停
     */
    public static void controlPlayOrPause(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "play_pause", needSend, listener);
    }

    /**
     * 遥控器继续播放
     */
    public static void controlPlay(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "play", needSend, listener);
    }

    /**
     * 遥控器暂停
     */
    public static void controlPause(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "pause", needSend, listener);
    }

    /**
     * 遥控器切换原唱/伴唱
     */
    public static void controlAccompanyOrOrginal(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "yuan_ban", needSend, listener);
    }

    /**
     * 遥控器切换左声道
     */
    public static void controlLeft(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "Left", needSend, listener);
    }

    /**
     * 遥控器切换立体声
     */
    public static void controlStereo(String targetId, boolean needSend, DataCallback listener) {
        sendControlCommand(targetId, "Stereo", needSend, listener);
    }

    /**
     * 发送弹幕
     *
     * @param targetId    目标对象id， 可以是用户id 或者房间id
     * @param barrage     弹幕数据
     * @param source      弹幕信息来源
     * @param nickName    发送的昵称
     * @param portraitUrl 头像
     * @param accountType 状态
     * @param listener    回调
     */
    public static void sendBarrage(String targetId, String barrage, String source, String nickName, String portraitUrl,
                                   String accountType, DataCallback listener) {
        // The emptiness check runs on the raw text before filtering, so a barrage that filtering
        // would reduce still passes the check.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(barrage)) {
            handleError(listener, 500, "sendBarrage >> roomId or barrage is empty!" +
                    "roomId: " + targetId + " barrage:" + barrage);
            return;
        }
        // Only the filtered text is sent as "content"; the original barrage string is used for
        // nothing but the check above.
        String s = SensitiveWordUtil.getInstance().filterInfo(barrage);
        JSONObject ext = new JSONObject();
        try {
            ext.put("content", s);
            ext.put("source", source);
            ext.put("nickname", nickName);
            ext.put("avatar", portraitUrl);
            ext.put("status", accountType);
            // Barrage messages always use the flag true, whatever the caller's context.
            getMessageClient().sendMessage(targetId, "barrage", ext, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过 im 发送表情到Tv端
     *
     * @param targetId    目标对象id
     * @param facesCode   表情code
     * @param facesGif 表情的gif图
     * @param listener    回调
     */
    public static void sendExpression(String targetId, String facesCode, String facesGif, DataCallback listener) {
        // This error message carries no argument values, unlike the other guards in this class.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(facesCode)) {
            handleError(listener, 500, "sendExpression >> deviceId or expressionCode is empty!");
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("facesCode", facesCode);
            // The position is always 0, so callers cannot place the expression; facesGif is not
            // checked and may be null.
            ext.put("facesPosition", 0);
            ext.put("facesGif", facesGif);
            getMessageClient().sendMessage(targetId, "faces", ext, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * im 发送道具事件
     */
    public static void sendProp(String targetId, String animationImage, int useScoreEffect, int isSave, DataCallback listener) {
        // The image must be non-empty, while the two int arguments are passed through unchecked as
        // the JSON numbers "useScoreEffect" and "isSave".
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(animationImage)) {
            handleError(listener, 500, "sendProp >> deviceId or animationImage is empty!" +
                    "deviceId: " + targetId + " animationImage:" + animationImage);
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("animationImage", animationImage);
            ext.put("useScoreEffect", useScoreEffect);
            ext.put("isSave", isSave);
            getMessageClient().sendMessage(targetId, "useProps", ext, false, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音量信息
     *
     * @param currentVolume 当前音量
     * @param maxVolume     最大音量
     * @param listener      回调
     */
    public static void volumeInfo(String targetId, int currentVolume, int maxVolume, DataCallback listener) {
        // Both volumes are sent as given, with no check that currentVolume is at most maxVolume.
        JSONObject ext = new JSONObject();
        try {
            ext.put("currentVolume", currentVolume);
            ext.put("maxVolume", maxVolume);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This send runs after the try-catch, so it happens even if building the payload failed,
        // and always uses the flag true.
        getMessageClient().sendMessage(targetId, "volumeInfo", ext, true, listener);
    }

    /**
     * 发送是否收藏歌手
     *
     * @param targetId     对方id
     * @param singerCode   歌手code
     * @param isCollect    是否收藏
     * @param needTargetId 是否需要对方id
     * @param listener     回调
     */
    public static void updateCollectSinger(String targetId, String singerCode, boolean isCollect, boolean needTargetId, DataCallback listener) {
        // Singer and song-list updates share the payload shape {"code", "isCollect"} and differ
        // only in message type, so the receiver tells them apart by type alone.
        JSONObject ext = new JSONObject();
        try {
            ext.put("code", singerCode);
            ext.put("isCollect", isCollect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No targetId or code check happens here, so an empty target is passed on to MessageClient
        // unchanged.
        getMessageClient().sendMessage(targetId, "updateCollectionSinger", ext, needTargetId, listener);
    }

    /**
     * 对方是否收藏歌单
     *
     * @param targetId     对方的id
     * @param songListCode 歌单code
     * @param isCollect    是否收藏
     * @param needTargetId 是否需要对方id
     * @param listener     回调
     */
    public static void updateCollectSonglist(String targetId, String songListCode, boolean isCollect, boolean needTargetId, DataCallback listener) {
        // The payload matches updateCollectSinger, with the song-list code under the same "code"
        // key.
        JSONObject ext = new JSONObject();
        try {
            ext.put("code", songListCode);
            ext.put("isCollect", isCollect);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As with the singer update, the message is sent after the catch whether or not the puts
        // succeeded.
        getMessageClient().sendMessage(targetId, "updateCollectionSonglist", ext, needTargetId, listener);
    }

    /**
     * 处理错误
     *
     * @param listener  错误回调
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    private static void handleError(DataCallback listener, int errorCode, String errorMsg) {
        // Every guard in this class routes through here, so a rejected call is reported via
        // MessageClient's own error path instead of being thrown to the caller.
        getMessageClient().handleError(listener, errorCode, errorMsg);
    }

    // 增加道具
    public static void inCrProps(String targetId, String crProps_value, boolean needTargetId, DataCallback listener) {
        // The value string is passed as the payload exactly as given, with no JSON wrapping or
        // empty check.
        getMessageClient().sendMessage(targetId, "inCrProps", crProps_value, needTargetId, listener);
    }
}
