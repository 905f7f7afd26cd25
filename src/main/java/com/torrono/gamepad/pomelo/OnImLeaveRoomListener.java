/*
 * Handles leave-room pushes. It parses the payload into ImUserJoinOrLeaveEntity, ignores pushes
 * with no user id or with this device's own user id, and posts a UserLeaveRoomEvent with the
 * departing user's id on the default EventBus.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import com.torrono.gamepad.pomelo.entity.ImUserJoinOrLeaveEntity;
import com.torrono.gamepad.pomelo.event.UserLeaveRoomEvent;

import k3.MessageListener;

import org.greenrobot.eventbus.EventBus;

import s3.JsonUtil;

import r3.LogUtil;

/**
 * 其他设备离开房间监听
 */
public class OnImLeaveRoomListener implements MessageListener {
    public final String TAG = "PomeloClient";

    @Override
    public void receiveData(String data) {
        LogUtil.v(TAG, "OnImLeaveRoomListener>> receiveData: " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            parseMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseMessage(String data) {
        ImUserJoinOrLeaveEntity entity = JsonUtil.parse(data, ImUserJoinOrLeaveEntity.class);
        String userId = entity.getUserid();
        // The null test comes first so equals never runs on null. Departures by this device itself
        // do not produce an event.
        if (userId == null || userId.equals(ImUserInfoHelper.getInstance().getUserId())) {
            LogUtil.d(TAG, "OnImLeaveRoomListener>> Is a message sent by itself");
            return;
        }
        handleMessage(userId, entity);
    }

    private void handleMessage(String userId, ImUserJoinOrLeaveEntity joinOrLeaveEntity) {
        // The event carries only the user id; room details from the entity are not forwarded.
        EventBus.getDefault().post(new UserLeaveRoomEvent(userId));
    }

}
