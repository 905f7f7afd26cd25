/*
 * Download progress dialog that shows a title, a message, a percentage, and the loaded and total
 * sizes. Title and message are kept in fields so that values set before the first show are applied
 * by initViews. The progress and size setters only write to views, and they drop values given
 * before onCreate has found those views. Sizes arrive as byte counts and are shown in megabytes.
 */
package com.torrono.mobile.jszs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torrono.mobile.jszs.R;

import java.text.DecimalFormat;

public class ApkUpgradeProgressDialog extends Dialog {

    public TextView titleView, loadedSizeView, totalSizeView, messageView, percentView;
    public String title, message;
    /**
     * Defaults to false, so the back key or a touch outside cannot cancel the dialog unless
     * setCancelable(true) is called.
     */
    public boolean cancelable = false;
    public ProgressBar progressBar;

    public ApkUpgradeProgressDialog(@NonNull Context context) {
        super(context, 2131820777);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427388);
        // The override below stores the flag and passes it on to Dialog.setCancelable.
        setCancelable(cancelable);

        initViews();
    }

    /**
     * 初始化组件
     */
    public final void initViews() {
        titleView = findViewById(R.id.title);
        messageView = findViewById(2131230871);
        progressBar = findViewById(2131231075);
        percentView = findViewById(2131231074);
        loadedSizeView = findViewById(2131230861);
        totalSizeView = findViewById(2131231197);

        // Applies values given before the first show; later changes go through the setters.
        titleView.setText(title);
        messageView.setText(message);
    }

    /**
     * 是否可以取消
     */
    @Override
    public void setCancelable(boolean cancel) {
        this.cancelable = cancel;
        super.setCancelable(cancel);
    }

    /**
     * 设置进度
     */
    public void setProgressValue(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
        }

        if (percentView != null) {
            // The percent text uses the value as given, so 42 shows "42%".
            percentView.setText(value + "%");
        }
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
     * 设置详情
     */
    public void setMessageText(String text) {
        message = text;
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /**
     * 设置已下载文件大小
     */
    public void setLoadedSize(int size) {
        if (loadedSizeView != null) {
            // Bytes are divided by 1,048,576, so 1,572,864 gives 1.5 and is shown as "1.5MB".
            float mSize = (float) size / (1024 * 1024);
            DecimalFormat df = new DecimalFormat("#0.0");
            String realSize = df.format(mSize) + "MB";
            loadedSizeView.setText(realSize);
        }
    }

    /**
     * 设置文件总大小大小
     */
    public void setTotalSize(int size) {
        if (totalSizeView != null) {
            float mSize = (float) size / (1024 * 1024);
            // The pattern "#0.0" keeps the leading zero, so 524,288 gives "0.5MB". Because size is
            // an int, the largest value shown is about 2048.0MB.
            DecimalFormat df = new DecimalFormat("#0.0");
            String realSize = df.format(mSize) + "MB";
            totalSizeView.setText(realSize);
        }
    }
}
