/*
 * Routes registered through op each run inside one store.update of the "usercenter" document: a
 * Call pairs the request with a mutable map of that document and finds or makes its session, and
 * whatever the operation changes in accounts, codes, cookies or sessions is written back when it
 * returns. Successful logins go through loggedIn, which clears the failure count and adds a new
 * entry to "cookies"; byCookie then maps a cookie to its account, and a password change or reset
 * removes all of that account's entries. A code is checked only against the latest entry for its
 * address and purpose, and it must be unused and within codeTtlSeconds (1800 when unset). An image
 * captcha is four random digits held in the session, and one comparison uses it up whether it
 * matches or not.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The user centre, https://usercenter.example: registration, login (password, SMS code, QQ, union
 * login), passwords, phone and email bindings, over the document "usercenter":
 * {"loginCaptchaAfter", "smsCaptchaAfter", "codeTtlSeconds", "openUnionLogin", "unionConfig",
 * "accounts": [{id, username, phone, email, password, failures, qqOpenId}], "cookies": [{cookie, id}],
 * "codes": [{to, purpose, code, sentAt, used}], "sessions": {id: {captcha, findId, ftoken}}}.
 *
 * Each operation is /NAME with form parameters and answers {"code","msg","data"}: 200 success, 201
 * no captcha needed, 304 login needs the image captcha, 305 sending a code needs it, 400 refused,
 * 401 not logged in, 500 union source account invalid. Every answer sets the session cookie
 * PHPSESSID (made when the request brings none); a login sets the login cookie
 * "I=i=ID&t=SECONDS&s=HEX", which later requests bring as their Cookie header. Codes (SMS and
 * email) are kept in "codes", where tests read them.
 */
public final class UserCenterApi extends Api {
    static final String DOC = "usercenter";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The key and IV the union apps share (AES/CBC/PKCS5, Base64). */
    private static final byte[] AES_KEY = "uc-union-key-128".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AES_IV = "uc-union-iv-0128".getBytes(StandardCharsets.UTF_8);

    private interface Op {
        Response run(Call c);
    }

    public UserCenterApi(Store store) {
        super(store, "usercenter.example");
        op("captcha", this::captcha);
        op("login", this::login);
        op("qqLogin", this::qqLogin);
        op("getPhoneStatus", c -> c.reply(200, "", Map.of("status", byPhone(c, c.phone()) != null ? "1" : "0")));
        op("isEnableShowCaptcha", c -> captchaNeeded(c, c.phone())
                ? c.reply(200, "需要图形验证码", null) : c.reply(201, "不需要图形验证码", null));
        op("phoneSendLoginCode", c -> phoneCode(c, true, "login"));
        op("phoneSendRegCodeQuick", c -> phoneCode(c, false, "regQuick"));
        op("phoneSendRegCode", c -> phoneCode(c, false, "reg"));
        op("loginPhoneMsg", this::loginPhoneMsg);
        op("regPhoneQuick", c -> register(c, "regQuick", null));
        op("phoneCheckRegCode", c -> checkCode(c, c.phone(), "reg", c.p("code"), false)
                ? c.reply(200, "验证码正确", null) : c.reply(400, "验证码错误或已过期", null));
        op("regPhone", c -> register(c, "reg", c.p("password")));
        op("setPassword", this::setPassword);
        op("password", this::changePassword);
        op("findPwdType", this::findPwdType);
        op("pwdFindSendCode", this::pwdFindSendCode);
        op("pwdFindCheckCode", this::pwdFindCheckCode);
        op("findPwd", this::findPwd);
        op("phoneSendBindCode", c -> bindCode(c, "phone", "bind", null));
        op("phoneBind", c -> bind(c, "phone", "bind"));
        op("phoneSendVerifyCode", c -> verifyCode(c, "phone"));
        op("phoneCheckVerifyCode", c -> checkVerify(c, "phone"));
        op("phoneSendEditCode", c -> bindCode(c, "phone", "edit", "phone"));
        op("phoneEdit", c -> bind(c, "phone", "edit"));
        op("emailSendBindCode", c -> bindCode(c, "email", "bind", null));
        op("emailBind", c -> bind(c, "email", "bind"));
        op("emailSendVerifyCode", c -> verifyCode(c, "email"));
        op("emailCheckVerifyCode", c -> checkVerify(c, "email"));
        op("emailSendEditCode", c -> bindCode(c, "email", "edit", "phone".equals(c.p("from")) ? "phone" : "email"));
        op("emailEdit", c -> bind(c, "email", "edit"));
        op("userInfo", c -> c.user() == null ? notLoggedIn(c) : c.reply(200, "", profile(c.user())));
        op("fetchFToken", this::fetchFToken);
        op("unionlogin", this::unionLogin);
        op("fetchUnionLoginConfig", c -> c.reply(200, "", Map.of("content", aes(Cipher.ENCRYPT_MODE,
                Json.write(c.doc.get("unionConfig"))))));
    }

    /** Runs an operation on a copy of the document, which then replaces it. */
    private void op(String name, Op op) {
        on("/" + name, req -> {
            Response[] out = new Response[1];
            store.update(DOC, d -> {
                Call c = new Call(req, Data.map(d));
                out[0] = op.run(c);
                return c.doc;
            });
            return out[0];
        });
    }

    /** One request with its session and the document it may change. */
    private static final class Call {
        final Request req;
        final Map<String, Object> doc;
        final String sid;
        final Map<String, Object> session;

        Call(Request req, Map<String, Object> doc) {
            this.req = req;
            this.doc = doc;
            Map<String, Object> sessions = child(doc, "sessions");
            String id = cookie(req, "PHPSESSID");
            if (id == null || !sessions.containsKey(id)) {
                id = hex(16);
                sessions.put(id, new LinkedHashMap<>());
            }
            sid = id;
            session = child(sessions, id);
        }

        /** A parameter, trimmed; null when absent or empty. */
        String p(String name) {
            String v = req.str(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String phone() {
            return p("phone");
        }

        Response reply(int code, String msg, Object data) {
            return Response.envelope(code, msg, data).header("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
        }

        /** The account of the login cookie the request brings, else null. */
        Map<String, Object> user() {
            String i = cookie(req, "I");
            return i == null ? null : byCookie(doc, "I=" + i);
        }

        /** Whether the captcha parameter matches the session's captcha, which it uses up. */
        boolean captchaMatches() {
            Object expected = session.remove("captcha");
            return expected != null && Data.str(expected).equalsIgnoreCase(String.valueOf(p("captcha")));
        }
    }

    /** A value of the Cookie header ("a=1; I=i=2&t=3"): the text after the name's first "=". */
    private static String cookie(Request req, String name) {
        String header = req.header("cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) {
                    return p.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private Response captcha(Call c) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(RANDOM.nextInt(10));
        }
        c.session.put("captcha", code.toString());
        return new Response(200, "image/png", digits(code.toString()))
                .header("Set-Cookie", "PHPSESSID=" + c.sid + "; path=/");
    }

    private Response login(Call c) {
        Map<String, Object> acc = byName(c.doc, c.p("username"));
        int limit = (int) Data.num(c.doc.get("loginCaptchaAfter"), 3);
        if (acc != null && Data.num(acc.get("failures"), 0) >= limit && !c.captchaMatches()) {
            return c.reply(304, "请输入正确的图形验证码", null);
        }
        String password = Data.str(acc == null ? null : acc.get("password"));
        if (acc == null || password.isEmpty() || !password.equals(c.p("password"))) {
            if (acc != null) {
                long failures = (long) Data.num(acc.get("failures"), 0) + 1;
                acc.put("failures", failures);
                if (failures >= limit) {
                    return c.reply(304, "密码错误次数过多，请输入图形验证码", null);
                }
            }
            return c.reply(400, "账号或密码错误", null);
        }
        return loggedIn(c, acc, "登录成功");
    }

    /** QQ login: the account with this openid, made on first use. */
    private Response qqLogin(Call c) {
        String openid = c.p("openid");
        if (openid == null || c.p("accessToken") == null) {
            return c.reply(400, "QQ登录信息不完整", null);
        }
        Map<String, Object> acc = find(c.doc, "qqOpenId", openid);
        if (acc == null) {
            acc = create(c, null, null);
            acc.put("qqOpenId", openid);
            acc.put("username", "qq_" + openid.substring(0, Math.min(8, openid.length())).toLowerCase());
        }
        return loggedIn(c, acc, "登录成功");
    }

    private Response loginPhoneMsg(Call c) {
        Map<String, Object> acc = byPhone(c, c.phone());
        if (acc == null) {
            return c.reply(400, "该手机号未注册", null);
        }
        if (!checkCode(c, c.phone(), "login", c.p("code"), true)) {
            return c.reply(400, "验证码错误或已过期", null);
        }
        return loggedIn(c, acc, "登录成功");
    }

    /** Registration with the code of the purpose; password null registers without one. */
    private Response register(Call c, String purpose, String password) {
        if (byPhone(c, c.phone()) != null) {
            return c.reply(400, "该手机号已注册", null);
        }
        if (password != null && !validPassword(password)) {
            return c.reply(400, "密码长度为6-16位", null);
        }
        if (!checkCode(c, c.phone(), purpose, c.p("code"), true)) {
            return c.reply(400, "验证码错误或已过期", null);
        }
        return loggedIn(c, create(c, c.phone(), password), "注册成功");
    }

    private Response setPassword(Call c) {
        Map<String, Object> acc = c.user();
        if (acc == null) {
            return notLoggedIn(c);
        }
        if (!Data.str(acc.get("password")).isEmpty()) {
            return c.reply(400, "已设置过密码", null);
        }
        if (!validPassword(c.p("password"))) {
            return c.reply(400, "密码长度为6-16位", null);
        }
        acc.put("password", c.p("password"));
        return loggedIn(c, acc, "设置密码成功");
    }

    private Response changePassword(Call c) {
        Map<String, Object> acc = c.user();
        if (acc == null) {
            return notLoggedIn(c);
        }
        if (!Data.str(acc.get("password")).equals(c.p("oldPassword"))) {
            return c.reply(400, "原密码错误", null);
        }
        if (!validPassword(c.p("password"))) {
            return c.reply(400, "密码长度为6-16位", null);
        }
        acc.put("password", c.p("password"));
        revokeCookies(c.doc, acc);
        return loggedIn(c, acc, "修改密码成功");
    }

    /** Find password, step 1: the account (with the image captcha) and where a code can go. */
    private Response findPwdType(Call c) {
        if (!c.captchaMatches()) {
            return c.reply(400, "图形验证码错误", null);
        }
        Map<String, Object> acc = byName(c.doc, c.p("username"));
        if (acc == null) {
            return c.reply(400, "账号不存在", null);
        }
        c.session.put("findId", acc.get("id"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("phone", Data.str(acc.get("phone")));
        d.put("email", Data.str(acc.get("email")));
        return c.reply(200, "", d);
    }

    /** The phone or email ("type") of the account step 1 found; null when there is none. */
    private static String findTarget(Call c) {
        Map<String, Object> acc = find(c.doc, "id", c.session.get("findId"));
        String to = acc == null ? "" : Data.str(acc.get("email".equals(c.p("type")) ? "email" : "phone"));
        return to.isEmpty() ? null : to;
    }

    private Response pwdFindSendCode(Call c) {
        String to = findTarget(c);
        return to == null ? c.reply(400, "请重新验证账号", null) : sendCode(c, to, "findPwd", false);
    }

    private Response pwdFindCheckCode(Call c) {
        String to = findTarget(c);
        return to != null && checkCode(c, to, "findPwd", c.p("code"), false)
                ? c.reply(200, "验证码正确", null) : c.reply(400, "验证码错误或已过期", null);
    }

    private Response findPwd(Call c) {
        String to = findTarget(c);
        if (!validPassword(c.p("password"))) {
            return c.reply(400, "密码长度为6-16位", null);
        }
        if (to == null || !checkCode(c, to, "findPwd", c.p("code"), true)) {
            return c.reply(400, "验证码错误或已过期", null);
        }
        Map<String, Object> acc = find(c.doc, "id", c.session.remove("findId"));
        acc.put("password", c.p("password"));
        acc.put("failures", 0L);
        revokeCookies(c.doc, acc);
        return c.reply(200, "密码重置成功", null);
    }

    /** Sends a bind ("bind") or change ("edit") code to a new phone or email; a change needs verifiedBy's code. */
    private Response bindCode(Call c, String field, String purpose, String verifiedBy) {
        Map<String, Object> acc = c.user();
        if (acc == null) {
            return notLoggedIn(c);
        }
        String to = c.p(field);
        if (to == null || !to.matches("phone".equals(field) ? "1\\d{10}" : "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            return c.reply(400, "phone".equals(field) ? "手机号格式不正确" : "邮箱格式不正确", null);
        }
        Map<String, Object> owner = find(c.doc, field, to);
        if (owner != null) {
            return c.reply(400, owner == acc ? "与当前绑定相同" : "已被其他账号绑定", null);
        }
        if (verifiedBy != null && !checkCode(c, Data.str(acc.get(verifiedBy)), "verify", c.p("verifyCode"), false)) {
            return c.reply(400, "请先完成原绑定的验证", null);
        }
        return sendCode(c, to, purpose, false);
    }

    private Response bind(Call c, String field, String purpose) {
        Map<String, Object> acc = c.user();
        if (acc == null) {
            return notLoggedIn(c);
        }
        String to = c.p(field);
        if (to == null || find(c.doc, field, to) != null || !checkCode(c, to, purpose, c.p("code"), true)) {
            return c.reply(400, "验证码错误或已过期", null);
        }
        acc.put(field, to);
        return c.reply(200, "bind".equals(purpose) ? "绑定成功" : "修改成功", profile(acc));
    }

    /** A code to the bound phone or email, to prove it is the user's. */
    private Response verifyCode(Call c, String field) {
        Map<String, Object> acc = c.user();
        if (acc == null) {
            return notLoggedIn(c);
        }
        String to = Data.str(acc.get(field));
        return to.isEmpty() ? c.reply(400, "phone".equals(field) ? "未绑定手机" : "未绑定邮箱", null)
                : sendCode(c, to, "verify", false);
    }

    private Response checkVerify(Call c, String field) {
        Map<String, Object> acc = c.user();
        if (acc == null) {
            return notLoggedIn(c);
        }
        return checkCode(c, Data.str(acc.get(field)), "verify", c.p("code"), false)
                ? c.reply(200, "验证成功", null) : c.reply(400, "验证码错误或已过期", null);
    }

    private Response fetchFToken(Call c) {
        String token = hex(16);
        c.session.put("ftoken", token);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("flToken", token);
        d.put("showCaptcha", 0);
        d.put("openCMLogin", 0);
        d.put("openWXLogin", 0);
        d.put("openQQLogin", 1);
        d.put("openUnionLogin", (long) Data.num(c.doc.get("openUnionLogin"), 1));
        return c.reply(200, "", d);
    }

    /** Login with another app's login cookie (sourceCookie): data is the new login cookie, encrypted. */
    private Response unionLogin(Call c) {
        Object expected = c.session.remove("ftoken");
        if (expected == null || !expected.equals(c.p("ftoken"))) {
            return c.reply(400, "ftoken无效", null);
        }
        String source = String.valueOf(c.p("sourceCookie"));
        Map<String, Object> acc = byCookie(c.doc, source.startsWith("I=") ? source : "I=" + source);
        if (acc == null) {
            return c.reply(500, "来源账号无效", null);
        }
        return c.reply(200, "登录成功", aes(Cipher.ENCRYPT_MODE, issueCookie(c.doc, acc)));
    }

    /** Sends a phone code of the purpose to a number that must (or must not) be registered. */
    private Response phoneCode(Call c, boolean registered, String purpose) {
        String phone = c.phone();
        if (phone == null || !phone.matches("1\\d{10}")) {
            return c.reply(400, "手机号格式不正确", null);
        }
        if ((byPhone(c, phone) != null) != registered) {
            return c.reply(400, registered ? "该手机号未注册" : "该手机号已注册", null);
        }
        return sendCode(c, phone, purpose, true);
    }

    /** A number that got smsCaptchaAfter codes in the last day needs the image captcha for the next. */
    private static boolean captchaNeeded(Call c, String to) {
        long since = System.currentTimeMillis() - 24 * 3600 * 1000L;
        int sent = 0;
        for (Map<String, Object> code : Data.list(c.doc.get("codes"))) {
            if (Data.str(code.get("to")).equals(to) && Data.num(code.get("sentAt"), 0) > since) {
                sent++;
            }
        }
        return sent >= Data.num(c.doc.get("smsCaptchaAfter"), 3);
    }

    /** Makes and keeps a 6-digit code for the address; withCaptcha applies the captcha rule first. */
    private static Response sendCode(Call c, String to, String purpose, boolean withCaptcha) {
        if (withCaptcha && captchaNeeded(c, to) && !c.captchaMatches()) {
            return c.reply(305, "请输入正确的图形验证码", null);
        }
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("to", to);
        code.put("purpose", purpose);
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("sentAt", System.currentTimeMillis());
        code.put("used", false);
        list(c.doc, "codes").add(code);
        return c.reply(200, "验证码已发送", null);
    }

    /** Whether the code is the latest unused, unexpired one of the address and purpose; consume uses it up. */
    private static boolean checkCode(Call c, String to, String purpose, String given, boolean consume) {
        long ttl = (long) Data.num(c.doc.get("codeTtlSeconds"), 1800) * 1000;
        Map<String, Object> latest = null;
        for (Map<String, Object> code : Data.list(c.doc.get("codes"))) {
            if (Data.str(code.get("to")).equals(to) && purpose.equals(code.get("purpose"))) {
                latest = code;
            }
        }
        if (latest == null || Boolean.TRUE.equals(latest.get("used")) || given == null
                || Data.num(latest.get("sentAt"), 0) + ttl < System.currentTimeMillis()
                || !given.equals(latest.get("code"))) {
            return false;
        }
        if (consume) {
            latest.put("used", true);
        }
        return true;
    }

    private static Response loggedIn(Call c, Map<String, Object> acc, String msg) {
        acc.put("failures", 0L);
        return c.reply(200, msg, profile(acc)).header("Set-Cookie", issueCookie(c.doc, acc) + "; path=/");
    }

    private static Response notLoggedIn(Call c) {
        return c.reply(401, "登录已失效，请重新登录", null);
    }

    private static String issueCookie(Map<String, Object> doc, Map<String, Object> acc) {
        String cookie = "I=i=" + Data.str(acc.get("id")) + "&t=" + System.currentTimeMillis() / 1000 + "&s=" + hex(8);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("cookie", cookie);
        entry.put("id", acc.get("id"));
        list(doc, "cookies").add(entry);
        return cookie;
    }

    private static void revokeCookies(Map<String, Object> doc, Map<String, Object> acc) {
        list(doc, "cookies").removeIf(e -> Data.str(Data.map(e).get("id")).equals(Data.str(acc.get("id"))));
    }

    private static Map<String, Object> create(Call c, String phone, String password) {
        long id = 20000;
        for (Map<String, Object> a : Data.list(c.doc.get("accounts"))) {
            id = Math.max(id, (long) Data.num(a.get("id"), 0));
        }
        Map<String, Object> acc = new LinkedHashMap<>();
        acc.put("id", id + 1);
        acc.put("username", "u" + (id + 1));
        acc.put("phone", phone == null ? "" : phone);
        acc.put("email", "");
        acc.put("password", password == null ? "" : password);
        acc.put("failures", 0L);
        acc.put("mid", Data.str(c.p("mid")));
        list(c.doc, "accounts").add(acc);
        return acc;
    }

    /** What userInfo and the logins answer: the account without its secrets. */
    private static Map<String, Object> profile(Map<String, Object> acc) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", acc.get("id"));
        p.put("username", acc.get("username"));
        p.put("phone", Data.str(acc.get("phone")));
        p.put("email", Data.str(acc.get("email")));
        p.put("bindPhone", Data.str(acc.get("phone")).isEmpty() ? 0 : 1);
        p.put("bindEmail", Data.str(acc.get("email")).isEmpty() ? 0 : 1);
        p.put("hasPassword", Data.str(acc.get("password")).isEmpty() ? 0 : 1);
        return p;
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    private static Map<String, Object> byPhone(Call c, String phone) {
        return phone == null ? null : find(c.doc, "phone", phone);
    }

    /** The account with this phone, user name or email. */
    private static Map<String, Object> byName(Map<String, Object> doc, String name) {
        if (name == null) {
            return null;
        }
        for (String field : new String[]{"phone", "username", "email"}) {
            Map<String, Object> acc = find(doc, field, name);
            if (acc != null) {
                return acc;
            }
        }
        return null;
    }

    static Map<String, Object> byCookie(Map<String, Object> doc, String cookie) {
        for (Map<String, Object> e : Data.list(doc.get("cookies"))) {
            if (cookie.equals(e.get("cookie"))) {
                return find(doc, "id", e.get("id"));
            }
        }
        return null;
    }

    private static Map<String, Object> find(Map<String, Object> doc, String field, Object value) {
        String v = Data.str(value);
        for (Map<String, Object> a : Data.list(doc.get("accounts"))) {
            if (!v.isEmpty() && v.equals(Data.str(a.get(field)))) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> child(Map<String, Object> m, String key) {
        if (!(m.get(key) instanceof Map)) {
            m.put(key, new LinkedHashMap<String, Object>());
        }
        return Data.cast(m.get(key));
    }

    private static List<Object> list(Map<String, Object> m, String key) {
        if (!(m.get(key) instanceof List)) {
            m.put(key, new ArrayList<>());
        }
        return Data.cast(m.get(key));
    }

    private static String hex(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        return HexFormat.of().formatHex(raw);
    }

    static String aes(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return mode == Cipher.ENCRYPT_MODE
                    ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                    : new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seven-segment segments (a b c d e f g) lit for each digit. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc",
            "abcdefg", "abcdfg"};

    /** A 90x36 PNG of the digits, drawn as seven-segment figures (no fonts needed). */
    private static byte[] digits(String text) {
        BufferedImage img = new BufferedImage(90, 36, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, 90, 36, 0xF2F2F2);
        for (int i = 0; i < text.length(); i++) {
            int x = 8 + i * 20;
            int y = 6;
            String on = SEGMENTS[text.charAt(i) - '0'];
            int colour = 0x204080 + i * 0x301000;
            if (on.indexOf('a') >= 0) fill(img, x, y, 14, 3, colour);
            if (on.indexOf('b') >= 0) fill(img, x + 11, y, 3, 12, colour);
            if (on.indexOf('c') >= 0) fill(img, x + 11, y + 12, 3, 12, colour);
            if (on.indexOf('d') >= 0) fill(img, x, y + 21, 14, 3, colour);
            if (on.indexOf('e') >= 0) fill(img, x, y + 12, 3, 12, colour);
            if (on.indexOf('f') >= 0) fill(img, x, y, 3, 12, colour);
            if (on.indexOf('g') >= 0) fill(img, x, y + 11, 14, 3, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                img.setRGB(i, j, rgb);
            }
        }
    }
}
