/*
 * Sends requests through SdkNet and checks what reaches the callbacks. SdkNet is set up with a
 * Hooks object that supplies the token and counts the session-expired and refresh-token callbacks.
 * Each test chooses a token, enqueues CommonApi.bindTbAuth with a Result callback, and waits for
 * Result.done. It then asserts on the recorded code and on the hook counters. JUnit builds a new
 * test instance for each test, so every test starts with a fresh Hooks and zeroed counts.
 */
package com.torvivik.sdknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvivik.alibc.bean.TbAuthData;
import com.torvivik.api.CommonApi;
import com.torvivik.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The Retrofit side: CommonApi through SdkNet against stubs/server, and how it reports an expired session and a bad request. */
@RunWith(RobolectricTestRunner.class)
public class SdkNetTest {
    private final Hooks hooks = new Hooks();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // init runs again before each test with this instance's Hooks, so the token and counters
        // belong to the current test.
        SdkNet.init(false, hooks);
    }

    @Test
    public void bindTbAuthSendsTheTokenAndReadsTheEnvelope() throws Exception {
        hooks.token = "tok-10001-valid";
        Result<CommonResponse<TbAuthData>> r = send("tb-auth-xiaodaren");
        assertEquals(200, r.value.getCode());
        assertEquals("省钱小达人的淘宝", r.value.getData().taobaoNickname);
        // The accounts list from LocalServer's admin view must also hold the nickname, so the bind
        // was stored and not only echoed back.
        assertTrue(LocalServer.admin("GET", "get/accounts", null).contains("\"taobaoNickname\":\"省钱小达人的淘宝\""));
    }

    @Test
    public void code401EndsTheSession() throws Exception {
        hooks.token = "tok-10001-expired";
        Result<CommonResponse<TbAuthData>> r = send("tb-auth-xiaodaren");
        // An expired token reaches onError as 401, gives no success value, and causes one
        // onSessionExpired and no token refresh.
        assertEquals(401, r.code);
        assertNull(r.value);
        assertEquals(1, hooks.sessionExpired);
        assertEquals(0, hooks.refreshToken);
    }

    @Test
    public void badRequestReachesOnErrorAndRefreshesTheToken() throws Exception {
        hooks.token = "tok-10001-valid";
        Result<CommonResponse<TbAuthData>> r = send(null);
        // A null code makes the request invalid. Code 3000 reaches onError with one onRefreshToken
        // call, and the session is not ended.
        assertEquals(3000, r.code);
        assertEquals(1, hooks.refreshToken);
        assertEquals(0, hooks.sessionExpired);
    }

    private Result<CommonResponse<TbAuthData>> send(String code) throws Exception {
        Result<CommonResponse<TbAuthData>> r = new Result<>();
        // enqueue returns before the response arrives, so send polls r.done for up to ten seconds
        // before the fields are read.
        SdkNet.createService(CommonApi.class).bindTbAuth(code).enqueue(r);
        LocalServer.await(() -> r.done, 10, TimeUnit.SECONDS);
        return r;
    }

    /**
     * onSuccess sets code to 200 itself, so code alone tells success from an error. done is set in
     * onFinish and is what send waits for.
     */
    static class Result<T> extends SimpleApiCallback<T> {
        T value;
        int code;
        boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            code = 200;
        }

        @Override
        public void onError(int code, String msg, Throwable t) {
            this.code = code;
        }

        @Override
        public void onFinish() {
            done = true;
        }
    }

    /**
     * getSignKey returns null, so no signing key is supplied to SdkNet in these tests.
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
