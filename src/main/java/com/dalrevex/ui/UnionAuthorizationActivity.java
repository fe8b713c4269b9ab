/*
 * Shows a confirmation screen for the app named by the PACKAGE_NAME_FROM extra, using that app's
 * icon and label. Confirming reads the caller's signing signatures and compares them with the rule
 * UnionAccountSDK holds for that package. On a match, it passes the stored union cookie and
 * UserCenterConfig.MID to ActivityLauncher.startClientReceiveActivity. Every outcome ends in
 * finish(): a missing intent, extra, icon or label, the close button, a failed check and onPause
 * all end the screen.
 */
package com.dalrevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.R;
import com.dalrevex.account.ActivityLauncher;
import com.dalrevex.sdk.UnionAccountSDK;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.PackageUtils;
import com.torvivik.util.SignatureUtils2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * <p>描述：联合登录授权确认页</p>
 */
public class UnionAuthorizationActivity extends Activity {
    /**
     * Intent extra key for the requesting app's package name. UnionClientReciveActivity also reads
     * this key.
     */
    public static final String PACKAGE_NAME_FROM = "package_from";
    public static final String PACKAGE_NAME_AUTH = "package_name_auth";
    public static final String LOGIN_COOKIE = "login_cookie";
    public static final String LOGIN_MID = "login_mid";
    private TextView authAppTitleTv;
    private ImageView authorizationAppIcon;
    private Button authorizationBtn;
    /**
     * Set by getDataFromIntent and read by authorizationToClient, both as the package to get
     * signatures from and as the key into the SDK's rule map.
     */
    private String packageFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.union_authorization_activity_layout);
        // initView must run first, because getDataFromIntent writes the label and icon into the
        // views it looks up.
        initView();
        getDataFromIntent();
    }


    /**
     * A missing intent, extra, icon or label all go to errorAuthorization, which closes the screen
     * without forwarding anything.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();

        if (intent == null) {
            errorAuthorization();
            return;
        }

        packageFrom = intent.getStringExtra(PACKAGE_NAME_FROM);
        if (TextUtils.isEmpty(packageFrom)) {
            errorAuthorization();
            return;
        }

        Drawable drawable = PackageUtils.getAppIcon(this, packageFrom);
        CharSequence label = PackageUtils.getAppLabel(this, packageFrom);

        // A package that can't be resolved to both an icon and a non-empty label is treated as a
        // failed request.
        if (drawable == null || TextUtils.isEmpty(label)) {
            errorAuthorization();
        } else {
            authAppTitleTv.setText(getAuthorization(label));
            authorizationAppIcon.setImageDrawable(drawable);
        }
    }

    private String getAuthorization(CharSequence label){
        return label+"申请获取以下权限：";
    }

    private void initView() {
        authAppTitleTv = findViewById(R.id.authorization_app_title_text);
        authorizationAppIcon = findViewById(R.id.authorization_app_icon);
        authorizationBtn = findViewById(R.id.authorization_btn);
        authorizationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorizationToClient(true);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorAuthorization();
                finish();
            }
        });
    }

    /**
     * Only the true path checks signatures. Forwarding needs the signatures to load, the rule map
     * to exist and the rule for packageFrom to be one of the caller's signatures.
     */
    private void authorizationToClient(boolean isSuccess) {
        if (isSuccess) {
            HashSet<String> signatures = null;
            try {
                // Any exception leaves signatures null, which skips forwarding and goes straight
                // to finish().
                signatures = SignatureUtils2.getSignatures(UnionAuthorizationActivity.this, packageFrom);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (signatures != null) {
                HashMap<String, String> certificates = UnionAccountSDK.getInstance().getRules();
                // A package with no entry looks up null, so the cookie is forwarded only when the
                // stored value is found in the caller's signature set.
                if (certificates != null && signatures.contains(certificates.get(packageFrom))) {
                    String cookie = DataUtil.getString(UnionAuthorizationActivity.this, "usercenter_union_cookie");
                    ActivityLauncher.startClientReceiveActivity(UnionAuthorizationActivity.this, UserCenterConfig.MID, packageFrom, cookie);
                }
            }
        }
        // Runs on every path, so the screen closes whether or not anything was forwarded.
        finish();
    }

    /**
     * Passing false skips the signature check, so this only finishes the activity.
     */
    private void errorAuthorization() {
        authorizationToClient(false);

    }

    @Override
    protected void onPause() {
        // Finishing on pause means the screen never stays open behind another app.
        super.onPause();
        finish();
    }
}
