/*
 * Upgrade prompt dialog with a title, an upgrade button, a close button and a progress bar. Values
 * set before the first show are kept in fields and applied by initViews when onCreate runs; the
 * title setter also updates the view afterwards. Tapping upgrade disables the button and hands the
 * dialog and the view to the listener, which can then report progress through setProgressValue.
 */
package com.torrono.mobile.jszs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialog.DialogClickListener;

public class ApkUpgradeDialog extends Dialog {

    public ImageView closeButton;
    public TextView titleView, upgradeButton;
    public String title;
    public boolean cancelable = false;
    public DialogClickListener upgradeListener;
    public ProgressBar progressBar;

    public ApkUpgradeDialog(@NonNull Context context) {
        super(context, 2131820777);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427386);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();
    }

    public final void initViews() {
        titleView = findViewById(2131231212);
        upgradeButton = findViewById(2131231217);
        progressBar = findViewById(2131231068);
        closeButton = findViewById(2131230949);

        titleView.setText(title);

        // The close button is hidden only here, when the views are first built, so setDismissible
        // must be called before the first show to affect it.
        if (!cancelable) {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(v -> dismiss());

        upgradeButton.setOnClickListener(v -> {
            if (upgradeListener != null) {
                // Disabled before the callback so repeated taps cannot call the listener twice,
                // and nothing in this class enables it again; with no listener the tap does
                // nothing and the button stays enabled.
                upgradeButton.setEnabled(false);
                upgradeListener.onClick(this, v);
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitleText(String text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * 设置能否点击空白区域
     */
    public void setDismissible(boolean cancelable) {
        this.cancelable = cancelable;
        this.setCancelable(cancelable);
    }

    /**
     * 设置进度条进度
     */
    public void setProgressValue(int value) {
        // Before onCreate the bar has not been found, and the value is dropped rather than stored.
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    /**
     * 设置确认按钮文案
     */
    public void setButtonText(String text) {
        upgradeButton.setText(text);
    }

    public void setUpgradeListener(DialogClickListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }
}
