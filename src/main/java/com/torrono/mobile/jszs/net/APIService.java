/*
 * Declares the Retrofit endpoints the app calls: four JSON POSTs resolved against the base URL
 * that HttpHelper configures, each returning a Call of a Gson-mapped response type, and one
 * streaming GET to a full URL. HttpHelper creates the implementation. It enqueues the POST calls
 * and runs download synchronously.
 */
package com.torrono.mobile.jszs.net;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.torrono.mobile.jszs.net.reponse.BaseResponse;
import com.torrono.mobile.jszs.net.reponse.BaseResponseBean;
import com.torrono.mobile.jszs.net.reponse.GsgCheckApkUpgradeResponse;
import com.torrono.mobile.jszs.net.reponse.GsgValidStartUpResponse;
import com.torrono.mobile.jszs.net.request.BaseRequest;
import com.torrono.mobile.jszs.net.request.GetSigRequest;
import com.torrono.mobile.jszs.net.request.GsgCheckUpgradeRequest;
import com.torrono.mobile.jszs.net.request.LogAccessRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface APIService 
{
	
    /**
     * 获取互动组件派发的签名
     */
    @Headers({"Content-type: application/json;charset=UTF-8"})
    @POST("partner-api/tencentyun/trtc/user-sig")
    Call<BaseResponseBean<String>> getSig(@Body GetSigRequest req);
    
    /**
     * 应用开机验证
     */
    @Headers({ "Content-type: application/json;charset=UTF-8" })
    @POST("gsg/app/valid-startup")
    Call<GsgValidStartUpResponse> validStartUp(@Body BaseRequest req);

    /**
     * 获取升级
     */
    @Headers({ "Content-type: application/json;charset=UTF-8" })
    @POST("gsg/app/check-apk-upgrade")
    Call<GsgCheckApkUpgradeResponse> checkApkUpgrade(@Body GsgCheckUpgradeRequest req);
    
    /**
     * 登录操作日志记录上报
     */
    @Headers({ "Content-type: application/json;charset=UTF-8" })
    @POST("isg/log/access")
    Call<BaseResponse> logAccess(@Body LogAccessRequest req);

    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url);

}
