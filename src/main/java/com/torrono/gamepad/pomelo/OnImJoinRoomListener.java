/*
 * Handles join-room pushes. It parses the payload into ImUserJoinOrLeaveEntity. When the joining
 * user id equals this device's user id, it posts a DeviceJoinRoomEvent on the default EventBus
 * carrying the room creator's id. Joins by other users cause no event.
 */
package com.torrono.gamepad.pomelo;

import android.text.TextUtils;

import com.torrono.gamepad.pomelo.entity.ImRoomEntity;
import com.torrono.gamepad.pomelo.entity.ImUserJoinOrLeaveEntity;
import com.torrono.gamepad.pomelo.event.DeviceJoinRoomEvent;

import k3.MessageListener;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;

import r3.LogUtil;

import s3.JsonUtil;

/**
 * 其他设备加入房间监听
 */
public class OnImJoinRoomListener implements MessageListener {
    public final String TAG = "PomeloClient";

    @Override
    public void receiveData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Any exception thrown while parsing or handling, including a null entity, user id or
        // room, is printed and the push is dropped.
        try {
            parseMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseMessage(String data) throws JSONException {
        LogUtil.v("gpj","OnImJoinRoomListener>> receiveData: " + data);
        ImUserJoinOrLeaveEntity entity = JsonUtil.parse(data, ImUserJoinOrLeaveEntity.class);
        handleMessage(entity.getUserid(), entity);
    }

    private void handleMessage(String userId, ImUserJoinOrLeaveEntity joinOrLeaveEntity) {
        ImRoomEntity roomEntity = joinOrLeaveEntity.getRoom();
        // A null user id throws here, and the catch in receiveData absorbs it.
        if (userId.equals(ImUserInfoHelper.getInstance().getUserId())) {
            String remoteId = roomEntity.getCreator();
            EventBus.getDefault().post(new DeviceJoinRoomEvent(remoteId));
        }
    }

}
