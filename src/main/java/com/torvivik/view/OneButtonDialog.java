/*
 * Builds an alert-style dialog with an optional title, a content text and a single button, set up
 * through chained setters that only store values. onCreate inflates the layout and applies those
 * values. Resource-id overloads resolve their strings through context at the moment they are
 * called. Without a ConfirmListener the button just dismisses the dialog. With one, the listener
 * receives the dialog and decides whether to close it.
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

public class OneButtonDialog extends FixedWidthDialog {

    private String title;
    private String content;
    private String confirmText;
    private TextView titleView;
    private TextView contentView;
    private TextView knowButton;
    private ConfirmListener buttonListener;
    /**
     * -1 means no custom color. Opaque white is also -1 as an int (0xFFFFFFFF), so passing it
     * leaves the layout's color unchanged.
     */
    private int confirmTextColor = -1;

    private OneButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Used by create with the CustomDialog theme; the themed constructor already stores context
     * for the resource-id setters.
     */
    private OneButtonDialog(Context context) {
        this(context, R.style.CustomDialog);
        this.context = context;
    }

    public static OneButtonDialog create(Context context) {

        return new OneButtonDialog(context);
    }

    public OneButtonDialog setTitleText(String titleText) {
        this.title = titleText;
        return this;
    }

    /**
     * Resolves the string immediately, so context must already be set, which both constructors do.
     */
    public OneButtonDialog setTitleText(int titleRes) {
        this.title = context.getString(titleRes);
        return this;
    }

    public OneButtonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public OneButtonDialog setContent(int contentRes) {
        this.content = context.getString(contentRes);
        return this;
    }

    public OneButtonDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public OneButtonDialog setConfirmText(int confirmTextRes) {
        this.confirmText = context.getString(confirmTextRes);
        return this;
    }

    /**
     * 设置confirm文字颜色
     */
    public OneButtonDialog setConfirmTextColor(@ColorInt int color) {

        this.confirmTextColor = color;

        return this;
    }

    public OneButtonDialog setButtonListener(ConfirmListener buttonListener) {
        this.buttonListener = buttonListener;

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; the size comes from the inherited createDialogLayoutParams.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_button, null);
        setContentView(contentView, createDialogLayoutParams());

        // The order matters, because fillViews and bindListeners both use the views that bindViews
        // looks up.
        bindViews();
        fillViews();
        bindListeners();
    }

    private void bindViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        knowButton = (TextView) findViewById(R.id.tv_know);
    }

    private void bindListeners() {

        // The listener does not dismiss automatically; it must call dismiss on the dialog it
        // receives if it wants the dialog closed.
        knowButton.setOnClickListener(v -> {
            if (buttonListener == null) {
                dismiss();
            } else {
                buttonListener.onConfirm(OneButtonDialog.this);
            }
        });
    }

    private void fillViews() {

        // An empty or null title hides the title view entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // Content is set unconditionally, so a null content shows empty text while the view stays
        // visible.
        contentView.setText(content);

        // Without confirmText, the button keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(confirmText)) {
            knowButton.setText(confirmText);
        }

        if (confirmTextColor != -1) {
            knowButton.setTextColor(confirmTextColor);
        }
    }

    public interface ConfirmListener {
        void onConfirm(OneButtonDialog dialog);
    }
}
