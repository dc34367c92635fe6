/*
 * STAND-IN. This is a plain stand-in for the servers the app talks to, run on this machine:
 *   - the app's backend (IUserMessage.getURL() + every /api/... path of app.api, and the goods
 *     lookup of GoodsApi)                                                      -> /api/...
 *   - the cloud service of cloud_url (LoginManager.hello, font and template lists, template and
 *     font file downloads, scanned template codes)                             -> /cloud/...
 *   - the update file of dzview_check_update_url (<appName>_V.html, <appName>.apk) -> /update/...
 *   - the printer genuine check of PrinterActivity (GET with sno)              -> /genuine/api/pinfo
 *   - the help page of dz_help_url                                             -> /help
 * It is no copy of any real server: it keeps the data of stubs/seed.json in memory, checks logins,
 * stores what is posted, deletes, bumps versions and answers in the envelope ApiResult reads:
 * {"statusCode": int, "resultInfo": ...}, statusCode first. Only the JDK's com.sun.net.httpserver
 * and fastjson are used.
 *
 * Start: java -cp <classes>:fastjson-1.2.83.jar stub.server.StubServer [port] [seed.json]
 * In-process (tests): StubServer.start(); ... StubServer.reset(); ... StubServer.stop();
 */
package stub.server;

import com.syrovia.common.Md5;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_PORT = 8090;

    /** Every handler runs under this lock, so the in-memory data needs no other care. */
    static final Object LOCK = new Object();
    /** The live data: the seed as loaded, changed by the requests. */
    static JSONObject data;
    static boolean verbose;

    private static HttpServer server;
    private static ExecutorService pool;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) System.setProperty("stub.seed", args[1]);
        verbose = true;
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub server on http://127.0.0.1:" + port + "/ (seed " + seedFile() + ")");
    }

    public static synchronized int start() throws IOException {
        return start(DEFAULT_PORT);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return port();
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        pool = null;
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Loads the seed again and forgets every login: the state a fresh start has. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                data = JSON.parseObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the seed " + seedFile(), e);
            }
            Backend.load();
        }
    }

    /** The live data, for tests that want to look at or change it (hold LOCK while doing so). */
    public static JSONObject data() {
        return data;
    }

    /** -Dstub.seed=FILE, else stubs/seed.json in the working folder or one above it. */
    static File seedFile() {
        String given = System.getProperty("stub.seed");
        if (given != null && !given.isEmpty()) return new File(given);
        File dir = new File("").getAbsoluteFile();
        for (int i = 0; dir != null && i < 3; i++, dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/seed.json");
            if (f.isFile()) return f;
        }
        return new File("stubs/seed.json");
    }

    /**
     * The transform the app applies to a password before it sends it (ApiResult.hashPassword): the
     * MD5 of the password and "@", in lower-case hex.
     */
    public static String encrypt(String password) {
        return Md5.hash((password == null ? "" : password) + "@");
    }

    // ----------------------------------------------------------------------------------------
    // One request and its reply.

    static final class Req {
        final String method;
        final String path;
        final String host;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(String method, String path, String host) {
            this.method = method;
            this.path = path;
            this.host = host;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** The value, or "" when it is missing. */
        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean is(String m) {
            return method.equalsIgnoreCase(m);
        }
    }

    static final class Reply {
        final int http;
        final String type;
        final byte[] body;

        Reply(int http, String type, byte[] body) {
            this.http = http;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by the handlers for a missing or malformed parameter: answered with statusCode 2. */
    static final class BadParam extends RuntimeException {
        BadParam(String message) {
            super(message);
        }
    }

    static Reply ok(Object resultInfo) {
        if (resultInfo == null) throw new IllegalArgumentException("a success needs a resultInfo");
        return envelope(0, resultInfo);
    }

    static Reply fail(int statusCode, String message) {
        return envelope(statusCode, message);
    }

    /** The envelope ApiResult reads; statusCode is written first, as its streaming parser needs. */
    static Reply envelope(int statusCode, Object resultInfo) {
        String body = "{\"statusCode\":" + statusCode + ",\"resultInfo\":"
                + JSON.toJSONString(resultInfo, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect) + "}";
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply raw(int http, String type, byte[] body) {
        return new Reply(http, type, body);
    }

    static Reply notFound(String what) {
        return raw(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }

    // ----------------------------------------------------------------------------------------
    // Plumbing.

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = read(ex);
            synchronized (LOCK) {
                reply = route(req);
            }
        } catch (BadParam e) {
            reply = fail(2, e.getMessage());
        } catch (Throwable e) {
            JSONObject info = new JSONObject(true);
            info.put("message", String.valueOf(e));
            info.put("stackTrace", "");
            reply = envelope(1, info);
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.http
                    + (reply.type.startsWith("application/json") ? " " + new String(reply.body, 0, Math.min(reply.body.length, 24), StandardCharsets.UTF_8) : ""));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static Reply route(Req q) throws IOException {
        String p = q.path;
        if (p.startsWith("/api/")) return Backend.handle(q);
        if (p.startsWith("/cloud/")) return Cloud.cloud(q, p.substring("/cloud".length()));
        if (p.startsWith("/update/")) return Cloud.update(q, p.substring("/update/".length()));
        if (p.equalsIgnoreCase("/genuine/api/pinfo")) return Cloud.genuine(q);
        if (p.equalsIgnoreCase("/help")) return Cloud.help(q);
        return notFound(p);
    }

    private static Req read(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // "http://host//api/x" arrives as "//api/x", which java.net.URI reads as authority "api".
        String path = (uri.getRawAuthority() != null && uri.getScheme() == null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
        path = decode(path.replaceAll("/{2,}", "/"));
        Req req = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), path, ex.getRequestHeaders().getFirst("Host"));
        parseForm(uri.getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (body.length > 0 && type.toLowerCase(Locale.ROOT).startsWith("application/json")) {
            JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            for (String k : json.keySet()) req.params.put(k, json.getString(k));
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); // a "+" stays a "+", as okhttp sends it
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
