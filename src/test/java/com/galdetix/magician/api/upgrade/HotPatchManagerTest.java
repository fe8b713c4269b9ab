/*
 * Runs the hot-patch check against LocalServer. setUp initialises the runtime and installs the
 * patch SDK the way the application does at start, then resets HotPatchManager's static throttle
 * so each test may check. The tests cover three cases: no newer patch must give an "already
 * newest" answer and no download. A newer patch must be downloaded and passed to
 * TinkerPatchService; that service and then HotFixInstallResultService are run by hand, and the
 * test checks the patch record, the extracted dex and the stored target versions. A wrong md5 must
 * delete the file and report failure events. Started services are drained into a shared list that
 * awaitStarted searches.
 */
package com.galdetix.magician.api.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.galdetix.magician.entry.DefaultApplicationLike;
import com.galdetix.magician.listener.SimplePatchListener;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.SharePatchInfo;
import com.galdetix.magician.reporter.SimpleLoadReporter;
import com.galdetix.magician.service.PatchResult;
import com.galdetix.magician.service.TinkerPatchService;
import com.galdetix.magician.tinker.Tinker;
import com.galdetix.magician.tinker.TinkerInstaller;
import com.torvivik.hotfix.patch.HotFixReporter;
import com.torvivik.hotfix.service.HotFixInstallResultService;
import com.torvivik.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HotPatchManagerTest {
    /**
     * Used in both the apps and the patches entries of NEWER_PATCH and passed to every check, so
     * the server reply matches the request.
     */
    private static final String APP_KEY = "YOUR_HOTFIX_APP_KEY";
    /**
     * A reply offering one patch at hot version 2 for app versions "0.9,1.0". A test can insert an
     * extra field before entries through %s, and an empty string leaves the reply without that
     * field.
     */
    private static final String NEWER_PATCH = "{\"apps\":[{\"appkey\":\"" + APP_KEY + "\",\"authkey\":\"YOUR_MAGICIAN_APP_ID\","
            + "\"package_name\":\"com.torvivik\"}],\"patches\":[{\"appkey\":\"" + APP_KEY + "\",\"hot_version_code\":2,"
            + "\"hot_version_name\":\"1.0.2\",\"app_version_names\":\"0.9,1.0\",\"filename\":\"patch_1.0.2.apk\",%s"
            + "\"entries\":{\"classes.dex\":\"dex\\n035 detail fix\",\"assets/patch.txt\":\"1.0.2\"}}]}";

    private Application app;
    /**
     * Service intents drained from the application but not yet claimed by awaitStarted. Keeping
     * them means an intent read while waiting for a different service is not lost.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started first so that the SDK's requests made during setUp and the tests have a server.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // what the app's TinkerApplication and MyApplicationLike do at start
        RuntimeEnv.getInstance().init(app);
        // Must follow RuntimeEnv init; Tinker.getInstance() in the install test relies on this
        // install.
        TinkerInstaller.install(new DefaultApplicationLike(app, 1, false, 0, 0, new Intent()), null,
                new SimpleLoadReporter(app), new HotFixReporter(app), new SimplePatchListener(app),
                HotFixInstallResultService.class);
        // a check runs at most once in 3 minutes per process: each test starts as a new process would
        for (String name : new String[]{"lastCheckTime", "checkInProgress"}) {
            Field f = HotPatchManager.class.getDeclaredField(name);
            f.setAccessible(true);
            // lastCheckTime becomes 0L and checkInProgress false, so the throttle lets the next
            // check through.
            f.set(null, name.equals("lastCheckTime") ? (Object) 0L : (Object) false);
        }
        // A fresh task so no download state carries over from an earlier test.
        HotPatchManager.sHotPatchTask = new HotPatchTask();
        // Clears earlier tests' events, so the contains checks below see only this test's reports.
        MagicianReporter.pendingEvents.clear();
        // the SDK keeps its reports until statistics are set up
        MagicianReporter.setListener(null);
    }

    @Test
    public void aCheckWithNoNewerPatchReportsAlreadyNewestAndLeavesNoFile() throws Exception {
        AtomicReference<HotCheckBean> answer = new AtomicReference<>();
        HotPatchManager.requestAndCheckPatch("test", APP_KEY, new HotPatchManager.HotPatchCallback<HotCheckBean>() {
            public void onStart() {
            }

            public void onFail(int resultcode, int httpcode) {
                throw new AssertionError("check failed: " + resultcode + " " + httpcode);
            }

            public void onSuccess(HotCheckBean bean) {
                answer.set(bean);
            }

            public void onFinish() {
            }
        }, false, true);
        // The callback arrives from another thread, so the test polls until onSuccess has stored
        // the bean.
        LocalServer.await(() -> answer.get() != null, 10, TimeUnit.SECONDS);

        assertEquals(HotCheckBean.CODE_FAIL_ISNEW, answer.get().code);
        assertEquals("already newest", answer.get().msg);
        assertFalse(answer.get().isAvailable());
        // download dir 0 must exist and be empty; list() returns null for a missing directory,
        // which would throw on .length.
        File downloads = new File(RuntimeEnv.getInstance().getPatchDownloadDir(0));
        assertEquals(0, downloads.list().length);
        // Also drains every service started so far, so a patch service started by this check would
        // show up here.
        assertFalse(startedServices().contains(new ComponentName(app, TinkerPatchService.class).toString()));
    }

    @Test
    public void aPatchWithTheRightMd5IsDownloadedHandedToThePatchServiceAndInstalled() throws Exception {
        // An empty %s gives a patch with no md5 field, and this download is accepted.
        LocalServer.admin("POST", "put/hotpatch", String.format(NEWER_PATCH, ""));

        // With a null callback, the result is observed only through the services the download
        // starts.
        HotPatchManager.requestAndCheckPatch("test", APP_KEY, null, false, true);
        Intent install = awaitStarted(TinkerPatchService.class);
        File download = new File(install.getStringExtra("patch_path"));
        String md5 = SharePatchFileUtil.getLocalFileMd5(download);
        // The download is named from its own md5, "P_" + md5 + ".magicpatch", and the same md5
        // travels as an extra.
        assertEquals("P_" + md5 + ".magicpatch", download.getName());
        assertEquals(md5, install.getStringExtra("md5"));
        // The patch's app_version_names reach the service under EXTRA_PATCH_TARGET_VERSION_CODE.
        assertEquals("0.9,1.0", install.getStringExtra(TinkerPatchService.EXTRA_PATCH_TARGET_VERSION_CODE));

        // The patch service copies, extracts and optimizes it (on the JVM DexFile does nothing, and
        // from API 26 a missing optimized file is expected), then writes the patch record.
        Robolectric.buildService(TinkerPatchService.class, install).create().startCommand(0, 1);
        // The patch service reports by starting the result service with a PatchResult under
        // "result_extra".
        Intent resultIntent = awaitStarted(HotFixInstallResultService.class);
        PatchResult result = (PatchResult) resultIntent.getSerializableExtra("result_extra");
        assertTrue(String.valueOf(result), result.isSuccess);
        assertEquals(md5, result.patchVersion);
        File patchDirectory = Tinker.getInstance().getPatchDirectory();
        // patch.info is read under info.lock; its newVersion is the md5 of the installed patch.
        assertEquals(md5, SharePatchInfo.readPatchInfoWithLock(new File(patchDirectory, "patch.info"),
                new File(patchDirectory, "info.lock")).newVersion);
        // Extracted into a directory named "patch-" plus the first 8 characters of the md5.
        assertTrue(new File(patchDirectory, "patch-" + md5.substring(0, 8) + "/dex/classes.dex").isFile());

        // the result service drops the download and keeps the versions the patch is for
        Robolectric.buildService(HotFixInstallResultService.class, resultIntent).create().startCommand(0, 1);
        // The result service finishes asynchronously, so the test waits until both the deleted
        // file and the stored versions are visible.
        LocalServer.await(() -> !download.exists() && "0.9,1.0".equals(SharePatchFileUtil.getHotPatchTargetVersion(app)),
                10, TimeUnit.SECONDS);
        assertFalse(download.exists());
        assertEquals("0.9,1.0", SharePatchFileUtil.getHotPatchTargetVersion(app));
    }

    @Test
    public void aPatchWithAWrongMd5IsDeletedAndReported() throws Exception {
        // The inserted md5 field names a digest the downloaded file does not have.
        LocalServer.admin("POST", "put/hotpatch", String.format(NEWER_PATCH, "\"md5\":\"0123456789abcdef0123456789abcdef\","));

        HotPatchManager.requestAndCheckPatch("test", APP_KEY, null, false, true);
        // Waits for the general download failure event; the file check failure event must be
        // recorded alongside it.
        LocalServer.await(() -> MagicianReporter.pendingEvents.contains("magician_download_fail"), 10, TimeUnit.SECONDS);

        assertTrue(MagicianReporter.pendingEvents.contains("magician_download_file_check_fail"));
        File downloads = new File(RuntimeEnv.getInstance().getPatchDownloadDir(0));
        assertEquals(0, downloads.list().length);
        assertFalse(startedServices().contains(new ComponentName(app, TinkerPatchService.class).toString()));
    }

    /** The class names of the services started since the last call (the app may start others). */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Records each drained intent's component name and then appends the intent to started; the
        // loop ends when the queue returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; started.add(i)) {
            names.add(String.valueOf(i.getComponent()));
        }
        return names;
    }

    private Intent awaitStarted(Class<?> service) throws InterruptedException {
        // ComponentName.toString() gives the same form as String.valueOf(i.getComponent()), so the
        // names compare equal.
        String name = new ComponentName(app, service).toString();
        LocalServer.await(() -> {
            // Draining inside the condition moves services started during the wait into started.
            startedServices();
            return started.stream().anyMatch(i -> name.equals(String.valueOf(i.getComponent())));
        }, 20, TimeUnit.SECONDS);
        Intent found = started.stream().filter(i -> name.equals(String.valueOf(i.getComponent()))).findFirst().get();
        // Removing the claimed intent lets a later awaitStarted for the same class find the next
        // one.
        started.remove(found);
        return found;
    }
}
