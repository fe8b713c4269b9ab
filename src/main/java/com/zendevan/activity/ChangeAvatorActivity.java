/*
 * Shows a bottom menu for changing the avatar: take a photo, pick an existing one, or cancel. Both
 * photo options reset the shared PhotoPickParams, turn on crop and deleteImageData, and start the
 * intent PhotoPicker builds. onActivityResult hands each result to
 * PhotoPicker.handleActivityResult with this activity, which implements PhotoPickListener, and the
 * photo or crop callbacks pass the file path to LoginResultHelper.handleAvatarPath. A receiver
 * registered in onCreate and removed in onDestroy closes the screen when the
 * "com.usercenter.loginsuccess" broadcast arrives.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zendevan.R;
import com.zendevan.photo.PhotoPickListener;
import com.zendevan.photo.PhotoPicker;
import com.zendevan.photo.PhotoPickParams;
import com.zendevan.NetworkChecker;
import com.zendevan.AppConfig;
import com.zendevan.LoginResultHelper;

/**
 * 注释:更换头像页面
 */
public class ChangeAvatorActivity extends FragmentActivity implements View.OnClickListener, PhotoPickListener {

    private LinearLayout bottomLayout;
    private TextView takePhotoView;
    private TextView pickPhotoView;
    private TextView cancelView;
    private RelativeLayout rootLayout;
    /**
     * Created once in onCreate; getPickerHelper exposes it, and each photo option resets it before
     * setting its flags.
     */
    private PhotoPickParams pickerHelper;
    /**
     * On the login-success broadcast, sets result code 2345 on the activity passed as context and
     * finishes it; the cast needs that context to be an Activity.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.t("tsts").d("1234567890");

            ((Activity) context).setResult(2345);
            ((Activity) context).finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avator);
        pickerHelper = new PhotoPickParams(this);
        initViews();
        takePhotoView.setTextColor(AppConfig.getInstance().getAvatarItemTextColor());
        pickPhotoView.setTextColor(AppConfig.getInstance().getAvatarItemTextColor());
        cancelView.setTextColor(AppConfig.getInstance().getAvatarItemTextColor());
        takePhotoView.setBackgroundDrawable(createPressedDrawable(
                AppConfig.getInstance().getAvatarItemNormalColor(),
                AppConfig.getInstance().getAvatarItemPressedColor()));
        pickPhotoView.setBackgroundDrawable(createPressedDrawable(
                AppConfig.getInstance().getAvatarItemNormalColor(),
                AppConfig.getInstance().getAvatarItemPressedColor()));
        cancelView.setBackgroundDrawable(createPressedDrawable(
                AppConfig.getInstance().getAvatarItemNormalColor(),
                AppConfig.getInstance().getAvatarItemPressedColor()));
        rootLayout.setBackgroundColor(
                AppConfig.getInstance().getAvatarRootBackgroundColor());

        // Registration here must be matched by unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.usercenter.loginsuccess");
        registerReceiver(loginReceiver, filter);
    }

    private void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_belongto_uc2345);
        takePhotoView = (TextView) findViewById(R.id.tv_take_photo_belongto_uc2345);
        pickPhotoView = (TextView) findViewById(R.id.tv_pick_belongto_uc2345);
        cancelView = (TextView) findViewById(R.id.tv_cancle_belongto_uc2345);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_belongto_uc2345);

        takePhotoView.setOnClickListener(this);
        pickPhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String s) {

    }

    @Override
    public void onPhotoResult(Uri mImageCaptureUri) {
        // Only the path portion of the Uri is passed on, and the menu is then hidden.
        LoginResultHelper.handleAvatarPath(this, mImageCaptureUri.getPath());
        bottomLayout.setVisibility(View.GONE);

    }

    @Override
    public void onCropResult(Uri mImageCaptureUri) {
        LoginResultHelper.handleAvatarPath(this, mImageCaptureUri.getPath());
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        // Lets picker code start activities through this activity, so their results arrive in
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public PhotoPickParams getPickerHelper() {
        return pickerHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, goes to PhotoPicker, with this activity passed
        // as the listener.
        PhotoPicker.handleActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // PhotoPicker is cleared before the superclass teardown; the receiver is unregistered
        // afterwards.
        PhotoPicker.clear();
        super.onDestroy();
        unregisterReceiver(loginReceiver);
        NetworkChecker.release();
    }

    /**
     * Builds a pressed/normal background from two separately loaded copies of the item shape,
     * tinted with pressColor and normalColor.
     */
    public StateListDrawable createPressedDrawable(int normalColor, int pressColor) {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable selectBg = (GradientDrawable) getResources().getDrawable(R.drawable.change_photo_item_bg_belongto_uc2345);
        selectBg.setColor(pressColor);
        states.addState(new int[]{android.R.attr.state_pressed}, selectBg);
        GradientDrawable normalBg = (GradientDrawable) getResources().getDrawable(R.drawable.change_photo_item_bg_belongto_uc2345);
        normalBg.setColor(normalColor);
        // StateListDrawable uses the first state that matches, so the pressed entry comes first
        // and the not-pressed entry covers every other case.
        states.addState(new int[]{-android.R.attr.state_pressed}, normalBg);
        return states;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_take_photo_belongto_uc2345) {
            // Resetting first keeps settings from an earlier pick from carrying over before crop
            // and deleteImageData are turned back on.
            pickerHelper.reset();
            pickerHelper.crop = true;
            pickerHelper.deleteImageData = true;
            Intent intent = PhotoPicker.buildCaptureIntent(pickerHelper);
            startActivityForResult(intent, PhotoPicker.REQUEST_CAPTURE);

        } else if (i == R.id.tv_pick_belongto_uc2345) {
            pickerHelper.reset();
            pickerHelper.crop = true;
            pickerHelper.deleteImageData = true;
            Intent intent = PhotoPicker.buildPickIntent(pickerHelper);
            startActivityForResult(intent, PhotoPicker.REQUEST_PICK);

        } else if (i == R.id.tv_cancle_belongto_uc2345) {
            finish();
            // Passing 0, 0 removes the exit animation so the menu closes at once.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key also closes without a transition animation.
        overridePendingTransition(0, 0);
    }

}
