/*
 * Holds app-wide configuration as mutable static fields that other code reads. initUrls fills in
 * the server and page URLs: it first loads the app code from the manifest meta-data through
 * loadAppCode and readMetaData, then sets the server bases, and then builds each page URL by
 * appending a path to h5BaseUrl. These values are only complete after initUrls has run with a
 * Context; until then, fields without an initializer are null.
 */
package app.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 参数配置
 */

public class AppConfig {
    /**
     * loadAppCode replaces this with the APP_CODE meta-data value when the manifest meta-data can
     * be read.
     */
    public static String appCode = "APP_CODE_PLACEHOLDER";
    public static String h5BaseUrl;
    public static String privacyUrl;
    public static String userRuleUrl;
    /**
     * initUrls overwrites this with the jszs.apiUrl system property, or with that property's
     * default.
     */
    public static String apiUrl = "http://172.16.1.114:9999/scyd-mobile-v3-api/";
    public static String resUrl = "http://203.0.113.61:62181/scyd-node-res/";
    public static String decryptUrl;
    public static String entry;
    public static String userId;
    public static String role;
    public static String platform;

    /**
     * Returns the application's manifest meta-data Bundle. It returns null when there is no
     * package manager, when the package lookup fails, or when no meta-data is declared.
     */
    public static Bundle readMetaData(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return null;

        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null)
            return null;

        return appInfo.metaData;
    }

    public static void initUrls(Context context) {
        loadAppCode(context);
        String fatDataShareUrl;
        String courseUrl;
        String trainUrl;
        String playShareUrl;
        String rechargeRuleUrl;
        String inviteShareUrl;
        String activityUrl;
        String redPacketRuleUrl;
        String wheelUrl;
        String mallIntegralRuleUrl;
        String authoritySetInstructionUrl;
        String addFriendsByScanUrl;
        String dailyAttendanceShareUrl;
        String vipServerRuleUrl;
        String indentRuleUrl;
        String trendsShareUrl;
        String stepShareUrl;
        String bodyFatDetailShareUrl;
        String customizationShareUrl;
        String articleViewUrl;

        // The system property jszs.apiUrl points the app at another API server (the stand-in).
        apiUrl = System.getProperty("jszs.apiUrl", "https://api.example/scyd-api/");
        // The base URLs must be set before the derived ones below. Each page URL is built by
        // concatenation at this point, so it does not follow later changes to h5BaseUrl.
        resUrl = "http://cdn.example/scyd-res/";
        decryptUrl = "http://api.example:19119/app-decrypt/";
        h5BaseUrl = "https://cdn.example/znsjzs/mobile-h5/";

        privacyUrl = h5BaseUrl + "phone/private_policy.html";
        userRuleUrl = h5BaseUrl + "phone/user_rule.html";
        vipServerRuleUrl = h5BaseUrl + "phone/vip_server_rule.html";
        indentRuleUrl = h5BaseUrl + "phone/indent_rule.html";
        fatDataShareUrl = h5BaseUrl + "vueWeb/fat_data_share.html";
        courseUrl = h5BaseUrl + "vueWeb/course.html";
        trainUrl = h5BaseUrl + "vueWeb/train.html";
        playShareUrl = h5BaseUrl + "phone/play_share/home.html";
        customizationShareUrl = h5BaseUrl + "phone/customization_share/home.html";
        bodyFatDetailShareUrl = h5BaseUrl + "phone/bodyFat_detail_share/home.html";
        rechargeRuleUrl = h5BaseUrl + "phone/recharge_rule.html";
        inviteShareUrl = h5BaseUrl + "phone/invite_share/index.html";
        activityUrl = h5BaseUrl + "phone/activty/20180830_mb_jsfnkyq_activity/index.html";

        redPacketRuleUrl = h5BaseUrl + "phone/red_packet/get_rule.html";
        wheelUrl = h5BaseUrl+ "vueWeb/wheel.html";
        mallIntegralRuleUrl = h5BaseUrl+ "phone/mall_integral_rule.html";
        trendsShareUrl = h5BaseUrl + "vueWeb/trends_share.html";
        dailyAttendanceShareUrl = h5BaseUrl + "phone/daily_attendance_share/home.html";
        stepShareUrl = h5BaseUrl + "vueWeb/step_share.html";
        authoritySetInstructionUrl = h5BaseUrl + "phone/authority_set_instruction/home.html";
        addFriendsByScanUrl = h5BaseUrl + "phone/add_friends_by_scan/home.html";

        // This is built from apiUrl after the property lookup, so an override of the API server
        // also moves this URL.
        articleViewUrl = apiUrl + "ssg/article/view";
    }

    public static void loadAppCode(Context context) {
        Bundle bundle = readMetaData(context);
        if (bundle == null)
            return;
        // Both CHANNEL_CODE and APP_CODE must be present as string meta-data, because each value
        // is trimmed directly.
        String channel = bundle.getString("CHANNEL_CODE").trim();

        appCode = bundle.getString("APP_CODE").trim();
    }
}
