/*
 * Sets up the process: a static application instance, multidex support, app configuration, the
 * HTTP helper, and crash reporting gated on privacy consent.
 */
package com.torrono.mobile.jszs;

import android.app.Application;
import android.content.Context;

import com.bytedance.boost_multidex.BoostMultiDex;
import com.torrono.mobile.jszs.net.HttpHelper;
import com.torrono.mobile.jszs.net.request.Request;
import com.tencent.bugly.crashreport.CrashReport;

import app.activity.AppConfig;
import app.util.PrefsUtils;
import t3.SpUtil;

public class MyApplication extends Application {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BoostMultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned here rather than at construction, so getInstance returns null before onCreate.
        instance = this;
        AppConfig.initUrls(this);
        HttpHelper.getInstance().initContext(this);
        SpUtil.init(this);
        // Retrofit hands results over on its own thread off Android; the screens update views in them.
        Request.responseOnMainThread = true;
        // The flag is read once per process, so consent given in AgreePolicyActivity enables crash
        // reporting only from the next process start.
        if (PrefsUtils.getBoolean(this, "has_agree_privacy_policy", false)) {
            // 同意隐私协议之后才初始化bugly
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }
}
