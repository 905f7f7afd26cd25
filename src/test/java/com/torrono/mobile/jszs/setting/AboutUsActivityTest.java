/*
 * Tests the About screen's version check and APK download against the ApiServer from
 * TestSupport.api. setUp already allows mobile data and package installs, so downloads start
 * without a prompt. The tests cover the check on open and on the button, a forced upgrade with its
 * progress dialog, attaching to a download started from the home screen, and a download whose URL
 * fails.
 */
package com.torrono.mobile.jszs.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.dialog.ApkUpgradeProgressDialog;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.torrono.mobile.jszs.sensor.SensorScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.net.URI;

import app.util.AppUpdater;
import app.util.PrefsUtils;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.api();
        // Storing the mobile-data choice up front keeps the mobile-data dialog out of nextDialog's
        // way.
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "isUseMobile", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowDialog.reset();
    }

    private static String text(Object screen, int id) {
        // Picks findViewById by type, so one helper reads text from the activity or from any
        // dialog.
        TextView view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((AboutUsActivity) screen).findViewById(id);
        return view.getText().toString();
    }

    private static Dialog nextDialog() throws Exception {
        // Returns the latest dialog of any kind, so it depends on ShadowDialog having been reset
        // before the dialog is expected.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checksOnOpenAndOnTheButton() throws Exception {
        api.latestVersion = "1.22.00";
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.22.00", text(about, R.id.tv_version));
        TestSupport.until(() -> ShadowToast.showedCustomToast("亲，当前为最新版本！", R.id.toast_notice_tv));
        assertTrue(ShadowToast.showedCustomToast("亲，当前为最新版本！", R.id.toast_notice_tv));

        api.latestVersion = "1.23.00";
        api.updateStrategy = "advise";
        // The button reruns the check with the new version, and this time it offers the update.
        about.findViewById(R.id.btInitialize).performClick();
        Dialog offer = nextDialog();
        assertEquals("亲，有新版本啦！", text(offer, R.id.tv_title));
        assertEquals(api.description, text(offer, R.id.tv_message));
        assertEquals("立即更新", text(offer, R.id.btn_right));
    }

    @Test
    public void upgradeDownloadsWithProgressThenInstalls() throws Exception {
        api.latestVersion = "1.23.00";
        api.updateStrategy = "force";
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Dialog offer = nextDialog();
        offer.findViewById(R.id.btn_right).performClick();
        TestSupport.until(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("content://com.torrono.mobile.jszs.fileProvider/apk/jszs-1.23.00.apk", install.getDataString());

        // Once the install intent exists, the latest dialog is the progress dialog; it must end
        // dismissed, showing 100% of 0.2MB, and it cannot be cancelled.
        ApkUpgradeProgressDialog progress = (ApkUpgradeProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.until(() -> !progress.isShowing());
        assertEquals("正在下载新版本", text(progress, R.id.title));
        assertEquals("100%", text(progress, R.id.tv_progress_percent));
        assertEquals("0.2MB", text(progress, R.id.tv_total_size));
        assertFalse(shadowOf(progress).isCancelable());
    }

    @Test
    public void aRunningDownloadIsShownAndInstallsAndAFailedOneEnds() throws Exception {
        api.latestVersion = "1.23.00";
        api.updateStrategy = "force";
        SensorScanActivity home = Robolectric.buildActivity(SensorScanActivity.class).setup().get();
        Dialog upgrade = nextDialog();
        // A slow client, let in first, holds the stand-in's one request thread: the download waits until it leaves.
        AboutUsActivity about;
        // The slow socket writes a partial request line and holds it for 200 ms before the click,
        // keeping the server busy. Closing it at the end of the try block frees the server so the
        // download can finish.
        try (Socket slow = new Socket("127.0.0.1", URI.create(api.baseUrl()).getPort())) {
            slow.getOutputStream().write("GET /".getBytes());
            Thread.sleep(200);
            upgrade.findViewById(R.id.tv_upgrade).performClick();
            TestSupport.until(() -> AppUpdater.downloading);
            // An About screen opened while the download runs shows its progress bar and registers
            // its listener as AppUpdater.listener.
            about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            assertTrue(about.findViewById(R.id.pb_download).isShown());
            assertSame(about.downloadListener, AppUpdater.listener);
        }
        // The install is started from home, the activity that began the download, not from the
        // About screen; the About screen's bar hides afterwards.
        TestSupport.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("content://com.torrono.mobile.jszs.fileProvider/apk/jszs-1.23.00.apk", install.getDataString());
        assertFalse(about.findViewById(R.id.pb_download).isShown());

        ShadowDialog.reset();
        // A path the server does not serve makes the download fail: its progress dialog is shown,
        // then dismissed, and the downloading flag is cleared.
        about.downloadApk(api.baseUrl() + "gone/jszs.apk");
        Dialog progress = nextDialog();
        TestSupport.until(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertFalse(AppUpdater.downloading);
    }
}
