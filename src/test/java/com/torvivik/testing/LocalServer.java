/*
 * Runs the stub server as a child JVM and gives the tests a way to talk to it. start launches it
 * once, waits for its ready line and keeps draining its output, then on every call resets the
 * server's data and signs the current app. admin is the single HTTP path to the server's admin
 * interface, and lastSmsCode builds on it. await runs the main looper while polling a condition,
 * which is how the tests let the app's replies land.
 */
package com.torvivik.testing;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/**
 * Starts stubs/server once per test JVM as its own process (a JDK TLS server can't run inside a Robolectric JVM),
 * on ports 80 and 443; the run's hosts file points the app's hosts at it, and the app presents the run's signing
 * certificate. Its admin interface at http://localhost/_admin/ sets up and reads back the server's data.
 */
public final class LocalServer {
    /**
     * Null until the first start; start is synchronized so two callers can't launch two servers.
     */
    private static Process process;

    private LocalServer() {
    }

    /** Starts the server if it isn't running, resets its data to the files in stubs/server/data, and signs the app. */
    public static synchronized void start() throws Exception {
        if (process == null) {
            // Robolectric's class loader gives its classes no code source: find the server's jar or folder by resource.
            String where = ClassLoader.getSystemResource("server/StubServer.class").toURI().toString();
            where = where.startsWith("jar:") ? where.substring(4, where.indexOf("!/")) : where.substring(0, where.length() - "server/StubServer.class".length());
            String classes = new File(new java.net.URI(where)).getPath();
            // The server runs on the same JDK as the tests.
            String java = System.getProperty("java.home") + "/bin/java";
            process = new ProcessBuilder(java, "-cp", classes, "server.StubServer",
                    "--data", System.getProperty("stub.server.data"),
                    "--keystore", System.getProperty("stub.server.keystore"), "--storepass", "changeit")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder seen = new StringBuilder();
            // Output before the ready line is kept for the error message; if the server exits
            // first, readLine returns null and the loop ends.
            for (String line; (line = out.readLine()) != null; ) {
                if (line.contains("STUB SERVER READY")) break;
                seen.append(line).append('\n');
            }
            // A dead process after the loop means the ready line never came.
            if (!process.isAlive()) {
                throw new IllegalStateException("stubs/server did not start (ports 80/443 taken?):\n" + seen);
            }
            // The child's output keeps being read and echoed, since an unread pipe can fill and
            // stall the server; it is a daemon so it doesn't keep the JVM alive.
            Thread drain = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) System.out.println(line);
                } catch (Exception ignored) {
                }
            });
            drain.setDaemon(true);
            drain.start();
        }
        // Runs on every call, even when the server was already up, so each test starts from the
        // shipped data.
        admin("POST", "reset", "");
        presentSigningCertificate();
    }

    /**
     * Robolectric's app presents no certificate; the run signs it with src/test/resources/app-signing.pem, whose
     * MD5 (as SignatureUtils2 computes it) is the union-login sign of data/usercenter.json.
     */
    private static void presentSigningCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pem = new String(LocalServer.class.getResourceAsStream("/app-signing.pem").readAllBytes(), StandardCharsets.US_ASCII);
        // Removes the BEGIN and END lines; the MIME decoder skips the line breaks left in the
        // body.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        // none before a test's app is set up (a @BeforeClass)
        PackageInfo info = app == null ? null
                : Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With no app yet, the signature is left for a later start call.
        if (info != null) {
            info.signatures = new Signature[]{new Signature(der)};
        }
    }

    /** Calls the admin interface, e.g. admin("GET", "get/requests", null); returns the reply body. */
    public static String admin(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/_admin/" + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        // A body is sent only for non-GET requests; a null body sends none.
        if (body != null && !"GET".equals(method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // Codes of 400 and above read the error stream, which may be null, and throw with its
        // text; other codes return the body.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) throw new IllegalStateException("admin " + path + ": " + code + " " + text);
            return text;
        }
    }

    /** The latest SMS code the user centre issued to the phone, else null. */
    public static String lastSmsCode(String phone) {
        try {
            JSONArray codes = new JSONObject(admin("GET", "get/usercenter", null)).getJSONArray("codes");
            // Walks from the end, so the latest code sent to this phone wins.
            for (int i = codes.length() - 1; i >= 0; i--) {
                if (phone.equals(codes.getJSONObject(i).getString("to"))) {
                    return codes.getJSONObject(i).getString("code");
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's background work posts back to it), or fails. */
    public static void await(java.util.function.BooleanSupplier condition, long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        // The condition is checked before the first idle, so one already true returns at once;
        // each round sleeps 20 ms, then runs the main looper's due tasks.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("condition not met in " + timeout + " " + unit);
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }
}
