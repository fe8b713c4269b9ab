/*
 * Shows a splash screen with a launch image and a visible countdown, then opens MainActivity when
 * the countdown ends or the skip area is tapped. onCreate runs a fixed sequence: bind views,
 * attach the skip listener, start InitConfigService and pick the launch image, reload user info
 * for a logged-in user, then start the timer. The image is looked up on disk under a file name
 * made from the MD5 of the cached banner's picture URL. If that file is missing, old images are
 * cleared, a download starts, and the default drawable is shown for this launch. onDestroy cancels
 * the timer so it stops calling back once the screen is gone.
 */
package com.torvivik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.LaunchBanner;
import com.torvivik.constant.Constants;
import com.torvivik.home.data.HomeHelper;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.Md5Utils;
import com.zendevan.ClickThrottle;

import java.io.File;

/**
 * des:启动页
 */

public class LaunchActivity extends BaseActivity {
    /**
     * Ends with a slash so that a file name can be appended to the directory path directly when
     * the cached image path is built.
     */
    public static final String LAUNCH_DIR = "goushengqian/launch/";
    private static final String IMAGE_SUFFIX = ".jpg";

    private TextView countdownText;
    private View skipLayout;
    private ImageView launchImage;
    private LaunchBanner banner;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch);
        // Views are looked up first because bindListeners, loadLaunchImage and startCountDown all
        // use them.
        initViews();
        bindListeners();
        loadLaunchImage();
        syncUserState();
        startCountDown(Constants.Config.LAUNCH_COUNTDOWN);
    }

    private void initViews() {
        countdownText = (TextView) findViewById(R.id.tv_time);
        skipLayout = findViewById(R.id.ll_skip);
        launchImage = (ImageView) findViewById(R.id.iv_launch);
    }

    private void bindListeners() {
        skipLayout.setOnClickListener(v -> {
            // A tap that ClickThrottle reports as fast within a 500 ms window is dropped, so quick
            // repeated taps don't each call gotoMain.
            if (!ClickThrottle.isFastClick(500L)) {
                gotoMain();
            }
        });
    }

    private void loadLaunchImage() {
        startService(new Intent(this, InitConfigService.class));
        banner = HomeDataCache.getInstance().getLaunchBanner();
        String launchDir = null;
        try {
            // Uses external storage when it is mounted and the app's internal files directory
            // otherwise. If an exception is thrown here, launchDir stays null and the image step
            // is skipped, leaving the layout's own image.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                launchDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LAUNCH_DIR;
            } else {
                launchDir = getFilesDir().getAbsolutePath() + File.separator + LAUNCH_DIR;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(launchDir)) {
            File file = new File(launchDir);
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }

                if (banner != null && !TextUtils.isEmpty(banner.getPicUrl())) {
                    // The cache key is the MD5 of the URL plus ".jpg", so a changed banner URL
                    // gives a new name and misses the old file.
                    String launchPicName = Md5Utils.md5(banner.getPicUrl()) + IMAGE_SUFFIX;
                    if (HomeHelper.isLaunchImageCached(file, launchPicName)) {
                        String launchPath = launchDir + launchPicName;
                        Uri uri = Uri.fromFile(new File(launchPath));
                        launchImage.setImageURI(uri);
                    } else {
                        // The new image is only downloaded here; it is shown on a later launch
                        // once the cache check finds it.
                        HomeHelper.clearLaunchImages();
                        HomeHelper.downloadLaunchImage(LaunchActivity.this, banner.getPicUrl());
                        launchImage.setBackgroundResource(R.drawable.launch_default);
                    }
                } else {
                    launchImage.setBackgroundResource(R.drawable.launch_default);
                }
            }
        }
    }

    private void syncUserState() {
        if (UserHelper.getInstance().isLoggedIn()) {
            UserHelper.getInstance().reloadUserInfo();
        }
    }

    private void startCountDown(long totalMillis) {
        updateCountDownText(totalMillis);
        // Ticks every 1000 ms; each tick rewrites the label from the time left.
        countDownTimer = new CountDownTimer(totalMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // onFinish sets "0" explicitly because the last tick may still show 1.
                updateCountDownText(0);
                gotoMain();
            }
        };
        countDownTimer.start();
    }

    private void updateCountDownText(long millis) {
        // Whole seconds by integer division, so 2999 ms shows "2".
        if (millis >= 0) {
            countdownText.setText(getString(R.string.login_wait,
                    String.valueOf(millis / 1000)));
        }
    }

    private void gotoMain() {
        MainActivity.start(LaunchActivity.this);
        // Finishing the splash means Back from MainActivity does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
