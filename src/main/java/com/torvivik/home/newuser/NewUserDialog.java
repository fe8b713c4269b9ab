/*
 * Shows a full-width dialog that displays an image from imageUrl and has a close button, both
 * reported to a DialogListener. The image URL is read in onCreate, so setImageUrl must run before
 * the dialog is first shown, while the listener and banner are read on each click. Tapping close
 * calls onClose; tapping the image calls onJump and then lets the banner handle the click.
 */
package com.torvivik.home.newuser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.BaseBanner;
import com.torvivik.home.selection.DialogListener;
import com.torvivik.image.ImageLoader;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.DisplayUtils;
import com.torvivik.view.ActivityDialog;

public class NewUserDialog extends ActivityDialog {

    private DialogListener listener;
    private LayoutInflater inflater;
    private BaseBanner banner;
    private String imageUrl;

    private ImageView closeView;
    private SimpleDraweeView jumpView;


    /**
     * Private so instances come from newInstance.
     */
    private NewUserDialog(Context context) {
        super(context, R.style.PopupDialogNormal);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public static NewUserDialog newInstance(Context context) {
        return new NewUserDialog(context);
    }

    /**
     * initViews must run first, because bindListeners and loadImage both use the views it looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        loadImage();
    }

    private void initViews() {
        setContentView(inflater.inflate(R.layout.dialog_new_user, null), createFullWidthLayoutParams());
        closeView = (ImageView) findViewById(R.id.iv_close);
        jumpView = (SimpleDraweeView) findViewById(R.id.jump_activity);
    }

    public void setBanner(BaseBanner banner) {
        this.banner = banner;
    }

    private void bindListeners() {
        closeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        // With no listener set, tapping the image does nothing, and the banner does not handle the
        // click either.
        jumpView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onJump();
                if (banner != null) {
                    banner.dealClick(ActivityTracker.getApplication());
                }
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void loadImage() {
        // The requested display size is 320x380 dp, converted to pixels.
        int imageWidth = DisplayUtils.dipToPx(320);
        int imageHeight = DisplayUtils.dipToPx(380);
        ImageLoader.displayLowQuality(jumpView, imageUrl, imageWidth, imageHeight);
    }
}
