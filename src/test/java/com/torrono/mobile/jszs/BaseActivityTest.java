/*
 * Uses SettingActivity to exercise the loading dialog helpers, home-up handling and the two custom
 * dialog builders. A second showLoadingDialog call hides the first dialog and shows a new one with
 * the connected text, and dismissLoadingDialog is checked only after the main looper has run.
 */
package com.torrono.mobile.jszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torrono.mobile.jszs.dialog.LoadingDialog;
import com.torrono.mobile.jszs.dialog.MyAlertDialog;
import com.torrono.mobile.jszs.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void loadingDialogShowsTheStateAndHomeUpFinishes() {
        activity.showLoadingDialog(activity, false);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting instanceof LoadingDialog && connecting.isShowing());
        assertEquals("正在连接...", text(connecting, R.id.tv_message));

        activity.showLoadingDialog(activity, true);
        Dialog connected = ShadowDialog.getLatestDialog();
        assertFalse(connecting.isShowing());
        assertEquals("已连接", text(connected, R.id.tv_message));
        activity.dismissLoadingDialog();
        // The looper is drained before the check, so a dismissal posted to the main thread has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connected.isShowing());

        // The toolbar's home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadingDialogNeverShownDismisses() {
        // Dismissing a dialog that was never shown must not throw and leaves it hidden.
        LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(activity).build();
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertDialogButtonsCallTheirListenersWithoutClosing() {
        List<String> clicks = new ArrayList<>();
        // The positive button is bound to the left view and the negative to the right, so the
        // right button reads 去设置 and the left one records 取消.
        MyAlertDialog dialog = new MyAlertDialog.MyAlertDialogBuilder(activity)
                .setTitle("需要相机权限").setMessage("相机权限未开启").setCancelable(false)
                .setPositiveButton("取消", (d, v) -> clicks.add("取消"))
                .setNegativeButton("去设置", (d, v) -> clicks.add("去设置")).build();
        dialog.show();
        assertEquals("需要相机权限", text(dialog, R.id.tv_title));
        assertEquals("相机权限未开启", text(dialog, R.id.tv_message));
        assertEquals("去设置", text(dialog, R.id.btn_right));
        // With both buttons set, the divider between them is visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_button_divider).getVisibility());

        dialog.findViewById(R.id.btn_right).performClick();
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals(List.of("去设置", "取消"), clicks);
        // Neither click closes the dialog, and setCancelable(false) reaches the underlying Dialog.
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
