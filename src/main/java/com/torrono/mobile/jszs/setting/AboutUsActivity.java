/*
 * Version screen that shows the build version and asks the server for an upgrade on open and on
 * each tap of its button, reporting the outcome in toasts. A newer version leads to an optional or
 * a required update dialog, then a Wi-Fi or mobile-data check, then AppUpdater.downloadApk, whose
 * listener drives a progress dialog and the inline progress bar. If a download is already running
 * when a check starts, no request is sent; downloadListener is attached to that download so the
 * bar follows it. Most steps check isFinishing first, so nothing new appears on a closing screen.
 */
package com.torrono.mobile.jszs.setting;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.BaseActivity;
import com.torrono.mobile.jszs.dialog.ApkUpgradeProgressDialog;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.torrono.mobile.jszs.net.HttpHelper;
import com.torrono.mobile.jszs.net.reponse.GsgCheckApkUpgradeResponse;
import com.torrono.mobile.jszs.net.request.GsgCheckUpgradeRequest;

import app.account.AccountHelper;
import app.activity.AppConfig;
import app.util.AppUpdater;
import app.util.PrefsUtils;

import util.NetworkUtil;

public class AboutUsActivity extends BaseActivity {
    public TextView versionText;
    public TextView checkUpdateButton;
    public ProgressBar downloadProgressBar;
    /**
     * Created anew by showProgress on each download start, which dismisses any earlier dialog
     * first; on completion or failure it is dismissed but not cleared.
     */
    public ApkUpgradeProgressDialog progressDialog;
    /**
     * Handed to AppUpdater.setListener when a download is already running, so this screen's bar
     * follows that download; it only updates and hides the bar and never touches the progress
     * dialog.
     */
    public AppUpdater.UpdateListener downloadListener = new AppUpdater.UpdateListener() {
        @Override
        public void onProgress(int percent, int currentLength, int totalLength) {
            if (downloadProgressBar != null) {
                downloadProgressBar.setProgress(percent);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onComplete() {
            // Called on the download thread
            runOnUiThread(() -> {
                if (downloadProgressBar != null) {
                    downloadProgressBar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onStart() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        defaultTitle = "mb_about_us_column";
        initAboutUsViews();
        // true means the result is reported in a toast, even on the automatic check at open.
        checkUpgrade(true);
    }

    public final void initAboutUsViews() {
        setTitleText("版本信息");
        versionText = findViewById(R.id.tv_version);
        // The version label is a literal and has to match the version sent in checkUpgrade and the
        // one shown in SettingActivity.
        versionText.setText("Version 1.22.00");
        downloadProgressBar = findViewById(R.id.pb_download);
        checkUpdateButton = findViewById(R.id.btInitialize);
        checkUpdateButton.setOnClickListener(this::onCheckUpdateClicked);
    }

    private void onCheckUpdateClicked(View view) {
        checkUpgrade(true);
    }

    public final void checkUpgrade(boolean isTip) {
        // A download is already running: show its progress instead of checking again
        if (AppUpdater.downloading) {
            // Requires initAboutUsViews to have run, because the bar is found there. setListener
            // points AppUpdater's callbacks at this screen's downloadListener.
            downloadProgressBar.setVisibility(View.VISIBLE);
            AppUpdater.setListener(downloadListener);
            return;
        }

        // Same request fields as the check in SensorScanActivity: fixed version name and code, app
        // code, device code and the base update type.
        GsgCheckUpgradeRequest upgradeRequest = new GsgCheckUpgradeRequest();
        upgradeRequest.setApkVersion("1.22.00");
        upgradeRequest.setApkVersionCode(12200);
        upgradeRequest.setAppCode(AppConfig.appCode);
        upgradeRequest.setMac(AccountHelper.getInstance(this).getDeviceCode());
        upgradeRequest.setUpdateType("base");
        HttpHelper.getInstance().gsgCheckApkUpgrade(upgradeRequest, new HttpHelper.ResponseCallback<GsgCheckApkUpgradeResponse>() {
            @Override
            public void success(GsgCheckApkUpgradeResponse gsgCheckApkUpgradeResponse) {
                // Outcomes: with data and no newer version, the up-to-date toast; a newer version,
                // a dialog picked by strategy; no data with code 10005, the up-to-date toast too;
                // no data with any other code, the server's text. Toasts need isTip and an
                // activity that is not finishing.
                if (gsgCheckApkUpgradeResponse.getData() != null) {
                    String apkVersion = gsgCheckApkUpgradeResponse.getData().getApkVersion();
                    boolean isNewVersion = AppUpdater.needsUpdate(AboutUsActivity.this, apkVersion);
                    if (!isNewVersion) {
                        if (isTip && !isFinishing()) {
                            showToast("亲，当前为最新版本！");
                        }
                        return;
                    }

                    String updateStrategy = gsgCheckApkUpgradeResponse.getData().getUpdateStrategy();
                    // An empty strategy on a newer version is reported as up to date and opens no
                    // dialog, because it matches neither branch below.
                    if (TextUtils.isEmpty(updateStrategy) && isTip && !isFinishing()) {
                        showToast("亲，当前为最新版本！");
                    }
                    // The checks are separate ifs, but the strategy strings differ, so at most one
                    // dialog opens.
                    if ("advise".equals(updateStrategy) && !isFinishing()) {
                        showOptionalUpdateDialog(gsgCheckApkUpgradeResponse.getData().getApkUrl(), gsgCheckApkUpgradeResponse.getData().getDescription());
                    }
                    if (("force".equals(updateStrategy) || "user".equals(updateStrategy)) && !isFinishing()) {
                        showForceUpdateDialog(gsgCheckApkUpgradeResponse.getData().getApkUrl(), gsgCheckApkUpgradeResponse.getData().getDescription());
                    }
                } else if (gsgCheckApkUpgradeResponse.getCode() == 10005) {
                    if (isTip && !isFinishing()) {
                        showToast("亲，当前为最新版本！");
                    }
                } else if (isTip && !isFinishing()) {
                    showToast(gsgCheckApkUpgradeResponse.getText());
                }
            }

            @Override
            public void failure(String msg) {
                // A network failure is only logged; no toast appears even when isTip is true.
                Log.i("AboutUsActivity", "检查更新失败");
            }
        });
    }

    public final void showOptionalUpdateDialog(String apkUrl, String description) {
        // The positive button postpones and only closes; the negative button goes on to the
        // network check unless the activity is finishing.
        new MyAlertDialog.MyAlertDialogBuilder(this)
                .setTitle("亲，有新版本啦！")
                .setMessage(description)
                .setPositiveButton("以后再说", (dialog, view) -> {
                    dialog.dismiss();
                })
                .setNegativeButton("立即更新", (dialog, view) -> {

                    dialog.dismiss();
                    if (!isFinishing()) {
                        checkNetworkBeforeDownload(apkUrl);
                    }
                }).build().show();
    }

    public final void checkNetworkBeforeDownload(String apkUrl) {
        // ConnectivityManager.TYPE_WIFI is 1, the same value SensorScanActivity compares against.
        if (ConnectivityManager.TYPE_WIFI == NetworkUtil.getNetworkType(this)) {
            if (!isFinishing()) {
                downloadApk(apkUrl);
            }
        } else {
            // The isUseMobile preference is shared with SensorScanActivity, so agreeing once on
            // either screen skips this prompt on both.
            boolean isUseMobile = PrefsUtils.getBoolean(this, "isUseMobile", false);
            if (isUseMobile) {
                if (!isFinishing()) {
                    downloadApk(apkUrl);
                }
            } else {
                new MyAlertDialog.MyAlertDialogBuilder(this)
                        .setMessage("当前网络非Wifi，可能会产生流量费是否继续？")
                        .setPositiveButton("取消", (dialog, view) -> {
                            dialog.dismiss();
                        })
                        .setNegativeButton("继续", (dialog, view) -> {
                            dialog.dismiss();
                            PrefsUtils.putBoolean(this, "isUseMobile", true);
                            if (!isFinishing()) {
                                downloadApk(apkUrl);
                            }
                        }).build().show();
            }
        }
    }

    public final void showForceUpdateDialog(String apkUrl, String description) {
        // Cancelable, with a single upgrade button and the message aligned to the start; closing
        // it without tapping upgrade means no download starts.
        new MyAlertDialog.MyAlertDialogBuilder(this).setTitle("亲，有新版本啦！").setCancelable(true).setGravity(View.TEXT_ALIGNMENT_TEXT_START)
                .setMessage(description)
                .setNegativeButton("升级", (dialog, view) -> {
                    dialog.dismiss();
                    if (!isFinishing()) {
                        checkNetworkBeforeDownload(apkUrl);
                    }
                }).build().show();
    }

    public final void downloadApk(String apkUrl) {
        // Callbacks arrive from the download thread, so each UI update is posted with
        // runOnUiThread. Inside the listener, this is the listener itself, so the method
        // references reach the private helpers below.
        AppUpdater.downloadApk(this, apkUrl, new AppUpdater.UpdateListener() {
            @Override
            public void onProgress(int percent, int currentLength, int totalLength) {
                runOnUiThread(() -> updateProgress(percent, currentLength, totalLength));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure() {
                // Failure dismisses the progress dialog but leaves the inline bar as it was.
                runOnUiThread(this::dismissProgress);
            }

            @Override
            public void onComplete() {
                // Completion closes the dialog and hides the inline bar.
                runOnUiThread(this::hideProgress);
            }

            private void hideProgress() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (downloadProgressBar != null) {
                    downloadProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart() {
                runOnUiThread(this::showProgress);
            }

            // Updates both the dialog, with the percentage and byte counts, and the inline bar.
            private void updateProgress(int percent, int currentLength, int totalLength) {
                if (progressDialog != null) {
                    progressDialog.setProgressValue(percent);
                    progressDialog.setLoadedSize(currentLength);
                    progressDialog.setTotalSize(totalLength);
                }
                if (downloadProgressBar != null) {
                    downloadProgressBar.setProgress(percent);
                }
            }

            // Any earlier dialog is dismissed first so repeated starts don't stack dialogs; the
            // title and message come from string resources.
            private void showProgress() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new ApkUpgradeProgressDialog(AboutUsActivity.this);
                progressDialog.setTitleText(getResources().getString(R.string.upgrade_progress_title));
                progressDialog.setMessageText(getResources().getString(R.string.upgrade_progress_message));
                progressDialog.show();
            }

            private void dismissProgress() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
