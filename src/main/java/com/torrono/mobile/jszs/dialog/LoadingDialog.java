/*
 * Loading indicator dialog with an icon and an optional message, built through
 * LoadingDialogBuilder. The builder collects settings and build copies them into a new dialog.
 * onCreate runs on the first show, inflates the layout and applies the settings in initViews. For
 * each int setting, zero means unset and keeps the layout's own value. When rotateIcon is set,
 * show starts an endless spin on the icon and dismiss stops it.
 */
package com.torrono.mobile.jszs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
  public TextView messageView;
  public ImageView iconView;
  public LinearLayout container;
  /**
   * These fields are copied once from the builder in the constructor, so changing the builder
   * later does not affect a dialog already built.
   */
  public String message;
  public boolean cancelable;
  /**
   * iconRes and backgroundRes are drawable resource ids and textColor is a color resource id;
   * width is in pixels, and padding is applied to the top and bottom only.
   */
  public int textColor, iconRes, width, backgroundRes, padding;
  public boolean rotateIcon;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(2131427387);
    setCancelable(cancelable);

    initViews();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Cleared only when rotateIcon is set, matching show, which starts the animation only then.
    // iconView is null until the first show has run onCreate.
    if (rotateIcon && iconView != null) {
      iconView.clearAnimation();
    }
  }

  @Override
  public void show() {
    // super.show runs first because it triggers onCreate on the first show, and onCreate is what
    // finds iconView; starting the animation earlier would use a null view.
    super.show();
    if (rotateIcon) {
      // Turns from 0 to 360 degrees about the icon's centre (0.5 of its width and height), one
      // turn every 1000 ms at constant speed, repeating until cleared.
      RotateAnimation rotateAnimation = new RotateAnimation(0f, 360.0f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      rotateAnimation.setRepeatCount(Animation.INFINITE);
      rotateAnimation.setRepeatMode(Animation.RESTART);
      rotateAnimation.setInterpolator(new LinearInterpolator());
      rotateAnimation.setDuration(1000L);
      // A new animation is started on every show and replaces any earlier one on the view.
      iconView.startAnimation(rotateAnimation);
    }
  }

  public LoadingDialog(LoadingDialogBuilder builder) {
    super(LoadingDialogBuilder.getContext(builder), LoadingDialogBuilder.getTheme(builder));
    this.cancelable = LoadingDialogBuilder.isCancelable(builder);
    this.message = LoadingDialogBuilder.getMessage(builder);
    this.textColor = LoadingDialogBuilder.getTextColor(builder);
    this.iconRes = LoadingDialogBuilder.getIconRes(builder);
    this.width = LoadingDialogBuilder.getWidth(builder);
    this.backgroundRes = LoadingDialogBuilder.getBackgroundRes(builder);
    this.padding = LoadingDialogBuilder.getPadding(builder);
    this.rotateIcon = LoadingDialogBuilder.isRotateIcon(builder);
  }

  public final void initViews() {
    container = findViewById(2131230986);
    iconView = findViewById(2131230961);
    messageView = findViewById(2131231214);
    // Zero leaves the container's layout width; any other value fixes the width, and the height
    // wraps the content.
    if (width != 0) {
      container.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    if (iconRes != 0) {
      iconView.setImageResource(iconRes);
    }

    if (textColor != 0) {
      // textColor is a resource id, so ContextCompat resolves it to a color before use.
      messageView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), textColor));
    }

    if (backgroundRes != 0) {
      container.setBackground(getContext().getDrawable(backgroundRes));
    }

    if (padding != 0) {
      container.setPadding(0, padding, 0, padding);
    }

    // A null or empty message hides the text view, leaving only the icon.
    if (!TextUtils.isEmpty(message)) {
      messageView.setText(message);
    } else {
      messageView.setVisibility(View.GONE);
    }
  }

  /**
   * By default the icon rotates, the dialog is not cancelable, a preset theme is used and there is
   * no message. Each setter returns the builder so calls can be chained, and each build call gives
   * a new dialog.
   */
  public static class LoadingDialogBuilder {
    public int theme = 2131820778;
    public Context context;
    public boolean rotateIcon = true;
    public boolean cancelable = false;
    public String message;
    public int textColor, iconRes, width, backgroundRes, padding;


    public LoadingDialogBuilder(Context c) {
      this.context = c;
    }

    public static Context getContext(LoadingDialogBuilder builder) {
      return builder.context;
    }

    public static int getTheme(LoadingDialogBuilder builder) {
      return builder.theme;
    }

    public static boolean isCancelable(LoadingDialogBuilder builder) {
      return builder.cancelable;
    }

    public static String getMessage(LoadingDialogBuilder builder) {
      return builder.message;
    }

    public static int getTextColor(LoadingDialogBuilder builder) {
      return builder.textColor;
    }

    public static int getIconRes(LoadingDialogBuilder builder) {
      return builder.iconRes;
    }

    public static int getWidth(LoadingDialogBuilder builder) {
      return builder.width;
    }

    public static int getBackgroundRes(LoadingDialogBuilder builder) {
      return builder.backgroundRes;
    }

    public static int getPadding(LoadingDialogBuilder builder) {
      return builder.padding;
    }

    public static boolean isRotateIcon(LoadingDialogBuilder builder) {
      return builder.rotateIcon;
    }

    public LoadingDialog.LoadingDialogBuilder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public LoadingDialog.LoadingDialogBuilder setIconRes(int iconRes) {
      this.iconRes = iconRes;
      return this;
    }

    public LoadingDialog.LoadingDialogBuilder setTextColor(int textColor) {
      this.textColor = textColor;
      return this;
    }


    public LoadingDialog.LoadingDialogBuilder setMessage(String message) {
      this.message = message;
      return this;
    }

    public LoadingDialog.LoadingDialogBuilder setRotateIcon(boolean rotateIcon) {
      this.rotateIcon = rotateIcon;
      return this;
    }

    public LoadingDialog.LoadingDialogBuilder setBackgroundRes(int backgroundRes) {
      this.backgroundRes = backgroundRes;
      return this;
    }

    public LoadingDialog build() {
      return new LoadingDialog(this);
    }
  }
}
