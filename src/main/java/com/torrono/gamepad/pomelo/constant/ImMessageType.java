/*
 * Message type strings exchanged between the pomelo server and phone clients; the type string is
 * what decides which task a received message triggers. Most constants come in pairs, with a state
 * or notification type alongside a get-prefixed request for that state, such as volumeInfo with
 * getMusicVolumeInfo or barrageState with getBarrageState. Some values are identical to ImChatCmd
 * commands, for example updateUserInfo, so the same string can mean a command or a message type
 * depending on the channel it arrives on. The block after the playback-control marker holds short
 * control values such as play_pause, next and replay rather than get/set pairs.
 */
package com.torrono.gamepad.pomelo.constant;

/**
 * IM消息类型
 */
public interface ImMessageType {

    /*	pomelo和手机端通讯类型，通过这个区分任务处理	*/
    //消息
    String MESSAGE_TYPE_BARRAGE = "barrage";
    //更新用户信息
    String MESSAGE_TYPE_UPDATE_USER_INFO = "updateUserInfo";

    //同步点歌
    String MESSAGE_TYPE_PLAY_SONG = "playSong";
    //同步切换页面
    String MESSAGE_TYPE_PLAY_PAGE = "playPage";
    //收藏歌曲通知其它端
    String MESSAGE_TYPE_COLLECT_SONG = "updateCollectionList";
    //收藏歌手通知其它端
    String MESSAGE_TYPE_COLLECT_SINGER = "updateCollectionSinger";
    //点歌回调
    String MESSAGE_TYPE_PLAY_SONG_CALL_BACK = "playSong_callback";
    //手机端表情切换
    String MESSAGE_TYPE_FACES = "faces";
    //控制手机端表情接口（表情开关）
    String MSSAGE_TYPE_FACE_SSTATE = "facesState";

    //置顶播放页
    String MESSAGE_TYPE_TOP_PLAY_PAGE = "topPlayPage";
    //获取电视端页面
    String MESSAGE_TYPE_GET_TV_PAGE = "getTVPage";

    //前台置顶切歌
    String MESSAGE_TYPE_ADD_SONG = "addSong";

    //音量信息
    String MESSAGE_TYPE_VOLUME_INFO = "volumeInfo";
    //获取音乐音量信息
    String MESSAGE_TYPE_GET_MUSIC_VOLUME_INFO = "getMusicVolumeInfo";
    //设置音乐音量
    String MESSAGE_TYPE_SET_MUSIC_VOLUME = "setMusicVolume";

    //电视端信息
    String MESSAGE_TYPE_TV_INFO = "TVInfo";
    //获取电视端信息
    String MESSAGE_TYPE_GET_TV_INFO = "getTVInfo";

    //歌曲信息
    String MESSAGE_TYPE_SONG_INFO = "songInfo";
    //获取歌曲点歌状态
    String MESSAGE_TYPE_GET_SONG_INFO_ACTIVE = "getSongInfoActive";

    //播放节目
    String MESSAGE_TYPE_PLAY_PROGRAM = "playProgram";
    //按键事件
    String MESSAGE_TYPE_KEY_EVENT = "keyEvent";
    //是否发送表情
    String MESSAGE_TYPE_IS_SEND_FACE = "isSendFace";

    //初始化道具
    String MESSAGE_TYPE_INIT_PROPS = "initProps";
    //增加道具
    String MESSAGE_TYPE_INCRPROPS = "inCrProps";
    //使用道具
    String MESSAGE_TYPE_USE_PROPS = "useProps";

    //评分状态
    String MESSAGE_TYPE_SCORE_STATE = "scoreState";
    //获取麦克风状态
    String MESSAGE_TYPE_GET_MIC_STATE = "getMicState";

    // 点歌状态通知
    String MESSAGE_TYPE_PLAY_SETTING = "playSetting";
    // 获取播放设置
    String MESSAGE_TYPE_GET_PLAY_SETTING = "getPlaySetting";
    // 手机端获取表情状态
    String MSSAGE_TYPE_GET_FACE_STATE = "getFacesState";
    // 控制手机端弹幕开关
    String MESSAGE_TYPE_BARRAGE_STATE = "barrageState";
    // 手机端获取弹幕状态
    String MESSAGE_TYPE_GET_BARRAGE_STATE = "getBarrageState";
    // 手机端发送表情
    String MESSAGE_TYPE_PHONE_FACES = "phoneFaces";
    // 手机端弹幕发送接口
    String MESSAGE_TYPE_PHONE_BARRAGE = "phoneBarrage";
    // 控制
    String MESSAGE_TYPE_CONTROL = "control";
    // 歌曲收藏歌单接口
    String MESSAGE_TYPE_COLLECT_SONGLIST = "updateCollectionSonglist";
    //修改手机端麦克风状态接口
    String MESSAGE_TYPE_CHANGE_MIC_STATE = "changeMicState";
    //修改手机端评分状态接口
    String MESSAGE_TYPE_CHANGE_SCORE_STATE = "changeScoreState";


    //****************播放控制*************//

    String MESSAGE_TYPE_CONTROL_STEREO = "Stereo";
    /**
     * Left and Stereo above are the only capitalized values among the playback controls, and Java
     * String equals is case-sensitive, so their exact casing must be kept when sending or matching
     * them.
     */
    String MESSAGE_TYPE_CONTROL_LEFT = "Left";
    //播放与暂停
    String MESSAGE_TYPE_CONTROL_PLAY_OR_PAUSE = "play_pause";
    //伴唱与原唱
    String MESSAGE_TYPE_CONTROL_ACCOMPANY_OR_ORGINAL = "yuan_ban";
    //音量加
    String MESSAGE_TYPE_CONTROL_VOL_UP = "vol_up";
    //音量减
    String MESSAGE_TYPE_CONTROL_VOL_DOWN = "vol_down";
    //下一曲
    String MESSAGE_TYPE_CONTROL_NEXT = "next";
    //播放
    String MESSAGE_TYPE_CONTROL_PLAY = "play";
    //暂停
    String MESSAGE_TYPE_CONTROL_PAUSE = "pause";
    //重唱
    String MESSAGE_TYPE_CONTROL_REPLAY = "replay";

}
