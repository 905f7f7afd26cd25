/*
 * Privacy permission screen with camera, storage and local network rows. Each row is built from
 * the same item layout, whose description text is filled in here, and tapping any row opens this
 * app's page in the system settings.
 */
package com.torrono.mobile.jszs.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.base.AbsBaseNormalActivity;

public class PermissionManageActivity extends AbsBaseNormalActivity implements View.OnClickListener {
    public View cameraItem;
    public View storageItem;
    public View networkItem;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_permission_manage;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Relies on initParams having found the rows; if this ran first, these calls would throw
        // on null.
        cameraItem.setOnClickListener(this);
        storageItem.setOnClickListener(this);
        networkItem.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        setTitleText("管理隐私授权");

        cameraItem = findViewById(R.id.rl_camera);
        // Every row includes the same item layout, so the description id is looked up inside the
        // row rather than the whole screen.
        TextView cameraDescText = cameraItem.findViewById(R.id.tv_permission_description);
        cameraDescText.setText("允许智能健身助手访问系统相机");

        storageItem = findViewById(R.id.rl_storage);
        TextView storageDescText = storageItem.findViewById(R.id.tv_permission_description);
        storageDescText.setText("允许智能健身助手访问存储空间");

        networkItem = findViewById(R.id.rl_local_network);
        TextView networkDescText = networkItem.findViewById(R.id.tv_permission_description);
        networkDescText.setText("允许智能健身助手访问本地网络");
        // Only the network row hides its arrow; the row stays clickable and opens the same
        // settings page.
        networkItem.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored; every row leads to the app details settings page for this
        // package.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
