/*
 * Shows a titled web page. start packs the title and address into the intent. onCreate reads them
 * back, sets the title and finds the views, then loads the page in a WebView that keeps all
 * navigation inside itself and exposes a JavaScript bridge.
 */
package com.torrono.mobile.jszs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torrono.mobile.jszs.base.BaseActivity;
import com.torrono.mobile.jszs.setting.SettingActivity;

public class SimpleWebActivity extends BaseActivity {
    public static final String TAG = SettingActivity.class.getSimpleName();
    public String title;
    public String url;
    public WebView webView;
    public TextView titleView2;

    public static void start(Context context, String title, String url){
        // A null title or address silently launches nothing.
        if (title == null || url == null) {
            return;
        }
        Intent intent = new Intent(context, SimpleWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    public final void loadWebPage() {
        // With an empty address nothing is loaded and neither the client nor the bridge is
        // attached.
        if (!TextUtils.isEmpty(url)) {
            // 滚动条
            webView.setVerticalScrollBarEnabled(false);
            // The pages' scripts, and with them the bridge below, run only with JavaScript on.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                // Every link loads in this same WebView instead of leaving for another app;
                // returning true tells the WebView the navigation is handled here.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            // Page scripts reach this bridge as the global object Android.
            webView.addJavascriptInterface(new JsBridge(), "Android");
        }
    }

    /**
     * Must run before loadWebPage, which uses the webView assigned here.
     */
    public final void initViews() {
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        webView = findViewById(R.id.wv);
        titleView2 = findViewById(R.id.tv_title2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427358);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initViews();
        loadWebPage();

        Log.d("urlContent", url);
    }

    public class JsBridge {
        @JavascriptInterface
        public String getUserInfo() {
            return "";
        }

    }
}
