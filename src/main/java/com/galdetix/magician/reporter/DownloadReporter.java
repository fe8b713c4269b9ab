package com.galdetix.magician.reporter;

import android.support.annotation.NonNull;

import com.galdetix.magician.loader.api.IProguard;

import java.io.File;

/**
 * Callbacks for each stage of a patch download. DefaultDownloadReporter implements them by
 * logging.
 */
public interface DownloadReporter extends IProguard {
    /**
     * slot the patch path can not be found
     */
    int FAIL_CODE_NOPATH = 0;

    /**
     * slot the net unusable
     */
    int FAIL_CODE_NET_UNUSABLE = 1;

    /**
     * slot the server http status code is not ok
     */
    int FAIL_CODE_HTTPERROR = 2;

    /**
     * exception happened when download
     */
    int FAIL_CODE_DOWNLOAD_EXCEPTION = 3;

    /**
     * Check failed。For instance, md5 check failed。
     */
    int FAIL_CODE_FILE_CHECKERROR = 4;

    /**
     * Start downloading the patch file
     */
    void onStartDownloadPatch();

    /**
     * Patch file has been successfully downloaded to local
     *
     * @param downloadCostTime Download Time
     */
    void onDownloadPatchSuccess(long downloadCostTime);

    /**
     * Patch file download failed
     *
     * @param downloadedFile patch file downloaded
     * @param fileDownloadConfirmErrorCode types of failures
     * @param throwable failed exception information
     */
    void onDownloadPatchFailed(File downloadedFile, int fileDownloadConfirmErrorCode, Throwable throwable);

    /**
     * The md5 of patch file that has been downloaded locally was not as expected
     *
     * @param downloadedFile patch file downloaded
     * @param downloadedFileOriginMd5 be expected md5 of the patch file
     * @param downloadedFileActualMd5 the actual md5 has been downloaded to the local patch file
     */
    void onDownloadFileMd5Mismatch(@NonNull File downloadedFile, String downloadedFileOriginMd5, String downloadedFileActualMd5);

    /**
     * Called when a downloaded file is judged illegal. DefaultDownloadReporter also calls it after
     * an md5 mismatch and deletes the file there.
     */
    void onIllegalFileFound(File downloadedFile);
}
