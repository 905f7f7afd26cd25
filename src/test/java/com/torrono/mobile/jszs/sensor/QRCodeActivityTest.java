/*
 * Drives the QR scanning flow under Robolectric: first the permission steps on SensorScanActivity,
 * then QRCodeActivity fed decoded text through spotText, connecting over the KCPManager singleton
 * to a TvPeer on a free local port. Scanner tests build the screen through openScanner, so the
 * controller stays null in the test that never opens it, and tearDown closes whatever was made.
 * Results are read from toasts, the latest MyAlertDialog and the next started activity.
 * Main-looper time is run forward to play out the three-second pause before spotting restarts and
 * the connect timeout.
 */
package com.torrono.mobile.jszs.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.torrono.gamepad.manager.KCPManager;
import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import app.activity.AppConfig;
import standin.TvPeer;

/** The scan screen: from the home screen's scan button to a KCP connection with the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    /**
     * KCPManager is a singleton, so a link left open would carry into the next test; tearDown
     * disconnects it.
     */
    private final KCPManager kcp = KCPManager.getInstance();
    private TvPeer peer;
    private ActivityController<QRCodeActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port; tests read it back with getPort.
        peer = new TvPeer(0);
    }

    @After
    public void tearDown() {
        // The controller is null when a test never opens the scanner.
        if (controller != null) controller.destroy();
        if (kcp.isConnected()) kcp.disConnect(true);
        // 100 ms of looper time lets work posted by the disconnect run before the peer closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        peer.close();
    }

    private QRCodeActivity openScanner() {
        controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        // Runs work the screen posts while starting, before any text is fed to it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void scan(QRCodeActivity scanner, String text) {
        // spotText hands over text as if read from a code, with no camera involved; idling then
        // runs the handling posted to the main looper.
        scanner.scanView.spotText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        // Toasts here use a custom view, so the text is read from its toast_notice_tv.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice_tv)).getText().toString();
    }

    static MyAlertDialog lastDialog() {
        return (MyAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Another phone takes the next seat at the peer. */
    private void otherPhone() throws Exception {
        // Sends a fixed 8-byte datagram to the peer from a fresh socket and blocks until an 8-byte
        // answer comes, so the seat is taken before the test goes on.
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(new byte[]{1, 101, 0, 0, 0, 8, 0, 1}, 8, InetAddress.getLoopbackAddress(), peer.getPort()));
        socket.receive(new DatagramPacket(new byte[8], 8));
    }

    @Test
    public void scanButtonAsksForTheCameraThenOpensTheScanner() {
        SensorScanActivity home = Robolectric.buildActivity(SensorScanActivity.class).setup().get();
        // Without camera permission, scan first shows an explanation; its negative button is what
        // goes on to request CAMERA.
        home.scan(null);
        assertEquals("相机权限使用说明", lastDialog().titleView.getText().toString());
        lastDialog().negativeButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // A denial leads to a second dialog whose negative button opens the app's details page in
        // system settings.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要相机权限", lastDialog().titleView.getText().toString());
        lastDialog().negativeButton.performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Once the permission is granted, scan opens QRCodeActivity with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.scan(null);
        assertEquals(QRCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jsonAndUrlCodesConnectAndOpenTheControllerWithThePlayerNumber() throws Exception {
        QRCodeActivity scanner = openScanner();
        // The JSON form may give port as a number; the URL form below carries the same fields as
        // query parameters.
        scan(scanner, "{\"type\":\"1\",\"ip\":\"127.0.0.1\",\"port\":" + peer.getPort() + "}");
        TestSupport.until(scanner::isFinishing);
        assertEquals("连接成功", lastToast());
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SensorActivity.class.getName(), next.getComponent().getClassName());
        // The first phone at the peer gets role 1; ip and port are passed on as strings.
        assertEquals(1, next.getIntExtra("role", 0));
        assertEquals("127.0.0.1", next.getStringExtra("ip"));
        assertEquals(String.valueOf(peer.getPort()), next.getStringExtra("port"));
        // The first session is closed and another phone takes a seat, so the second scan connects
        // as role 2.
        controller.destroy();
        kcp.disConnect(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        otherPhone();

        scanner = openScanner();
        scan(scanner, "http://tv.example/connect?type=1&ip=127.0.0.1&port=" + peer.getPort() + "&entry=dG9rZW4=");
        TestSupport.until(scanner::isFinishing);
        assertEquals(2, shadowOf(scanner).getNextStartedActivity().getIntExtra("role", 0));
        // The entry parameter is stored in AppConfig.entry exactly as given.
        assertEquals("dG9rZW4=", AppConfig.entry);
    }

    @Test
    public void fullRoomIsReportedAndSpottingRestartsAfterThreeSeconds() throws Exception {
        // Two more phones fill the room, so connecting ends with the full-room toast.
        otherPhone();
        otherPhone();
        QRCodeActivity scanner = openScanner();
        String code = "{\"type\":\"1\",\"ip\":\"127.0.0.1\",\"port\":\"" + peer.getPort() + "\"}";
        scan(scanner, code);
        TestSupport.until(() -> "连接人数已满".equals(lastToast()));
        int toasts = ShadowToast.shownToastCount();
        // A second scan of the same code within 2500 ms shows no new toast, so spotting is still
        // paused.
        scan(scanner, code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // After the screen was away (screen off), a new scan still reaches this screen.
        controller.pause().stop().restart().start().resume();
        TvPeer free = new TvPeer(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        scan(scanner, "{\"type\":\"1\",\"ip\":\"127.0.0.1\",\"port\":\"" + free.getPort() + "\"}");
        TestSupport.until(scanner::isFinishing);
        assertEquals(SensorActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        free.close();
    }

    @Test
    public void noAnswerAsksForTheSameNetwork() throws Exception {
        // Bound on loopback but never read or answered, so the connect attempt times out; 3100 ms
        // of looper time passes that timeout.
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        QRCodeActivity scanner = openScanner();
        scan(scanner, "{\"type\":\"1\",\"ip\":\"127.0.0.1\",\"port\":\"" + silent.getLocalPort() + "\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        MyAlertDialog dialog = lastDialog();
        assertEquals("请确保手机和电视在同一网络中", dialog.titleView.getText().toString());
        // The negative button only closes the dialog and lets a new scan run; the positive button
        // finishes the screen without starting another one.
        dialog.negativeButton.performClick();
        assertFalse(dialog.isShowing());
        scan(scanner, "{\"type\":\"1\",\"ip\":\"127.0.0.1\",\"port\":\"" + silent.getLocalPort() + "\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        lastDialog().positiveButton.performClick();
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        silent.close();
    }

    @Test
    public void unknownCodeIsReportedAndSpottingRestartsAfterThreeSeconds() {
        QRCodeActivity scanner = openScanner();
        // Type 7 is not a known code and is reported with a toast.
        scan(scanner, "{\"type\":\"7\",\"ip\":\"127.0.0.1\"}");
        assertEquals("暂无法识别", lastToast());
        int toasts = ShadowToast.shownToastCount();
        // A code with no type scanned within 2900 ms gives no toast; 200 ms more passes three
        // seconds, so spotting resumes.
        scan(scanner, "{\"ip\":\"127.0.0.1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(toasts, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A port that is no number: reported, and the loading dialog goes again.
        scan(scanner, "{\"type\":\"1\",\"ip\":\"127.0.0.1\",\"port\":\"80a\"}");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("暂无法识别", lastToast());
        assertNull(scanner.loadingDialog);
    }

    @Test
    public void darkPictureAddsTheFlashHintAndLightRemovesIt() {
        QRCodeActivity scanner = openScanner();
        // A 40 by 40 all-black bitmap is fed to the decoder twice, which adds the flash hint to
        // the tip; one all-white frame then takes it away.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        scanner.scanView.decodeQRCode(picture);
        scanner.scanView.decodeQRCode(picture);
        shadowOf(Looper.getMainLooper()).idle();
        String tip = scanner.scanView.getScanBoxView().getTipText();
        assertEquals("扫描二维码\n环境过暗，请打开闪光灯", tip);
        picture.eraseColor(Color.WHITE);
        scanner.scanView.decodeQRCode(picture);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("扫描二维码", scanner.scanView.getScanBoxView().getTipText());
    }

    @Test
    public void urlCodeWithAPortThatIsNoNumberIsReported() {
        QRCodeActivity scanner = openScanner();
        // The URL form rejects a port that is not a number just as the JSON form does, and leaves
        // no loading dialog.
        scan(scanner, "http://tv.example/connect?type=1&ip=127.0.0.1&port=80a");
        assertEquals("暂无法识别", lastToast());
        assertNull(scanner.loadingDialog);
    }

    @Test
    public void codesWithoutATargetAreReportedAndSpottingRestarts() {
        QRCodeActivity scanner = openScanner();
        // Three codes without a usable target: a URL with type 2, plain text, and JSON with empty
        // ip and port.
        for (String code : new String[]{"http://tv.example/connect?type=2&ip=127.0.0.1&port=80", "hello world", "{\"type\":\"1\",\"ip\":\"\",\"port\":\"\"}"}) {
            int toasts = ShadowToast.shownToastCount();
            scan(scanner, code);
            assertEquals(code, toasts + 1, ShadowToast.shownToastCount());
            assertEquals("暂无法识别", lastToast());
            // 3100 ms lets spotting restart before the next code, which would otherwise be ignored
            // and show no toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        }
    }
}
