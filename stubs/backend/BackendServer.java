// The backend stand-in: the app's backends don't exist, so this small program plays all of them on this
// machine. It listens on 127.0.0.1: TCP 80 (HTTP), TCP 443 (HTTPS, with the keystore named by the system
// property "backend.keystore", password "backend") and UDP 9966 (push, see PushServer). Requests are routed
// by path and by the c/m/a/action/do parameters, never by host: the same endpoint stands under several
// placeholder host names (stubs/hosts maps them all to 127.0.0.1). Answers are computed by BackendData from
// the seed file (seed.json) and the state it keeps. Test hooks on any host: /_reset, /_push, /_clients,
// /_version, /_cap.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    static final String HOST = "127.0.0.1";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String STARTED = "backend.started";

    private static HttpServer http;
    private static HttpsServer https;
    private static PushServer push;
    private static ExecutorService pool;
    private static BackendData data;

    private BackendServer() {
    }

    /** Starts the servers once per JVM (the guard is a system property, so it holds across class loaders). */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        InetAddress local = InetAddress.getByName(HOST);
        try {
            http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        } catch (BindException e) {
            // A backend started with main() already serves this machine.
            System.err.println("backend: port 80 is taken, using the backend already running");
            System.setProperty(STARTED, "external");
            return;
        }
        data = new BackendData();
        push = new PushServer(local, 9966);
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new Handler();
        http.createContext("/", handler);
        http.setExecutor(pool);
        http.start();
        String keystore = System.getProperty("backend.keystore");
        if (keystore != null && new File(keystore).isFile()) {
            https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", handler);
            https.setExecutor(pool);
            https.start();
        }
        push.start();
        System.setProperty(STARTED, "true");
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (push != null) {
            push.close();
            push = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        System.clearProperty(STARTED);
    }

    /** Runs the backend alone until killed; the optional argument is the keystore path. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("backend.keystore", args[0]);
        }
        start();
        System.out.println("backend: listening on " + HOST + " tcp 80" + (https != null ? ", 443" : "") + ", udp 9966");
        new CountDownLatch(1).await();
    }

    private static SSLContext sslContext(String path) throws Exception {
        char[] password = "backend".toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(path);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** One request: its path (repeated slashes collapsed, lower case), its parameters and uploaded files. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, Part> files = new LinkedHashMap<String, Part>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** The parameter, trimmed, or "" when absent. */
        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name, int dflt) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    static final class Part {
        final String filename;
        final String type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, String json) {
            return new Resp(status, "application/json; charset=utf-8", json.getBytes(UTF8));
        }

        static Resp html(int status, String html) {
            return new Resp(status, "text/html; charset=utf-8", html.getBytes(UTF8));
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Resp resp;
            try {
                resp = route(parse(ex));
            } catch (Exception e) {
                e.printStackTrace();
                resp = Resp.json(500, "{\"error\":1,\"message\":\"" + e.toString().replaceAll("[\"\\\\]", "'") + "\"}");
            }
            try {
                ex.getResponseHeaders().set("Content-Type", resp.type);
                boolean head = "HEAD".equals(ex.getRequestMethod());
                ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
                if (!head) {
                    OutputStream out = ex.getResponseBody();
                    out.write(resp.body);
                    out.close();
                }
            } finally {
                ex.close();
            }
        }
    }

    private static Resp route(Req r) {
        String p = r.path;
        BackendData d = data;
        if (p.equals("/_reset")) {
            d.reset();
            return Resp.json(200, "{\"reset\":true}");
        } else if (p.equals("/_push")) {
            boolean sent = push.send(r.get("uuid").toLowerCase(Locale.ROOT), r.num("cmd", 16), r.params.get("content"));
            return Resp.json(200, "{\"sent\":" + sent + "}");
        } else if (p.equals("/_clients")) {
            return Resp.json(200, push.clientsJson());
        } else if (p.equals("/_cap")) {
            BackendData.cap = r.num("n", 0);
            return Resp.json(200, "{\"cap\":" + BackendData.cap + "}");
        } else if (p.equals("/_version")) {
            return Resp.json(200, d.setVersion(r.get("v")));
        } else if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.endsWith(".mp3") || p.endsWith(".mp4")) {
            return d.media(p);
        } else if (p.endsWith("/index.php")) {
            return d.indexPhp(r);
        } else if (p.endsWith(".ashx")) {
            return d.ashx(r);
        }
        return d.page(r);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        // The request target as sent: a path like "//m/x.aspx" would parse as a URI with authority "m".
        String target = ex.getRequestURI().toString().replaceFirst("(?i)^https?://[^/?]*", "").replaceFirst("#.*", "");
        int q = target.indexOf('?');
        String path = decode(q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/").toLowerCase(Locale.ROOT);
        Req r = new Req(ex.getRequestMethod(), path.length() == 0 ? "/" : path);
        addQuery(r.params, q < 0 ? null : target.substring(q + 1));
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                addQuery(r.params, new String(body, LATIN1));
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(r, body, type);
            }
        }
        return r;
    }

    private static void addQuery(Map<String, String> into, String query) {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: fields become parameters (UTF-8), parts with a filename become files. */
    private static void parseMultipart(Req r, byte[] body, String type) {
        int b = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 maps every byte to one char, so the text can be cut and turned back into the same bytes.
        String all = new String(body, LATIN1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) {
                part = part.substring(2);
            }
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                if (name != null) {
                    if (filename != null) {
                        String ctype = "application/octet-stream";
                        for (String line : headers.split("\r\n")) {
                            if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                                ctype = line.substring(13).trim();
                            }
                        }
                        r.files.put(name, new Part(new String(filename.getBytes(LATIN1), UTF8), ctype, content.getBytes(LATIN1)));
                    } else {
                        r.params.put(name, new String(content.getBytes(LATIN1), UTF8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        String lower = headers.toLowerCase(Locale.ROOT);
        int i = -1;
        while ((i = lower.indexOf(key + "=", i + 1)) >= 0) {
            // skip "filename=" when looking for "name="
            if (i > 0 && Character.isLetter(lower.charAt(i - 1))) {
                continue;
            }
            int from = i + key.length() + 1;
            if (from < headers.length() && headers.charAt(from) == '"') {
                int end = headers.indexOf('"', from + 1);
                return end < 0 ? headers.substring(from + 1) : headers.substring(from + 1, end);
            }
            int end = from;
            while (end < headers.length() && headers.charAt(end) != ';' && headers.charAt(end) != '\r') {
                end++;
            }
            return headers.substring(from, end).trim();
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
