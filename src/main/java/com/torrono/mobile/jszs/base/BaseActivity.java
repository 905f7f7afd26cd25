/*
 * Base screen that wraps each activity's layout in a shared shell with a toolbar, a content area
 * and status bar styling, and adds loading-dialog, toast and keyboard helpers. onCreate installs
 * the shell first. From then on setContentView is redirected into the content container, so
 * subclasses call it only after super.onCreate. The toolbar stays hidden until setTitleText gets a
 * non-empty title. Each instance registers with ActivityStack on create and leaves it on destroy.
 */
package com.torrono.mobile.jszs.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import app.activity.ActivityStack;
import app.util.ToastManager;
import app.util.KeyboardUtils;

import com.torrono.mobile.jszs.R;
import com.torrono.mobile.jszs.MyApplication;
import com.torrono.mobile.jszs.dialog.LoadingDialog;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

  /**
   * Shared by every instance of every subclass: onStart adds one and onStop takes one away, so a
   * value above zero means at least one of these screens is started.
   */
  public static int activeCount;

  public Toolbar toolbar;
  public TextView titleView;
  public FrameLayout contentContainer;
  public View toolbarContainer;
  /**
   * Holds the most recent dialog from showLoadingDialog, and is set back to null when
   * showLoadingDialog or dismissLoadingDialog closes it.
   */
  public LoadingDialog loadingDialog;
  /**
   * Page code that each screen sets, e.g. "mb_setup_page_column".
   */
  public String defaultTitle;
  /**
   * True from onResume to onPause.
   */
  public boolean isForeground;

  @Override
  public void onStart() {
    super.onStart();
    activeCount++;
  }

  @Override
  public void onStop() {
    super.onStop();
    activeCount--;
  }

  @Override
  public void onResume() {
    super.onResume();
    isForeground = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    isForeground = false;
  }

  public void showLoadingDialog(Activity ctx, boolean isSuccess) {
    // A dialog still on screen is closed before the new one replaces it, so at most one loading
    // dialog from this screen is visible; one already hidden is simply overwritten.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }

    LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(ctx);
    builder.setCancelable(false);
    builder.setBackgroundRes(2131165396);
    // true gives the connected text with a still icon; false gives the connecting text with a
    // spinning icon.
    builder.setMessage(isSuccess ? "已连接" : "正在连接...");
    builder.setTextColor(2131034418);
    builder.setIconRes(isSuccess ? 2131165352 : 2131165351);
    builder.setRotateIcon(!isSuccess);
    loadingDialog = builder.build();

    // On a finishing or destroyed activity the window is going away, so the dialog is built but
    // not shown.
    if (!loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
      loadingDialog.show();
    }
  }

  /**
   * Subclasses return true to keep the home button from finishing the screen; the event still
   * reaches super.onOptionsItemSelected.
   */
  public boolean interceptHomeUp() {
    return false;
  }

  public void setTitleText(String title) {
    // A null or empty title leaves the toolbar as it was, which is hidden unless an earlier call
    // showed it.
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
      toolbar.setVisibility(View.VISIBLE);
      toolbarContainer.setVisibility(View.VISIBLE);
    }
  }

  public void inflateContentView(int layoutId) {
    // Inflated without a parent, which drops the root's XML layout params, so explicit
    // MATCH_PARENT params are given when it is added to the container.
    View layoutView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(layoutId, null);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    contentContainer.addView(layoutView, params);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Checked on ACTION_DOWN only, once per gesture, and the event is still passed on so the
      // touched view gets it too.
      KeyboardUtils.hideKeyboardIfOutside(event, getCurrentFocus(), this);
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Calls super to reach AppCompatActivity directly, because this class's own setContentView
    // inflates into contentContainer, which has not been found yet.
    super.setContentView(2131427359);

    this.contentContainer = findViewById(R.id.content);
    this.toolbar = findViewById(2131231194);
    this.toolbarContainer = findViewById(2131231149);
    this.toolbar.setVisibility(View.GONE);
    this.titleView = findViewById(2131230852);

    ActivityStack.getInstance().pushActivity(this);

    // getSupportActionBar on the next line relies on the toolbar installed here.
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    ImmersionBar statusBar = ImmersionBar.with(this);
    statusBar.statusBarColor(2131034418);
    statusBar.navigationBarColor(2131034418);
    statusBar.statusBarDarkFont(true);
    statusBar.fitsSystemWindows(true);
    statusBar.init();
  }

  @Override
  public void setContentView(int layoutId) {
    // Routes every later setContentView(int), including the one in AbsBaseNormalActivity.onCreate,
    // into the content container below the toolbar.
    inflateContentView(layoutId);
  }

  @Override
  public void onDestroy() {
    // A loading dialog still showing is closed with its activity, whose window it belongs to.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
    ActivityStack.getInstance().removeActivity(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (android.R.id.home == item.getItemId()) {
      if (!interceptHomeUp()) {
        finish();
      }
    }
    return super.onOptionsItemSelected(item);
  }

  public void dismissLoadingDialog() {
    // Posted to the UI thread so worker threads can call it; the checks are made when the runnable
    // runs, not when it is posted.
    BaseActivity.this.runOnUiThread(() -> {
      if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
        loadingDialog.dismiss();
        loadingDialog = null;
      }
    });
  }

  /**
   * Shows the given text as a toast.
   */
  public void showToast(String text) {
    // Passes the application instance to ToastManager rather than this activity.
    ToastManager.getInstance(MyApplication.getInstance()).show(text);
  }
}
