package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Accounts and login tokens, kept in the document "accounts":
 * {"tokenTtlSeconds": n, "accounts": [{uid, passId, salt, phone, ...}], "tokens": [{token, passId, expiresAt}]}.
 * expiresAt is in epoch milliseconds.
 */
public final class Accounts {
    private static final String DOC = "accounts";
    /** Account fields that never leave the server in a profile. */
    private static final Set<String> SECRET = Set.of("passId", "salt", "starPassid", "cookie", "password", "agentExpireTime");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;

    public Accounts(Store store) {
        this.store = store;
    }

    /** The account of a known, unexpired token, else null. */
    public Map<String, Object> byToken(String token) {
        Map<String, Object> t = tokenEntry(token);
        if (t == null || Data.num(t.get("expiresAt"), 0) <= System.currentTimeMillis()) {
            return null;
        }
        return byPassId(Data.str(t.get("passId")));
    }

    /** The passId a token was issued to, expired or not; null for an unknown token. */
    public String tokenOwner(String token) {
        Map<String, Object> t = tokenEntry(token);
        return t == null ? null : Data.str(t.get("passId"));
    }

    public Map<String, Object> byPassId(String passId) {
        for (Map<String, Object> a : Data.list(store.obj(DOC).get("accounts"))) {
            if (passId != null && passId.equals(Data.str(a.get("passId")))) {
                return a;
            }
        }
        return null;
    }

    /** Makes and stores a new token for the account, valid for tokenTtlSeconds. */
    public String issueToken(String passId) {
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        String token = "t" + HexFormat.of().formatHex(raw);
        long ttl = (long) Data.num(store.obj(DOC).get("tokenTtlSeconds"), 7 * 24 * 3600);
        store.update(DOC, doc -> {
            Map<String, Object> d = Data.map(doc);
            List<Object> tokens = d.get("tokens") instanceof List ? Data.cast(d.get("tokens")) : new ArrayList<>();
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("token", token);
            t.put("passId", passId);
            t.put("expiresAt", System.currentTimeMillis() + ttl * 1000);
            tokens.add(t);
            d.put("tokens", tokens);
            return d;
        });
        return token;
    }

    /** The user profile the app reads from /user/baseInfo (its GSQUser). */
    public Map<String, Object> profile(Map<String, Object> account) {
        Map<String, Object> p = new LinkedHashMap<>();
        account.forEach((k, v) -> {
            if (!SECRET.contains(k)) {
                p.put(k, Json.copy(v));
            }
        });
        p.put("mobile", account.get("phone"));
        String code = Data.str(account.get("inviteCode"));
        p.put("inviteUrl", code.isEmpty() ? "https://www.app.example/h5/m/invite.html"
                : "https://www.app.example/h5/m/invite.html?inviteCode=" + code);
        if (account.get("agentExpireTime") != null) {
            Map<String, Object> expire = new LinkedHashMap<>();
            expire.put("agentExpireTime", account.get("agentExpireTime"));
            expire.put("currentTime", System.currentTimeMillis());
            p.put("agentExpireInfo", expire);
        }
        return p;
    }

    /** Another account than exceptPassId whose field has this text value, else null. */
    public Map<String, Object> otherWith(String field, String value, String exceptPassId) {
        for (Map<String, Object> a : Data.list(store.obj(DOC).get("accounts"))) {
            if (value.equals(Data.str(a.get(field))) && !Objects.equals(exceptPassId, Data.str(a.get("passId")))) {
                return a;
            }
        }
        return null;
    }

    /** Sets one field of the account with this passId. */
    public void set(String passId, String field, Object value) {
        store.update(DOC, doc -> {
            for (Map<String, Object> a : Data.list(Data.map(doc).get("accounts"))) {
                if (passId.equals(Data.str(a.get("passId")))) {
                    a.put(field, value);
                }
            }
            return doc;
        });
    }

    private Map<String, Object> tokenEntry(String token) {
        if (token == null) {
            return null;
        }
        for (Map<String, Object> t : Data.list(store.obj(DOC).get("tokens"))) {
            if (Objects.equals(token, t.get("token"))) {
                return t;
            }
        }
        return null;
    }
}
