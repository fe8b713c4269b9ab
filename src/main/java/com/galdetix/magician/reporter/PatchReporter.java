/*
 * Declares one callback for each step of the patch service's install: service start, package
 * check, extraction, dex optimization, patch-info reads and writes, and the final result or an
 * exception. Every callback carries patchType, an int code such as ShareTinkerInternals.TYPE_DEX
 * or TYPE_LIBRARY. Every method returns void, so an implementation can only observe the install
 * and cannot steer it.
 */
package com.galdetix.magician.reporter;

import android.content.Intent;

import java.io.File;
import java.util.List;

/**
 * Callbacks of the patch service for each step of an install and each way it can fail.
 */
public interface PatchReporter {

    void onPatchServiceStart(Intent intent, int patchType);

    void onPatchPackageCheckFail(File patchFile, int errorCode, String filesSpace, int patchType);

    void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType, int patchType);

    void onPatchDexOptFail(File patchFile, List<File> failDexes, Throwable throwable, int patchType);

    void onPatchResult(File patchFile, boolean success, long cost, int patchType);

    void onPatchException(File patchFile, Throwable e, int patchType);

    void onReadPatchInfoFailed(File directory, String oldVerName, String newVerName, int patchType);

    void onWritePatchInfoFailed(File directory, String oldVerName, String newVerName, int patchType);

    void onReadPatchVersionInfoFailed(File currentVersionDirectory, int patchType);

    void onWritePatchVersionInfoFailed(File currentVersionDirectory, int patchType);

    void onExtractFilesFailed(File extractedDirectory, int fileType, int patchType);

    void onCheckPatchFileFailed(File fileToCheck, String alignType, int patchType);

    void onPatchTypeUnAvailable(File patchFile, int patchType);
}
