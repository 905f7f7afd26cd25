package com.torrono.mobile.jszs.net.reponse;

/**
 * Result code and text of every API response; code 0 is success.
 */
public class BaseResponse {
    private int code;
    private String text;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
