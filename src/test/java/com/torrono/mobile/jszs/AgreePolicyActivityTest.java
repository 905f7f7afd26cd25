/*
 * Checks the consent screen: agreeing without ticking the box only shows a toast, ticking then
 * agreeing stores has_agree_privacy_policy and opens SensorScanActivity, the two links in the
 * checkbox text open SimpleWebActivity with titled URLs, and disagreeing finishes and kills the
 * process.
 */
package com.torrono.mobile.jszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;

import com.torrono.mobile.jszs.sensor.SensorScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.activity.AppConfig;
import app.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class AgreePolicyActivityTest {
    /**
     * Built per test, since JUnit makes a new instance of the class for each test method.
     */
    private final AgreePolicyActivity activity = Robolectric.buildActivity(AgreePolicyActivity.class).setup().get();

    @Test
    public void agreeNeedsTheTickThenStoresConsentAndOpensHome() {
        // Without the tick, the click shows the custom toast and neither starts an activity nor
        // stores consent.
        activity.findViewById(R.id.btn_agree).performClick();
        assertTrue(ShadowToast.showedCustomToast("请勾选同意之后再使用", R.id.toast_notice_tv));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PrefsUtils.getBoolean(activity, "has_agree_privacy_policy", false));

        activity.findViewById(R.id.checkbox_agree).performClick();
        activity.findViewById(R.id.btn_agree).performClick();
        assertTrue(PrefsUtils.getBoolean(activity, "has_agree_privacy_policy", false));
        assertEquals(SensorScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenTheAgreementAndThePrivacyPage() {
        CheckBox box = activity.findViewById(R.id.checkbox_agree);
        // The checkbox label carries exactly two clickable spans, in order: agreement first,
        // privacy second.
        ClickableSpan[] links = ((Spanned) box.getText()).getSpans(0, box.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(box);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        // Each link appends ?appCode=jszs to the configured URL.
        assertEquals(AppConfig.userRuleUrl + "?appCode=jszs", page.getStringExtra("url"));
        links[1].onClick(box);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私协议", page.getStringExtra("title"));
        assertEquals(AppConfig.privacyUrl + "?appCode=jszs", page.getStringExtra("url"));
    }

    @Test
    public void disagreeClosesTheApp() {
        // TestSupport.exitStatus reports the status the click exits with, 0 here, and the shadow
        // process records that this process was killed.
        assertEquals(0, TestSupport.exitStatus(() -> activity.findViewById(R.id.btn_disagree).performClick()));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
