/*
 * Tests the upgrade check that SensorScanActivity runs on open, against the ApiServer from
 * TestSupport.api, whose latestVersion and updateStrategy each test sets. setUp makes 1.23.00 the
 * latest version and lets the app request package installs, so an install activity can be started.
 * prompt opens the home screen and waits for its dialog, and installIntent waits for the started
 * install activity. The tests cover how the strategy shapes the dialog, the mobile-data question
 * before a download, and the paths that download without asking.
 */
package com.torrono.mobile.jszs.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.dialog.ApkUpgradeDialog;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import app.util.AppUpdater;
import app.util.PrefsUtils;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradePromptTest {
    private ApiServer api;
    /**
     * Set by prompt or by a test directly, and read by installIntent.
     */
    private SensorScanActivity home;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.api();
        api.latestVersion = "1.23.00";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** Opens the home screen and returns the dialog its upgrade check shows after 1 s, if any. */
    private Dialog prompt(String strategy) throws Exception {
        api.updateStrategy = strategy;
        // Clears the record of the latest dialog, so one left from an earlier prompt call is not
        // returned.
        ShadowDialog.reset();
        home = Robolectric.buildActivity(SensorScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // After 900 ms of looper time no dialog may show yet; only then does the test wait for
        // one, which pins the delay to about one second.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private Intent installIntent() throws Exception {
        // The start comes from a download thread, so the test polls with peek; idle then runs any
        // main-thread work queued with it before getNextStartedActivity takes and removes the
        // intent.
        TestSupport.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void promptFollowsTheUpdateStrategy() throws Exception {
        Dialog advise = prompt("advise");
        // With "advise" the dialog can be cancelled and shows its close icon; the "force" and
        // "user" strategies take away both.
        assertTrue(advise instanceof ApkUpgradeDialog && advise.isShowing());
        assertEquals(api.description, text(advise, R.id.tv_upgrade_description));
        assertTrue(shadowOf(advise).isCancelable());
        assertTrue(advise.findViewById(R.id.iv_close).isShown());
        for (String strategy : new String[] {"force", "user"}) {
            Dialog required = prompt(strategy);
            assertFalse(shadowOf(required).isCancelable());
            assertFalse(required.findViewById(R.id.iv_close).isShown());
        }
        // Up to date: the reply says so, and once it is handled no dialog shows.
        api.latestVersion = "1.22.00";
        ShadowDialog.reset();
        Robolectric.buildActivity(SensorScanActivity.class).setup();
        // Waits for the OkHttp log line for the reply, then sleeps and idles so any dialog posted
        // from handling that reply would already be showing.
        TestSupport.until(() -> ShadowLog.getLogsForTag("OkHttp").stream().anyMatch(l -> l.msg.contains("当前已是最新版本")));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void confirmAsksAboutMobileDataThenDownloadsAndInstalls() throws Exception {
        Dialog upgrade = prompt("force");
        // With no wifi network set up, the upgrade click first asks about mobile data.
        upgrade.findViewById(R.id.tv_upgrade).performClick();
        MyAlertDialog mobile = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前网络非wifi，可能会产生流量费，是否继续？", text(mobile, R.id.tv_message));
        mobile.findViewById(R.id.btn_right).performClick();
        // Choosing the right button stores isUseMobile as true before the download starts.
        assertTrue(PrefsUtils.getBoolean(home, "isUseMobile", false));

        Intent install = installIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.torrono.mobile.jszs.fileProvider/apk/jszs-1.23.00.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK lands in the cache directory under a name with the version, larger than 200 KiB,
        // and is offered through the file provider's content URI.
        assertTrue(new File(home.getCacheDir(), "jszs-1.23.00.apk").length() > 200 * 1024);
        assertEquals("下载中", text(upgrade, R.id.tv_upgrade));
        assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.pb_upgrade)).getProgress());
        // At the end the upgrade dialog shows the "下载中" label with full progress and has been
        // dismissed.
        assertFalse(upgrade.isShowing());
        // The download thread clears the flag just after it starts the install.
        TestSupport.until(() -> !AppUpdater.downloading);
    }

    @Test
    public void wifiOrTheStoredChoiceDownloadsWithoutAsking() throws Exception {
        String apkUrl = api.baseUrl() + "apk/jszs-1.23.00.apk";
        home = Robolectric.buildActivity(SensorScanActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On wifi checkNetworkBeforeDownload starts the download without asking, because
        // ShadowDialog was reset just before.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowDialog.reset();
        home.checkNetworkBeforeDownload(apkUrl);
        assertEquals(Intent.ACTION_VIEW, installIntent().getAction());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On mobile data, a stored isUseMobile of true also skips the question.
        PrefsUtils.putBoolean(home, "isUseMobile", true);
        // installs not yet allowed for the app: the install permission is asked for first
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        home.checkNetworkBeforeDownload(apkUrl);
        assertEquals(Intent.ACTION_VIEW, installIntent().getAction());
        // The reset at the top means this covers both downloads: neither showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
