package com.torrono.mobile.jszs.base;

import android.os.Bundle;

public abstract class AbsBaseNormalActivity extends BaseActivity {

    /**
     * The order is fixed: layout first, then the parameters and views, data and listeners.
     * initParams binds the views that the later hooks use, and listeners attach to views that
     * already exist. Screens override the hooks they need under the names they use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        initParams();

        initView();

        initViews();

        initData();

        initListener();

        initListeners();
    }

    /**
     * 初始化参数
     */
    public void initParams() {
    }

    /**
     * 初始化视图控件
     */
    public void initView() {
    }

    public void initViews() {
    }

    /**
     * 初始化监听
     */
    public void initListener() {
    }

    public void initListeners() {
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    public int getLayoutResId() {
        return getLayoutId();
    }

    /**
     * 获取内容的布局 layout 的 ID
     *
     * @return 布局文件
     */
    public int getLayoutId() {
        return 0;
    }
}
