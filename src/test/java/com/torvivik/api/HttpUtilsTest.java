/*
 * Tests HttpUtils's posts against the local server. Result records what BaseJsonCallback delivers,
 * and Hooks stands in for the NetCallback that SdkNet consults. setUp runs before every test in a
 * fixed order: server, encryption off, CommonProfile, SdkNet with the hooks, then HttpUtils, so
 * each request goes out unencrypted and takes its token from hooks. Tests wait on Result.finished,
 * which onCallback sets, and then read the stored value, code or message along with the hooks'
 * counters for session expiry and token refresh.
 */
package com.torvivik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.torvivik.bean.ConfigInfo;
import com.torvivik.common.CommonProfile;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.sdknet.NetCallback;
import com.torvivik.sdknet.SdkNet;
import com.torvivik.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The OkGo side: HttpUtils and BaseJsonCallback against stubs/server, with the request encryption turned off. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private static final String HOST = "https://www.app.example";
    private final Hooks hooks = new Hooks();
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        CommonProfile.Companion.init(false, "com.torvivik", app);
        SdkNet.init(false, hooks);
        HttpUtils.init(app);
    }

    @Test
    public void configRequestSendsPlainParamsAndReadsTheServersConfig() throws Exception {
        // Both patched values are asserted below, so they must have come back through this
        // request.
        LocalServer.admin("POST", "patch/config", "{\"balanceText\":\"零钱\",\"objConfig\":{\"tbAuthUrl\":\"https://www.app.example/h5/m/tb-auth-2.html\"}}");
        hooks.token = "tok-10001-valid";
        Result<CommonResponse<ConfigInfo>> r = new Result<CommonResponse<ConfigInfo>>() {
        };
        // This test passes true here and the next passes false; this one then expects the hooks'
        // token in the server's recorded requests.
        HttpUtils.postWithOptionalToken(HOST + "/Config/Index", HttpUtils.buildEncryptedPayload(app, null, true), true, r);
        LocalServer.await(() -> r.finished, 10, TimeUnit.SECONDS);

        ConfigInfo config = r.value.getData();
        assertEquals("零钱", config.balanceText);
        assertEquals("https://www.app.example/h5/m/tb-auth-2.html", config.objConfig.tbAuthUrl);
        // The earn page's tab is not patched above, so its title and visibility come from the
        // server's own config.
        assertEquals("赚钱", config.bottomTab.getEarnPage().getTitle());
        assertFalse(config.bottomTab.getEarnPage().isHide());
        String requests = LocalServer.admin("GET", "get/requests", null);
        // The server's request log is searched as raw JSON text, so both the token and the
        // platform field must appear in what it recorded.
        assertTrue(requests, requests.contains("\"token\":\"tok-10001-valid\"") && requests.contains("\"platform\":\"android\""));
    }

    @Test
    public void aRawDataCallbackReadsTheTypeOfItsOnSuccessResult() throws Exception {
        Object[] data = new Object[1];
        DataCallback callback = new DataCallback() {
            @Override
            public void onData(Object json) {
                // onData must hand over a response already parsed as CommonResponse of ConfigInfo;
                // otherwise the cast to ConfigInfo in the assertion below fails.
                onSuccessResult((CommonResponse<ConfigInfo>) json);
            }

            public void onSuccessResult(CommonResponse<ConfigInfo> response) {
                data[0] = response.getData();
            }

            @Override
            public void onErrorResponse(int code, String msg) {
                // Storing the message on error also ends the wait, so a failed request shows up as
                // a failed cast in the assertion instead of a ten-second timeout.
                data[0] = msg;
            }
        };
        HttpUtils.postWithOptionalToken(HOST + "/Config/Index", HttpUtils.buildEncryptedPayload(app, null, false), false, callback);
        LocalServer.await(() -> data[0] != null, 10, TimeUnit.SECONDS);
        assertEquals("余额", ((ConfigInfo) data[0]).balanceText);
    }

    @Test
    public void code401EndsTheSessionUnlessTheCallbackIsDisabled() throws Exception {
        hooks.token = "tok-10001-expired";
        Result<CommonResponse<Object>> r = new Result<CommonResponse<Object>>() {
        };
        HttpUtils.postWithToken(HOST + "/user/baseInfo", HttpUtils.buildEncryptedParams(app), r);
        LocalServer.await(() -> r.finished, 10, TimeUnit.SECONDS);
        assertEquals(401, r.errorCode);
        // The expired token makes the server answer 401, and the hooks count exactly one session
        // expiry.
        assertEquals(1, hooks.sessionExpired);

        Result<CommonResponse<Object>> quiet = new Result<CommonResponse<Object>>() {
        };
        // With the callback disabled, the 401 still reaches the error code, but the counter must
        // stay at 1, so no second session expiry is reported.
        quiet.setEnabled(false);
        HttpUtils.postWithToken(HOST + "/user/baseInfo", HttpUtils.buildEncryptedParams(app), quiet);
        LocalServer.await(() -> quiet.finished, 10, TimeUnit.SECONDS);
        assertEquals(401, quiet.errorCode);
        assertEquals(1, hooks.sessionExpired);
    }

    @Test
    public void badRequestReachesOnErrorResponseAndRefreshesTheToken() throws Exception {
        JSONObject extra = new JSONObject();
        // A pageNo of 0 is the extra field this test expects the server to reject with 400
        // BADREQUEST, followed by one token refresh on the hooks.
        extra.put("pageNo", 0);
        Result<CommonResponse<Object>> r = new Result<CommonResponse<Object>>() {
        };
        HttpUtils.postWithToken(HOST + "/index/goodsRec", HttpUtils.buildEncryptedParamsWithExtra(app, extra), r);
        LocalServer.await(() -> r.finished, 10, TimeUnit.SECONDS);
        assertEquals(400, r.errorCode);
        assertEquals("BADREQUEST", r.errorMsg);
        assertEquals(1, hooks.refreshToken);
    }

    /**
     * Records the success value or the error code and message; finished is set in onCallback,
     * which the tests wait on after either outcome. Each use creates an empty anonymous subclass,
     * which keeps the type argument in its generic superclass where reflection can read it.
     */
    static class Result<T> extends BaseJsonCallback<T> {
        T value;
        int errorCode;
        String errorMsg;
        boolean finished;

        @Override
        public void onSuccessResult(T result) {
            value = result;
        }

        @Override
        public void onErrorResponse(int code, String msg) {
            errorCode = code;
            errorMsg = msg;
        }

        @Override
        public void onCallback() {
            finished = true;
        }
    }

    /**
     * Returns whatever token a test set (null until set), counts the two NetCallback events, and
     * always returns a null sign key.
     */
    static class Hooks implements NetCallback {
        String token;
        int sessionExpired;
        int refreshToken;

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public void onSessionExpired() {
            sessionExpired++;
        }

        @Override
        public void onRefreshToken() {
            refreshToken++;
        }

        @Override
        public String getSignKey() {
            return null;
        }
    }
}
