/*
 * Shows the agreements and terms screen, with two rows that open the user agreement or the privacy
 * policy in SimpleWebActivity. initParams sets the title, finds both rows and writes their labels.
 * initData then attaches the click handlers to those same fields, so it needs initParams to have
 * run first or the fields are still null.
 */
package com.torrono.mobile.jszs.setting;

import android.view.View;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.SimpleWebActivity;
import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;

import app.activity.AppConfig;

/**
 * @description：协议条款页面
 **/
public class UserPolicyActivity extends AbsBaseNormalActivity {
    public View userAgreementItem;
    public View privacyPolicyItem;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_policy;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        userAgreementItem.setOnClickListener(this::openUserAgreement);
        privacyPolicyItem.setOnClickListener(this::openPrivacyPolicy);
    }

    @Override
    public void initParams() {
        setTitleText("协议与条款");
        // Both rows share one item layout, so each label is found inside its own row rather than
        // in the whole activity.
        userAgreementItem = findViewById(R.id.user_policy_option_user_agreement);
        ((TextView) userAgreementItem.findViewById(R.id.setting_item_text_view)).setText("用户协议");

        privacyPolicyItem = findViewById(R.id.user_policy_option_privacy_policy);
        ((TextView) privacyPolicyItem.findViewById(R.id.setting_item_text_view)).setText("隐私政策");
    }

    private void openUserAgreement(View view) {
        // The app code is added as a query parameter, and the page title passed on matches the
        // row's label.
        String url = AppConfig.userRuleUrl + "?appCode=" + AppConfig.appCode;
        SimpleWebActivity.start(this, "用户协议", url);
    }

    private void openPrivacyPolicy(View view) {
        String url = AppConfig.privacyUrl + "?appCode=" + AppConfig.appCode;
        SimpleWebActivity.start(this, "隐私政策", url);
    }


}
