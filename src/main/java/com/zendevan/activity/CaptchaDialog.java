/*
 * Inflates the captcha layout in the constructor, so the getters return views before show() is
 * called. Each getter looks its view up by id on every call instead of caching it. The caller
 * wires up the image, input, buttons, progress and error views and decides when each one is
 * visible.
 */
package com.zendevan.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendevan.R;

/** Asks for the image captcha before an SMS code is sent; its views exist as soon as it is made. */
public class CaptchaDialog extends Dialog {
    public CaptchaDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_captcha_belongto_uc2345);
    }

    public ImageView getCaptchaImage() {
        return (ImageView) findViewById(R.id.iv_captcha);
    }

    public EditText getCaptchaEdit() {
        return (EditText) findViewById(R.id.et_captcha);
    }

    public Button getCancelButton() {
        return (Button) findViewById(R.id.btn_captcha_cancel);
    }

    public Button getConfirmButton() {
        return (Button) findViewById(R.id.btn_captcha_confirm);
    }

    /** Shown while the code is being sent. */
    public View getProgressView() {
        return findViewById(R.id.pb_captcha);
    }

    /** Shown when the captcha was refused. */
    public View getErrorView() {
        return findViewById(R.id.tv_captcha_error);
    }
}
