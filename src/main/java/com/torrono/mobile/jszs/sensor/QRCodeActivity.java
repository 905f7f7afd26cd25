/*
 * Scans a QR code with the camera, turns its contents into a connection target, connects to it and
 * hands off to the next screen once connected. onScanQRCodeSuccess parses either a URL query or a
 * JSON object. A type "1" code with pomelo details goes through CommunicateManager, whose result
 * arrives as a DeviceConnectEvent on the EventBus; a plain ip and port go through connectKcp,
 * whose result arrives on a KCPManager listener. Both paths store the role in connectInfo on
 * success and finish the activity. On failure they show a retry dialog or restart spotting after 3
 * seconds.
 */
package com.torrono.mobile.jszs.sensor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.torrono.gamepad.CommunicateManager;
import com.torrono.gamepad.event.DeviceConnectEvent;
import com.torrono.gamepad.manager.KCPManager;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.BaseActivity;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;

import app.activity.AppConfig;

import model.ConnectInfo;

import app.util.UrlUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.gyf.immersionbar.ImmersionBar;

public class QRCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    public static final String TAG = QRCodeActivity.class.getSimpleName();
    public ZXingView scanView;
    /**
     * Target built from the latest scan; the connection callbacks read it to store the role and
     * skip the hand-off when it is null.
     */
    public ConnectInfo connectInfo;
    public String sourcePage;
    public ImageView backButton;
    /**
     * Created by the first connectKcp call and reused afterwards, so repeated attempts do not
     * register duplicate listeners.
     */
    public KCPManager.KcpEventListener kcpListener;

    /**
     * The source string travels as the "source_page" extra, which onCreate reads back into
     * sourcePage.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("source_page", source);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, String source) {
        Intent intent = new Intent(activity, QRCodeActivity.class);
        intent.putExtra("source_page", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mj_activity_scan);
        // This registration lets onConnectEvent receive DeviceConnectEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_FULLSCREEN);
        // On Android P and later the window attributes are read, set to short-edges cutout mode and
        // written back, because changes to lp alone are not applied until setAttributes is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        ImmersionBar.with(this).fitsSystemWindows(false).transparentStatusBar().statusBarDarkFont(false).fullScreen(true).init();
        sourcePage = getIntent().getStringExtra("source_page");
        scanView = findViewById(R.id.zxingview);
        backButton = findViewById(R.id.back_button);
        scanView.setDelegate(this);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scanView != null) {
            // The camera start is queued on the view's message queue rather than run directly, so
            // it runs after the current main-thread work. onStop stops the camera again, so it is
            // held only while the activity is visible.
            scanView.post(this::resumeScanning);
        }
    }

    private void resumeScanning() {
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        // The KCP listener is detached here as well as on success, so no connection callback
        // reaches this screen's UI after it leaves the foreground.
        if (kcpListener != null) {
            KCPManager.getInstance().removeKcpEventListener(kcpListener);
            kcpListener = null;
        }
        if (scanView != null) {
            scanView.stopCamera();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        kcpListener = null;
        // Clearing all pending callbacks on toolbar's handler drops the 3-second delayed rescans,
        // which would otherwise call into scanView after its onDestroy.
        toolbar.getHandler().removeCallbacksAndMessages(null);
        scanView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String formatResult) {
        Log.i(TAG, "result:" + formatResult);
        vibrate();
        // U+FEFF byte order mark characters are stripped first, because one at the start would
        // make the startsWith check fail.
        formatResult = formatResult.replace("\uFEFF", "");
        if (formatResult.startsWith("http") || formatResult.startsWith("https")) {
            Map<String, String> paramsMap = UrlUtils.parseQueryParams(formatResult);
            if (!TextUtils.isEmpty(paramsMap.get("type")) && paramsMap.get("type").equals("1")) {
                String kcpServerIp = paramsMap.get("ip");
                String kcpServerPort = paramsMap.get("port");
                String pomeloIp = paramsMap.get("pip");
                String pomeloPort = paramsMap.get("pport");
                String pomeloRoomId = paramsMap.get("rmId");
                String pomeloRouteId = paramsMap.get("rtId");
                String entry = paramsMap.get("entry");
                // The literal "undefined" counts as empty here and in the pomelo checks below, so
                // a placeholder never overwrites AppConfig.entry or the pomelo settings.
                if (!TextUtils.isEmpty(entry) && !"undefined".equals(entry)) {
                    AppConfig.entry = entry;
                }
                connectInfo = new ConnectInfo(kcpServerIp, kcpServerPort);
                // The pomelo address is taken only as a pair, with a port other than "0"; room and
                // route ids are likewise set together or not at all.
                if (!TextUtils.isEmpty(pomeloIp) && !"undefined".equals(pomeloIp) &&
                        !TextUtils.isEmpty(pomeloPort) && !"0".equals(pomeloPort)) {
                    connectInfo.setPomeloIp(pomeloIp);
                    connectInfo.setPomeloPort(pomeloPort);
                }
                if (!TextUtils.isEmpty(pomeloRoomId) && !"undefined".equals(pomeloRoomId) &&
                        !TextUtils.isEmpty(pomeloRouteId) && !"undefined".equals(pomeloRouteId)) {
                    connectInfo.setPomeloRoomId(pomeloRoomId);
                    connectInfo.setPomeloRouteId(pomeloRouteId);
                }
                Log.e("gpj", "kcpServerIp:" + kcpServerIp + " kcpServerPort:" + kcpServerPort + " pomeloIp:" + pomeloIp + " pomeloPort:" +
                        pomeloPort + " pomeloRoomId:" + pomeloRoomId + " pomeloRouteId:" + pomeloRouteId);
                // When hasPomelo is true, the result comes back through onConnectEvent; otherwise
                // it comes through the listener that connectKcp installs. A missing or non-numeric
                // port is reported as in the JSON path below.
                try {
                    if (connectInfo.hasPomelo()) {
                        connectCommunicate(connectInfo.getKcpServerIp(), connectInfo.getKcpServerPort(), connectInfo.getPomeloIp(),
                                connectInfo.getPomeloPort(), connectInfo.getPomeloRoomId(), connectInfo.getPomeloRouteId());
                    } else {
                        connectKcp(connectInfo.getKcpServerIp(), connectInfo.getKcpServerPort());
                    }
                } catch (NumberFormatException e) {
                    dismissLoadingDialog();
                    showToast("暂无法识别");
                    toolbar.postDelayed(this::showScanRectOnError, 3000);
                }
            } else {
                showToast("暂无法识别");
                toolbar.postDelayed(this::showScanRectOnUnknown, 3000);
            }
        } else if (UrlUtils.isValidJson(formatResult)) {
            try {
                JSONObject jsonObject = new JSONObject(formatResult);

                // getString throws when a key is missing, so a JSON code without type, ip or port
                // lands in the catch block and spotting restarts after 3 seconds.
                if ("1".equals(jsonObject.getString("type"))) {

                    String ip = jsonObject.getString("ip");
                    String port = jsonObject.getString("port");
                    connectInfo = new ConnectInfo(ip, port);
                    // An empty ip or port still replaces connectInfo but starts no connection; it
                    // is reported and spotting restarts after 3 seconds.
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                        connectKcp(ip, port);
                    } else {
                        showToast("暂无法识别");
                        toolbar.postDelayed(this::showScanRectOnUnknown, 3000);
                    }
                } else {
                    showToast("暂无法识别");
                    toolbar.postDelayed(this::showScanRectOnUnknown, 3000);
                }

            } catch (Exception e) {
                dismissLoadingDialog();
                showToast("暂无法识别");
                toolbar.postDelayed(this::showScanRectOnError, 3000);
            }
        } else {
            showToast("暂无法识别");
            toolbar.postDelayed(this::showScanRectOnUnknown, 3000);
        }
    }

    public final void connectCommunicate(String ip, String port, String pomeloIp, String pomeloPort, String roomId, String routeId) {
        CommunicateManager.getInstance().connect(ip, port, pomeloIp, pomeloPort, roomId, routeId);
        // onConnectEvent hides this loading indicator again, whichever way the connection ends.
        showLoadingDialog(this, false);
    }

    private void showScanRectOnUnknown() {
        scanView.startSpotAndShowRect();
    }

    private void showScanRectOnError() {
        scanView.startSpotAndShowRect();
    }

    /**
     * Every call shows the loading indicator and starts a new connection; the port must be
     * numeric, because Integer.parseInt throws NumberFormatException otherwise.
     */
    public final void connectKcp(String ip, String port) {
        if (kcpListener == null) {
            kcpListener = new KCPManager.KcpEventListener() {
                @Override
                public void onConnectFailed(boolean retry) {
                    dismissLoadingDialog();
                    // With retry true, a dialog lets the user close the screen or restart spotting
                    // for a fresh scan. With retry false, the session is reported as full and
                    // spotting restarts after 3 seconds.
                    if (retry) {
                        // These lambdas resolve to the listener's own dismissAndClose and
                        // dismissAndRescan rather than the activity's, so cancelling also removes
                        // this listener before finishing.
                        new MyAlertDialog.MyAlertDialogBuilder(QRCodeActivity.this)
                                .setTitle("请确保手机和电视在同一网络中")
                                .setCancelable(false)
                                .setPositiveButton("取消", (dialog, which) -> dismissAndClose(dialog, which))
                                .setNegativeButton("重新连接", (dialog, which) -> dismissAndRescan(dialog, which))
                                .build()
                                .show();
                    } else {
                        showToast("连接人数已满");
                        toolbar.postDelayed(this::restartSpotScan, 3000);
                    }
                }

                @Override
                public void onConnectSuccess(int devId) {
                    showToast("连接成功");
                    dismissLoadingDialog();
                    // Removing the listener before finish keeps later KCP events away from the
                    // finished activity; SensorActivity gets the role as devId along with the ip and
                    // port.
                    KCPManager.getInstance().removeKcpEventListener(kcpListener);
                    if (connectInfo != null) {
                        connectInfo.setRole(devId);
                        SensorActivity.start(QRCodeActivity.this, devId, ip, port);
                    }
                    finish();
                }

                @Override
                public void onRawData(byte[] data) {
                }

                @Override
                public void onDataTypeChanged(int type) {
                }

                @Override
                public void onDisconnected(boolean userExit) {
                    dismissLoadingDialog();
                }

                @Override
                public void onHeartBeat(long timeMillis) {
                }

                private void dismissAndClose(Dialog dialog, View v) {
                    dialog.dismiss();
                    KCPManager.getInstance().removeKcpEventListener(kcpListener);
                    finish();
                }

                private void dismissAndRescan(Dialog dialog, View v) {
                    dialog.dismiss();
                    scanView.startSpotAndShowRect();
                }

                private void restartSpotScan() {
                    scanView.startSpotAndShowRect();
                }
            };
            KCPManager.getInstance().addKcpEventListener(kcpListener);
        }
        showLoadingDialog(this, false);
        KCPManager.getInstance().startConnect(ip, Integer.parseInt(port));
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = scanView.getScanBoxView().getTipText();
        // The darkness hint is added at most once. When light returns, it is cut off with
        // everything after it, so "Scan code\n<hint>" goes back to "Scan code".
        if (isDark) {
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                scanView.getScanBoxView().setTipText(tipText + "\n环境过暗，请打开闪光灯");
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                int index = tipText.indexOf("\n环境过暗，请打开闪光灯");
                tipText = tipText.substring(0, index);
                scanView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    /**
     * 震动
     */
    public final void vibrate() {
        // Vibrates for 200 ms to confirm a scan, which needs the VIBRATE permission.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    /**
     * Used by the timeout dialog in onConnectEvent; unlike the listener's version, it does not
     * touch KCPManager.
     */
    private void dismissAndClose(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    private void dismissAndRescan(Dialog dialog, View v) {
        dialog.dismiss();
        scanView.startSpotAndShowRect();
    }

    private void restartSpotScan() {
        scanView.startSpotAndShowRect();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the toast, dialog and activity
     * start here can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(DeviceConnectEvent event) {
        Log.e("gpj", "onConnectEvent---success:" + event.success + ", timeout:" + event.isTimeout);
        dismissLoadingDialog();
        // On success this path opens HummingbirdActivityOld with the whole connectInfo, while the
        // KCP path opens SensorActivity.
        if (event.success) {
            showToast("连接成功");
            if (connectInfo != null) {
                connectInfo.setRole(event.role);
                HummingbirdActivityOld.start(this, connectInfo);
            }
            finish();
        } else {
            // A timeout offers cancel or rescan; any other failure is reported as a full session,
            // and spotting restarts after 3 seconds.
            if (event.isTimeout) {
                new MyAlertDialog.MyAlertDialogBuilder(this)
                        .setTitle("连接超时")
                        .setCancelable(false)
                        .setPositiveButton("取消", (dialog, which) -> dismissAndClose(dialog, which))
                        .setNegativeButton("重新连接", (dialog, which) -> dismissAndRescan(dialog, which))
                        .build()
                        .show();

            } else {
                showToast("连接人数已满");
                toolbar
                        .postDelayed(this::restartSpotScan, 3000);
            }
        }
    }
}
