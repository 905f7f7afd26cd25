/*
 * Home screen that starts a QR scan through a camera-permission flow and asks the server about an
 * app upgrade about one second after its views are set up. An upgrade reply opens an
 * ApkUpgradeDialog. Confirming it runs a Wi-Fi or mobile-data check and then
 * AppUpdater.downloadApk, whose listener writes progress back into that same dialog through the
 * shared upgradeDialog field. Scanning goes from checkCameraPermission to an explanation dialog,
 * then the system permission prompt, then onCameraPermissionResult. Back presses and the settings
 * menu item are throttled with stored timestamps.
 */
package com.torrono.mobile.jszs.sensor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;
import com.torrono.mobile.jszs.dialog.ApkUpgradeDialog;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.torrono.mobile.jszs.net.HttpHelper;
import com.torrono.mobile.jszs.net.reponse.GsgCheckApkUpgradeResponse;
import com.torrono.mobile.jszs.net.request.GsgCheckUpgradeRequest;
import com.torrono.mobile.jszs.setting.SettingActivity;

import com.torrono.mobile.jszs.AgreePolicyActivity;

import app.account.AccountHelper;
import app.activity.AppConfig;
import app.util.AppUpdater;
import app.util.PrefsUtils;

import util.NetworkUtil;

import java.util.Date;

public class SensorScanActivity extends AbsBaseNormalActivity {

    /**
     * Set in initParams; initView posts the delayed upgrade check on this view, so initParams has
     * to run first or that call throws on null.
     */
    public TextView statusView;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0, it
     * makes the first press only show the toast.
     */
    public long lastBackPressTime;
    /**
     * The one upgrade dialog currently held; showUpgradeDialog replaces it, and the download
     * callbacks update or dismiss it after checking it for null.
     */
    public ApkUpgradeDialog upgradeDialog;
    /**
     * Time of the last tap on the settings item, updated on every tap, including taps that were
     * ignored.
     */
    public long lastSettingClickTime;
    /**
     * Registered in a field initializer so registration happens before the activity starts, as
     * AndroidX requires; the granted or denied Boolean is passed to onCameraPermissionResult.
     */
    public ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            this::onCameraPermissionResult);

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sensor_scan;
    }

    @Override
    public void initView() {
        // Posting to the view runs checkUpgrade on the main thread no sooner than 1000 ms later,
        // once the screen is built.
        statusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpgrade();
            }
        }, 1000);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initParams() {
        statusView = findViewById(R.id.tv_status);
        setTitleText("体感控制器");
        // Clearing the navigation icon leaves the toolbar without an up arrow; leaving the screen
        // goes through onBackPressed instead.
        toolbar.setNavigationIcon(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTitle = "mb_gamepad_home_column";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sensor_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (R.id.item_setting == item.getItemId()) {
            long nowClickTime = new Date().getTime();
            // A tap less than 1000 ms after the previous tap is ignored, and the timestamp moves
            // on every tap. Taps at T, T+800 and T+1600 ms therefore open settings only once,
            // because each gap is 800 ms.
            if (nowClickTime - lastSettingClickTime > 1000) {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }

            lastSettingClickTime = nowClickTime;
        }

        // Every item, the settings item included, still falls through to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("CheckResult")
    public final void checkCameraPermission() {
        // Opens the scanner at once when camera access is already granted. Otherwise the
        // explanation dialog comes first, and the system prompt is only launched from that
        // dialog's confirm button.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            QRCodeActivity.start(this, null);
        } else {
            showCameraRationale();
        }
    }

    private void onCameraPermissionResult(Boolean result) {
        if (result) {
            QRCodeActivity.start(this, null);
        } else {
            // On denial, the positive button only closes this dialog; the negative button opens
            // this app's system details page, built from the package name, where the camera
            // permission can be turned on by hand.
            new MyAlertDialog.MyAlertDialogBuilder(this)
                    .setCancelable(false).setTitle("需要相机权限").setMessage("相机权限未开启，请前往系统设置中打开相机权限！")
                    .setPositiveButton("取消", (dialog, view) -> {
                        dialog.dismiss();
                    })
                    .setNegativeButton("去设置", (dialog, view) -> {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // Uses request code 4098 rather than the permission launcher; the
                        // permission is checked again on the next scan tap anyway.
                        startActivityForResult(intent, 4098);
                    }).build().show();
        }
    }

    public final void showCameraRationale() {
        // Shown before the system prompt. The negative button closes it and launches the
        // permission request; the positive button only closes it, so no request is made.
        new MyAlertDialog.MyAlertDialogBuilder(this)
                .setCancelable(false).setTitle("相机权限使用说明").setMessage("使用手机摄像头，用于拍照、拍视频、扫描二维码")
                .setPositiveButton("取消", (dialog, view) -> {
                    dialog.dismiss();
                })
                .setNegativeButton("好的", (dialog, view) -> {
                    dialog.dismiss();
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                }).build().show();
    }

    @Override
    public void onBackPressed() {
        // Presses at T and T+1200 ms exit the app. Presses at T and T+2000 ms show the toast again
        // and record the new time.
        long nowBackPressTime = new Date().getTime();
        // A second press within 1.5 seconds exits the app
        if (nowBackPressTime - lastBackPressTime < 1500) {
            // Returns right after exiting, so the default back behaviour never runs from this
            // method.
            AgreePolicyActivity.exitApp(null);
            return;
        }
        showToast("再按一次返回退出应用");
        lastBackPressTime = nowBackPressTime;
    }

    public void scan(View view) {
        // The View argument is ignored; scanning always goes through the permission check.
        checkCameraPermission();
    }

    public final void checkUpgrade() {
        Log.d("SensorScanActivity", "checkUpgrade() called");
        // Skips the check while AppUpdater reports a download in progress, so a running update is
        // not offered again.
        if (AppUpdater.downloading) return;

        GsgCheckUpgradeRequest request = new GsgCheckUpgradeRequest();
        // The version name and code sent to the server are fixed literals, the same values
        // AboutUsActivity sends and displays; the device code from AccountHelper goes in the mac
        // field.
        request.setApkVersion("1.22.00");
        request.setApkVersionCode(12200);
        request.setAppCode(AppConfig.appCode);
        request.setMac(AccountHelper.getInstance(this).getDeviceCode());
        request.setUpdateType("base");
        HttpHelper.getInstance().gsgCheckApkUpgrade(request, new HttpHelper.ResponseCallback<GsgCheckApkUpgradeResponse>() {
            @Override
            public void success(GsgCheckApkUpgradeResponse gsgCheckApkUpgradeResponse) {
                GsgCheckApkUpgradeResponse.DataBean data = gsgCheckApkUpgradeResponse.getData();
                // A reply without data counts as no update and shows nothing.
                if (data == null) return;
                if (AppUpdater.needsUpdate(SensorScanActivity.this, data.getApkVersion())) {
                    String updateStrategy = data.getUpdateStrategy();
                    // advise gives a dialog the user can dismiss; force and user give one that
                    // cannot be dismissed. Any other strategy, null included, shows nothing.
                    if ("advise".equals(updateStrategy)) {
                        showUpgradeDialog(data.getApkUrl(), data.getDescription(), true);
                    } else if ("force".equals(updateStrategy) || "user".equals(updateStrategy)) {
                        showUpgradeDialog(data.getApkUrl(), data.getDescription(), false);
                    }
                }
            }

            @Override
            public void failure(String msg) {
                // Failures are only logged; nothing is shown and no retry is scheduled.
                Log.i("SensorScanActivity", "检查更新失败");
            }
        });
    }

    public final void showUpgradeDialog(String apkUrl, String updateDescription, boolean cancelable) {
        // Dismissing the old dialog before creating a new one keeps a single dialog on screen, and
        // in the field the download callbacks write to.
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        upgradeDialog = new ApkUpgradeDialog(this);
        upgradeDialog.setTitleText(updateDescription);
        upgradeDialog.setDismissible(cancelable);
        // The listener ignores the dialog and view and does not dismiss the dialog itself, so the
        // download callbacks can keep writing progress into it.
        upgradeDialog.setUpgradeListener((dialog, view) -> onUpgradeConfirmed(apkUrl, dialog, view));
        upgradeDialog.show();
    }

    private void onUpgradeConfirmed(String apkUrl, Dialog dialog, View view) {
        checkNetworkBeforeDownload(apkUrl);
    }

    public final void checkNetworkBeforeDownload(String apkUrl) {
        // Network type 1 is Wi-Fi
        if (1 == NetworkUtil.getNetworkType(this)) {
            downloadApk(apkUrl);
        } else {
            // Off Wi-Fi, the stored isUseMobile flag decides. Once the user agrees it is saved as
            // true, and AboutUsActivity reads the same key, so neither screen asks again.
            boolean isUseMobile = PrefsUtils.getBoolean(this, "isUseMobile", false);
            if (isUseMobile) {
                downloadApk(apkUrl);
            } else {
                // Here the positive button cancels, and the negative button saves the consent and
                // starts the download.
                new MyAlertDialog.MyAlertDialogBuilder(this)
                        .setMessage("当前网络非wifi，可能会产生流量费，是否继续？")
                        .setPositiveButton("取消", (dialog, view) -> {
                            dialog.dismiss();
                        })
                        .setNegativeButton("继续", (dialog, view) -> {
                            dialog.dismiss();
                            PrefsUtils.putBoolean(this, "isUseMobile", true);
                            downloadApk(apkUrl);
                        }).build().show();
            }
        }
    }

    public final void downloadApk(String apkUrl) {
        // Every callback that touches the dialog hops to the main thread with runOnUiThread.
        // Inside the listener, this is the listener itself, so the method references reach the
        // private helpers declared below.
        AppUpdater.downloadApk(this, apkUrl, new AppUpdater.UpdateListener() {
            @Override
            public void onProgress(int percent, int currentLength, int totalLength) {
                runOnUiThread(() -> updateUpgradeProgress(percent));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onComplete() {
                runOnUiThread(this::dismissUpgradeDialog);
            }

            @Override
            public void onStart() {
                runOnUiThread(this::showDownloadingStatus);
            }

            private void showDownloadingStatus() {
                if (upgradeDialog != null) {
                    // On start, the dialog's button text is switched to the downloading label.
                    upgradeDialog.setButtonText("下载中");
                }
            }

            private void updateUpgradeProgress(int percent) {
                if (upgradeDialog != null) {
                    // percent is passed straight to the dialog's progress setter.
                    upgradeDialog.setProgressValue(percent);
                }
            }

            private void dismissUpgradeDialog() {
                if (upgradeDialog != null) {
                    // On completion the dialog is dismissed, but the field still points at it
                    // until showUpgradeDialog replaces it.
                    upgradeDialog.dismiss();
                }
            }
        });
    }
}
