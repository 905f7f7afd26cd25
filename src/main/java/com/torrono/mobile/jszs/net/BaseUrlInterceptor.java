/*
 * Rewrites the URL of an outgoing request that carries a bqs_auth header, so that video-tagged
 * calls go to AppConfig.resUrl instead of AppConfig.apiUrl. Requests without that header
 * pass through unchanged. One shared instance is handed out through getInstance.
 */
package com.torrono.mobile.jszs.net;

import app.activity.AppConfig;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseUrlInterceptor implements Interceptor {

    /**
     * Returns the instance held by SingletonHolder, which is created when that holder class is
     * first loaded.
     */
    public static BaseUrlInterceptor getInstance() {
        return BaseUrlInterceptor.SingletonHolder.instance;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        Request.Builder builder = request.newBuilder();
        //请求头的key，表示放入该头中的api将会走另一个域名(url)
        List<String> auths = request.headers("bqs_auth");
        if (auths != null && auths.size() > 0) {
            // The marker header is removed so it never reaches the server. Only its first value is
            // checked.
            builder.removeHeader("bqs_auth");
            HttpUrl newUrl = HttpUrl.get(AppConfig.apiUrl);
            //视频域名的标记
            if ("video".equals(auths.get(0))) {
                newUrl = HttpUrl.get(AppConfig.resUrl);
            }
            // Plain text substitution on the whole URL. With the video tag, apiUrl + "gsg/x"
            // becomes the video base + "gsg/x", keeping the path and query.
            return chain.proceed(builder.url(url.toString().replace(AppConfig.apiUrl, newUrl.toString())).build());
        }
        return chain.proceed(request);
    }

    public static class SingletonHolder {
        public static BaseUrlInterceptor instance = new BaseUrlInterceptor();

        private SingletonHolder() {
        }
    }

}
