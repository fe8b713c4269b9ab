/*
 * Turns each user-centre operation into a UserCenterRequest aimed at UserCenterConfig.HOST plus
 * the operation name, carrying its fields in a LinkedHashMap and a cookie for the header. Callers
 * get the request back and run it themselves, as RequestHub does with
 * qqLogin(...).execute(callback). cancelRequest cancels by tag on the shared OkHttp client
 * manager. Most operations send the app's mid. Several operations are reachable under two method
 * names with the same fields.
 */
package com.zendevan.library1;

import android.widget.ImageView;

import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.request.UserCenterRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the user centre's requests, one per operation (path = operation). "cookie" is the session
 * cookie of a step (from Set_Cookie) before login and the login cookie after it; it goes out as
 * the Cookie header.
 */
public class UserCenter2345Manager {
    /**
     * Created on first use under the class lock. The manager keeps no state of its own, so one
     * instance serves every screen.
     */
    private static UserCenter2345Manager instance;

    public static synchronized UserCenter2345Manager getInstance() {
        if (instance == null) {
            instance = new UserCenter2345Manager();
        }
        return instance;
    }

    public void cancelRequest(String tag) {
        // Cancels every request that carries the tag. This class does not set tags itself.
        OKHttpClientManager.getInstance().cancelTag(tag);
    }

    /** A request of the operation with these name/value pairs. */
    private static UserCenterRequest post(String operation, String cookie, String... pairs) {
        // pairs alternates names and values, so its length must be even. An odd count makes
        // pairs[i + 1] throw ArrayIndexOutOfBoundsException. LinkedHashMap keeps the fields in the
        // order given. Example: post("login", c, "a", "1", "b", "2") builds {a=1, b=2} for HOST +
        // "login".
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return new UserCenterRequest(UserCenterConfig.HOST + operation, cookie, params);
    }

    /** An image captcha into the view (showing the placeholder meanwhile); the reply's session comes with it. */
    public UserCenterRequest captcha(String cookie, ImageView imageView, int placeholder) {
        // Sends no fields, only the cookie, and hands the request the image view and placeholder
        // instead.
        return new UserCenterRequest(UserCenterConfig.HOST + "captcha", cookie, imageView, placeholder);
    }

    public UserCenterRequest fetchCaptcha(String mid, String cookie) {
        // Puts mid in the query string and passes null where the other requests pass a field map.
        return new UserCenterRequest(UserCenterConfig.HOST + "captcha?mid=" + mid, cookie, null);
    }

    /** Login by phone, user name or email; the captcha goes along once the server asked for one (304). */
    public UserCenterRequest login(String cookie, String account, String password, String captcha, boolean needCaptcha) {
        // When needCaptcha is false, the captcha field is still present but null, so the set of
        // field names is the same either way.
        return post("login", cookie, "mid", UserCenterConfig.MID, "username", account, "password", password,
                "captcha", needCaptcha ? captcha : null);
    }

    public UserCenterRequest getPhoneStatus(String cookie, String mid, String phone) {
        return post("getPhoneStatus", cookie, "mid", mid, "phone", phone);
    }

    public UserCenterRequest isEnableShowCaptcha(String cookie, String mid, String phone) {
        return post("isEnableShowCaptcha", cookie, "mid", mid, "phone", phone);
    }

    /**
     * This method and its two neighbours share one rule: the captcha is sent as its value only
     * when needCaptcha is true, otherwise the field is null.
     */
    public UserCenterRequest phoneSendLoginCode(String cookie, String mid, String phone, String captcha, boolean needCaptcha) {
        return post("phoneSendLoginCode", cookie, "mid", mid, "phone", phone, "captcha", needCaptcha ? captcha : null);
    }

    public UserCenterRequest phoneSendRegCodeQuick(String cookie, String mid, String phone, String captcha, boolean needCaptcha) {
        return post("phoneSendRegCodeQuick", cookie, "mid", mid, "phone", phone, "captcha", needCaptcha ? captcha : null);
    }

    public UserCenterRequest phoneSendRegCode(String cookie, String mid, String phone, String captcha, boolean needCaptcha) {
        return post("phoneSendRegCode", cookie, "mid", mid, "phone", phone, "captcha", needCaptcha ? captcha : null);
    }

    /**
     * Same operation and fields as phoneSendLoginCode, but the captcha is always sent and the
     * arguments come in the order mid, phone, cookie. sendMsgForUnRegister does the same for
     * phoneSendRegCodeQuick.
     */
    public UserCenterRequest sendMsgForRegistered(String mid, String phone, String cookie, String captcha) {
        return post("phoneSendLoginCode", cookie, "mid", mid, "phone", phone, "captcha", captcha);
    }

    public UserCenterRequest sendMsgForUnRegister(String mid, String phone, String cookie, String captcha) {
        return post("phoneSendRegCodeQuick", cookie, "mid", mid, "phone", phone, "captcha", captcha);
    }

    public UserCenterRequest loginPhoneMsg(String cookie, String mid, String phone, String code) {
        return post("loginPhoneMsg", cookie, "mid", mid, "phone", phone, "code", code);
    }

    /**
     * An alias of loginPhoneMsg, just as loginWithUnRegisterPhone is of regPhoneQuick. A screen
     * can choose by name while only these two operations are ever sent.
     */
    public UserCenterRequest loginWithRegisteredPhone(String cookie, String mid, String phone, String code) {
        return loginPhoneMsg(cookie, mid, phone, code);
    }

    /** Registration with the SMS code alone (no password). */
    public UserCenterRequest regPhoneQuick(String cookie, String mid, String phone, String code) {
        return post("regPhoneQuick", cookie, "mid", mid, "phone", phone, "code", code);
    }

    public UserCenterRequest loginWithUnRegisterPhone(String cookie, String mid, String phone, String code) {
        return regPhoneQuick(cookie, mid, phone, code);
    }

    public UserCenterRequest phoneCheckRegCode(String mid, String phone, String code) {
        // Sent with a null cookie, as are regPhone, qqLogin, fetchFToken and
        // fetchUnionLoginConfig, so these requests carry no session from an earlier step.
        return post("phoneCheckRegCode", null, "mid", mid, "phone", phone, "code", code);
    }

    public UserCenterRequest regPhone(String mid, String phone, String password, String code) {
        return post("regPhone", null, "mid", mid, "phone", phone, "password", password, "code", code);
    }

    public UserCenterRequest setPassword(String cookie, String mid, String password) {
        return post("setPassword", cookie, "mid", mid, "password", password);
    }

    /**
     * Sends no mid. The old and new passwords go under oldPassword and password, and the account
     * is known only through the cookie.
     */
    public UserCenterRequest password(String cookie, String oldPassword, String newPassword) {
        return post("password", cookie, "oldPassword", oldPassword, "password", newPassword);
    }

    /**
     * Only this first find-password step sends the account and captcha. pwdFindSendCode,
     * pwdFindCheckCode and findPwd send just the type and the code, and rely on the cookie set by
     * this step's reply.
     */
    public UserCenterRequest findPwdType(String cookie, String account, String captcha) {
        return post("findPwdType", cookie, "username", account, "captcha", captcha);
    }

    /** type is "phone" or "email". */
    public UserCenterRequest pwdFindSendCode(String cookie, String type) {
        return post("pwdFindSendCode", cookie, "type", type);
    }

    public UserCenterRequest pwdFindCheckCode(String cookie, String type, String code) {
        return post("pwdFindCheckCode", cookie, "type", type, "code", code);
    }

    public UserCenterRequest findPwd(String cookie, String from, String code, String password) {
        // from is sent under the field name type, the same name the earlier find-password steps
        // use.
        return post("findPwd", cookie, "type", from, "code", code, "password", password);
    }

    public UserCenterRequest phoneSendBindCode(String cookie, String mid, String phone) {
        return post("phoneSendBindCode", cookie, "mid", mid, "phone", phone);
    }

    public UserCenterRequest phoneBind(String cookie, String mid, String phone, String code) {
        return post("phoneBind", cookie, "mid", mid, "phone", phone, "code", code);
    }

    /** editCode is the code that verified the bound phone. */
    public UserCenterRequest phoneSendEditCode(String cookie, String mid, String phone, String editCode) {
        // editCode is sent under the field name verifyCode. phoneEdit then sends the new phone's
        // own code under the field name code.
        return post("phoneSendEditCode", cookie, "mid", mid, "phone", phone, "verifyCode", editCode);
    }

    public UserCenterRequest phoneEdit(String cookie, String mid, String phone, String code) {
        return post("phoneEdit", cookie, "mid", mid, "phone", phone, "code", code);
    }

    public UserCenterRequest phoneSendVerifyCode(String cookie, String mid) {
        return post("phoneSendVerifyCode", cookie, "mid", mid);
    }

    public UserCenterRequest phoneCheckVerifyCode(String cookie, String mid, String code) {
        return post("phoneCheckVerifyCode", cookie, "mid", mid, "code", code);
    }

    public UserCenterRequest emailSendBindCode(String cookie, String mid, String email) {
        return post("emailSendBindCode", cookie, "mid", mid, "email", email);
    }

    public UserCenterRequest emailBind(String cookie, String mid, String email, String code) {
        return post("emailBind", cookie, "mid", mid, "email", email, "code", code);
    }

    public UserCenterRequest emailSendVerifyCode(String cookie, String mid) {
        return post("emailSendVerifyCode", cookie, "mid", mid);
    }

    public UserCenterRequest emailCheckVerifyCode(String cookie, String mid, String code) {
        return post("emailCheckVerifyCode", cookie, "mid", mid, "code", code);
    }

    /** verifyCode verified the bound email (from "email") or phone (from "phone"). */
    public UserCenterRequest emailSendEditCode(String cookie, String mid, String email, String verifyCode, String from) {
        // Unlike phoneSendEditCode, this also sends from, because verifyCode may come from either
        // the email check or the phone check.
        return post("emailSendEditCode", cookie, "mid", mid, "email", email, "verifyCode", verifyCode, "from", from);
    }

    public UserCenterRequest emailEdit(String cookie, String mid, String email, String code) {
        return post("emailEdit", cookie, "mid", mid, "email", email, "code", code);
    }

    /** Login with a QQ openid and its token; an unknown openid gets a new account. */
    public UserCenterRequest qqLogin(String mid, String openid, String accessToken) {
        // Sends no cookie. The openid and token identify the user, and the caller keeps the login
        // cookie from the reply.
        return post("qqLogin", null, "mid", mid, "openid", openid, "accessToken", accessToken);
    }

    public UserCenterRequest userInfo(String cookie) {
        // Passes no pairs, so the field map is empty and the login cookie alone determines whose
        // info is returned.
        return post("userInfo", cookie);
    }

    public UserCenterRequest fetchFToken(String mid, String version, String sdk) {
        return post("fetchFToken", null, "mid", mid, "version", version, "sdk", sdk);
    }

    /** Logs in with another app's login cookie; setCookie is the session of fetchFToken. */
    public UserCenterRequest unionlogin(String ftoken, String mid, String sourceMid, String setCookie, String sourceCookie) {
        // setCookie goes out as the Cookie header, while the other app's cookie is sent as the
        // sourceCookie field.
        return post("unionlogin", setCookie, "ftoken", ftoken, "mid", mid, "sourceMid", sourceMid, "sourceCookie", sourceCookie);
    }

    public UserCenterRequest fetchUnionLoginConfig(String mid, String packageName, String version) {
        // packageName is sent under the field name package.
        return post("fetchUnionLoginConfig", null, "mid", mid, "package", packageName, "version", version);
    }
}
