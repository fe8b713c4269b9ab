/*
 * Reads the cookie, package and mid extras and starts a union login through UnionLoginApi. Results
 * go to the callback that was registered with UnionAccountSDK before this screen opened. The
 * activity registers its own callback as well, and that callback finishes the screen on timeout,
 * success or error.
 */
package com.dalrevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrevex.R;
import com.dalrevex.account.UnionLoginApi;
import com.dalrevex.callback.IUnionCallback;
import com.dalrevex.sdk.UnionAccountSDK;
import com.zendevan.library1.model.User;

public class UnionClientReciveActivity extends Activity {

    /**
     * Does no work beyond closing the screen, whatever the login outcome.
     */
    private IUnionCallback mCallback = new IUnionCallback() {
        @Override
        public void onTimeOut() {
            finish();
        }

        @Override
        public void onSuccess(String s, User user) {
            finish();
        }

        @Override
        public void onError() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union_client_recive);
        Log.i("unionlog", "UnionClientReciveActivity - onCreate");
        getAndLogin(getIntent());
    }

    private void getAndLogin(Intent intent) {
        if(intent == null){
            finish();
        }
        String cookie = intent.getStringExtra("key_cookie");
        String packageFrom = intent.getStringExtra(UnionAuthorizationActivity.PACKAGE_NAME_FROM);
        String mid = intent.getStringExtra("key_mid");
        // The existing callback is read before mCallback is added, so the login result is reported
        // to the earlier listener, not to this activity.
        IUnionCallback unionCallback = UnionAccountSDK.getInstance().getUnionCallback();
        UnionAccountSDK.getInstance().addUnionCallback(mCallback);
        // If any of the three extras is empty, the earlier callback gets onError and the screen
        // closes without a login attempt.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(packageFrom) || TextUtils.isEmpty(mid)) {
            if (unionCallback != null) {
                unionCallback.onError();
            }
            finish();
        } else {
            // Without an earlier callback, no login is started and the screen stays open until
            // mCallback is invoked.
            if (unionCallback != null) {
                Log.i("unionlog", "UnionClientReciveActivity -> onStartCommand:   UnionHttpHelper.login");
                UnionLoginApi.startLogin(this, mid, cookie, packageFrom, unionCallback);
            }
        }
    }
}
