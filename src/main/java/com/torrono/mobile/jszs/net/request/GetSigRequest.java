package com.torrono.mobile.jszs.net.request;

/**
 * Asks for the live-video user signature of one user.
 */
public class GetSigRequest extends BaseRequest {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
