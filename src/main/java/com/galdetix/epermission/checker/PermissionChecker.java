/*
 * Answers whether this app really holds Android permissions, at two levels. checkAll is the light
 * test. For each permission it asks the package manager, then asks app ops: on Android 6.0 and
 * newer through the permission's own op, and on 4.3 to 5.x through AppOpsChecker for a fixed set
 * of ops. It stops at the first denial. checkStrict instead uses the guarded resource itself
 * (camera, location, phone ids, external storage, contacts, microphone) through one private probe
 * per permission, and any Throwable from a probe counts as denied. Both report to EPermissionLog
 * and DeviceEventLogger and keep no state between calls.
 */
package com.galdetix.epermission.checker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galdetix.epermission.rom.AppOpsChecker;
import com.galdetix.epermission.rom.DeviceEventLogger;
import com.galdetix.epermission.rom.EPermissionLog;
import com.galdetix.epermission.rom.RomDetector;

import java.io.File;
import java.util.List;

public class PermissionChecker {

    /**
     * Returns true only when every permission passes. A null context or array gives false, and an
     * array for which PermissionUtils.needsRuntimePermission is false gives true with no
     * per-permission check. Example: {CAMERA, RECORD_AUDIO} on Android 8 with the camera op not
     * allowed returns false at CAMERA and never checks RECORD_AUDIO.
     */
    public static boolean checkAll(Context context, String... permissions) {
        boolean result = false;

        if (null != context && null != permissions) {
            boolean needRuntimePermission = PermissionUtils.needsRuntimePermission(permissions);
            if (!needRuntimePermission) {
                result = true;
            } else {
                result = true;
                for (String permission : permissions) {
                    // Checked against this process's own pid and uid, so the answer is about the
                    // calling app.
                    int permissionGranted = context.checkPermission(permission, android.os.Process.myPid(),
                            android.os.Process.myUid());

                    EPermissionLog.logInfo("checkPermission:" + permissionGranted + ":" + permission);
                    // A package-manager denial ends the loop at once, so the app-ops checks below
                    // run only for permissions that are already granted there.
                    if (permissionGranted == PackageManager.PERMISSION_DENIED) {
                        result = false;
                        break;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Permissions with no app op get null or an empty op and rest on the
                        // package-manager result alone.
                        String op = AppOpsManager.permissionToOp(permission);
                        if (!TextUtils.isEmpty(op)) {
                            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                            String pkg = context.getPackageName();
                            // checkOpNoThrow needs a package that matches the uid. When the
                            // context reports none, the first package owning this uid is used, and
                            // a uid with no packages counts as denied.
                            if (pkg == null) {
                                PackageManager pm = context.getPackageManager();
                                if (pm != null) {
                                    String[] pkgs = pm.getPackagesForUid(android.os.Process.myUid());
                                    if (pkgs != null && pkgs.length > 0) {
                                        pkg = pkgs[0];
                                    } else {
                                        result = false;
                                        break;
                                    }
                                }
                            }

                            // Without the app-ops service, permissionGranted still holds the
                            // package-manager result when it reaches the MODE_ALLOWED comparison.
                            if (null != appOpsManager) {
                                permissionGranted = appOpsManager.checkOpNoThrow(op, android.os.Process.myUid(), pkg);
                            }
                            EPermissionLog.logInfo("checkOpNoThrow:" + permissionGranted + ":" + permission);
                            // Every mode other than MODE_ALLOWED, including default, counts as
                            // denied and is reported to DeviceEventLogger before the loop stops.
                            if (permissionGranted == AppOpsManager.MODE_ALLOWED) {
                                result = true;
                            } else {
                                DeviceEventLogger.logCheckPermissionOp(context);
                                result = false;
                                break;
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Before Android 6.0 there is no permissionToOp, so only these six
                        // permissions are mapped by hand to op names. result is still true on
                        // entry here, so any other permission passes on its package-manager grant.
                        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                            result = AppOpsChecker.isOpAllowed(context, "OP_READ_PHONE_STATE");
                        } else if (Manifest.permission.CAMERA.equals(permission)) {
                            result = AppOpsChecker.isOpAllowed(context, "OP_CAMERA");
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            result = AppOpsChecker.isOpAllowed(context, "OP_FINE_LOCATION");
                        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                            result = AppOpsChecker.isOpAllowed(context, "OP_COARSE_LOCATION");
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                            result = AppOpsChecker.isOpAllowed(context, "OP_READ_EXTERNAL_STORAGE");
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            result = AppOpsChecker.isOpAllowed(context, "OP_WRITE_EXTERNAL_STORAGE");
                        }
                        if (!result) {
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Permissions without a probe pass as true. A null permission makes the string switch throw,
     * and the catch below turns that into false, as it does any probe failure.
     */
    public static boolean checkStrict(Context context, String permission) {
        try {
            boolean checkResult = true;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    checkResult = checkCamera(context);
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    checkResult = checkLocation(context, permission);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    checkResult = checkPhoneState(context);
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    checkResult = checkExternalStorageRead();
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    checkResult = checkExternalStorageWrite();
                    break;
                case Manifest.permission.READ_CONTACTS:
                    checkResult = checkContacts(context);
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    checkResult = checkWriteContacts(context);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    checkResult = checkRecordAudio();
                    break;
                default:
                    break;
            }
            EPermissionLog.logInfo("strictChecker:" + checkResult + "_" + permission);
            if (!checkResult) {
                DeviceEventLogger.logStrictCheckFailed(context, permission);
            }
            return checkResult;
        } catch (Throwable err) {
            DeviceEventLogger.logStrictCheckFailed(context, permission + err.getMessage());
            EPermissionLog.logInfo("strictChecker:false_" + permission + err.toString());
            return false;
        }
    }

    /**
     * Opens the default camera, writes back its own parameters and starts a preview with an empty
     * frame callback. A failure at any step means denied, except on devices without
     * FEATURE_CAMERA, which pass. The finally block releases the camera so that later users can
     * open it.
     */
    private static boolean checkCamera(Context context) throws Throwable {
        boolean result = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] bytes, Camera camera) {
                }
            });
            camera.startPreview();
        } catch (Throwable error) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                result = false;
            }
        } finally {
            // camera is still null when open failed, so there is nothing to stop or release.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }
        }

        return result;
    }


    /**
     * Passes in two cases: no LocationManager or no enabled provider on a device without
     * FEATURE_LOCATION_NETWORK, and enabled providers that do not include the passive one.
     * Evidence is demanded only when PermissionUtils.isRestrictedRom holds for the permission.
     * That evidence is a last known passive location or, when RomDetector.isMeizu is true, a
     * non-null cell location; without either the result is false.
     */
    @SuppressLint("MissingPermission")
    private static boolean checkLocation(Context context, String permission) throws Throwable {
        boolean result = true;
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. A null list and an empty list both go
        // to the feature check in the else branch.
        List<String> providers = lm == null ? null : lm.getProviders(true);
        if (providers != null && providers.size() > 0) {
            if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                // Runs off restricted ROMs too; a SecurityException here reaches checkStrict's
                // catch and becomes false.
                Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (PermissionUtils.isRestrictedRom(permission)) {
                    if (location != null) {
                        return true;
                    }
                    boolean success = false;
                    // Fall back to the cell location on these ROMs
                    if (RomDetector.isMeizu()) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        CellLocation cellLocation = tm == null ? null : tm.getCellLocation();
                        success = cellLocation != null;
                    }
                    if (success) {
                        return true;
                    }
                    result = false;
                }
            }
        } else {
            PackageManager pkgMgr = context.getPackageManager();
            result = !pkgMgr.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        }
        return result;
    }

    /**
     * Devices without telephony, with phone type NONE, or on Android 10 and newer (where the
     * device id and subscriber id are not readable by normal apps) pass. On restricted ROMs the permission
     * counts only if the device id or subscriber id is non-empty. Elsewhere the reads merely must
     * not throw, since checkStrict turns a throw into denied.
     */
    @SuppressLint("MissingPermission")
    private static boolean checkPhoneState(Context context) throws Throwable {
        boolean result = true;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager == null
                    || mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return true;
            }
            String deviceId = mTelephonyManager.getDeviceId();
            String subscriberId = mTelephonyManager.getSubscriberId();
            EPermissionLog.logInfo("deviceId:" + deviceId + "_subscriberId:" + subscriberId);
            if (PermissionUtils.isRestrictedRom(Manifest.permission.READ_PHONE_STATE)) {
                result = (!TextUtils.isEmpty(deviceId)
                        || !TextUtils.isEmpty(subscriberId));
            }
        }
        return result;
    }

    /**
     * Only mounted storage whose root exists is probed. A lastModified of 0 or less counts as
     * denied, and File returns 0 when the time cannot be read. Unmounted or missing storage
     * passes.
     */
    private static boolean checkExternalStorageRead() throws Throwable {
        boolean result = true;
        String state = Environment.getExternalStorageState();
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {//挂载在手机上并且有读取写入权限
            File path = Environment.getExternalStorageDirectory();
            if (path.exists()) {
                long modifyDateLong = path.lastModified();
                if (modifyDateLong <= 0) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Writes on mounted storage by ensuring an EPermission directory under the storage root, then
     * flipping a PERMISSION.TEST file in it: deleted if present, created if absent. Two runs in a
     * row therefore leave the storage as it was.
     */
    private static boolean checkExternalStorageWrite() throws Throwable {
        boolean result = true;
        String state = Environment.getExternalStorageState();
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {//挂载在手机上并且有读取写入权限
            File path = Environment.getExternalStorageDirectory();
            if (path.exists()) {
                File filePer = new File(path, "EPermission");
                // A regular file named EPermission counts as denied only if it cannot be deleted.
                // A missing directory counts as denied only if mkdirs fails.
                if (filePer.exists()
                        && filePer.isFile()
                        && !filePer.delete()) {
                    result = false;
                } else if (!filePer.exists()
                        && !filePer.mkdirs()) {
                    result = false;
                }

                if (result) {
                    filePer = new File(filePer, "PERMISSION.TEST");
                    if (filePer.exists()) {
                        // Failing to delete or create the test file means denied; an IOException
                        // from createNewFile becomes false in checkStrict.
                        result = filePer.delete();
                    } else {
                        result = filePer.createNewFile();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Without READ_CONTACTS the query throws SecurityException, which checkStrict reports as
     * denied, and a null cursor gives false. Otherwise the check passes, except where
     * PermissionUtils.isRestrictedRom holds for READ_CONTACTS. There an empty result counts as
     * denied, so a device with no stored phone numbers fails.
     */
    private static boolean checkContacts(Context context) throws Throwable {
        boolean result = false;

        ContentResolver resolver = context.getContentResolver();
        // 查询联系人，获得游标
        Cursor query = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.Contacts.Photo._ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (query != null) {
            try {
                result = !PermissionUtils.isRestrictedRom(Manifest.permission.READ_CONTACTS) || query.getCount() > 0;
            } finally {
                // The cursor is closed even if getCount or the restricted-ROM check throws.
                query.close();
            }
        }

        return result;
    }

    /**
     * Proves write access by inserting a name row whose values are "PERMISSION". Phone.NUMBER is
     * the data1 column, so the query finds a name row left by an earlier probe and adds another
     * row to that raw contact. If none is found, an empty raw contact is created first. The
     * inserted row, or the raw contact created for it, is deleted again afterwards.
     */
    private static boolean checkWriteContacts(Context context) throws Throwable {
        boolean result = false;

        ContentResolver resolver = context.getContentResolver();
        // 查询联系人，获得游标
        Cursor query = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id"},
                ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                new String[]{"vnd.android.cursor.item/name", "PERMISSION"}, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    long raw_id = query.getLong(0);
                    ContentValues values = new ContentValues();
                    values.put("raw_contact_id", raw_id);
                    values.put("data1", "PERMISSION");
                    values.put("data2", "PERMISSION");
                    values.put("mimetype", "vnd.android.cursor.item/name");
                    Uri insert = resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                    // If insert returns null, parseId throws and checkStrict reports denied. An id
                    // of 0 or less also counts as denied.
                    long id = ContentUris.parseId(insert);
                    resolver.delete(insert, null, null);
                    if (id <= 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    ContentValues values = new ContentValues();
                    //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
                    Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                    long rawContactId = ContentUris.parseId(rawContactUri);
                    //往data表插入姓名数据
                    values.put("raw_contact_id", rawContactId);
                    values.put("data1", "PERMISSION");
                    values.put("data2", "PERMISSION");
                    values.put("mimetype", "vnd.android.cursor.item/name");
                    Uri data = resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                    // Deleting as a sync adapter makes the contacts provider remove the raw
                    // contact and its data rows outright, not mark them for a later sync. The id
                    // is read afterwards from the Uri returned by insert.
                    resolver.delete(rawContactUri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
                    long id = ContentUris.parseId(data);
                    if (id <= 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
            } finally {
                query.close();
            }

        }

        return result;
    }

    /**
     * Starts a 44.1 kHz stereo 16-bit microphone recorder with the minimum buffer size. Only a
     * recorder that reports RECORDSTATE_RECORDING counts as granted, and it is then stopped and
     * released. If getMinBufferSize returns a negative error code, the constructor throws.
     * Exceptions are caught here and mean denied, so they never reach checkStrict's catch.
     */
    private static boolean checkRecordAudio() throws Throwable {
        boolean result;
        try {
            int sampleRate = 44100;
            int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int frequency = sampleRate;
            int channel = channelConfig;
            int sampleEncoding = audioFormat;
            int buffersize = AudioRecord.getMinBufferSize(frequency, channelConfig, sampleEncoding);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channel, sampleEncoding, buffersize);

            audioRecord.startRecording();
            // The recording state is read back, so a start that is refused without an exception
            // still counts as denied.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                result = false;
            } else {
                audioRecord.stop();
                audioRecord.release();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
