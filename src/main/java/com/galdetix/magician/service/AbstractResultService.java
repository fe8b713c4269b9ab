/*
 * Carries a PatchResult into an app-defined service. runResultService puts the result in an
 * explicit Intent as a Serializable extra and starts the service by class name. IntentService then
 * calls onHandleIntent on its worker thread, which unpacks the result and passes it to
 * onPatchResult. Subclasses also decide when to delete the raw patch file and whether a result
 * needs a restart.
 */
package com.galdetix.magician.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.galdetix.magician.loader.api.MagicianLog;

import java.io.File;

/**
 * Receives the PatchResult of an install in the app's own process. The app names its subclass
 * in TinkerInstaller.install.
 */
public abstract class AbstractResultService extends IntentService {
    private static final String TAG = "Magician.AbstractResultService";
    private static final String RESULT_EXTRA = "result_extra";

    public AbstractResultService() {
        super(TAG);
    }

    public static void runResultService(Context context, PatchResult result, String resultServiceClass) {
        Intent intent = new Intent();
        // The service is named by a string, so the caller needs no class reference.
        intent.setClassName(context, resultServiceClass);
        intent.putExtra(RESULT_EXTRA, result);
        try {
            context.startService(intent);
        } catch (Throwable t) {
            MagicianLog.printErrStackTrace(TAG, t, "run result service fail");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, but an intent without the extra still calls onPatchResult with
        // null.
        if (intent == null) {
            return;
        }
        onPatchResult((PatchResult) intent.getSerializableExtra(RESULT_EXTRA));
    }

    public abstract void onPatchResult(PatchResult result);

    public abstract void deleteRawPatchFileIfNeed(File rawFile);

    /** Whether the result is a patch other than the one now running. */
    public abstract boolean checkIfNeedKill(PatchResult result);
}
