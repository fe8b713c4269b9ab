/*
 * Activity with no UI that handles deep-link intents. On creation it requests permissions. Once
 * they are granted, it starts InitConfigService on a posted runnable, routes the intent URI when
 * it matches the app scheme, and finishes. Only URIs with scheme "com.torvivik" and host
 * "startApp" are routed; all others are dropped, and the activity still finishes.
 */
package com.torvivik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torvivik.base.BaseFragmentActivity;
import com.torvivik.common.ActivityUtils;
import com.torvivik.permission.PermissionHelper;
import com.torvivik.permission.api.IPermissionCallback;
import com.torvivik.push.PushRouter;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.RouterHelper;

import java.util.Map;

/**
 * 处理应用scheme跳转的不带ui的activity
 */
public class SchemeActivity extends BaseFragmentActivity implements IPermissionCallback {

    private static final String APP_SCHEME = "com.torvivik";
    private static final String HOST_START_APP = "startApp";
    private static final String SCHEME_KEY = "scheme";
    private static final String TO_KEY = "to";

    private static final String TITLE_KEY = "title";
    private static final String URL_KEY = "url";

    public static final String TASK_KEY = "task";

    private static final String PAGE_KEY = "page";

    private static final String EMPTY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyStatusBar = false;
        super.onCreate(savedInstanceState);
        WlbStatisticHelper.onEvent("targetsdk_permissions_s_scheme");
        // onPermissionGrant continues the flow once the permission request completes.
        PermissionHelper.newInstance().with2(this).requestPermission();
    }


    /**
     * A failure to start the config service is caught and printed, so scheme handling below still
     * runs.
     */
    private void startInitService() {
        Intent intent = new Intent(this, InitConfigService.class);
        try {
            startService(intent);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        handleSchemeIntent();
    }

    /**
     * 判断应用内跳转处理
     */

    private void handleSchemeIntent() {
        // Every path through this method ends in finish(), whether or not the URI was routed.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (APP_SCHEME.equals(scheme)) {// 如果是app协议
                String funAction = uri.getHost();
                if (HOST_START_APP.equals(funAction)) {// 如果请求该协议的功能
                    dispatchUri(uri);
                }
            }
        }
        finish();
    }

    private void dispatchUri(Uri uri) {
        // The URI is parsed into a key/value map, and PushRouter picks the destination from that
        // map.
        Map<String, String> map = RouterHelper.parseUri(uri);
        PushRouter.routeMessage(map);
    }

    @Override
    public void onPermissionGrant() {
        // The activity's state is checked both before posting and inside the runnable, because it
        // may have been finished or destroyed by the time the posted runnable runs.
        if (ActivityUtils.isUnusable(this)) {
            return;
        }
        postRunnable(() -> {
            if (ActivityUtils.isUnusable(SchemeActivity.this)) {
                return;
            }
            WlbStatisticHelper.onEvent("targetsdk_permissions_grant_scheme");
            startInitService();
        });
    }
}
