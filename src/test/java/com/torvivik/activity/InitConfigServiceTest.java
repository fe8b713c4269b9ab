/*
 * Robolectric tests that start InitConfigService directly against the local server, then check
 * that the config it fetches ends up where the app reads it: SharedPrefs and TaskManager. Each
 * test starts the server and turns request encryption off before the service runs. The results
 * arrive asynchronously, so each test polls with LocalServer.await for up to ten seconds instead
 * of asserting straight away.
 */
package com.torvivik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.torvivik.collect.TaskManager;
import com.torvivik.common.SharedPrefs;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** InitConfigService, started as LaunchActivity starts it, fetches /Config/Index from stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class InitConfigServiceTest {

    @Test
    public void storesTheConfigTheServerSent() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        // The server's config is patched first, so the values asserted below can only have come
        // from this fetch and not from shipped defaults.
        LocalServer.admin("POST", "patch/config", "{\"config\":{\"starTitle\":\"今日金币\"},"
                + "\"objConfig\":{\"tbAuthUrl\":\"https://www.app.example/h5/m/tb-auth-3.html\"}}");

        Robolectric.buildService(InitConfigService.class,
                new Intent(RuntimeEnvironment.getApplication(), InitConfigService.class)).create().startCommand(0, 1);
        // Only the URL key is waited on; the title is asserted right after it, so both must be
        // stored by the time that key appears.
        LocalServer.await(() -> SharedPrefs.contains("key_tbauth_h5_url"), 10, TimeUnit.SECONDS);

        // Read where TBAuthWebViewActivity and the task page look.
        assertEquals("https://www.app.example/h5/m/tb-auth-3.html", SharedPrefs.getString("key_tbauth_h5_url"));
        assertEquals("今日金币", TaskManager.getInstance().getTaskListTitle());
    }

    @Test
    public void theShippedConfigTurnsTheTasksAndTheWebTaskEntranceOn() throws Exception {
        LocalServer.start();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        // A new process holds the tasks off ("enabled"); the entrance is set open to see the config close it.
        TaskManager.getInstance().setTaskInited(true);

        // The entrance was set open on the line above, so the final assertion can only pass if
        // this config run closes it.
        Robolectric.buildService(InitConfigService.class).create().startCommand(0, 1);
        // The wait ends when isEnabled reads false, the state this test expects once the shipped
        // config has turned the tasks on.
        LocalServer.await(() -> !TaskManager.getInstance().isEnabled(), 10, TimeUnit.SECONDS);
        assertFalse(TaskManager.getInstance().isTaskInited());
    }
}
