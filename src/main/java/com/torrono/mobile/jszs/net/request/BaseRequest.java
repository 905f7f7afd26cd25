package com.torrono.mobile.jszs.net.request;

/**
 * Body fields every API request carries: the app code.
 */
public class BaseRequest extends Request {
    private String appCode;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}
