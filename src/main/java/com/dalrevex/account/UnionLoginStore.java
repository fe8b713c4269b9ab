/*
 * Stores one union-login model as JSON in shared preferences under "union_sp_provider_data" and
 * starts a login from data exposed by another app's content provider. saveLoginModel builds the
 * model from UserCenterConfig.MID, cookie, packagename and appid, and clearLoginModel removes the
 * same key. restoreFromProvider queries the other package's provider, decrypts its "data" column,
 * parses a model and passes its values to UnionLoginApi.startLogin.
 */
package com.dalrevex.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrevex.callback.IUnionCallback;
import com.dalrevex.model.UnionLoginModel;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.PackageUtils;

public class UnionLoginStore {

    /**
     * 保存联登模型的数据
     */
    public static void saveLoginModel(Context context, String cookie, String appid, String packagename) {
        if (null == context) {
            return;
        }
        String mid = UserCenterConfig.MID;
        UnionLoginModel model = UnionLoginModel.buildUnionLoginModel(mid, cookie, packagename, appid);
        // buildUnionLoginModel can return null, and then nothing is written and the previous value
        // stays.
        if (null == model) {
            return;
        }
        DataUtil.setStringToSharedPre(context, "union_sp_provider_data", UnionLoginModel.parseObject2Json(model));
    }

    /**
     * 清空联登模型的数据
     */
    public static boolean clearLoginModel(Context context) {
        // Returns false only for a null context. Otherwise the key is removed and the result is
        // true.
        boolean flag = false;
        if (null == context) {
            return flag;
        }

        DataUtil.remove(context, "union_sp_provider_data");
        flag = true;
        return flag;
    }

    /**
     * 从指定的内容提供者里获取到文件内容,并且登录
     */
    public static boolean restoreFromProvider(Context context, String packageName, IUnionCallback callback) {
        boolean flag = false;
        if (null == context || TextUtils.isEmpty(packageName)) {
            return flag;
        }
        try {
            Uri uri = Uri.parse("content://" + packageName + ".uap/ua");
            ContentResolver cr = context.getContentResolver();
            String pname = PackageUtils.getPackageName(context);
            // This app's own package name is sent as the single projection entry.
            Cursor c = cr.query(uri, new String[]{pname}, null, null, null);
            // Only the first row is read. A null or empty cursor is reported as an error.
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                int dataColumn = c.getColumnIndex("data");
                String secret = c.getString(dataColumn);
                String data = AesEncrypter.decrypt(secret);
                if (TextUtils.isEmpty(data)) {
                    callback.onError();
                } else {
                    UnionLoginModel loginModel = UnionLoginModel.parseJson2Object(data);
                    // The return value becomes true once startLogin has been called. The login
                    // result itself arrives later through the callback.
                    UnionLoginApi.startLogin(context, loginModel.getMid(), loginModel.getCookie(),
                            loginModel.getPackageName(), callback);
                    flag = true;
                }
            } else {
                callback.onError();
            }
        } catch (Exception e) {
            // Any exception, from the query through parsing, is reported through the callback, and
            // the method returns false.
            callback.onError();
        }

        return flag;
    }
}
