/*
 * Checks the sensor home screen in one pass. It verifies the toolbar title and that there is no
 * navigation icon, then that the settings item starts SettingActivity. It then checks the
 * double-back exit: the first back shows a custom toast, and the second finishes the activity,
 * exits with status 0 and kills the process.
 */
package com.torrono.mobile.jszs.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.TestSupport;
import com.torrono.mobile.jszs.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorScanActivityTest {

    @Test
    public void homeShowsItsTitleOpensSettingsAndExitsOnDoubleBack() {
        SensorScanActivity home = Robolectric.buildActivity(SensorScanActivity.class).setup().get();
        assertEquals("体感控制器", ((TextView) home.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The home screen has no up arrow, so the toolbar's navigation icon is null.
        assertNull(home.toolbar.getNavigationIcon());

        shadowOf(home).clickMenuItem(R.id.item_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onBackPressed();
        assertTrue(ShadowToast.showedCustomToast("再按一次返回退出应用", R.id.toast_notice_tv));
        // exitStatus runs the second back and reports the status of the exit it triggers; 0 is
        // expected.
        assertEquals(0, TestSupport.exitStatus(home::onBackPressed));
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
