/*
 * Wraps a plain Dialog that shows a loading layout with an optional message line. The constructor
 * inflates the content and message views. The anonymous dialog's onCreate then applies the stored
 * message and the outside-touch flag when it first builds itself. Setters store values and return
 * the wrapper, while show, dismiss and isShowing hand off to the inner dialog.
 */
package com.torvivik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.util.DisplayUtils;

public class LoadingDialog {

    private Dialog dialog;
    private View contentView;
    private TextView messageView;
    private String message;
    private boolean cancelable;

    public LoadingDialog(Context context) {

        // Inflated eagerly so that setMessage and hideMessage can change the message view's
        // visibility before the dialog is ever shown.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageView = (TextView) contentView.findViewById(R.id.loading_text_view);

        dialog = new Dialog(context, R.style.PopupDialogNormal) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The height is fixed at 60 dp converted to pixels, and the width wraps the
                // content.
                setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DisplayUtils.dipToPx(60f)));

                // message is read only here, so a setMessage call made after the dialog was first
                // created stores the text but does not change what is shown.
                if (!TextUtils.isEmpty(message)) {
                    messageView.setText(message);
                }

                // Only the outside-touch behaviour follows the cancelable flag; the back key keeps
                // the Dialog default.
                setCanceledOnTouchOutside(cancelable);
            }
        };
    }

    public LoadingDialog setMessage(String text) {

        // Empty or null text keeps the previous message, but the message view is still made
        // visible.
        if (!TextUtils.isEmpty(text)) {
            message = text;
        }

        if (messageView != null && messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {

        if (dialog != null) {
            dialog.setOnKeyListener(listener);
        }
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Any exception from dismiss is printed and swallowed, so callers need not guard the call.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LoadingDialog hideMessage() {

        if (messageView != null && messageView.getVisibility() != View.GONE) {
            messageView.setVisibility(View.GONE);
        }

        return this;
    }
}
