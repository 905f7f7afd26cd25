/*
 * Settings menu that fills three reusable item rows with their labels and the version, then opens
 * the policy, permission or about screen when a row is tapped. onCreate calls initSettingViews
 * before initListener, because the listeners are set on views found there; the reverse order would
 * throw on null.
 */
package com.torrono.mobile.jszs.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    public View policyItem;
    public View permissionItem;
    public View aboutItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        defaultTitle = "mb_setup_page_column";
        initSettingViews();
        initListener();
    }

    public final void initListener() {
        // Each row's destination sits in its own small method, and each method ignores its View
        // argument.
        policyItem.setOnClickListener(this::openUserPolicy);
        permissionItem.setOnClickListener(this::openPermissionManage);
        aboutItem.setOnClickListener(this::openAboutUs);
    }

    private void openAboutUs(View view) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    private void openPermissionManage(View view) {
        startActivity(new Intent(this, PermissionManageActivity.class));
    }

    private void openUserPolicy(View view) {
        startActivity(new Intent(this, UserPolicyActivity.class));
    }

    public final void initSettingViews() {
        setTitleText("设置");

        policyItem = findViewById(R.id.rl_user_policy);
        permissionItem = findViewById(R.id.rl_permission);
        aboutItem = findViewById(R.id.rl_about);

        // These rows reuse the item layout's tv_permission_description id for their labels, even
        // though they are not permission rows.
        TextView policyDescText = policyItem.findViewById(R.id.tv_permission_description);
        policyDescText.setText("协议与条款");

        TextView permissionDescText = permissionItem.findViewById(R.id.tv_permission_description);
        permissionDescText.setText("管理隐私授权");

        TextView aboutUsDescText = aboutItem.findViewById(R.id.tv_permission_description);
        aboutUsDescText.setText("版本信息");

        // tv_item_value is filled in only on the about row.
        TextView versionText = aboutItem.findViewById(R.id.tv_item_value);
        // The same version string is also fixed in AboutUsActivity and in both upgrade requests,
        // so a version change has to update all of them.
        versionText.setText("版本 1.22.00");
    }
}
