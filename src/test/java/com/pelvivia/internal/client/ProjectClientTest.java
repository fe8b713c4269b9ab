package com.pelvivia.internal.client;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectClientTest {

    @Test
    public void aSetVersionReplacesTheAppsOwnOnlyWhenNonEmptyAndPositive() throws Exception {
        ProjectClient client = new ProjectClient(new ClientBuilder(RuntimeEnvironment.getApplication())
                .projectName("version_rule").appKey("key").versionName("1.0").versionCode(1));
        client.setVersionName("");
        client.setVersionCode(-1);
        JSONObject header = client.getCommonMsg();
        assertEquals("1.0", header.getString("version_name"));
        assertEquals(1, header.getInt("version_code"));

        client.setVersionName("3.hot");
        client.setVersionCode(3);
        header = client.getCommonMsg();
        assertEquals("3.hot", header.getString("version_name"));
        assertEquals(3, header.getInt("version_code"));
    }
}
