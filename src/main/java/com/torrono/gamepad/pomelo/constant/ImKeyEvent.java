/*
 * Plain string names for phone-side key presses: enter, back, four directional pad keys and two
 * volume keys.
 */
package com.torrono.gamepad.pomelo.constant;

public interface ImKeyEvent {

    //手机端点击事件，上下左右确定，以及音量键控制

    String ENTER = "enter";
    String BACK = "back";
    String DPAD_LEFT = "dpad_left";
    String DPAD_RIGHT = "dpad_right";
    String DPAD_UP = "dpad_up";
    String DPAD_DOWN = "dpad_down";
    String VOLUME_DOWN = "volume_down";
    String VOLUME_UP = "volume_up";

}
