/*
 * Wires the framework at Application start. install reads the result intent the loader left on the
 * application-like object and turns it into a load code and a version. It then builds Tinker with
 * the app's reporters and listener, publishes it with Tinker.create, and only then tells the load
 * reporter, whose failure handling calls Tinker.getInstance. Later, onReceiveUpgradePatch hands
 * each downloaded patch to that instance's listener.
 */
package com.galdetix.magician.tinker;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.galdetix.magician.entry.DefaultApplicationLike;
import com.galdetix.magician.listener.SimplePatchListener;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;
import com.galdetix.magician.reporter.DefaultDownloadReporter;
import com.galdetix.magician.reporter.DownloadReporter;
import com.galdetix.magician.reporter.PatchReporter;
import com.galdetix.magician.reporter.SimpleLoadReporter;
import com.galdetix.magician.service.AbstractResultService;

/**
 * Sets up the patch framework for the app and hands it downloaded patches.
 */
public class TinkerInstaller {

    /**
     * Installs Tinker with the app's reporters, listener and result service; a null download
     * reporter means DefaultDownloadReporter. The load reporter learns what the loader did.
     */
    public static Tinker install(DefaultApplicationLike applicationLike, DownloadReporter downloadReporter,
                                 SimpleLoadReporter loadReporter, PatchReporter patchReporter,
                                 SimplePatchListener listener, Class<? extends AbstractResultService> resultServiceClass) {
        Application application = applicationLike.getApplication();
        Intent result = applicationLike.getTinkerResultIntent();
        // With no result intent, the code is STATE_NO_PATCH, the version is null and the cost
        // passed below is 0.
        int loadCode = result == null ? IntentShareUtil.STATE_NO_PATCH : IntentShareUtil.getPatchState(result);
        String version = result == null ? null : IntentShareUtil.getStringExtra(result, IntentShareUtil.INTENT_PATCH_VERSION);
        // The result service is stored by class name so an Intent can name it later.
        Tinker tinker = new Tinker(application, applicationLike.getTinkerFlags(), loadReporter, patchReporter, listener,
                downloadReporter == null ? new DefaultDownloadReporter(application) : downloadReporter,
                resultServiceClass.getName(), new TinkerLoadResult(version, loadCode));
        // Must come before onLoadResult: on STATE_LOAD_FAILED that reporter calls
        // Tinker.getInstance().cleanPatch(), which would throw without this.
        Tinker.create(tinker);
        loadReporter.onLoadResult(tinker.getPatchDirectory(), loadCode,
                result == null ? 0 : result.getLongExtra(IntentShareUtil.INTENT_PATCH_COST, 0));
        return tinker;
    }

    /** A downloaded patch, described by the keys HotPatchManager.installPatch writes. */
    public static void onReceiveUpgradePatch(Bundle bundle) {
        // Throws TinkerRuntimeException if install has not run in this process.
        Tinker.getInstance().getPatchListener().onPatchReceived(bundle);
    }
}
