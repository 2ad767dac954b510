package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in servers of the hosts the code names (test scope: the start and the tests run them).
 *
 * One HTTP server on port 80 and one HTTPS server on port 443 listen on a loopback address picked
 * per run (127.x.y.z, so that runs side by side don't meet). The run's settings point the code's
 * host names at it: surefire's argLine sets -Djdk.net.hosts.file to a file that start() writes
 * with every registered host, and the HTTPS server presents stubs/server/standin.p12 (a
 * self-signed certificate for the hosts, see below), which the run trusts through
 * javax.net.ssl.trustStore. No host in the code is edited.
 *
 * How to add your server: write it in its own file in this folder, as a class with a static
 * register() that calls StandIns.handle(host, method, path, handler) for each call it answers
 * (path segments in braces match anything: "api/v1/items/{id}", read with req.param("id")), keep
 * its data in memory, and add one line calling its register() in registerAll() below.
 * Handlers get the request and return an object that is sent as JSON (or a Reply for another
 * status or body). The app's own backend has a helper that also checks its signature and token:
 * LemonBackend.handle(method, path, handler).
 *
 * The certificate names the hosts below; a new https host needs it made again:
 *   keytool -genkeypair -keystore stubs/server/standin.p12 -storetype PKCS12 -storepass changeit
 *     -keypass changeit -alias standin -keyalg EC -groupname secp256r1 -validity 36500
 *     -dname "CN=stand-in servers" -ext BC=ca:true -ext SAN=dns:*.example,dns:*.iqiyi.com,dns:<host>,...
 * It names *.example, *.iqiyi.com, *.video-portal.example, *.videosite.example, *.img.example,
 * *.video-a.example and each host of the code by name.
 */
public final class StandIns {

    /** Registers every server, one line each. */
    private static void registerAll() {
        LemonBackend.register();
        AlbumServer.register();
        MediaServers.register();
        PushServers.register();
        StatisticsServers.register();
        TemplateServer.register();
        PassportServer.register();
        FeedServer.register();
        UserServer.register();
        StaticServer.register();
    }

    public interface Handler {
        /** Returns what to answer: a Reply, or any object, sent as JSON with status 200. */
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String host;
        /** The encoded path, from its leading "/". */
        public final String path;
        /** The decoded query parameters, the last value of a repeated name winning. */
        public final Map<String, String> query = new LinkedHashMap<>();
        private final Map<String, List<String>> headers;
        public final byte[] body;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(String method, String host, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    if (!name.isEmpty()) {
                        query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        /** The first value of a header, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** A {name} segment of the path pattern. */
        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body as the given type (a bean, Map, List...). */
        public <T> T json(Class<T> type) {
            return GSON.fromJson(text(), type);
        }

        /** The url-encoded form body, decoded. */
        public Map<String, String> form() {
            return new Request(method, host, path, text(), headers, new byte[0]).query;
        }
    }

    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Gson GSON = new Gson();
    private static final String SERVERS_KEY = "standin.servers";
    private static final String DISPATCHER_KEY = "standin.dispatcher";

    private static final List<Route> routes = new CopyOnWriteArrayList<>();
    private static final Set<String> hosts = new TreeSet<>();
    private static String address;

    private StandIns() {
    }

    private static final HttpHandler dispatcher = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            dispatch(exchange);
        }
    };

    /**
     * Starts the servers once per JVM and registers every server's handlers; a later call takes the
     * servers back if another sandbox took them. Returns the loopback address the hosts now resolve to.
     */
    public static synchronized String start() throws Exception {
        if (address != null && System.getProperties().get(DISPATCHER_KEY) == dispatcher) {
            return address;
        }
        // Robolectric may load this class again in another sandbox of the same JVM: the servers
        // stay, kept in the system properties, and the class that starts them last takes over their
        // dispatch (so a test class of one sandbox after one of another gets its own handlers).
        Object[] servers = (Object[]) System.getProperties().get(SERVERS_KEY);
        if (servers == null) {
            servers = bind();
            System.getProperties().put(SERVERS_KEY, servers);
        }
        for (int i = 0; i < 2; i++) {
            HttpServer server = (HttpServer) servers[i];
            try {
                server.removeContext("/");
            } catch (IllegalArgumentException none) {
                // first start: no context yet
            }
            server.createContext("/", dispatcher);
        }
        System.getProperties().put(DISPATCHER_KEY, dispatcher);
        if (address != null) {
            ImServer.register(); // takes its connections over too
            return address;
        }
        address = (String) servers[2];
        registerAll();
        writeHostsFile();
        return address;
    }

    /**
     * Answers method + path on host with handler. The path may start with "/" or not.
     */
    public static synchronized void handle(String host, String method, String path, Handler handler) {
        routes.add(new Route(host.toLowerCase(Locale.ROOT), method.toUpperCase(Locale.ROOT), path, handler));
        if (hosts.add(host.toLowerCase(Locale.ROOT)) && address != null) {
            writeHostsFile();
        }
    }

    /**
     * Maps a host that no HTTP route answers (a raw socket server beside these) to this machine.
     */
    public static synchronized void host(String name) {
        if (hosts.add(name.toLowerCase(Locale.ROOT)) && address != null) {
            writeHostsFile();
        }
    }

    private static Object[] bind() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        ssl.init(kmf.getKeyManagers(), null, null);
        // Initialises the JDK's TLS classes now, before Robolectric installs its own providers.
        ssl.createSSLEngine();
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            String ip = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            HttpServer http = null;
            try {
                http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                http.start();
                https.start();
                return new Object[]{http, https, ip};
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                }
                if (attempt > 20) {
                    throw e;
                }
            }
        }
    }

    private static void writeHostsFile() {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            throw new IllegalStateException("the run must set -Djdk.net.hosts.file (see pom.xml, surefire's argLine)");
        }
        StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : hosts) {
            sb.append(address).append(' ').append(host).append('\n');
        }
        try {
            Files.createDirectories(Paths.get(file).toAbsolutePath().getParent());
            Files.write(Paths.get(file), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + file, e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            Request request = new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT), host,
                    exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), body.toByteArray());
            reply = route(request);
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.json(500, error("500", String.valueOf(t)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(Request request) throws Exception {
        // Literal routes first, so that GET .../auth/forums is not taken by GET .../auth/{albumId}.
        List<Route> ordered = new ArrayList<>(routes);
        Collections.sort(ordered, new Comparator<Route>() {
            @Override
            public int compare(Route a, Route b) {
                return Integer.compare(a.names.size(), b.names.size());
            }
        });
        for (Route route : ordered) {
            if (!route.host.equals(request.host) || !route.method.equals(request.method)) {
                continue;
            }
            Matcher m = route.pattern.matcher(request.path);
            if (m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    request.params.put(route.names.get(i), decode(m.group(i + 1)));
                }
                Object answer = route.handler.handle(request);
                return answer instanceof Reply ? (Reply) answer : Reply.json(200, answer);
            }
        }
        return Reply.json(404, error("404", "no stand-in for " + request.method + " " + request.host + request.path));
    }

    /** The error body the stand-ins answer with: code and msg. */
    public static Map<String, Object> error(String code, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static final class Route {
        final String host;
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String host, String method, String path, Handler handler) {
            this.host = host;
            this.method = method;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            String absolutePath = path.startsWith("/") ? path : "/" + path;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(absolutePath);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(absolutePath.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(absolutePath.substring(last)));
            pattern = Pattern.compile(regex.toString());
        }
    }
}
