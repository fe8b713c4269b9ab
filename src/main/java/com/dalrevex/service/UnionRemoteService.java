/*
 * Handles start requests that name another app's package. When that package's signing signatures
 * include the signature the SDK's rule table lists for it, it opens the client-receive activity
 * and passes it the stored union cookie. Since onBind returns null, callers can only start this
 * service, not bind to it. Each step is skipped silently when the intent, package name, signatures
 * or rules are missing.
 */
package com.dalrevex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalrevex.sdk.UnionAccountSDK;
import com.dalrevex.account.ActivityLauncher;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.DataUtil;
import com.torvivik.util.SignatureUtils2;

import java.util.HashMap;
import java.util.HashSet;

public class UnionRemoteService extends Service {

	public static final String KEY_PACKAGE_NAME = "key_package_name";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The superclass result is returned unchanged, whichever branch below runs.
		int result = super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String pkgName = intent.getStringExtra(KEY_PACKAGE_NAME);
			if (!TextUtils.isEmpty(pkgName)) {
				HashSet<String> sigSet = null;
				// A failed signature lookup is only printed; sigSet stays null and the hand-off is
				// skipped.
				try {
					sigSet = SignatureUtils2.getSignatures(this, pkgName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sigSet != null) {
					HashMap<String, String> customerRule = UnionAccountSDK.getInstance().getRules();
					String sig = null;
					if (customerRule != null) {
						sig = customerRule.get(pkgName);
					}
					// 包签名与规则匹配时才下发 cookie
					if (customerRule != null && sigSet.contains(sig)) {
						// The cookie is read only after the signature match succeeds.
						String ck2345 = DataUtil.getString(this, "usercenter_union_cookie");
						ActivityLauncher.startClientReceiveActivity(this, UserCenterConfig.MID, pkgName, ck2345);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
