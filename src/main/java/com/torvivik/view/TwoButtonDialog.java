/*
 * Builds a confirm/cancel dialog with a title, content and two buttons, set up through chained
 * setters that only store values until onCreate. onCreate inflates the layout, looks up the four
 * text views, fills them and then attaches the click handlers. Each button calls the matching
 * ButtonListener method with the dialog itself, or dismisses the dialog when no listener is set.
 * Resource-id setters resolve their strings through context at the moment they are called.
 */
package com.torvivik.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvivik.R;

public class TwoButtonDialog extends FixedWidthDialog {

    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ButtonListener buttonListener;
    /**
     * 0 means no line limit. setMaxLines ignores zero and negative values, so once a limit is set
     * it cannot be cleared.
     */
    private int maxLines = 0;
    /**
     * -1 means keep the layout's color. Opaque white is also -1 as an int, so that color cannot be
     * applied here.
     */
    private int confirmTextColor = -1;

    private TwoButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Used by create with the CustomDialog theme; the themed constructor already stores context
     * for the resource-id setters.
     */
    private TwoButtonDialog(Context context) {
        this(context, R.style.CustomDialog);
        this.context = context;
    }

    public static TwoButtonDialog create(Context context) {

        return new TwoButtonDialog(context);
    }

    public TwoButtonDialog setTitleText(String titleText) {
        this.title = titleText;
        return this;
    }

    public TwoButtonDialog setTitleText(int titleRes) {
        this.title = context.getString(titleRes);
        return this;
    }

    public TwoButtonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public TwoButtonDialog setContent(int contentRes) {
        this.content = context.getString(contentRes);
        return this;
    }

    public TwoButtonDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public TwoButtonDialog setConfirmText(int confirmTextRes) {
        this.confirmText = context.getString(confirmTextRes);
        return this;
    }

    public TwoButtonDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TwoButtonDialog setCancelText(int cancelTextRes) {
        this.cancelText = context.getString(cancelTextRes);
        return this;
    }

    /**
     * 设置confirm文字颜色
     */
    public TwoButtonDialog setConfirmTextColor(@ColorInt int color) {

        this.confirmTextColor = color;

        return this;
    }

    public TwoButtonDialog setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;

        return this;
    }

    /**
     * For example, setMaxLines(3) followed by setMaxLines(0) still leaves a limit of 3 lines.
     */
    public TwoButtonDialog setMaxLines(int maxLines) {

        if (maxLines > 0) {
            this.maxLines = maxLines;
        }

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; the size comes from the inherited createDialogLayoutParams.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_two_button, null);
        setContentView(contentView, createDialogLayoutParams());

        bindViews();
        fillViews();
        bindListeners();
    }

    private void bindViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    private void fillViews() {

        // Empty or null content hides the content view. The title is handled differently: it is
        // set even when null, which shows empty text without hiding the title view.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        // Applied only when a positive limit was stored; otherwise the layout's own line setting
        // stays in effect.
        if (maxLines > 0) {
            contentView.setMaxLines(maxLines);
        }

        titleView.setText(title);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if (confirmTextColor != -1) {
            confirmButton.setTextColor(confirmTextColor);
        }

        // As with confirm, the cancel button keeps its layout text when cancelText is empty or
        // null.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
    }

    private void bindListeners() {

        // Both buttons fall back to dismiss when there is no listener. When a listener is set,
        // neither button closes the dialog by itself, so the listener must call dismiss to close
        // it.
        cancelButton.setOnClickListener(v -> {
            if (buttonListener == null) {
                dismiss();
            } else {
                buttonListener.onCancel(TwoButtonDialog.this);
            }
        });

        confirmButton.setOnClickListener(v -> {
            if (buttonListener == null) {
                dismiss();
            } else {
                buttonListener.onConfirm(TwoButtonDialog.this);
            }
        });
    }

    public interface ButtonListener {

        void onCancel(TwoButtonDialog dialog);

        void onConfirm(TwoButtonDialog dialog);
    }
}
