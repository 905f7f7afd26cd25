/*
 * String keys that name in-app message channels, so that a sender and its listeners agree on one
 * event by its name alone. The keys mix naming styles: Module.event names like HaveSome.add,
 * camelCase names like songStatisticInfo, and snake_case names like network_connected. Because
 * each event is matched only by its string, a new key must not reuse any existing value, or
 * unrelated listeners would receive each other's events. The IM.-prefixed keys cover room join,
 * leave, kick and user-list results and also have names matching several ImMessageType types, such
 * as IM.Barrage for barrage and IM.UseProps for useProps.
 */
package com.torrono.gamepad.pomelo.constant;

public interface MsgChannels {

    /**
     * 主页背景视频开始播放
     */
    String MAIN_BG_VIDEO_PLAY_START = "MainBgVideoPlayStart";

    /**
     * 播放页切换回调
     */
    String PLAY_PAGE_SWITCH = "PlayPageSwitch";

    /**
     * 播放页切换确认
     */
    String PLAY_PAGE_SWITCH_CONFIRM = "PlayPageSwitchConfirm";

    /**
     * 搜索联想数据更新
     */
    String SEARCH_RECOMMEND_DATA_CHANGED = "SearchRecommendDataChanged";

    //	===================== 命令通道 =====================
    String PLAY_GO_ORDER_PAGE = "Play.goOrderPage";

    /**
     * 歌曲统计信息
     */
    String SONG_STATISTIC_INFO = "songStatisticInfo";


    /**
     * 歌单的收藏状态变更
     */
    String SONGLIST_COLLECT_STATUS_CHANGED = "songlistCollectStatusChanged";


    /**
     * 网络连接通知
     */
    String NETWORK_CONNECTED = "network_connected";

    /**
     * 主页面导航栏可见性改变
     */
    String NAR_BAR_VISIBILITY_CHANGED = "Main.narBarVisibilityChanged";


    /**
     * 生命周期
     */
    String LIFECYCLE_ACTIVITY = "Lifecycle.Activity";

    /**
     * 生命周期
     */
    String LIFECYCLE_FRAGMENT = "Lifecycle.Fragment";

    /**
     * 未读消息数改变
     */
    String UNREAD_MESSAGE_COUNT_CHANGED = "Message.unreadMessageCountChanged";

    /**
     * 用户电台发布状态改变
     */
    String USER_RADIO_PUBLISH_STATUS_CHANGED = "UserInfo.radioPublishStatusChanged";

    /**
     * 音频文件的上传进度
     */
    String ALI_AUDIO_UPLOAD_PROGRESS = "AliAudioUploadProgress";

    /**
     * 广播蓝牙媒体控制
     */
    String BLUETOOTH_MEDIA_CONTROL = "BlueToothMediaControl";

    /**
     * 歌单收藏状态变更事件
     */
    String SONGLIST_FAVORITES_UPDATE = "SongListFavorites.update";

    /**
     * 歌手收藏状态变更事件
     */
    String SINGER_FAVORITES_UPDATE = "SingerFavorites.update";

    /**
     * 电台收藏状态变更事件
     */
    String RADIO_FAVORITES_UPDATE = "RadioFavorites.update";

    /**
     * 上滑简表焦点事件
     */
    String BRIEFLIST_SCROLL_OVER = "brieflistScrollOver";

    /**
     * 获取焦点
     */
    String HONOR_GET_FOCUS = "honorGetFocus";

    /**
     * 推荐页更新菜单框焦点
     */
    String FAVORITES_UPDATE_MENU_FOCUS_LEFT_ID = "favorites_update_menu_next_focus_left_id";

    /**
     * 推荐页歌曲/电台导航去更新菜单框焦点
     */
    String FAVORITES_UPDATE_TAB_NEXT_FOCUS_DOWN_ID = "favorites_update_tab_next_focus_down_id";

    /**
     * 榜单推荐1号位置请求焦点
     */
    String SONG_LIST_RECOMMEND_ONE_REQUEST_FOCUS = "song_list_recommend_one_request_focus";

    /**
     * 想听歌曲的置顶、移除等状态改变
     */
    String HAVE_SOME_TOP_SONG_SUCCESS = "HaveSome.top_song_success";
    /**
     * Failure counterpart of the top-song success key above; the two outcomes use separate keys,
     * so a listener that needs both results has to handle each key.
     */
    String HAVE_SOME_TOP_SONG_FAIL = "HaveSome.top_song_fail";
    /**
     * Removal from the HaveSome list, one of the status changes covered by the Javadoc above the
     * success key.
     */
    String HAVE_SOME_REMOVE = "HaveSome.remove";
    /**
     * Addition to the same HaveSome list, keeping the shared HaveSome. prefix used by its
     * siblings.
     */
    String HAVE_SOME_ADD = "HaveSome.add";
    /**
     * Named for the point when playback preparation completes for a HaveSome entry, so it reports
     * progress rather than a list change.
     */
    String HAVE_SOME_PLAY_PREPARE_COMPLETE = "HaveSome.play_prepare_complete";
    /**
     * Named as a request for the HaveSome list data, which makes it a request rather than a status
     * change like the keys above it.
     */
    String HAVE_SOME_REQUEST_LIST_DATA = "HaveSome.requestListData";

    /**
     * 单曲收藏状态变更事件
     */
    String SONG_FAVORITES_ADD = "SongFavorites.add";

    /**
     * Removal counterpart of SongFavorites.add above, kept under the same SongFavorites. prefix.
     */
    String SONG_FAVORITES_REMOVE = "SongFavorites.remove";

    /**
     * Named as a request to load the song favorites list, with the same shape as
     * HaveSome.requestListData.
     */
    String SONG_FAVORITES_REQUEST_LIST_DATA = "SongFavorites.requestListData";

    /**
     * 常听歌曲移除事件
     */
    String TEMP_LIST_REMOVE = "TempList.remove";

    /**
     * 当前用户加入房间成功
     */
    String IM_CURRENT_USER_JOIN_ROOM_SUCCESS = "IM.CurrentUserJoinRoomSuccess";
    /**
     * 其他用户加入房间成功
     */
    String IM_OTHER_USER_JOIN_ROOM_SUCCESS = "IM.OtherUserJoinRoomSuccess";
    /**
     * 当前用户离开房间成功
     */
    String IM_CURRENT_USER_LEAVE_ROOM_SUCCESS = "IM.CurrentUserLeaveRoomSuccess";
    /**
     * 其他用户离开房间成功
     */
    String IM_OTHER_USER_LEAVE_ROOM_SUCCESS = "IM.OtherUserLeaveRoomSuccess";
    /**
     * 用户被踢成功
     */
    String IM_USER_KICKED_SUCCESS = "IM.UserKickedSuccess";
    /**
     * 获取房间内用户信息列表成功
     */
    String IM_GET_ROOM_USER_INFO_LIST_SUCCESS = "IM.GetRoomUserInfoListSuccess";
    /**
     * 消息
     */
    String IM_MESSAGE_TYPE_BARRAGE = "IM.Barrage";
    /**
     * 更新用户信息
     */
    String IM_MESSAGE_TYPE_UPDATE_USER_INFO = "IM.UpdateUserInfo";
    /**
     * 同步点歌
     */
    String IM_MESSAGE_TYPE_PLAY_SONG = "IM.PlaySong";
    /**
     * 收藏歌手通知其它端
     */
    String IM_MESSAGE_TYPE_COLLECT_SINGER = "IM.CollectSinger";
    /**
     * 收藏歌单通知其它端
     */
    String IM_MESSAGE_TYPE_COLLECT_SONGLIST = "IM.CollectSonglist";
    /**
     * 手机端表情切换
     */
    String IM_MESSAGE_TYPE_PHONE_FACES = "IM.PhoneFaces";
    /**
     * 获取手机端表情状态
     */
    String IM_MESSAGE_TYPE_GET_FACE_STATE = "IM.GetFacesState";
    /**
     * 控制手机端表情接口
     */
    String IM_MESSAGE_TYPE_FACES = "IM.Faces";
    /**
     * 获取弹幕开关
     */
    String IM_MESSAGE_TYPE_GET_BARRAGE_STATE = "IM.GetBarrageState";
    /**
     * 手机端发送弹幕
     */
    String IM_MESSAGE_TYPE_PHONE_BARRAGE = "IM.PhoneBarrage";
    /**
     * 控制
     */
    String IM_MESSAGE_TYPE_CONTROL = "IM.Control";
    /**
     * 获取歌曲点歌状态
     */
    String IM_MESSAGE_TYPE_GET_SONG_INFO_ACTIVE = "IM.GetSongInfoActive";
    /**
     * 获取播放设置消息
     */
    String IM_MESSAGE_TYPE_GET_PLAY_SETTING = "IM.GetPlaySetting";
    /**
     * 道具
     */
    String IM_MESSAGE_TYPE_USE_PROPS = "IM.UseProps";
    /**
     * 修改手机端麦克风状态接口
     */
    String IM_MESSAGE_TYPE_CHANGE_MIC_STATE = "IM.ChangeMicState";
    /**
     * 修改手机端评分状态接口
     */
    String IM_MESSAGE_TYPE_CHANGE_SCORE_STATE = "IM.ChangeScoreState";
}
