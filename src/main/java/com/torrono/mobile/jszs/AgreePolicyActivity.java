/*
 * Privacy consent screen. Two tappable spans in the checkbox label open the user agreement and
 * privacy policy in SimpleWebActivity. The agree button records consent in preferences and moves
 * on to SensorScanActivity, and the disagree button shuts the whole app down. The preference key
 * written here is read by SplashActivity and MyApplication.
 */
package com.torrono.mobile.jszs;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;
import com.torrono.mobile.jszs.sensor.SensorScanActivity;
import com.torrono.mobile.jszs.view.ColorfulClickableSpan;

import app.activity.ActivityStack;
import app.activity.AppConfig;
import app.util.PrefsUtils;

public class AgreePolicyActivity extends AbsBaseNormalActivity {


    @Override
    public int getLayoutResId() {
        return 2131427357;
    }

    public Button agreeButton;
    public Button disagreeButton;
    public CheckBox agreeCheckBox;

    /**
     * Builds the page address from AppConfig with the appCode appended as a query parameter.
     */
    private void openUserAgreement(String spannableText) {
        SimpleWebActivity.start(this, "用户协议", AppConfig.userRuleUrl + "?appCode=" + AppConfig.appCode);
    }
    private void openPrivacyPolicy(String spannableText){
        SimpleWebActivity.start(this, "隐私协议", AppConfig.privacyUrl + "?appCode=" + AppConfig.appCode);
    }

    private void onAgreeClicked(View view) {
        // Consent is recorded only once the box is ticked; otherwise a toast is shown and nothing
        // else happens.
        if (!agreeCheckBox.isChecked()){
            showToast("请勾选同意之后再使用");
            return;
        }
        PrefsUtils.putBoolean(this, "has_agree_privacy_policy", true);
        startActivity(new Intent(AgreePolicyActivity.this, SensorScanActivity.class));
        // Finishing drops this screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    public static void exitApp(View view) {
        // Open activities are finished first, then the process is killed and the VM exits, so
        // nothing of the app keeps running.
        ActivityStack.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void initView() {
        SpannableString privacySpan = new SpannableString(getString(2131755071));
        int textColorNormal = getResources().getColor(2131034142);
        // Characters 5 to 10 and 12 to 17 of the label become links; end offsets are exclusive, so
        // the string must be at least 18 characters long and these offsets must follow its
        // wording.
        privacySpan.setSpan(new ColorfulClickableSpan(textColorNormal, this::openUserAgreement), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(new ColorfulClickableSpan(textColorNormal, this::openPrivacyPolicy), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the clickable spans get no taps; the transparent highlight
        // stops a tapped span from being shaded.
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreeCheckBox.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreeCheckBox.setText(privacySpan);
    }

    @Override
    public void initData() {
        agreeButton.setOnClickListener(this::onAgreeClicked);
        disagreeButton.setOnClickListener(AgreePolicyActivity::exitApp);
    }

    @Override
    public void initParams() {
        // initView and initData both dereference these fields, so this lookup must run before
        // them.
        agreeCheckBox = findViewById(R.id.checkbox_agree);
        agreeButton = findViewById(R.id.btn_agree);
        disagreeButton = findViewById(R.id.btn_disagree);
    }
}
