/*
 * Keeps login records shared between apps. saveAccount stores the phone, passid and cookie in
 * shared preferences and writes an AES-encrypted JSON record to a file in the .System folder of
 * external storage, named by the MD5 of the host package. getValidAccounts first deletes files of
 * uninstalled pull-list packages, then reads back the file of each pull-list package, keeping
 * records whose package is installed and carries the configured signature. It then filters them by
 * allowed package and minimum version, drops those without a phone hash, and optionally keeps one
 * record per passid. The pull list comes from the stored "unionLoginConfig" JSON when present,
 * otherwise from the static lists below.
 */
package com.dalrevex.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrevex.model.UnionAccountModel;
import com.dalrevex.model.UnionConfigModel;
import com.dalrevex.sdk.UnionAccountSDK;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;
import com.torvivik.common.Md5Utils;
import com.torvivik.util.SignatureUtils2;
import com.zendevan.library1.util.PackageUtils;
import com.zendevan.library1.util.SdCardUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 数据转存到外部存储
 */

public class AccountStore {

    /**
     * 默认拉起联登包名列表
     */
    public static List<UnionConfigModel.PullModel> defaultPullList;

    /**
     * 宿主为 com.leyugame 时使用的默认拉起列表，单独控制最低版本
     */
    public static List<UnionConfigModel.PullModel> leyuPullList;

    /**
     * Folder under the external storage root; every record file this class reads, writes or
     * deletes lives directly in it.
     */
    private static final String SYSTEM_DIR = ".System";

    static {
        // Fallback pull list used when no unionLoginConfig is stored; entries are read through
        // getPackageName, getSign and getLowestVersion by the methods below.
        defaultPullList = new ArrayList<>();
        defaultPullList.add(new UnionConfigModel.PullModel("", "com.melrevik", "",86));
        defaultPullList.add(new UnionConfigModel.PullModel("", "com.browser2345", "",132));
        defaultPullList.add(new UnionConfigModel.PullModel("", "com.torvivik", "",120));
        defaultPullList.add(new UnionConfigModel.PullModel("", "com.tianqi2345", "",76));
        defaultPullList.add(new UnionConfigModel.PullModel("", "com.calendar2345", "",22));
        defaultPullList.add(new UnionConfigModel.PullModel("", "com.leyugame", "",0));
        defaultPullList.add(new UnionConfigModel.PullModel("", "com.planet.light2345", "",0));

        // Chosen instead of defaultPullList only by isAccountAllowed and getPackageSignMap, when
        // the host package is com.leyugame; it has no com.leyugame entry, so records written by
        // that host are not accepted there.
        leyuPullList = new ArrayList<>();
        leyuPullList.add(new UnionConfigModel.PullModel("", "com.melrevik", "",89));
        leyuPullList.add(new UnionConfigModel.PullModel("", "com.browser2345", "",134));
        leyuPullList.add(new UnionConfigModel.PullModel("", "com.torvivik", "",121));
        leyuPullList.add(new UnionConfigModel.PullModel("", "com.tianqi2345", "",77));
        leyuPullList.add(new UnionConfigModel.PullModel("", "com.calendar2345", "",24));
        leyuPullList.add(new UnionConfigModel.PullModel("", "com.planet.light2345", "",6));
    }

    /**
     * 过滤手机号、版本、重复数据
     */
    private static List<UnionAccountModel> filterAccounts(Context context, List<UnionAccountModel> models, boolean removeSameId) {
        // Null input yields null rather than an empty list, so callers of getValidAccounts must
        // null-check the result.
        if (context == null || models == null) {
            return null;
        }
        String hostPackage = PackageUtils.getPackageName(context);
        List<UnionAccountModel> result = new ArrayList<>();
        for (UnionAccountModel entity : models) {
            // Rejects records whose package is not in the pull list or whose stored version code
            // is below that entry's lowest version.
            if (!isAccountAllowed(context, hostPackage, entity)) {
                continue;
            }

            //删除宿主没有安装宿主包名的passid文件
            String packageName = entity.getPackageName();
            // Checks installation through the SDK singleton's context rather than the argument; a
            // missing package has its file deleted, while this record still continues through the
            // checks below.
            if (!PackageUtils.isAppInstalled(UnionAccountSDK.getInstance().getContext(), packageName)) {
                deleteAccountFile(packageName);
            }

            String phonenum = entity.getPhoneNumMd5();
            // Records without a phone hash are dropped, so every returned entry carries one.
            if (TextUtils.isEmpty(phonenum)) {
                continue;
            }
            if (result.size() == 0) {
                result.add(entity);
            } else {
                boolean needAdd = true;
                // removeSameId is part of the loop condition, so when it is false the loop never
                // runs, needAdd stays true and duplicates are kept. Example: result holds passid A
                // with timestamp 100; a new A at 200 removes the old entry and is then added,
                // while a new A at 100 or 50 sets needAdd to false and is skipped.
                for (Iterator<UnionAccountModel> it = result.iterator();
                     removeSameId && it.hasNext(); ) {
                    UnionAccountModel u = it.next();
                    if (null == u) {
                        continue;
                    }
                    if (TextUtils.equals(entity.getPassid(), u.getPassid())) {
                        if (entity.getTimeStamp() > u.getTimeStamp()) {
                            it.remove();
                            break;
                        } else {
                            needAdd = false;
                        }
                    }
                }
                if (needAdd) {
                    result.add(entity);
                }
            }
        }

        // Order comes from UnionAccountModel's own compareTo, so the returned order depends on
        // that class.
        Collections.sort(result);
        return result;
    }

    /**
     * 获取本宿主对应的联登数据
     *
     * @param context       调用端的context
     * @param removeSameId  true为删除passid相同的数据  false为不删除
     * @return  返回所有联登数据集合
     */
    public static List<UnionAccountModel> getValidAccounts(Context context, boolean removeSameId) {
        if (context == null) {
            return null;
        }
        // 先删除未安装应用对应的联登文件
        removeUninstalledPackages(context);

        // Loading reads files only for pull-list packages and drops uninstalled or
        // mismatched-signature ones; filterAccounts then applies the version, phone and passid
        // rules.
        List<UnionAccountModel> models = loadAccountsFromFiles(context);
        return filterAccounts(context, models, removeSameId);
    }

    /**
     * 删除本地文件中未安装应用对应的联登文件
     */
    public static void removeUninstalledPackages(Context context) {
        // Never switches to leyuPullList, unlike isAccountAllowed and getPackageSignMap; if the
        // stored config fails to parse, pullList stays null and nothing is deleted.
        List<UnionConfigModel.PullModel> pullList = null;
        String unionLoginConfig = DataUtil.getString(context, "unionLoginConfig");
        if(TextUtils.isEmpty(unionLoginConfig)){
            //如果配置信息为空的时候，使用默认的拉起列表，不能返回为空
            pullList = defaultPullList;
        }else{
            UnionConfigModel unionConfigModel = UnionConfigModel.parseJson2Object(unionLoginConfig);
            if(null != unionConfigModel){
                pullList = unionConfigModel.getPullList();
            }
        }
        if(null != pullList){
            for (UnionConfigModel.PullModel entity : pullList) {
                String packageName = entity.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                // 如果应用没有安装，则删除
                if(!PackageUtils.isAppInstalled(context , packageName)){
                    deleteAccountFile(packageName);
                }
            }
        }
    }

    /**
     * 保存联登数据至sp，并加密写入外部存储 .System 目录下以包名MD5命名的文件
     */
    public static void saveAccount(Context context, String phoneNum, String passid, String cookie) {
        if (context == null) {
            return;
        }
        // All three values are required; any empty one aborts before preferences or files are
        // touched.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(passid) || TextUtils.isEmpty(cookie)) {
            return;
        }

        // 保存信息至sp
        if (!TextUtils.isEmpty(passid)) {
            // Preferences are written before the storage check, so the local copy is kept even
            // when external storage is unavailable.
            DataUtil.setStringToSharedPre(context, "usercenter_union_passid", passid);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            DataUtil.setStringToSharedPre(context, "usercenter_union_phone", phoneNum);
        }
        if (!TextUtils.isEmpty(cookie)) {
            DataUtil.setStringToSharedPre(context, "usercenter_union_cookie", cookie);
        }

        // 保存数据至外部存储
        if (!SdCardUtil.checkSdCard()) {
            return;
        }
        String packageName = PackageUtils.getPackageName(context);

        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        UnionAccountModel entity = new UnionAccountModel();
        // Masks the middle four digits of each 11-digit run: "12345678901" becomes "123****8901".
        // The MD5 below is taken of this masked form.
        String content = phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        entity.setPhoneNum(content);
        entity.setPackageName(packageName);
        entity.setPhoneNumMd5(UnionAccountModel.md5PhoneNum(content));
        // The cookie-derived timestamp is what filterAccounts compares to keep the newest record
        // per passid.
        entity.setTimeStamp(UnionAccountModel.parseTimeFromCookie(cookie));
        entity.setMid(UserCenterConfig.MID);
        entity.setPassid(passid);
        entity.setVersionCode(PackageUtils.getVersionCode(context));

        String text = UnionAccountModel.parseObject2Json(entity);
        // An empty ciphertext means nothing usable to store, so the save stops here.
        text = AesEncrypter.encrypt(text);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String fileName = null;
        try {
            // toFileName returns null when hashing throws and "" for an empty name; both stop the
            // save at the check below.
            fileName = toFileName(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // The result of mkdirs is not checked; if the folder is still missing, createNewFile
        // throws and the exception is caught and logged below.
        File dir = new File(Environment.getExternalStorageDirectory(), SYSTEM_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory(), SYSTEM_DIR + File.separator + fileName);
        // The old file is removed first so the new record fully replaces the previous one for this
        // package.
        if (file.exists()) {
            file.delete();
        }

        FileWriter writer = null;
        try {
            file.createNewFile();
            // The writer is closed in finally whether or not the write threw, so the file handle
            // is released on every path.
            writer = new FileWriter(file);
            writer.write(text);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除sp中保存的联登数据，并删除对应包名的外部存储文件
     */
    public static boolean clearAccount(Context context, String packageName){
        boolean isSuccess = false;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return isSuccess;
        }

        // Removes the same three preference keys saveAccount writes, regardless of whether the
        // file deletion below succeeds.
        DataUtil.remove(context, "usercenter_union_phone");
        DataUtil.remove(context, "usercenter_union_passid");
        DataUtil.remove(context, "usercenter_union_cookie");

        // The return value reflects only the file: false when storage is missing, the file never
        // existed, or deletion failed.
        isSuccess = deleteAccountFile(packageName);

        return isSuccess;
    }

    /**
     * 校验是否是一个允许联登宿主 通过 获取宿主包名和最低版本号 校验
     */
    private static boolean isAccountAllowed(Context context, String hostPackage, UnionAccountModel model) {
        if (context == null || hostPackage == null || model == null) {
            return false;
        }
        String packageName = model.getPackageName();
        int versionCode = model.getVersionCode();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<UnionConfigModel.PullModel> pullList = null;
        // The config is re-read and re-parsed for every record that filterAccounts checks.
        String unionLoginConfig = DataUtil.getString(context, "unionLoginConfig");
        if(TextUtils.isEmpty(unionLoginConfig)){
            //如果配置信息为空的时候，使用默认的拉起列表，不能返回为空
            if(hostPackage.equals("com.leyugame")){
                pullList = leyuPullList;
            }else{
                pullList = defaultPullList;
            }
        }else{
            UnionConfigModel unionConfigModel = UnionConfigModel.parseJson2Object(unionLoginConfig);
            if(null != unionConfigModel){
                pullList = unionConfigModel.getPullList();
            }
        }
        if(null != pullList){
            for (UnionConfigModel.PullModel entity : pullList) {
                // The first entry with the same package and a high enough version wins. Example:
                // lowest version 22 with record version 24 passes; version 21 fails unless another
                // entry for that package allows it.
                if (TextUtils.equals(entity.getPackageName(), packageName) && versionCode >= entity.getLowestVersion()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除通行证文件
     */
    static boolean deleteAccountFile(String packageName) {

        boolean isSuccess = false;

        // 如果没有sdcard，直接退出
        if (TextUtils.isEmpty(packageName) || !SdCardUtil.checkSdCard()) {
            return isSuccess;
        }

        String fileName = toFileName(packageName);
        if(!TextUtils.isEmpty(fileName)){
            try {
                File file = new File(Environment.getExternalStorageDirectory(), SYSTEM_DIR + File.separator + fileName);
                if (file.exists()) {
                    // True only when the file existed and File.delete reported success.
                    isSuccess = file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Empty input gives "" and a hashing exception gives null; callers treat both alike through
     * TextUtils.isEmpty.
     */
    private static String toFileName(String packageName){
        String fileName = "";
        if(!TextUtils.isEmpty(packageName)){
            try{
                fileName = Md5Utils.md5(packageName);
            }catch(Exception e){
                fileName = null;
            }
        }
        return fileName;
    }

    /**
     * Maps each pull-list package to its expected signature; a package listed twice keeps the
     * later entry's sign. Always returns a map, empty when context is null or no list is
     * available.
     */
    private static HashMap<String, String> getPackageSignMap(Context context) {
        HashMap<String, String> packageMap = new HashMap<String, String>();
        if(null != context){
            List<UnionConfigModel.PullModel> pullList = null;
            String unionLoginConfig = DataUtil.getString(context, "unionLoginConfig");
            if(TextUtils.isEmpty(unionLoginConfig)){
                //如果配置信息为空的时候，使用默认的拉起列表，不能返回为空
                if(context.getPackageName().equals("com.leyugame")){
                    pullList = leyuPullList;
                }else{
                    pullList = defaultPullList;
                }
            }else{
                UnionConfigModel unionConfigModel = UnionConfigModel.parseJson2Object(unionLoginConfig);
                if(null != unionConfigModel){
                    pullList = unionConfigModel.getPullList();
                }
            }
            if(null != pullList && !pullList.isEmpty()){
                for (UnionConfigModel.PullModel entity : pullList) {
                    packageMap.put(entity.getPackageName(), entity.getSign());
                }
            }
        }
        return packageMap;
    }

    /**
     * Returns an empty list, never null, so filterAccounts only sees null from its own guard.
     */
    private static List<UnionAccountModel> loadAccountsFromFiles(Context context) {
        List<UnionAccountModel> result = new ArrayList<>();
        // 如果没有sdcard，直接退出
        if (!SdCardUtil.checkSdCard()) {
            return result;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), SYSTEM_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        HashMap<String, String> signMap = getPackageSignMap(context);
        if(null == signMap){
            return result;
        }

        FileReader reader = null;
        // Only files named after pull-list packages are read; any other file in the folder is
        // ignored.
        for (String packageName : signMap.keySet()) {
            try {
                String fileName = toFileName(packageName);
                if(TextUtils.isEmpty(fileName)){
                    continue;
                }
                File file = new File(Environment.getExternalStorageDirectory(), SYSTEM_DIR + File.separator + fileName);
                if (file.exists()) {
                    reader = new FileReader(file);
                    BufferedReader in= new BufferedReader(reader);
                    StringBuilder sb= new StringBuilder();
                    String line = null;
                    // Lines are joined without separators, so the stored ciphertext must still
                    // decrypt after line breaks are removed.
                    while((line = in.readLine())!= null){
                        sb.append(line);
                    }

                    // Files that fail to decrypt or parse are skipped but left on storage.
                    String text = AesEncrypter.decrypt(sb.toString());
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }

                    UnionAccountModel entity = UnionAccountModel.parseJson2Object(text);
                    if (null == entity) {
                        continue;
                    }
                    // 如果宿主未安装，或签名与拉起列表的不符，则不读取
                    if (PackageUtils.isAppInstalled(context,entity.getPackageName())
                            && SignatureUtils2.getSignatures(context, entity.getPackageName()).contains(signMap.get(entity.getPackageName()))){
                        result.add(entity);
                    }
                }
            } catch (Exception e) {
                // An exception for one file is logged and the loop moves on to the next package.
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
