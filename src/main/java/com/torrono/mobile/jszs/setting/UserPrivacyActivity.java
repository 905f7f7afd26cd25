/*
 * Shows the privacy screen with two rows: manage privacy authorization and revoke privacy policy
 * authorization. initParams finds the rows, sets their labels and hides the revoke row's check
 * box. initData then wires only the manage row, which opens PermissionManageActivity.
 */
package com.torrono.mobile.jszs.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;

/**
 * @description：隐私页面
 **/
public class UserPrivacyActivity extends AbsBaseNormalActivity {
    public View manageAuthorizationItem;
    public View revokeAuthorizationItem;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_privacy;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Only the manage row gets a listener; the revoke row is given none in this class.
        manageAuthorizationItem.setOnClickListener(this::openPermissionManage);
    }

    @Override
    public void initParams() {
        setTitleText("隐私");
        manageAuthorizationItem = findViewById(R.id.user_privacy_option_manage_authorization);
        ((TextView) manageAuthorizationItem.findViewById(R.id.setting_item_text_view)).setText("管理隐私授权");

        revokeAuthorizationItem = findViewById(R.id.user_privacy_option_revoke_authorization);
        ((TextView) revokeAuthorizationItem.findViewById(R.id.setting_item_text_view)).setText("撤回隐私政策授权");
        // The check box is hidden only on the revoke row; the manage row's check box is left as
        // the layout defines it.
        revokeAuthorizationItem.findViewById(R.id.setting_item_check_box).setVisibility(View.GONE);
    }

    private void openPermissionManage(View view) {
        // This is an explicit intent to PermissionManageActivity, with no extras.
        Intent intent = new Intent(this, PermissionManageActivity.class);
        startActivity(intent);
    }


}
