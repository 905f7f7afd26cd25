package com.torrono.mobile.jszs.net.reponse;

/**
 * A response whose data is one value of type T.
 */
public class BaseResponseBean<T> extends BaseResponse {
    private T data;

    public T getData() {
        return data;
    }
}
