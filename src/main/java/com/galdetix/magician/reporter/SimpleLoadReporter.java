/*
 * Logs through MagicianLog and reports through MagicianReporter the load code that
 * TinkerInstaller.install hands it from the loader, and each patch the listener refused.
 * Subclasses reach the Context through the protected field.
 */
package com.galdetix.magician.reporter;

import android.content.Context;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;
import com.galdetix.magician.tinker.Tinker;

import java.io.File;

/**
 * Reports what the loader did at start, and patches the listener turned down.
 */
public class SimpleLoadReporter {
    private static final String TAG = "Magician.LoadReporter";

    protected final Context context;

    public SimpleLoadReporter(Context context) {
        this.context = context;
    }

    /**
     * A patch that was installed but could not be loaded means this device can't take patches:
     * patching is turned off and the patch removed, so the app keeps starting on its own code.
     */
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        MagicianLog.i(TAG, "patch load result, path: " + patchDirectory + ", code: " + loadCode + ", cost: " + cost);
        // Only STATE_LOAD_FAILED leads to any action; every other code is just logged.
        if (loadCode == IntentShareUtil.STATE_LOAD_FAILED) {
            MagicianReporter.report(loadCode, "magician_load_fail");
            // The disable flag is stored before the patch store is deleted.
            ShareTinkerInternals.setTinkerDisableWithSharedPreferences(context);
            // This relies on TinkerInstaller.install calling Tinker.create before onLoadResult;
            // called earlier, getInstance throws TinkerRuntimeException.
            Tinker.getInstance().cleanPatch();
        }
    }

    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        MagicianLog.i(TAG, "patch listener refused " + patchFile + ", code: " + errorCode);
        // The event key carries the error code, so code 3 is reported as
        // magician_patch_check_fail_code_3. The reported value is the process's current
        // RuntimeEnv.patchState, not the error code.
        MagicianReporter.report(RuntimeEnv.patchState, "magician_patch_check_fail_code_" + errorCode);
    }
}
