package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's union login, https://union-login.example/user/UnionLogin: a user-centre login cookie
 * ("I") and the phone ("telNo") log the user into the app. The cookie must be one the user centre
 * issued (document "usercenter") for an account with that phone; the app account with the phone
 * (document "accounts") is used, or made, and gets a new token. Answers LoginInfo {passId, salt,
 * token, starPassid, id, phone, cookie, code}; code 1 means the account can't log in (it has no
 * phone), and a bad cookie or phone is refused with code 500.
 */
public final class UnionApi extends Api {
    private final Accounts accounts;

    public UnionApi(Store store) {
        super(store, "union-login.example");
        accounts = new Accounts(store);
        on("/user/UnionLogin", this::unionLogin);
    }

    private Response unionLogin(Request req) {
        String cookie = req.str("I");
        String phone = req.str("telNo");
        Map<String, Object> user = cookie == null ? null
                : UserCenterApi.byCookie(store.obj(UserCenterApi.DOC), cookie.startsWith("I=") ? cookie : "I=" + cookie);
        if (user == null) {
            return Response.envelope(500, "登录信息无效，请重新登录", null);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        String ucPhone = Data.str(user.get("phone"));
        if (ucPhone.isEmpty()) {
            info.put("code", 1);
            return Response.ok(info);
        }
        if (!ucPhone.equals(phone)) {
            return Response.envelope(500, "手机号与登录账号不符", null);
        }
        return Response.ok(loginInfo(accounts, accountOf(store, phone), phone, cookie));
    }

    /** The app's LoginInfo for the account, with a new token. */
    static Map<String, Object> loginInfo(Accounts accounts, Map<String, Object> account, String phone, String cookie) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("passId", account.get("passId"));
        info.put("salt", account.get("salt"));
        info.put("token", accounts.issueToken(Data.str(account.get("passId"))));
        info.put("starPassid", account.get("starPassid"));
        info.put("id", account.get("uid"));
        info.put("phone", phone);
        info.put("cookie", cookie);
        info.put("code", 0);
        return info;
    }

    /** The app account with the phone, made (with new ids and invite code) when there is none. */
    static Map<String, Object> accountOf(Store store, String phone) {
        Object[] found = new Object[1];
        store.update("accounts", doc -> {
            Map<String, Object> d = Data.map(doc);
            List<Object> list = d.get("accounts") instanceof List ? Data.cast(d.get("accounts")) : new ArrayList<>();
            long uid = 10000;
            for (Map<String, Object> a : Data.list(list)) {
                if (phone.equals(Data.str(a.get("phone")))) {
                    found[0] = a;
                    return d;
                }
                uid = Math.max(uid, (long) Data.num(a.get("uid"), 0));
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("uid", String.valueOf(uid + 1));
            a.put("passId", "p" + (uid + 1));
            a.put("salt", "s" + java.util.UUID.randomUUID().toString().substring(0, 6));
            a.put("starPassid", "0");
            a.put("phone", phone);
            a.put("nickname", phone.substring(0, 3) + "****" + phone.substring(7));
            a.put("roleType", 0);
            a.put("inviteCode", Long.toString(uid + 1, 36).toUpperCase());
            a.put("coins", 0);
            list.add(a);
            d.put("accounts", list);
            found[0] = a;
            return d;
        });
        return Data.cast(found[0]);
    }
}
