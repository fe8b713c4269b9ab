/*
 * Popup dialog that shows one remote image as a tappable jump button, plus a close button. Both
 * taps are forwarded to a DialogListener. Instances come from create(). setPicUrl must be called
 * before the dialog's onCreate runs, which Android does on the first show(), because the picture
 * is loaded only once there. The listener is read at click time, so it can be set later.
 */
package com.torvivik.user.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.home.selection.DialogListener;
import com.torvivik.image.ImageLoader;
import com.torvivik.util.DisplayUtils;
import com.torvivik.view.ActivityDialog;

public class TempProxyNoticeDialog extends ActivityDialog {
    private ImageView closeButton;
    private SimpleDraweeView jumpButton;
    private DialogListener listener;
    private LayoutInflater inflater;
    private String picUrl;

    private TempProxyNoticeDialog(Context context) {
        // Uses the PopupDialogNormal style resource for the dialog window.
        super(context, R.style.PopupDialogNormal);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public static TempProxyNoticeDialog create(Context context) {
        return new TempProxyNoticeDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because bindListeners and loadPicture use the views it finds.
        initViews();
        bindListeners();
        loadPicture();
    }

    private void initViews() {
        // Inflated with no parent; the layout params are passed separately to setContentView.
        View rootView = inflater.inflate(R.layout.temp_proxy_notice_dialog, null);
        ViewGroup.LayoutParams params = createDialogLayoutParams();
        setContentView(rootView, params);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        jumpButton = (SimpleDraweeView) findViewById(R.id.jump_activity);
    }

    private void bindListeners() {
        // With no listener a tap does nothing, and the dialog never dismisses itself here; closing
        // is left to the listener.
        closeButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        jumpButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onJump();
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setPicUrl(String url) {
        picUrl = url;
    }

    private void loadPicture() {
        // The image is requested at 280 by 320 dp, converted to pixels for the current screen
        // density.
        ImageLoader.displayResized(jumpButton, picUrl, DisplayUtils.dipToPx(280.0F), DisplayUtils.dipToPx(320.0F));
    }
}
