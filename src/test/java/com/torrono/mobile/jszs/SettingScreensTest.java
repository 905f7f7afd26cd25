/*
 * Opens each settings screen in turn and checks its toolbar title, row labels and where each row
 * leads. click performs a row click and returns the next intent the activity started, which
 * getNextStartedActivity takes off the shadow's queue, so consecutive clicks each see their own
 * intent. Links to agreement pages carry ?appCode=jszs, and each permission row opens the system
 * app-details screen for this package.
 */
package com.torrono.mobile.jszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrono.mobile.jszs.setting.AboutUsActivity;
import com.torrono.mobile.jszs.setting.PermissionManageActivity;
import com.torrono.mobile.jszs.setting.SettingActivity;
import com.torrono.mobile.jszs.setting.UserPolicyActivity;
import com.torrono.mobile.jszs.setting.UserPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activity.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Reads the text of a child TextView of a settings row.
     */
    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A screen's title is shown in the toolbar container, which must be visible.
     */
    private static void assertTitle(Activity activity, String title) {
        assertTrue(activity.findViewById(R.id.toolbar_container).isShown());
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void simpleWebShowsTheTitledPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class)
                .putExtra("title", "用户协议").putExtra("url", AppConfig.userRuleUrl);
        SimpleWebActivity web = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
        assertTitle(web, "用户协议");
        assertEquals(AppConfig.userRuleUrl, shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
        // SimpleWebActivity loads the url extra exactly as given, with no appCode query added, and
        // enables JavaScript.
        assertTrue(web.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTitle(setting, "设置");
        assertEquals("协议与条款", label(setting.findViewById(R.id.rl_user_policy), R.id.tv_permission_description));
        assertEquals("管理隐私授权", label(setting.findViewById(R.id.rl_permission), R.id.tv_permission_description));
        // The about row shows the version string as its value.
        assertEquals("版本 1.22.00", label(setting.findViewById(R.id.rl_about), R.id.tv_item_value));
        // Each click returns its own intent because the previous one was already consumed.
        assertEquals(UserPolicyActivity.class.getName(), click(setting, R.id.rl_user_policy).getComponent().getClassName());
        assertEquals(PermissionManageActivity.class.getName(), click(setting, R.id.rl_permission).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), click(setting, R.id.rl_about).getComponent().getClassName());
    }

    @Test
    public void policyRowsOpenTheAgreementPages() {
        UserPolicyActivity policy = Robolectric.buildActivity(UserPolicyActivity.class).setup().get();
        assertTitle(policy, "协议与条款");
        assertEquals("用户协议", label(policy.findViewById(R.id.user_policy_option_user_agreement), R.id.setting_item_text_view));
        Intent page = click(policy, R.id.user_policy_option_user_agreement);
        assertEquals(SimpleWebActivity.class.getName(), page.getComponent().getClassName());
        // Through the policy screen the agreement link gains ?appCode=jszs, while the direct
        // launch above passed the bare URL.
        assertEquals(AppConfig.userRuleUrl + "?appCode=jszs", page.getStringExtra("url"));
        page = click(policy, R.id.user_policy_option_privacy_policy);
        // The privacy row is titled 隐私政策 here, while the consent screen's link uses 隐私协议.
        assertEquals("隐私政策", page.getStringExtra("title"));
        assertEquals(AppConfig.privacyUrl + "?appCode=jszs", page.getStringExtra("url"));
    }

    @Test
    public void privacyManageRowOpensPermissions() {
        UserPrivacyActivity privacy = Robolectric.buildActivity(UserPrivacyActivity.class).setup().get();
        assertTitle(privacy, "隐私");
        View revoke = privacy.findViewById(R.id.user_privacy_option_revoke_authorization);
        assertEquals("撤回隐私政策授权", label(revoke, R.id.setting_item_text_view));
        // The revoke row hides its check box.
        assertFalse(revoke.findViewById(R.id.setting_item_check_box).isShown());
        Intent next = click(privacy, R.id.user_privacy_option_manage_authorization);
        assertEquals(PermissionManageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void permissionRowsOpenTheAppSettings() {
        PermissionManageActivity permissions = Robolectric.buildActivity(PermissionManageActivity.class).setup().get();
        assertTitle(permissions, "管理隐私授权");
        assertEquals("允许智能健身助手访问系统相机", label(permissions.findViewById(R.id.rl_camera), R.id.tv_permission_description));
        // The local network row hides its arrow but still opens settings in the loop below.
        assertFalse(permissions.findViewById(R.id.rl_local_network).findViewById(R.id.iv_arrow).isShown());
        // Camera, storage and local network rows all launch ACTION_APPLICATION_DETAILS_SETTINGS
        // with the package URI.
        for (int row : new int[] {R.id.rl_camera, R.id.rl_storage, R.id.rl_local_network}) {
            Intent settings = click(permissions, row);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.torrono.mobile.jszs", settings.getDataString());
        }
    }
}
