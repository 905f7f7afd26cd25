/*
 * Acts as the single entry point for the app's HTTP calls. It builds one Retrofit APIService over
 * an OkHttp client, checks connectivity through the Context given to initContext, and reports
 * results to ResponseCallback objects. Each public API method enqueues an asynchronous call:
 * responses go through disposeCallback and then handleResponse, and transport errors go through
 * handleFailure. A client-level interceptor adds headers based on the shared mToken; on a 401 it
 * refreshes that token synchronously and retries the request once. initContext must be called
 * before any API method, or every call is treated as offline and dropped.
 */
package com.torrono.mobile.jszs.net;

import retrofit2.converter.gson.GsonConverterFactory;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torrono.mobile.jszs.net.reponse.BaseResponse;
import com.torrono.mobile.jszs.net.reponse.BaseResponseBean;
import com.torrono.mobile.jszs.net.reponse.GsgCheckApkUpgradeResponse;
import com.torrono.mobile.jszs.net.reponse.GsgValidStartUpResponse;
import com.torrono.mobile.jszs.net.request.BaseRequest;
import com.torrono.mobile.jszs.net.request.GetSigRequest;
import com.torrono.mobile.jszs.net.request.GsgCheckUpgradeRequest;
import com.torrono.mobile.jszs.net.request.LogAccessRequest;
import com.torrono.mobile.jszs.net.request.Request;

import app.activity.AppConfig;
import app.util.ToastUtils;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;

public class HttpHelper 
{
    private static final String TAG = "HttpHelper";
    
    /**
     * Created lazily by getInstance. The private constructor makes it the only instance.
     */
    private static volatile HttpHelper mInstance;

    private static String mTvLoginApiUrl;
    private static String mGetClientIpUrl;

    /**
     * The first non-null Context passed to initContext, used for connectivity checks and toasts.
     */
    private Context mContext;

    /**
     * Authorization value read by getRequestBuilder. It stays null until refreshToken stores one,
     * and only a successful refresh replaces it.
     */
    private volatile String mToken;

    private APIService mAPIService;
    /**
     * Bound to the main looper, so success callbacks can be posted to the UI thread when
     * Request.responseOnMainThread is set.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private HttpHelper() 
    {
        // Relative paths in APIService resolve against AppConfig.apiUrl, and Gson maps the JSON
        // bodies to the declared response classes.
        mAPIService = new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(AppConfig.apiUrl)//设置基础url
            .addConverterFactory(GsonConverterFactory.create())//设置Gson解析器
            .build()
            .create(APIService.class);
    }

    /**
     * A null Retrofit response is dropped silently, with no callback. Otherwise the response is
     * handed to handleResponse when a callback exists.
     */
    private void disposeCallback(retrofit2.Response response, String api, Request request, ResponseCallback callback)
    {
        if (response == null) 
        {
            return;
        }
        
        if (callback != null)
        {
            handleResponse(request, response, callback);
        }
    }
    
    /**
     * For a completed asynchronous call, at most one of these is invoked. Calls stopped as offline
     * invoke neither.
     */
    public interface ResponseCallback<T>
    {
        void success(T data);
        void failure(String e);
    }

    /**
     * Creates the instance on the first call while holding the class lock. Later calls return the
     * same object.
     */
    public static HttpHelper getInstance() {
        if (null == mInstance) {
            synchronized (HttpHelper.class) {
                if (null == mInstance) {
                    mInstance = new HttpHelper();
                }
            }
        }
        return mInstance;
    }

    private OkHttpClient getOkHttpClient() {
        // 日志拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            // Logs every request and response line, bodies included, under the OkHttp tag.
            Log.i("OkHttp", message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)//禁用代理
                .addInterceptor(BaseUrlInterceptor.getInstance()) //添加域名拦截器，用以实现域名的切换
                .addInterceptor(loggingInterceptor) //添加日志拦截器
                .addInterceptor(chain -> {//添加头部信息、处理401
                    okhttp3.Request.Builder builder = getRequestBuilder(chain);
                    okhttp3.Response response = chain.proceed(builder.build());
                    // The request is retried only once. The 401 response is closed to release its
                    // connection, and the token is refreshed on this same network thread. The
                    // request is then rebuilt so the new mToken applies. If the refresh failed,
                    // the second response is returned whatever its code.
                    if (isTokenExpired(response)) {//如果 401
                        response.close();
                        refreshToken();//使用同步请求方式
                        return chain.proceed(getRequestBuilder(chain).build());//重新请求
                    }
                    return response;
                })
                .build();
    }

    //构造请求体，添加头部信息
    private okhttp3.Request.Builder getRequestBuilder(Interceptor.Chain chain) {
        // Starts from the chain's current request each time, so a retry after refreshToken carries
        // the updated mToken. A null or empty token adds no Authorization value.
        okhttp3.Request.Builder builder = chain.request().newBuilder();
        builder.header("Content-Type", "application/json;charset=UTF-8");
        if (!TextUtils.isEmpty(mToken)) {
            builder.header("Authorization", mToken);
        }
        return builder;
    }

    //判断返回code是否为 401（未授权）
    private boolean isTokenExpired(okhttp3.Response response) {
        return response.code() == 401;
    }

    //刷新token（同步请求）
    private synchronized void refreshToken() {
        // A separate client without the interceptors above, so a 401 from the token endpoint
        // cannot trigger another refresh.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.SECONDS)
                .build();

        // Targets AppConfig.apiUrl + "isg/token" directly, so BaseUrlInterceptor never sees it.
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(AppConfig.apiUrl + "isg/token")
                .post(RequestBody.create(null, ""))
                .build();
        Call httpCall = httpClient.newCall(httpRequest);

        okhttp3.Response response;
        try {
            response = httpCall.execute();
            //代表已经正常请求到token
            if (response.code() == 200)
            {
                Gson gson = new Gson();
                BaseResponseBean<String> responseBean = gson.fromJson(response.body()
                .string(), new TypeToken<BaseResponseBean<String>>(){}.getType());
                if (responseBean != null && responseBean.getCode() == 0) {
                    if (responseBean.getData() != null)
                        mToken = responseBean.getData();
                }
            }
            response.close();
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
    }
    
    private void handleResponse(final Request request, final retrofit2.Response response, final ResponseCallback callback) 
    {
        if (callback == null)
        {
            return;
        }

        // Only status 200 counts as success. Any other code, such as 204 or 500, goes to failure
        // with the HTTP reason phrase. A 200 whose JSON reports an error code still reaches
        // success.
        if (200 == response.code()) 
        {
            // Request.responseOnMainThread is one static switch for all requests. Failure
            // callbacks are never posted and run on the current thread.
            if (Request.responseOnMainThread)
            {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(response.body());
                    }
                });
            }
            else
            {
                callback.success(response.body());
            }
        }
        else
        {
            callback.failure(response.message());
        }
    }
    
    /**
     * Transport errors such as timeouts or an unreachable host arrive here. The callback receives
     * the throwable's localized message, which may be null.
     */
    private void handleFailure(ResponseCallback callback, Throwable t) 
    {
        if (callback == null)
        {
            return;
        }

        Log.i(TAG, "onFailure-->" + t.getLocalizedMessage());
        callback.failure(t.getLocalizedMessage());
    }
    
    public void initContext(Context context) 
    {
        if (context == null)
        {
            return;
        }

        // Keeps the first non-null context. Later calls, and null, are ignored.
        if (mContext == null)
        {
            mContext = context;
        }
    }
    
    /**
     * Returns false when initContext was never called or no connected active network exists. API
     * methods then return without calling their callback, so the caller gets neither success nor
     * failure.
     */
    public boolean checkNetworkReachability() 
    {
        if (mContext == null)
        {
            return false;
        }
        
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        
        return (info != null && info.isConnected());
    }
    
    /**
     * Skipped silently when no context was set, so the uninitialised case shows no toast either.
     */
    private void showNetworkUnreachableToast() 
    {
        if (mContext == null)
        {
            return;
        }

        ToastUtils.showToast(mContext, "请先连接网络哦");
    }
    
    /**
     * 获取互动组件派发的签名
     */
    public void getSig(GetSigRequest req, final ResponseCallback<BaseResponseBean<String>> callback) {
        // Offline calls end here: a toast is shown and the callback is never invoked.
        if(!checkNetworkReachability())
        {
            showNetworkUnreachableToast();
            return;
        }
        mAPIService.getSig(req).enqueue(new Callback<BaseResponseBean<String>>() {
            @Override
            public void onResponse(retrofit2.Call<BaseResponseBean<String>> call, retrofit2.Response<BaseResponseBean<String>> response) {
                // No request object is passed for this call.
                disposeCallback(response, "getSig", null, callback);
            }

            @Override
            public void onFailure(retrofit2.Call<BaseResponseBean<String>> call, Throwable t) {
                handleFailure(callback, t);
            }
        });
    }
    
    /**
     * 应用开机验证
     */
    public void gsgValidStartUp(final ResponseCallback<GsgValidStartUpResponse> callback) {
        if(!checkNetworkReachability())
        {
            showNetworkUnreachableToast();
            return;
        }
        
        // The body carries only the app code from AppConfig.
        final BaseRequest request = new BaseRequest();
        request.setAppCode(AppConfig.appCode);
        mAPIService.validStartUp(request).enqueue(new Callback<GsgValidStartUpResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GsgValidStartUpResponse> call, retrofit2.Response<GsgValidStartUpResponse> response) {
                disposeCallback(response, "gsgValidStartUp", request, callback);
            }
            @Override
            public void onFailure(retrofit2.Call<GsgValidStartUpResponse> call, Throwable t) {
                handleFailure(callback, t);
            }
        });
    }
    
    /**
     * 获取升级
     */
    public void gsgCheckApkUpgrade(final GsgCheckUpgradeRequest request, final ResponseCallback<GsgCheckApkUpgradeResponse> callback) {
        if(!checkNetworkReachability())
        {
            showNetworkUnreachableToast();
            return;
        }
        
        mAPIService.checkApkUpgrade(request).enqueue(new Callback<GsgCheckApkUpgradeResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GsgCheckApkUpgradeResponse> call, retrofit2.Response<GsgCheckApkUpgradeResponse> response) {
                disposeCallback(response, "gsgCheckApkUpgrade", request, callback);
            }
            @Override
            public void onFailure(retrofit2.Call<GsgCheckApkUpgradeResponse> call, Throwable t) {
                handleFailure(callback, t);
            }
        });
    }
    
    /**
     * 登录操作日志记录上报
     */
    public void logAccess(final LogAccessRequest request, final ResponseCallback<BaseResponse> callback) {
        if(!checkNetworkReachability())
        {
            showNetworkUnreachableToast();
            return;
        }
        
        mAPIService.logAccess(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                disposeCallback(response, "logAccess", request, callback);
            }
            @Override
            public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                handleFailure(callback, t);
            }
        });
    }

    /**
     * Synchronous: execute blocks the calling thread, so this must run off the main thread. There
     * is no connectivity check and no toast here.
     */
    public void download(String fileUrl, final ResponseCallback callback) {
        retrofit2.Call<ResponseBody> task = mAPIService.download(fileUrl);
        try {
            retrofit2.Response<ResponseBody> response = task.execute();
            // The whole Retrofit response, not just its body, goes to success for any HTTP status.
            // Callers must therefore check the code and read and close the streamed body. The
            // callback must be non-null.
            callback.success(response);
        } catch (IOException e) {
            e.printStackTrace();
            callback.failure(e.getLocalizedMessage());
        }
    }

}
