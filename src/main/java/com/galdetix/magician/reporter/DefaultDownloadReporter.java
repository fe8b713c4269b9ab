/*
 * Logs the lifecycle of a patch download through MagicianLog: its start, its success with a
 * bucketed cost, its failures and its md5 mismatches. Each record is written as an event or error
 * record tied to the stored Context. Failure handling picks a message from the confirm error code,
 * and it drops failures whose throwable isNetworkError treats as a connectivity problem. An md5
 * mismatch is logged and then passed to onIllegalFileFound, which removes the downloaded file, so
 * both paths end in the same cleanup.
 */
package com.galdetix.magician.reporter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class DefaultDownloadReporter implements DownloadReporter {
    private static final String TAG = "Magician.DownloadReporter";

    /**
     * The message keys are package-visible and not final, so code in this package can replace them
     * before a callback runs; each callback reads the field at the moment it logs.
     */
    String successMessage = "download_patch_success";
    String memoryInsufficientMessage = "download_patch_memory_insufficient";
    String dataIllegalMessage = "download_patch_data_illegal";
    String md5MismatchMessage = "download_patch_md5_mismatch";
    String errorCausedByPrefix = "download_patch_error_caused_by_";

    protected Context mContext;

    public DefaultDownloadReporter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onStartDownloadPatch() {
        MagicianLog.i(TAG, "Start download");
    }

    @Override
    public void onDownloadPatchSuccess(long downloadCostTime) {
        // The event text is the success key, a CRLF, then the bucket label; for example, a cost of
        // 37 adds "Cost time horizon:31-50".
        MagicianLog.writeEventLog(
                mContext,
                TAG,
                successMessage
                        + "\r\n"
                        + "Cost time horizon:" + getTimeHorizon(downloadCostTime)
        );
    }

    @Override
    @CallSuper
    public void onDownloadPatchFailed(File downloadedFile, int fileDownloadConfirmErrorCode, Throwable throwable) {
        MagicianLog.i(TAG, "Download failed with code " + fileDownloadConfirmErrorCode);
        // Codes -2 and 0 get fixed messages and are logged whatever the throwable is; only the
        // other codes go through the network filter below.
        if (fileDownloadConfirmErrorCode == -2) {
            MagicianLog.writeErrorLog(mContext, TAG, memoryInsufficientMessage);
        } else if (fileDownloadConfirmErrorCode == 0) {
            MagicianLog.writeErrorLog(mContext, TAG, dataIllegalMessage);
        } else {
            String errorCausedBy;
            // Codes -1 and -3 name their cause and any other code becomes "unknown"; for example,
            // code -3 with an IOException whose message is "No space" logs
            // "download_patch_error_caused_by_create_file", a CRLF, then "java.io.IOException: No
            // space".
            if (fileDownloadConfirmErrorCode == -1) {
                errorCausedBy = "download";
            } else if (fileDownloadConfirmErrorCode == -3) {
                errorCausedBy = "create_file";
            } else {
                errorCausedBy = "unknown";
            }
            // network errors are not logged
            if (!isNetworkError(throwable)) {
                // report other errors
                if (throwable != null) {
                    errorCausedBy = errorCausedBy + "\r\n" + throwable;
                }
                MagicianLog.writeErrorLog(mContext, TAG, errorCausedByPrefix + errorCausedBy);
            }
        }
    }

    /**
     * Treats a SocketTimeoutException as a connectivity failure whatever its message, while the
     * other types must also carry a known phrase in toString(), which holds the class name and the
     * message. A null throwable returns false, so a failure with no cause is still logged.
     */
    private boolean isNetworkError(Throwable t) {
        if (t == null) {
            return false;
        }
        if (t instanceof SocketTimeoutException) {
            return true;
        }

        String exceptionMessage = t.toString();
        if (TextUtils.isEmpty(exceptionMessage)) {
            return false;
        }
        if ((t instanceof ConnectException) && exceptionMessage.contains("Failed to connect to")) {
            return true;
        }
        // ConnectException and UnknownHostException are also IOException subclasses, so a
        // throwable that fails its own specific check can still match the generic IOException
        // phrases below.
        if ((t instanceof SocketException)
                && (exceptionMessage.contains("recvfrom failed") || exceptionMessage.contains("Connection reset") || exceptionMessage.contains("sendto failed"))) {
            return true;
        }
        if ((t instanceof UnknownHostException) && exceptionMessage.contains("Unable to resolve host")) {
            return true;
        }
        if ((t instanceof IOException)
                && (exceptionMessage.contains("do not have active network") || exceptionMessage.contains("unexpected end of stream on okhttp3"))) {
            return true;
        }

        return false;
    }

    /**
     * Maps a cost onto fixed ranges with inclusive bounds: 4000 gives "3001-4000", 4001 gives
     * "4000+", and a negative cost gives an empty string. The ranges widen from steps of five up
     * to steps of a thousand, and every non-negative long falls in one branch, so the final return
     * is never reached.
     */
    public static String getTimeHorizon(long cost) {
        if (cost < 0) {
            return "";
        } else if (cost >= 0 && cost <= 5) {
            return "0-5";
        } else if (cost >= 6 && cost <= 10) {
            return "6-10";
        } else if (cost >= 11 && cost <= 15) {
            return "11-15";
        } else if (cost >= 16 && cost <= 20) {
            return "16-20";
        } else if (cost >= 21 && cost <= 25) {
            return "21-25";
        } else if (cost >= 26 && cost <= 30) {
            return "26-30";
        } else if (cost >= 31 && cost <= 50) {
            return "31-50";
        } else if (cost >= 51 && cost <= 100) {
            return "51-100";
        } else if (cost >= 101 && cost <= 150) {
            return "101-150";
        } else if (cost >= 151 && cost <= 200) {
            return "151-200";
        } else if (cost >= 201 && cost <= 500) {
            return "201-500";
        } else if (cost >= 501 && cost <= 1000) {
            return "501-1000";
        } else if (cost >= 1001 && cost <= 2000) {
            return "1001-2000";
        } else if (cost >= 2001 && cost <= 3000) {
            return "2001-3000";
        } else if (cost >= 3001 && cost <= 4000) {
            return "3001-4000";
        } else if (cost >= 4001) {
            return "4000+";
        }
        return "";

    }

    @Override
    @CallSuper
    public void onDownloadFileMd5Mismatch(@NonNull File downloadedFile, String downloadedFileOriginMd5, String downloadedFileActualMd5) {
        // Logs both digests and then hands the file to onIllegalFileFound, so an override of that
        // method also changes what happens after a mismatch.
        MagicianLog.i(TAG, "File Md5 Mismatch Raw md5:" + downloadedFileOriginMd5 + " Real md5:" + downloadedFileActualMd5);
        MagicianLog.writeErrorLog(
                mContext,
                TAG,
                md5MismatchMessage
                        + "\r\n" + "Raw md5:" + downloadedFileOriginMd5
                        + " Real md5:" + downloadedFileActualMd5
        );
        onIllegalFileFound(downloadedFile);
    }

    @Override
    @CallSuper
    public void onIllegalFileFound(@NonNull File downloadedFile) {
        MagicianLog.i(TAG, "Download file illegal!");
        // The file is deleted only when SharePatchFileUtil.isLegalFile accepts it; otherwise the
        // call only writes the log line.
        if (SharePatchFileUtil.isLegalFile(downloadedFile)) {
            SharePatchFileUtil.safeDeleteFile(downloadedFile);
        }
    }

}
