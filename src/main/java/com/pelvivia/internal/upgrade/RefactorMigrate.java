/*
 * Moves data from an older SharedPreferences file and an old uuid file on external storage into
 * the current stores, and runs only while that old preference file exists. The preference step
 * copies the activation flag, the arrive-complete flag, the uid, device identifiers and the
 * used-day count, then clears and deletes the old file so a later run finds nothing to migrate.
 * The uuid file is read afterwards. Any exception is logged and swallowed in migrateIfNeed, so a
 * failure part way through can leave some values moved and the old file still present.
 */
package com.pelvivia.internal.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvivia.internal.AppArriveReceiver;
import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.internal.model.ActiveStrategy;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbFileUtils;
import com.pelvivia.util.WlbIoUtils;
import com.pelvivia.util.WlbLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 旧数据迁移
 */
public class RefactorMigrate {

    private static final String TAG = RefactorMigrate.class.getSimpleName();

    private static final String OLD_PREF_NAME = "tongji2345";

    private static boolean needMigrate(Context context) {
        File file = WlbFileUtils.getSharedPrefFile(context, OLD_PREF_NAME);
        return file != null && file.exists();
    }

    /**
     * 根据需要迁移旧数据
     */
    public static void migrateIfNeed(Context context) {
        try {
            WlbLogger.t(TAG).v("migrateIfNeed");
            if (context != null && needMigrate(context)) {
                WlbLogger.t(TAG).d("migerate start");
                migrate(context);
            } else {
                WlbLogger.t(TAG).v("old file not exist, return");
            }
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "migerate error");
        }
    }

    private static void migrate(Context context) {
        // Order matters: an exception in the preference step skips the uuid step entirely.
        migrateTongJiSp(context);
        migrateUUid(context);
    }

    /**
     * 迁移旧版本的SP
     */
    private static void migrateTongJiSp(Context context) {
        WlbLogger.t(TAG).d("migrateTongJiSp start");
        // Each key below is read with an empty or zero default, so a missing key simply skips its
        // copy step.
        SharedPreferences sp = context.getSharedPreferences(OLD_PREF_NAME,
                Context.MODE_PRIVATE);

        String firstImsi = sp.getString("first_imsi", "");
        int activeFlag = sp.getInt("PARAM_ACTIVATE", 0);
        // Activation carries over only when a first imsi is stored and the old flag is exactly 1;
        // the record for that imsi is fetched or created, marked as sent and saved.
        if (!TextUtils.isEmpty(firstImsi) && activeFlag == 1) {
            ActiveStrategy.ActiveRecord record = ActiveStrategy.getOrCreateRecord(context, firstImsi);
            record.hasSendActive = true;
            WlbLogger.t(TAG).d("migerate activeFlag");
            ActiveStrategy.saveRecordLocal(context, record);
        }

        boolean sendMig = sp.getBoolean("sys_data_issended", false);
        if (sendMig) {
            WlbLogger.t(TAG).d("migerate arriveComplete");
            AppArriveReceiver.setAppArriveComplete(context);
        }

        String uid = sp.getString("uid", "");

        if (!TextUtils.isEmpty(uid)) {
            WlbLogger.t(TAG).d("migerate uid: %s", uid);
            WlbIdentifier.saveUid(context, uid, false);
        }

        String imei = sp.getString("tj_imei", "");
        if (!TextUtils.isEmpty(imei)) {
            WlbLogger.t(TAG).d("migerate imei: %s", imei);
            WlbDeviceUtils.migrateImei(context, imei);
        }

        String mac = sp.getString("MAC", "");
        if (!TextUtils.isEmpty(mac)) {
            WlbLogger.t(TAG).d("migerate mac: %s", mac);
            WlbDeviceUtils.migrateMac(context, mac);
        }

        String bluetoothAddress = sp.getString("bluetooth_address", "");
        if (!TextUtils.isEmpty(bluetoothAddress)) {
            WlbLogger.t(TAG).d("migerate bluetooth_address: %s", bluetoothAddress);
            WlbDeviceUtils.migrateBlueToothAddress(context, bluetoothAddress);
        }

        int localDayCount = sp.getInt("local_day_count", 0);
        // Only a positive day count is migrated.
        if (localDayCount > 0) {
            WlbLogger.t(TAG).d("migerate local_day_count: %d", localDayCount);
            SdkUsages.migrateUsedDays(context, localDayCount);
        }

        // Clearing empties the contents even if the delete below fails; apply writes to disk
        // asynchronously.
        sp.edit().clear().apply();
        // 尝试移除文件
        File file = WlbFileUtils.getSharedPrefFile(context, OLD_PREF_NAME);
        // The delete result is ignored; if the file remains, a later run reads only empty keys and
        // copies nothing.
        if (file != null && file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * 迁移旧版本的UUID
     */
    private static void migrateUUid(Context context) {
        // Reads a hidden file in the root of external storage; if it does not exist, nothing is
        // migrated.
        String path = Environment.getExternalStorageDirectory()
                + "/.system_uuid";
        File file = new File(path);

        if (file.exists()) {
            InputStream ins = null;
            InputStreamReader read = null;
            BufferedReader bufferedReader = null;
            // ln starts as empty rather than null so the loop runs at least once; it then becomes
            // the matching line, or null at end of file, which ends the loop.
            String ln = "";
            try {
                ins = new FileInputStream(file);
                read = new InputStreamReader(ins);
                bufferedReader = new BufferedReader(read);

                String line;
                while (ln != null) {
                    line = bufferedReader.readLine();
                    // Keeps the first line that contains "uuid:" and is longer than six
                    // characters.
                    if (line != null && line.contains("uuid:")
                            && line.length() > 6) {
                        ln = line;
                        break;
                    } else if (line == null) {
                        // 读到文件末尾仍未找到
                        ln = null;
                    }
                }

                ins.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes all three streams on every path, including after the explicit close above
                // or after a read error.
                WlbIoUtils.closeSilently(ins, read, bufferedReader);
            }

            // A failure to open or read leaves ln empty or null, so nothing is saved.
            if (!TextUtils.isEmpty(ln) && ln.length() > 6) {
                // Drops the first five characters and trims; e.g. "uuid: abc123" gives "abc123".
                String uuid = ln.substring(5, ln.length()).trim();
                WlbLogger.t(TAG).d("migerate uuid: %s", uuid);
                WlbIdentifier.saveUUid(context, uuid, false);
            }
        }
    }
}
