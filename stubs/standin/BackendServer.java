/*
 * Stand-in for the servers the app talks to over HTTP, which can't be had here: the users backend
 * (POST https://sample-db.example/offUsers.json), the feedback backend (POST https://app-db.example/offFeedback.json),
 * the directory (GET http://directory.example/lookup<name>), the reachability probe (GET http://www.google.com) and
 * the push service (POST https://fcm.googleapis.com/fcm/send). It listens on this machine (ports 80 and 443);
 * runs and tests point those host names here with the JVM setting jdk.net.hosts.file=target/stand-in-hosts and trust
 * its certificate with javax.net.ssl.trustStore=target/stand-in-trust.p12 (both made by scripts/stand-in-cert.sh).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** Users posted to the users backend, each its form fields; the directory answers from them. */
    public static final List<Map<String, String>> users = new ArrayList<>();
    /** Feedback posted to the feedback backend, each its form fields. */
    public static final List<Map<String, String>> feedback = new ArrayList<>();
    /** Push messages sent to the push service, each its JSON body. */
    public static final List<JSONObject> pushes = new ArrayList<>();

    private static boolean started;

    private BackendServer() {
    }

    /** Starts both listeners once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started || System.getProperty("standin.running") != null) {
            return;
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        http.createContext("/", BackendServer::handle);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        https.createContext("/", BackendServer::handle);
        https.start();
        started = true;
        System.setProperty("standin.running", "true");
    }

    private static SSLContext serverContext() throws Exception {
        char[] password = System.getProperty("standin.keystore.password", "stand-in").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            if (post && host.equals("sample-db.example") && path.equals("/offUsers.json")) {
                users.add(form(body));
                reply(exchange, 200, new JSONObject().put("status", 200).put("name", String.valueOf(users.size())).toString());
            } else if (post && host.equals("app-db.example") && path.equals("/offFeedback.json")) {
                feedback.add(form(body));
                reply(exchange, 200, new JSONObject().put("status", 200).toString());
            } else if (host.equals("directory.example") && path.startsWith("/lookup")) {
                String rest = path.substring("/lookup".length()) + (query == null ? "" : "?" + query);
                reply(exchange, 200, lookup(URLDecoder.decode(rest.replaceFirst("^[/?]", ""), "UTF-8")).toString());
            } else if (host.equals("www.google.com")) {
                reply(exchange, 200, "ok");
            } else if (post && host.equals("fcm.googleapis.com") && path.equals("/fcm/send")) {
                pushes.add(new JSONObject(body));
                reply(exchange, 200, new JSONObject().put("success", 1).put("failure", 0).toString());
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (JSONException e) {
            reply(exchange, 400, e.getMessage());
        }
    }

    /** The posted users whose name holds the query (any case), in the directory's row form. */
    private static JSONArray lookup(String name) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map<String, String> user : users) {
            String userName = user.getOrDefault("Name", "");
            if (userName.toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) {
                String image = user.get("Image");
                rows.put(new JSONObject()
                        .put("Name", userName)
                        .put("Bio", user.getOrDefault("Bio", ""))
                        .put("Location", user.getOrDefault("Location", ""))
                        .put("UUID", user.getOrDefault("UUID", ""))
                        // The app keeps a friend's picture as Base64 text, or the word "image" when it has none.
                        .put("Tag", image == null || image.isEmpty() ? "image" : image)
                        .put("BTAddress", user.containsKey("BTAddress") ? user.get("BTAddress") : JSONObject.NULL));
            }
        }
        return rows;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                fields.put(key, equals < 0 ? null : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
