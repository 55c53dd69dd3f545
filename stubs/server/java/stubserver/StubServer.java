// Stand-in for the app's web server: http/https listeners on the address that api.example resolves to (127.0.0.1 by stubs/hosts), routing to the endpoint groups over Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

public class StubServer {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static class Upload {
        public final String filename;
        public final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** One request: params from query and body, uploaded files by field name, the bearer token's user (or null). */
    public static class Req {
        public final String method, path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();
        public Map<String, Object> user;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final StubServer SERVER = new StubServer();
    private static boolean started;

    public final Store db = new Store();
    private final Map<String, Handler> handlers = new HashMap<>();

    /** Adds the handler of an endpoint: the path after "/api/" (e.g. "login", "staff/requests"), or the whole path without its first "/". */
    public void on(String endpoint, Handler h) {
        handlers.put(endpoint, h);
    }

    public static synchronized void start() {
        if (started) return;
        try {
            SERVER.db.reload();
            AuthApi.register(SERVER);
            CustomerApi.register(SERVER);
            ShopApi.register(SERVER);
            StaffApi.register(SERVER);
            Object previous = System.getProperties().get("stubserver.stop");
            if (previous instanceof Runnable) ((Runnable) previous).run();
            // started from a daemon thread so that the listeners' threads are daemons and do not keep the JVM alive
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            Thread starter = new Thread(() -> {
                for (HttpServer s : new HttpServer[]{http, https}) {
                    s.createContext("/", SERVER::serve);
                    s.setExecutor(pool);
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put("stubserver.stop", (Runnable) () -> {
                http.stop(0);
                https.stop(0);
                pool.shutdown();
            });
            started = true;
        } catch (Exception e) {
            throw new RuntimeException("stub server did not start", e);
        }
    }

    /** The store itself, for a test that sets what the server holds, as its administrators would. */
    public static Store store() {
        return SERVER.db;
    }

    /** The code last texted to a number (country code and mobile number), as that phone shows it, or null. */
    public static String sentCode(String to) {
        List<Map<String, Object>> texts = SERVER.db.where("sms", "to", to);
        return texts.isEmpty() ? null : str(texts.get(texts.size() - 1).get("text"));
    }

    /** Starts the server if needed and reloads the store from the data file. */
    public static void reset() {
        start();
        SERVER.db.reload();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains("/uploads/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] image = db.image(name);
                if (image == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, (image[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", image);
                return;
            }
            Req r = new Req(ex.getRequestMethod(), path);
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0], r);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            String endpoint = path.replaceAll("/+", "/").replaceAll("^/(api/)?|/$", "");
            if (endpoint.equals("service/base_url") && !(ex instanceof HttpsExchange)) {
                sendJson(ex, 403, fail("The service directory is served over https only"));
                return;
            }
            Handler h = handlers.get(endpoint);
            if (h == null) {
                sendJson(ex, 404, fail("Unknown endpoint " + endpoint));
                return;
            }
            Object answer;
            synchronized (db) {
                r.user = userOfToken(ex.getRequestHeaders().getFirst("Authorization"));
                answer = h.handle(r);
            }
            sendJson(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> userOfToken(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String token = authorization.substring(7).trim();
        return token.isEmpty() ? null : db.find("users", "token", token);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - headerEnd - 4)];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (name != null) {
                if (filename != null) r.files.put(name, new Upload(filename, data));
                else r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void sendJson(HttpExchange ex, int code, Object answer) throws IOException {
        String text = answer instanceof String ? (String) answer : GSON.toJson(answer);
        send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    /** {"success":"true","message":message,"result":result}; add more keys with put. */
    public static Map<String, Object> ok(String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", "true");
        m.put("message", message);
        if (result != null) m.put("result", result);
        return m;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", "false");
        m.put("message", message);
        return m;
    }

    /** Page (1-based text, default 1) of size rows of a list. */
    public static <T> List<T> page(List<T> rows, String page, int size) {
        int p = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
        int from = Math.min(rows.size(), (p - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** A value as text, "" for null. */
    public static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
