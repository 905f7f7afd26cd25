package com.torrono.mobile.jszs.base;

import android.os.Bundle;

public abstract class AbsBaseNormalActivity extends BaseActivity {

    /**
     * The order is fixed: layout first, then data, views and listeners. This lets initViews use
     * what initData prepared, and lets listeners attach to views that already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        initData();

        initViews();

        initListeners();
    }

    /**
     * 初始化视图控件
     */
    public abstract void initViews();

    /**
     * 初始化监听
     */
    public abstract void initListeners();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 获取内容的布局 layout 的 ID
     *
     * @return 布局文件
     */
    public abstract int getLayoutId();
}
