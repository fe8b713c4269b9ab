package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app server's login routes on www.app.example (beside AppApi). As with union login, a
 * user-centre login cookie ("I") must be one the user centre issued (document "usercenter") for
 * the account with the phone ("telNo"); else code 500 with the reason. The app account with the
 * phone (document "accounts") is used, or made, and the answer is its LoginInfo with a new token.
 */
public final class LoginApi extends Api {
    private final Accounts accounts;

    public LoginApi(Store store) {
        super(store, "www.app.example");
        accounts = new Accounts(store);
        on("/user/login", this::login);
        on("/user/checkUser", this::checkUser);
        on("/user/inviteCodeCheck", this::inviteCodeCheck);
        on("/user/bindPhone", this::bindPhone);
    }

    /** CheckDataResponse {status}: whether an app account has the phone. */
    private Response checkUser(Request req) {
        String phone = req.str("telNo");
        if (phone == null || phone.isEmpty()) {
            return Response.envelope(1001, "参数不合法", null);
        }
        return status(accounts.otherWith("phone", phone, null) != null);
    }

    /** CheckDataResponse {status}: whether the invite code is an account's. */
    private Response inviteCodeCheck(Request req) {
        String code = req.str("inviteCode");
        if (code == null || code.isEmpty()) {
            return Response.envelope(1001, "参数不合法", null);
        }
        return status(accounts.otherWith("inviteCode", code, null) != null);
    }

    /**
     * Login (type 0) or registration (type 1) alike. An inviteCode, when sent, must be an
     * account's (else 500 邀请码无效); a new account records that account's uid as its inviter.
     */
    private Response login(Request req) {
        String cookie = req.str("I");
        String phone = req.str("telNo");
        Response refused = refused(cookie, phone);
        if (refused != null) {
            return refused;
        }
        String code = req.str("inviteCode");
        Map<String, Object> inviter = null;
        if (code != null && !code.isEmpty()) {
            inviter = accounts.otherWith("inviteCode", code, null);
            if (inviter == null) {
                return Response.envelope(500, "邀请码无效", null);
            }
        }
        boolean isNew = accounts.otherWith("phone", phone, null) == null;
        Map<String, Object> account = UnionApi.accountOf(store, phone);
        if (isNew && inviter != null) {
            accounts.set(Data.str(account.get("passId")), "inviter", inviter.get("uid"));
        }
        return Response.ok(UnionApi.loginInfo(accounts, account, phone, cookie));
    }

    /**
     * Binds the star pass ("account", type 1) to the app account of the phone, which logs in. A
     * star pass already bound to another account is refused with code 500.
     */
    private Response bindPhone(Request req) {
        String cookie = req.str("I");
        String phone = req.str("telNo");
        String starPass = req.str("account");
        if (req.integer("type", 0) != 1 || starPass == null || starPass.isEmpty()) {
            return Response.envelope(1001, "参数不合法", null);
        }
        Response refused = refused(cookie, phone);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> account = UnionApi.accountOf(store, phone);
        String passId = Data.str(account.get("passId"));
        if (accounts.otherWith("starPassid", starPass, passId) != null) {
            return Response.envelope(500, "该账号已绑定其他手机号", null);
        }
        accounts.set(passId, "starPassid", starPass);
        return Response.ok(UnionApi.loginInfo(accounts, accounts.byPassId(passId), phone, cookie));
    }

    /** The answer refusing a cookie the user centre didn't issue for the phone, else null. */
    private Response refused(String cookie, String phone) {
        Map<String, Object> user = cookie == null || cookie.isEmpty() ? null
                : UserCenterApi.byCookie(store.obj(UserCenterApi.DOC), cookie.startsWith("I=") ? cookie : "I=" + cookie);
        if (user == null) {
            return Response.envelope(500, "登录信息无效，请重新登录", null);
        }
        if (!Data.str(user.get("phone")).equals(phone)) {
            return Response.envelope(500, "手机号与登录账号不符", null);
        }
        return null;
    }

    private static Response status(boolean status) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("status", status);
        return Response.ok(d);
    }
}
