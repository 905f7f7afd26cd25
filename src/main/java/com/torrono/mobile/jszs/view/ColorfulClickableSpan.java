/*
 * A ClickableSpan that draws its text in one fixed colour, without underline or shadow. On a click
 * it passes its stored text, or an empty string if there is none, to an optional listener.
 */
package com.torrono.mobile.jszs.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorfulClickableSpan extends ClickableSpan {

    public interface OnSpannableTextClickListener {
        void onSpannableTextClick(String spannableText);
    }

    private int mColor;
    private String mSpannableText; // 可点击文字，为null时回调空字符串
    private OnSpannableTextClickListener mListener;

    /**
     * When a span is built without text, every click reports the empty string.
     */
    public ColorfulClickableSpan(int color, OnSpannableTextClickListener listener) {
        mColor = color;
        mListener = listener;
    }

    public ColorfulClickableSpan(int color, String clickableText, OnSpannableTextClickListener listener) {
        mColor = color;
        mSpannableText = clickableText;
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With no listener set, a click on the span does nothing.
        if (mListener != null) {
            mListener.onSpannableTextClick(mSpannableText == null ? "" : mSpannableText);
        }
    }

    /**
     * This can replace or clear the listener after construction.
     */
    public void setOnSpannableTextClickListener(OnSpannableTextClickListener listener) {
        mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        // ClickableSpan's default drawing underlines link text, so turning it off here leaves only
        // the colour change.
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
