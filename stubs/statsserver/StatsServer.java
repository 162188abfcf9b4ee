// Stand-in for the statistics server, which cannot be had: login with remote config and the event
// reports, over HTTPS on 127.0.0.1:443 for the host names that the SDK's URLs use (stubs/hosts
// and the keystore stubs/stats-server.p12 point the SDK at it). It knows the apps listed in
// stubs/statsserver/stats-apps.properties. Start it alone from the project root with
//   java stubs/statsserver/StatsServer.java
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StatsServer {

    public static final String LOGIN_PATH = "as/login/v2";
    public static final List<String> REPORT_PATHS =
            List.of("ae/v2/event", "ae/ad", "ae/glevel", "ae/duration", "ae/elog");
    /** the key that app.identity.AdParamUtil decrypts app_data with */
    public static final String AES_KEY = "AES_KEY_16_BYTES";
    public static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    public static final Pattern DEVICE_ID = Pattern.compile("\"uuid\":\"([^\"]+)\"");

    /** every request received, in order */
    public static final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Integer> uids = new HashMap<>();
    public static int lastUid = 1000;
    public static final Properties apps = new Properties();
    public static HttpsServer server;

    public static class Request {
        public final String host;
        public final String path;
        /** the form field "data", a JSON object */
        public final String data;

        Request(String host, String path, String data) {
            this.host = host;
            this.path = path;
            this.data = data;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stats-server] listening on https://127.0.0.1:443");
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream("stubs/statsserver/stats-apps.properties")) {
            apps.load(in);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stats-server.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StatsServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The data of the requests received on a path, oldest first. */
    public static List<String> dataFor(String path) {
        List<String> result = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    result.add(request.data);
                }
            }
        }
        return result;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String data = formField(body, "data");
        System.out.println("[stats-server] " + host + " /" + path + " " + data);
        received.add(new Request(host, path, data));

        String appId = knownApp(exchange.getRequestHeaders().getFirst("Authorization"));
        try {
            if (path.equals(LOGIN_PATH)) {
                if (appId == null) {
                    answer(exchange, 200, "{\"code\":1,\"msg\":\"unknown app\"}");
                } else {
                    answer(exchange, 200, "{\"code\":0,\"data\":{\"uid\":" + uidFor(data) + "},"
                            + "\"app_data\":\"" + encrypt(apps.getProperty(appId + ".app_data")) + "\","
                            + "\"sys_data\":" + apps.getProperty(appId + ".sys_data") + "}");
                }
            } else if (!REPORT_PATHS.contains(path)) {
                answer(exchange, 404, "{\"code\":404}");
            } else if (appId == null) {
                answer(exchange, 401, "{\"code\":401,\"msg\":\"unknown app\"}");
            } else {
                answer(exchange, 200, "{\"code\":0}");
            }
        } catch (Exception e) {
            answer(exchange, 500, "{\"code\":500}");
        }
    }

    static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The app id of "Basic <URL-safe Base64 of the app id>", or null when it is not a known app. */
    static String knownApp(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            String appId = new String(Base64.getUrlDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            return apps.containsKey(appId + ".app_data") ? appId : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The same local device id gets the same uid again; a new one gets the next number. */
    static synchronized int uidFor(String data) {
        Matcher matcher = DEVICE_ID.matcher(data == null ? "" : data);
        String deviceId = matcher.find() ? matcher.group(1) : "";
        Integer uid = uids.get(deviceId);
        if (uid == null || deviceId.isEmpty()) {
            uid = ++lastUid;
            uids.put(deviceId, uid);
        }
        return uid;
    }

    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
