/*
 * Serves one content URI, "<host package>.uap" with path "ua". Callers that pass its checks get a
 * single-row cursor holding an encrypted copy of a locally stored string. query matches the URI
 * and reads the caller's claimed package from projection[0]. That claim must equal the package
 * Android reports for the call, and one of that package's signatures must equal the value
 * UnionAccountSDK's rules map holds for it. Every other case returns null. Insert, update and
 * delete change nothing and return fixed values.
 */
package com.dalrevex.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalrevex.sdk.UnionAccountSDK;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;
import com.torvivik.util.SignatureUtils2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * contentProvider 需要在宿主appliction中注册
 * android:authorities="xxx.uap" 其中 xxx 表示包名
 */
public class UnionP extends ContentProvider {
    public static final int User_Code = 1;

    private UriMatcher createMatcher() {
        UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(getContext().getPackageName() + ".uap", "ua", User_Code);
        return mUriMatcher;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = createMatcher().match(uri);
        if (code == User_Code) {
            boolean isCallerOpen = false;
            if (projection != null && projection.length > 0) {
                // The caller names itself in the first projection slot. The claim counts only if
                // it equals the package Android reports for the call.
                String callerPkg = projection[0];
                // 从 KITKAT版本才能获取去callingPackage
                if (Build.VERSION.SDK_INT >= 19) {
                    String packageName = null;
                    try {
                        // If the lookup throws, packageName stays null. equals then matches only a
                        // null claim, and the empty check below rejects that.
                        packageName = getCallingPackage();
                    } catch (Exception e) {
                    }
                    if (TextUtils.equals(callerPkg, packageName)) {
                        try {
                            // 校验调用方签名
                            if (TextUtils.isEmpty(callerPkg)) {
                                return null;
                            }

                            HashSet<String> hashSet_SHA1 = null;
                            try {
                                // If the signatures can't be read, the set stays null and access
                                // is denied.
                                hashSet_SHA1 = SignatureUtils2.getSignatures(getContext(), callerPkg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            HashMap<String, String> rules = null;
                            if (hashSet_SHA1 != null) {
                                // getRules reloads the package-to-signature map on each call. With
                                // rules {"a.b" -> "X"}, caller a.b is let in only if its signature
                                // set contains "X"; a package with no rule looks up null and
                                // fails.
                                rules = UnionAccountSDK.getInstance().getRules();
                                if (rules != null && hashSet_SHA1.contains(rules.get(callerPkg))) {
                                    isCallerOpen = true;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (isCallerOpen) {
                MatrixCursor cursor = null;
                // An empty result yields a null cursor rather than an empty one.
                String data = AesEncrypter.encrypt(DataUtil.getString(getContext(), "union_sp_provider_data"));
                if (!TextUtils.isEmpty(data)) {
                    // The cursor has one column, "data", and a single row.
                    cursor = new MatrixCursor(new String[] { "data" }, 1);
                    cursor.addRow(new String[] { data });
                }
                return cursor;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "sss";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
