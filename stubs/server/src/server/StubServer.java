package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The local stand-in for the app's servers: one process serving HTTP and HTTPS, routing each
 * request by its Host header (port stripped) to the {@link Api} registered for that host.
 *
 * <pre>
 * java -cp classes server.StubServer --data DIR [--http PORT] [--https PORT]
 *      [--keystore FILE.p12 --storepass PW] [--bind ADDR] [--verbose]
 * </pre>
 * Defaults: http 80, https 443 (HTTPS only with a keystore), bind 127.0.0.1. A port of 0 turns
 * that listener off. Prints "STUB SERVER READY" on stdout once listening; runs until killed.
 */
public final class StubServer {
    private final Map<String, List<Api>> byHost = new HashMap<>();
    private final boolean verbose;

    private StubServer(Store store, boolean verbose) {
        this.verbose = verbose;
        // One line per server: its class lists the host names it answers for; several may share a host.
        register(new AdminApi(store));
        register(new AppApi(store));
        register(new UserApi(store));
        register(new LoginApi(store));
        register(new DetailApi(store));
        register(new UserCenterApi(store));
        register(new UnionApi(store));
        register(new StatsApi(store));
        register(new FeedbackApi(store));
        register(new UpdateApi(store));
        register(new HotPatchApi(store));
        register(new SearchApi(store));
        register(new LinksApi(store));
        register(new CartApi(store));
    }

    private void register(Api api) {
        for (String host : api.hosts()) {
            byHost.computeIfAbsent(host, h -> new ArrayList<>()).add(api);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> opt = options(args);
        if (!opt.containsKey("data")) {
            System.err.println("usage: StubServer --data DIR [--http PORT] [--https PORT] "
                    + "[--keystore P12 --storepass PW] [--bind ADDR] [--verbose]");
            System.exit(2);
        }
        Path data = Path.of(opt.get("data"));
        if (!Files.isDirectory(data)) {
            throw new IllegalArgumentException("no data folder: " + data);
        }
        StubServer stub = new StubServer(new Store(data), opt.containsKey("verbose"));
        String bind = opt.getOrDefault("bind", "127.0.0.1");
        int httpPort = Integer.parseInt(opt.getOrDefault("http", "80"));
        int httpsPort = Integer.parseInt(opt.getOrDefault("https", "443"));
        ExecutorService pool = Executors.newFixedThreadPool(8);

        if (httpPort > 0) {
            HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 64);
            http.createContext("/", stub::exchange);
            http.setExecutor(pool);
            http.start();
        }
        if (httpsPort > 0 && opt.containsKey("keystore")) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(opt.get("keystore"), opt.getOrDefault("storepass", ""))));
            https.createContext("/", stub::exchange);
            https.setExecutor(pool);
            https.start();
        } else if (httpsPort > 0) {
            System.err.println("stub server: no --keystore, so no https");
        }
        System.out.println("STUB SERVER READY");
        System.out.flush();
    }

    private static Map<String, String> options(String[] args) {
        Map<String, String> opt = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--")) {
                throw new IllegalArgumentException("unexpected argument: " + args[i]);
            }
            String key = args[i].substring(2);
            boolean flag = key.equals("verbose");
            opt.put(key, flag ? "true" : args[++i]);
        }
        return opt;
    }

    private static SSLContext tls(String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Response res;
        String host = "";
        try {
            host = hostOf(ex.getRequestHeaders().getFirst("Host"));
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> {
                if (k != null && !v.isEmpty()) {
                    headers.put(k.toLowerCase(), v.get(0));
                }
            });
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath() == null ? "/" : ex.getRequestURI().getPath();
            Request req = new Request(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(), headers, body);
            List<Api> apis = byHost.getOrDefault(host, List.of());
            Api api = apis.stream().filter(a -> a.serves(path)).findFirst().orElse(apis.isEmpty() ? null : apis.get(0));
            res = api == null ? Response.notFound("host " + host) : api.handle(req);
        } catch (Request.Bad e) {
            res = Response.badRequest();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 500);
            m.put("msg", String.valueOf(e));
            m.put("data", null);
            res = Response.json(500, m);
        }
        if (verbose) {
            System.err.println(res.status + " " + ex.getRequestMethod() + " " + host + ex.getRequestURI());
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        res.headers.forEach((k, v) -> ex.getResponseHeaders().put(k, v));
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        if (!head) {
            ex.getResponseBody().write(res.body);
        }
        ex.close();
    }

    /** The Host header without its port, in lower case ("[::1]:443" gives "[::1]"). */
    static String hostOf(String header) {
        if (header == null) {
            return "";
        }
        String h = header.trim().toLowerCase();
        int colon = h.lastIndexOf(':');
        if (colon > h.lastIndexOf(']')) {
            h = h.substring(0, colon);
        }
        return h;
    }
}
