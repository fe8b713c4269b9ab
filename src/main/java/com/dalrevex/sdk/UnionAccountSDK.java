/*
 * Process-wide singleton holding union-login state: the application context, a
 * package-to-signature rules map, the host package name and a list of weakly held callbacks. init
 * must run first: most methods read mContext, and isEnableUnionLogin returns false while it is
 * null, which turns off saving, restoring, authorizing and the account list. The class saves or
 * clears the host's own account through AccountStore and UnionLoginStore, restores a login from
 * other apps' providers, and launches authorization in another app. Results reach listeners
 * through mUnionCallback, which forwards each event to every live weak reference.
 */
package com.dalrevex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrevex.account.AccountStore;
import com.dalrevex.account.ActivityLauncher;
import com.dalrevex.account.UnionLoginApi;
import com.dalrevex.account.UnionLoginStore;
import com.dalrevex.callback.ILoginInBackgroundCallBack;
import com.dalrevex.callback.IUnionCallback;
import com.dalrevex.model.UnionAccountModel;
import com.dalrevex.model.UnionConfigModel;
import com.dalrevex.model.UnionLoginModel;
import com.dalrevex.ui.UnionAccountDialog;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnionAccountSDK {
    private Context mContext;
    /**
     * Maps a package name to its expected signature. init replaces it with the caller's map, and
     * getRules clears and refills that same object from stored config.
     */
    private HashMap<String, String> mRules = new HashMap<>();
    private String packageName;

    /**
     * 将结果分发给所有已注册的回调
     */
    private IUnionCallback mUnionCallback;

    private static UnionAccountSDK instance;
    /**
     * Weak references let registered listeners, such as activities, be collected; entries whose
     * referent is gone are skipped when events are forwarded.
     */
    private List<WeakReference<IUnionCallback>> callbackReferences = new ArrayList<>(1);

    /**
     * Created lazily on the first call.
     */
    public static UnionAccountSDK getInstance() {
        if (instance == null) {
            instance = new UnionAccountSDK();
        }
        return instance;
    }

    public void init(Context context, String MID, String uckey, HashMap<String, String> map,
                     String pid, String token, String encrypt) {

        // Only context, MID and uckey are required; pid, token and encrypt may be null.
        if (context == null || MID == null || uckey == null) {
            throw new NullPointerException("UnionAccountSDK init failed");
        }

        // These are static fields, so the values are shared by the whole process.
        UserCenterConfig.MID = MID;
        UserCenterConfig.UCKey = uckey;
        // The application context is kept so the singleton doesn't hold on to an activity.
        mContext = context.getApplicationContext();
        mRules = map;
        packageName = PackageUtils.getPackageName(context);
        //清除所有已卸载应用包名
        AccountStore.removeUninstalledPackages(context);
        //更新所有当前应用的联合登录
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(encrypt)) {
            // The account is saved only when all three values are non-empty; otherwise the stored
            // account for this package and the login model are cleared, so calling init with empty
            // values logs the host out of union login.
            updateUnionAccount(pid, token, encrypt);
        } else {
            removeUnionAccount();
        }

        // Created at the end of init, so getUnionCallback returns null before init.
        mUnionCallback = new IUnionCallback() {

            @Override
            public void onSuccess(String accessToken, User user) {
                if (!callbackReferences.isEmpty()) {
                    for (WeakReference<IUnionCallback> reference : callbackReferences) {
                        if (reference != null && reference.get() != null) {
                            reference.get().onSuccess(accessToken, user);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                if (!callbackReferences.isEmpty()) {
                    for (WeakReference<IUnionCallback> reference : callbackReferences) {
                        if (reference != null && reference.get() != null) {
                            reference.get().onError();
                        }
                    }
                }
            }

            @Override
            public void onTimeOut() {
                if (!callbackReferences.isEmpty()) {
                    for (WeakReference<IUnionCallback> reference : callbackReferences) {
                        if (reference != null && reference.get() != null) {
                            reference.get().onTimeOut();
                        }
                    }
                }
            }
        };

    }

    public void updateUnionAccount(String pid, String token, String encrypt) {
        // Both saves are skipped when union login is switched off in preferences.
        if (isEnableUnionLogin()) {
            AccountStore.saveAccount(mContext, pid, token, encrypt);
            UnionLoginStore.saveLoginModel(mContext, pid, encrypt, packageName);
        }
    }

    //初始化配置
    public void initNetConfig() {
        // Both requests use the MID set in init.
        UnionLoginApi.fetchAppConfig(mContext, UserCenterConfig.MID);
        UnionLoginApi.fetchLoginConfig(mContext, UserCenterConfig.MID);
    }

    //移除联合登录
    public boolean removeUnionAccount() {
        // Both clears always run; the result is true only if both succeed.
        boolean state1 = AccountStore.clearAccount(mContext, packageName);
        boolean state2 = UnionLoginStore.clearLoginModel(mContext);
        return state1 && state2;
    }

    public boolean removeUnionAccount(Context context) {
        boolean remove = false;
        // With a null context nothing is cleared and false is returned; packageName still comes
        // from init.
        if (context != null) {
            boolean state1 = AccountStore.clearAccount(context, packageName);
            boolean state2 = UnionLoginStore.clearLoginModel(context);
            remove = state1 && state2;
        }
        return remove;
    }

    /**
     * 从 ContentProvider 恢复联合登录
     */
    @Deprecated
    public void loginInBackground(String targetPackage, IUnionCallback callback) {
        if (isEnableUnionLogin()) {
            // Replaces every registered listener with this one before the restore starts.
            setUnionCallback(callback);
            UnionLoginStore.restoreFromProvider(mContext, targetPackage, callback);
        }
    }

    public void loginInBackground(Context ctx, ILoginInBackgroundCallBack callback) {
        if (isEnableUnionLogin()) {
            setUnionCallback(callback);
            // 获取sdk登录已经授权的列表数据
            List<UnionAccountModel> authorizedList = AccountStore.getValidAccounts(ctx, false);
            if (authorizedList != null && authorizedList.size() > 0) {
                if (callback != null) {
                    // The start event is sent only when there is at least one candidate.
                    callback.onLoginInBackgroundStart();
                }
                for (UnionAccountModel unionAccountModel : authorizedList) {
                    boolean success = UnionLoginStore.restoreFromProvider(ctx, unionAccountModel.getPackageName(), callback);
                    if (success) {
                        break;
                    }
                }
            }
        }
    }

    public UnionLoginModel deepLinkParamDecrypt(String encrypt) {
        // The reverse of deepLinkParamEncrypt: decrypt, then parse the JSON back into a model.
        String unionDeepLinkEncrypt = AesEncrypter.decrypt(encrypt);
        return UnionLoginModel.parseJson2Object(unionDeepLinkEncrypt);
    }

    public String deepLinkParamEncrypt(String platformId, String loginToken, String nickName, String picUrl) {
        // Builds the model, serializes it to JSON, then encrypts it, so the result round-trips
        // through deepLinkParamDecrypt.
        UnionLoginModel unionLoginModel = UnionLoginModel.buildUnionLoginModel(platformId, loginToken, nickName, picUrl);
        String json = UnionLoginModel.parseObject2Json(unionLoginModel);
        String encrypt = AesEncrypter.encrypt(json);
        return encrypt;
    }

    /**
     * 在拉起活动授权时，使用该方法设置回调
     *
     * @param unionCallback 联合登录的回调
     * @param targetPackage 需拉起的授权包名
     */
    public void startAuthorizationActivity(Context context, String targetPackage, IUnionCallback unionCallback) {
        if (isEnableUnionLogin()) {
            // The listener is registered before the launch so the authorization result can be
            // forwarded to it.
            setUnionCallback(unionCallback);
            ActivityLauncher.startAuthorizationActivity(context, targetPackage);
        }
    }

    /**
     * @param pid           平台id
     * @param accessToken   授权token
     * @param encryptPhone  加密后的手机号
     * @param iUnionCallback 回调接口
     */
    public void unionLogin(String pid, String accessToken, String encryptPhone, IUnionCallback iUnionCallback) {
        // The callback goes straight to the API and is not added to callbackReferences.
        UnionLoginApi.startLogin(mContext, pid, accessToken, encryptPhone, iUnionCallback);
    }

    public HashMap<String, String> getRules() {
        // The map is rebuilt only when cached config exists and has a verify list; otherwise the
        // previous contents are returned. If a package is listed twice, the later sign wins.
        String stringJson = DataUtil.getString(mContext, "unionLoginConfig");
        if (!TextUtils.isEmpty(stringJson)) {
            UnionConfigModel unionConfig = UnionConfigModel.parseJson2Object(stringJson);
            if (unionConfig != null && unionConfig.getVerifyList() != null) {
                mRules.clear();
                for (UnionConfigModel.VerifyModel verifyModel : unionConfig.getVerifyList()) {
                    mRules.put(verifyModel.getPackageName(), verifyModel.getSign());
                }
            }
        }
        return mRules;
    }

    public IUnionCallback getUnionCallback() {
        return mUnionCallback;
    }

    public void setDebug(boolean isDebug) {
        UserCenterConfig.DEBUG = isDebug;
    }

    public void setUnionCallback(IUnionCallback iUnionCallback) {
        // Clears all entries before adding one, whereas addUnionCallback keeps the existing
        // entries. A null listener is stored as an empty reference and skipped.
        callbackReferences.clear();
        WeakReference<IUnionCallback> reference = new WeakReference(iUnionCallback);
        callbackReferences.add(reference);
    }

    public void addUnionCallback(IUnionCallback iUnionCallback) {
        WeakReference<IUnionCallback> reference = new WeakReference(iUnionCallback);
        callbackReferences.add(reference);
    }

    public String md5PhoneNum(String phone) {
        return UnionAccountModel.md5PhoneNum(phone);
    }

    public String AesEncrypt(String plainText) {
        return AesEncrypter.encrypt(plainText);
    }

    public String AesDecrypt(String encryptedText) {
        return AesEncrypter.decrypt(encryptedText);
    }

    public boolean isEnableUnionLogin() {
        if (mContext != null) {
            SharedPreferences preferences = DataUtil.getSharedPreferences(mContext);
            // A missing key defaults to 1 (enabled); any other stored number disables union login.
            int open = preferences.getInt("openUnionLogin", 1);
            return open == 1;
        }
        return false;
    }

    /**
     * 获取可用于联合登录的账号
     */
    public List<UnionAccountModel> getFilterAccountList() {
        if (!isEnableUnionLogin()) {
            // Returns null, not an empty list, when disabled.
            return null;
        }

        return AccountStore.getValidAccounts(mContext, true);
    }


    public Context getContext() {
        return mContext;
    }

    public UnionAccountDialog createDefaultDialog(Activity context, IUnionCallback callback) {
        if (isEnableUnionLogin()) {
            // No dialog is created unless at least one valid account exists; the dialog queries
            // the list again each time it is shown.
            List<UnionAccountModel> list = AccountStore.getValidAccounts(mContext, true);
            if (list == null || list.size() == 0) {
                return null;
            }
            return new UnionAccountDialog(context, callback);
        }
        return null;
    }

}
