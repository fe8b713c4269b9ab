/*
 * Full-screen ad dialog that shows one image and forwards its two taps to a DialogListener: the
 * close icon calls onClose and the image calls onJump, with no dismiss here. onCreate inflates the
 * layout, binds clicks and loads picUrl once, so setPicUrl must come before the dialog is first
 * shown. The listener is read at tap time and may be set later.
 */
package com.torvivik.home.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.home.selection.DialogListener;
import com.torvivik.image.ImageLoader;
import com.torvivik.util.DisplayUtils;
import com.torvivik.view.ActivityDialog;

/**
 * 全屏广告弹窗
 */
public class FullScreenBannerDialog extends ActivityDialog {

    private static final String GIF_SUFFIX = ".gif";
    private SimpleDraweeView jumpView;
    private ImageView closeButton;
    private LayoutInflater inflater;

    private DialogListener listener;
    //全屏图片地址
    private String picUrl;
    public static final String SOURCE_TAG = "goushengqian";

    /**
     * Private so instances come only from create.
     */
    private FullScreenBannerDialog(Context context) {
        super(context, R.style.PopupDialogNormal);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public static FullScreenBannerDialog create(Context context) {
        return new FullScreenBannerDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindClicks();
        loadImage();
    }

    private void initViews() {
        View view = inflater.inflate(R.layout.dialog_fullscreen_banner, null);
        setContentView(view, createDialogLayoutParams());

        closeButton = findViewById(R.id.iv_close);
        jumpView = findViewById(R.id.jump_activity);
    }

    private void bindClicks() {
        // With no listener set, both taps do nothing.
        closeButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onClose();
            }
        });

        jumpView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onJump();
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    private void loadImage() {
        // Requests a low-quality image sized to 280 by 320 dp in pixels; later setPicUrl calls do
        // not reload it.
        ImageLoader.displayLowQuality(jumpView, picUrl, DisplayUtils.dipToPx(280.0F), DisplayUtils.dipToPx(320.0F));
    }
}
