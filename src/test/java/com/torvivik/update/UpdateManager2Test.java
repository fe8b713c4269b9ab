/*
 * Tests the update flow against the local stub server. Each test seeds the server's answer through
 * LocalServer.admin and runs a manual or automatic check. It then finds the upgrade dialog screen
 * the SDK starts by draining recorded intents, and builds it with Robolectric to click its
 * buttons. getNextStartedActivity consumes what it returns, so findDialog, awaitInstall and the
 * draining loops discard every intent they pass over. The patch test builds its own base and
 * target packages, a bzip2 BSDIFF40 patch and the server's diff entry, then inspects the merged
 * package handed to the installer.
 */
package com.torvivik.update;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.dialog.NotWifiDialogImpl;
import com.jaltetor.upgradecore.dialog.UpdateDialogImpl;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.leon.channel.reader.ChannelReader;
import com.leon.channel.reader.IdValueReader;
import com.leon.channel.writer.ChannelWriter;
import com.leon.channel.writer.IdValueWriter;
import com.torvivik.common.Md5Utils;
import com.torvivik.testing.LocalServer;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateManager2Test {
    private Application app;
    /**
     * A plain Activity built fresh for each test, used as the screen a manual check runs from.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // a static switch of the SDK that an earlier test's check may have turned off
        UpgradeManager.setUpgradeDialogShowSwitch(true);
        // init runs with the same key the seeded "apps" entries use, so each seeded answer is the
        // one the check reads.
        UpdateManager2.INSTANCE.init(app, false, "YOUR_UPDATE_APP_KEY");
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void manualCheckShowsTheServersVersionAndLog() throws Exception {
        // Seeds a version name and update log for this key, which the dialog must then display.
        LocalServer.admin("POST", "patch/upgrade", "{\"apps\":{\"YOUR_UPDATE_APP_KEY\":{\"user_version\":\"2.1.0\",\"updatelog\":\"修复若干问题\"}}}");

        UpdateManager2.instance.checkUpdate(true, screen);

        // awaitDialog waits for the dialog screen's intent, and open builds that screen so its
        // views can be read.
        DialogAppInstallForUpdateActivity dialog = open(awaitDialog(UpdateDialogImpl.class));
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(com.example.moduleupdate.R.id.tv_update_log)).getText().toString());
        assertEquals(app.getString(R.string.update2345_update_title_text, "2.1.0"),
                ((TextView) dialog.findViewById(com.example.moduleupdate.R.id.tv_version_code)).getText().toString());
        // lastCheck is the request the server recorded last; a manual check includes
        // first_start_time, the automatic one in the ignore test does not.
        assertTrue("a manual check reports the first-start time", lastCheck().contains("\"first_start_time\""));
    }

    @Test
    public void manualCheckWithoutNewerVersionSaysAlreadyNewest() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The server's version equals the installed versionCode, so nothing is newer and no update
        // dialog may start.
        LocalServer.admin("POST", "patch/upgrade", "{\"apps\":{\"YOUR_UPDATE_APP_KEY\":{\"version\":\"" + installed + "\"}}}");

        UpdateManager2.instance.checkUpdate(true, screen);

        String newest = app.getString(R.string.update2345_version_is_recent);
        // The answer arrives off the main thread, so the test waits for the toast instead of
        // asserting at once.
        LocalServer.await(() -> newest.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10, SECONDS);
        // findDialog drains what is left; null means no update dialog screen was started.
        assertNull(findDialog(UpdateDialogImpl.class));
    }

    @Test
    public void downloadWhoseMd5DoesNotMatchIsRejected() throws Exception {
        // Nothing is seeded, so the check relies on the server's default answer offering an
        // update.
        UpdateManager2.instance.checkUpdate(true, screen);
        DialogAppInstallForUpdateActivity update = open(awaitDialog(UpdateDialogImpl.class));
        // the file changes on the server after the check reported its md5
        LocalServer.admin("POST", "patch/upgrade", "{\"files\":{\"torvivik-2.0.0.apk\":{\"text\":\"a damaged package\"}}}");

        update.findViewById(com.example.moduleupdate.R.id.bt_confirm_update).performClick();
        // not on Wi-Fi: the SDK asks first
        DialogAppInstallForUpdateActivity notWifi = open(awaitDialog(NotWifiDialogImpl.class));
        // Confirms downloading off Wi-Fi; the damaged file must then be rejected.
        notWifi.findViewById(com.example.moduleupdate.R.id.bt_confirm_download).performClick();

        String failed = app.getString(R.string.update2345_network_download_error);
        // The download error toast marks the end of the failed download.
        LocalServer.await(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10, SECONDS);
        Intent started;
        // Drains every started screen. None may be an ACTION_VIEW intent, which is how
        // awaitInstall recognises an install.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse("nothing is installed", Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void patchIsMergedOntoTheInstalledApkAndInstalledThroughTheFileProvider() throws Exception {
        byte[] base = zip("classes.dex", "version 1");
        // The target is longer than the base, so the patch has to grow the file.
        byte[] next = zip("classes.dex", "version 2, longer");
        File installed = new File(app.getFilesDir(), "installed.apk");
        File plain = new File(app.getFilesDir(), "plain.apk");
        Files.write(plain.toPath(), base);
        // The installed package is the base with a channel written in. The SDK strips it before
        // hashing, so oldMd5 is taken from plain.
        ChannelWriter.addChannel(plain, installed, "store_a");
        // sourceDir now points at this package, and init runs again after the change because init
        // reads the installed package.
        app.getApplicationInfo().sourceDir = installed.getAbsolutePath();
        UpdateManager2.INSTANCE.init(app, false, "YOUR_UPDATE_APP_KEY");
        String oldMd5 = Md5Utils.md5File(plain);
        File nextFile = new File(app.getFilesDir(), "next.apk");
        Files.write(nextFile.toPath(), next);
        // merge_md5 is what the merged file must hash to once its channel and id values are
        // removed: the bare target.
        String mergeMd5 = Md5Utils.md5File(nextFile);
        // The diff entry is keyed by the installed md5 and names a patch file that the server
        // serves from base64.
        LocalServer.admin("POST", "patch/upgrade", "{\"files\":{\"1-2.patch\":{\"base64\":\"" + Base64.getEncoder().encodeToString(bsdiff(next))
                + "\"}},\"apps\":{\"YOUR_UPDATE_APP_KEY\":{\"diffs\":{\"" + oldMd5 + "\":{\"patch\":\"1-2.patch\",\"merge_md5\":\"" + mergeMd5 + "\"}}}}}");
        // the SDK reads the installed package's md5 (channel stripped) on a thread of its own at init
        SharedPreferences sp = app.getSharedPreferences(app.getPackageName() + "UpgradeSp", Context.MODE_PRIVATE);
        // The check must wait until init's background hashing has stored this md5, or it cannot be
        // matched to the diff key.
        LocalServer.await(() -> oldMd5.equals(sp.getString("key_remove_extra_string_installed_apk_md5", "")), 10, SECONDS);
        // On Wi-Fi, the confirm click downloads directly; the previous test's not-Wi-Fi dialog
        // does not appear.
        onWifi();

        UpdateManager2.instance.checkUpdate(true, screen);
        open(awaitDialog(UpdateDialogImpl.class)).findViewById(com.example.moduleupdate.R.id.bt_confirm_update).performClick();

        Intent install = awaitInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.torvivik.upgrade.fileprovider", install.getData().getAuthority());
        // The provider path begins with /upgrade/ and the rest is read under filesDir, so
        // /upgrade/x.apk maps to filesDir/x.apk.
        File merged = new File(app.getFilesDir(), install.getData().getPath().substring("/upgrade/".length()));
        // The merged package gets the installed package's channel back and an apk_from value of
        // diff.
        assertEquals("store_a", ChannelReader.getChannel(merged));
        assertEquals("diff", IdValueReader.getStringValueById(merged, "apk_from"));
        File stripped = new File(app.getFilesDir(), "stripped.apk");
        // Removing all id values must leave exactly the target bytes, which shows the patch
        // rebuilt it byte for byte.
        IdValueWriter.removeAllIdValues(merged, stripped);
        assertTrue(Arrays.equals(next, Files.readAllBytes(stripped.toPath())));
    }

    /** A BSDIFF40 patch that writes the new file from its extra block. */
    private static byte[] bsdiff(byte[] next) throws Exception {
        // The patch has one control triple of three 8-byte fields: copy 0 diff bytes, take
        // next.length extra bytes, seek 0.
        byte[] ctrl = new byte[24];
        for (int i = 0; i < 8; i++) {
            // Writes next.length little-endian into the second field. A length of 300 gives 0x2C,
            // 0x01 and six zeros.
            ctrl[8 + i] = (byte) ((long) next.length >>> (8 * i));
        }
        byte[] c = bzip(ctrl);
        // The diff block is empty because no bytes are added to old data.
        byte[] d = bzip(new byte[0]);
        byte[] e = bzip(next);
        // The 32-byte header is the 8-byte magic, then the compressed control length, the
        // compressed diff length and the new size, each a little-endian long.
        ByteBuffer patch = ByteBuffer.allocate(32 + c.length + d.length + e.length).order(ByteOrder.LITTLE_ENDIAN);
        patch.put("BSDIFF40".getBytes(StandardCharsets.US_ASCII)).putLong(c.length).putLong(d.length).putLong(next.length);
        return patch.put(c).put(d).put(e).array();
    }

    private static byte[] bzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the final bzip2 block before the bytes
        // are read.
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the central directory, so the bytes form a complete
        // one-entry archive.
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    @Test
    public void ignoredVersionIsNotOfferedAgainOnTheAutomaticCheck() throws Exception {
        // The ignore button clicked below is expected to keep this version from being offered
        // again.
        UpdateChecker.getInstance().setAutoCheck(true).setShowToast(false).setShowLoading(false).check(app);
        DialogAppInstallForUpdateActivity dialog = open(awaitDialog(UpdateDialogImpl.class));
        dialog.findViewById(com.example.moduleupdate.R.id.tv_ignore_this_version).performClick();
        assertFalse("an automatic check leaves out the first-start time", lastCheck().contains("\"first_start_time\""));

        // This second check must reach the server but start no dialog.
        UpdateChecker.getInstance().setAutoCheck(true).check(app);

        // the app's callback turns the dialog switch off when a check ends without a dialog
        LocalServer.await(() -> !UpgradeManager.issUpgradeDialogShowSwitch(), 10, SECONDS);
        assertNull(findDialog(UpdateDialogImpl.class));
        // Two recorded checks show the second request was sent and the version was held back on
        // the device side.
        assertEquals(2, checks().size());
    }

    /**
     * Every check the server recorded, read back as a JSON array.
     */
    private static List<Object> checks() throws Exception {
        String json = LocalServer.admin("GET", "get/upgradeChecks", null);
        return com.alibaba.fastjson.JSON.parseArray(json);
    }

    private static String lastCheck() throws Exception {
        List<Object> all = checks();
        // Re-serialises the last check so tests can search it for a key. It throws
        // IndexOutOfBoundsException if none was recorded.
        return com.alibaba.fastjson.JSON.toJSONString(all.get(all.size() - 1));
    }

    /**
     * Makes Wi-Fi both the registered and the active network, so a connectivity check sees Wi-Fi
     * connected.
     */
    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private Intent awaitInstall() throws Exception {
        // The array lets the lambda keep what it found. Screens started after the install in the
        // same pass are drained and lost.
        Intent[] install = new Intent[1];
        LocalServer.await(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        }, 10, SECONDS);
        return install[0];
    }

    private DialogAppInstallForUpdateActivity open(Intent intent) {
        // setup takes the screen through its full start, so its views exist before a test reads or
        // clicks them.
        return Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, intent).setup().get();
    }

    private Intent awaitDialog(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        // Each poll consumes intents, so dialogs of other types started meanwhile are skipped for
        // good.
        LocalServer.await(() -> (found[0] = findDialog(type)) != null, 10, SECONDS);
        return found[0];
    }

    /** The next started upgrade screen whose dialog is of this type, skipping the others. */
    private Intent findDialog(Class<?> type) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            // The dialog type travels as the serializable extra "type". An intent without it gives
            // null and is skipped.
            if (type.isInstance(i.getSerializableExtra("type"))) {
                return i;
            }
        }
        return null;
    }
}
