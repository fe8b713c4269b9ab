/*
 * startActivity stores the client class name and message in the intent; FLAG_ACTIVITY_NEW_TASK
 * lets a context outside an activity start it. onCreate runs the permission gate. If it confirms,
 * onPermissionGrant builds the client by reflection, passes it this intent and finishes the page.
 * If the gate is cancelled, PermissionHelper finishes the page and the push message is not
 * handled.
 */
package com.torvivik.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvivik.base.BaseActivity;
import com.torvivik.permission.api.IPermissionCallback;
import com.torvivik.push.BasePushClient;

import java.io.Serializable;

/**
 * Transparent page a push click opens: it runs the app's permission gate, then hands its intent to the push
 * client named at the start (XMiPushClient, UmengPushClient; the message rides under "client_extra") and closes.
 */
public class PermissionTransparentActivity extends BaseActivity implements IPermissionCallback {
    private static final String KEY_CLIENT = "client_name";
    private static final String KEY_CLIENT_EXTRA = "client_extra";

    public static void startActivity(Context context, String client, Serializable message) {
        Intent intent = new Intent(context, PermissionTransparentActivity.class);
        intent.putExtra(KEY_CLIENT, client);
        // The message is Serializable so it fits in the intent; the client reads it from the
        // intent passed to dealMessage.
        intent.putExtra(KEY_CLIENT_EXTRA, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper keeps this activity and calls onPermissionGrant on it once the flow lets it
        // through.
        PermissionHelper.newInstance().with2(this).requestPermission();
    }

    @Override
    public void onPermissionGrant() {
        try {
            // "XMiPushClient" becomes the package of BasePushClient plus ".XMiPushClient". A
            // missing extra gives ".null", which fails to load and is caught below, and the class
            // needs a public no-argument constructor.
            String name = BasePushClient.class.getPackage().getName() + "." + getIntent().getStringExtra(KEY_CLIENT);
            ((BasePushClient) Class.forName(name).newInstance()).dealMessage(getIntent());
        } catch (Exception e) {
            // A failure is only logged, and the page closes anyway.
            e.printStackTrace();
        }
        finish();
    }
}
