/*
 * Declares a single callback that receives a current value alongside a total.
 */
package com.torrono.mobile.jszs.net;

public interface DownLoadCallBack {

    void onLoading(long current, long total);
}
