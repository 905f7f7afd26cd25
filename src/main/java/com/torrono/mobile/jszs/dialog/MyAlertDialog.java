/*
 * Alert dialog with an optional title, a plain or styled message, and up to two buttons, built
 * through MyAlertDialogBuilder. The builder collects text, listeners and flags, and build copies
 * them into a new dialog. onCreate runs on the first show, inflates the layout and applies them in
 * initViews. Parts with no text keep their layout state, and the button row is hidden when neither
 * button has text. Clicks and dismissal are reported through ButtonListener, which receives the
 * dialog so the caller decides when to close it.
 */
package com.torrono.mobile.jszs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyAlertDialog extends Dialog {

    public String title, message, positiveText, negativeText;
    public SpannableString styledMessage;
    /**
     * dismissListener is called on every dismissal of the dialog, with a null view.
     */
    public ButtonListener positiveListener, negativeListener, dismissListener;
    public TextView titleView, messageView;
    public Button positiveButton, negativeButton;
    public boolean cancelable;
    public int messageColor;
    /**
     * -1 is none of the four alignments that initViews checks, so it leaves the layout's alignment
     * unchanged.
     */
    public int gravity = -1;
    public View buttonDivider;
    /**
     * Every field is read from the builder here, once; later builder changes do not reach this
     * dialog.
     */
    public MyAlertDialog(MyAlertDialogBuilder builder) {
        super(MyAlertDialogBuilder.getContext(builder), MyAlertDialogBuilder.getTheme(builder));
        this.title = MyAlertDialogBuilder.getTitle(builder);
        this.message = MyAlertDialogBuilder.getMessage(builder);
        this.styledMessage = MyAlertDialogBuilder.getStyledMessage(builder);
        this.messageColor = MyAlertDialogBuilder.getMessageColor(builder);
        this.positiveText = MyAlertDialogBuilder.getPositiveText(builder);
        this.negativeText = MyAlertDialogBuilder.getNegativeText(builder);
        this.positiveListener = MyAlertDialogBuilder.getPositiveListener(builder);
        this.negativeListener = MyAlertDialogBuilder.getNegativeListener(builder);
        this.cancelable = MyAlertDialogBuilder.isCancelable(builder);
        this.gravity = MyAlertDialogBuilder.getGravity(builder);
        this.dismissListener = MyAlertDialogBuilder.getDismissListener(builder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427385);
        // Applies the builder's cancelable flag, which defaults to true, so the back key closes
        // the dialog unless the builder set it to false.
        setCancelable(cancelable);
        initViews();
    }

    public final void initViews() {
        titleView = findViewById(2131231216);
        messageView = findViewById(2131231214);

        positiveButton = findViewById(2131230815);
        negativeButton = findViewById(2131230818);

        LinearLayout buttonContainer = findViewById(2131230987);
        View space = findViewById(2131230980);

        buttonDivider = findViewById(2131231115);

        if (!TextUtils.isEmpty(title)) {
            // Made visible only for a non-empty title; otherwise the title view keeps the
            // visibility the layout gives it.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // The styled message wins over the plain one when both are set; when neither is set, the
        // layout's text stays.
        if (!TextUtils.isEmpty(styledMessage)) {
            messageView.setText(styledMessage);
        } else if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // Only these four TEXT_ALIGNMENT values are applied; any other value, such as -1 or
        // TEXT_ALIGNMENT_VIEW_START, is ignored.
        if (View.TEXT_ALIGNMENT_CENTER == gravity) {
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else if (View.TEXT_ALIGNMENT_GRAVITY == gravity) {
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        } else if (View.TEXT_ALIGNMENT_TEXT_START == gravity) {
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else if (View.TEXT_ALIGNMENT_TEXT_END == gravity) {
            messageView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        }

        if (messageColor != 0) {
            // messageColor is passed as a color value, not a resource id, and 0 means unset.
            messageView.setTextColor(messageColor);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }

        // With no button text at all, both the button row and the space view are removed.
        if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
            buttonContainer.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        }

        // Shown when both listeners are set; the check looks at the listeners rather than the
        // button texts.
        if (positiveListener != null && negativeListener != null) {
            buttonDivider.setVisibility(View.VISIBLE);
        }


        // Clicks do not dismiss the dialog: the listener gets it and calls dismiss itself if the
        // dialog should close, and a button without a listener does nothing.
        positiveButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(this, v);
            }
        });

        negativeButton.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(this, v);
            }
        });

        // Installed in initViews, so it replaces any dismiss listener set on the dialog before its
        // first show; a cancel also ends up here, since cancelling dismisses.
        setOnDismissListener(dialog -> {
            Log.d("lcm", "onDismiss");
            if (null != dismissListener) {
                // The view argument is null here because no button caused the dismissal.
                dismissListener.onClick(this, null);
            }
        });
    }


    /**
     * The defaults are cancelable true, gravity -1 and a preset theme. Each setter returns the
     * builder for chaining, and each build call gives a new dialog.
     */
    public static class MyAlertDialogBuilder {
        public int theme = 2131820777;
        public Context context;

        public String title, message, positiveText, negativeText;
        public SpannableString styledMessage;
        public int messageColor;
        public ButtonListener positiveListener, negativeListener, dismissListener;
        public boolean cancelable = true;
        public int gravity = -1;

        public MyAlertDialogBuilder(Context context) {
            this.context = context;
        }

        public static Context getContext(MyAlertDialogBuilder builder) {
            return builder.context;
        }

        public static int getTheme(MyAlertDialogBuilder builder) {
            return builder.theme;
        }

        public static String getTitle(MyAlertDialogBuilder builder) {
            return builder.title;
        }


        public static boolean isCancelable(MyAlertDialogBuilder builder) {
            return builder.cancelable;
        }

        public static int getGravity(MyAlertDialogBuilder builder) {
            return builder.gravity;
        }

        public static ButtonListener getDismissListener(MyAlertDialogBuilder builder) {
            return builder.dismissListener;
        }

        public static String getMessage(MyAlertDialogBuilder builder) {
            return builder.message;
        }

        public static SpannableString getStyledMessage(MyAlertDialogBuilder builder) {
            return builder.styledMessage;
        }

        public static int getMessageColor(MyAlertDialogBuilder builder) {
            return builder.messageColor;
        }


        public static String getPositiveText(MyAlertDialogBuilder builder) {
            return builder.positiveText;
        }

        public static String getNegativeText(MyAlertDialogBuilder builder) {
            return builder.negativeText;
        }

        public static ButtonListener getPositiveListener(MyAlertDialogBuilder builder) {
            return builder.positiveListener;
        }

        public static ButtonListener getNegativeListener(MyAlertDialogBuilder builder) {
            return builder.negativeListener;
        }

        public MyAlertDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public MyAlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MyAlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MyAlertDialogBuilder setNegativeButton(String text, ButtonListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public MyAlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MyAlertDialogBuilder setPositiveButton(String text, ButtonListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MyAlertDialog build() {
            return new MyAlertDialog(this);
        }
    }


    /**
     * Receives the dialog and the tapped button, or a null view when it is called for a dismissal.
     */
    public interface ButtonListener {
        void onClick(Dialog dialog, View v);
    }
}
