/*
 * Launch screen that shows a full-screen layout for three seconds, then forwards to the consent
 * screen or, once the privacy flag is set, to SensorScanActivity. It finishes itself in both
 * cases. A delayed handler post drives the timing, and the screen swallows key input while it
 * waits.
 */
package com.torrono.mobile.jszs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.torrono.mobile.jszs.base.BaseActivity;
import com.torrono.mobile.jszs.sensor.SensorScanActivity;

import app.util.PrefsUtils;

import com.gyf.immersionbar.ImmersionBar;

public class SplashActivity extends BaseActivity {

    public Handler handler = new Handler();

    public final void initData() {
    }

    public final void launchScreen(boolean login){
        Intent intent;
        // Checks the same preference key that AgreePolicyActivity writes on consent.
        boolean hasAgree = PrefsUtils.getBoolean(this, "has_agree_privacy_policy", false);
        if (!hasAgree) {
            intent = new Intent(this, AgreePolicyActivity.class);
        } else {
            intent = new Intent(this, SensorScanActivity.class);
        }

        startActivity(intent);
        // Finished before the fade transition is applied, so the splash is not left on the back
        // stack.
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
    public final void launchNextScreen() {
        String loginType = PrefsUtils.getString(this, "login_type", "");
        boolean login = TextUtils.isEmpty(loginType);
        launchScreen(login);
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every key event, not only back, so no key reaches the activity
        // or its views.
        return true;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought to the front, this new splash instance closes at once
        // instead of restarting the flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(2131427366);
        // Hides the status bar and lets the layout extend beneath it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //9.0开启刘海全面屏模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .fullScreen(true)
                .init();

        initData();
        // Forwarding happens 3000 ms after creation.
        handler.postDelayed(this::launchNextScreen, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(0);
        }
    }
}
