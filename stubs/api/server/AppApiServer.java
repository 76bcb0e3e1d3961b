// Stand-in for the app's API server (what the app's `apiBase` points at), which cannot be had. It
// serves, on loopback only, just the endpoints MessageNotificationJobService calls, from a JSON file:
//   {"accounts": [{"refreshToken": "r1", "messageNotifications": [...], "threads": [...],
//                  "secureMessageNotifications": [...], "notifications": [...]}]}
// (a missing list is empty; items go out as they are).
// - POST /auth/refresh: the `refresh_token` cookie must be an account's current one, else 401. Answers
//   Set-Cookie access_token=<new> and refresh_token=<rotated, replaces the account's>.
// - GET /messages/notifications, /messages/threads, /secure-messages/notifications, /notifications:
//   the `access_token` cookie must be an issued one, else 401. Answers {"items": [...]} from that
//   account's list, the first `limit` ones; for /notifications `scope` keeps items whose "scope"
//   equals it and `unread_only=true` items whose "read" is not true.
// Start: java api.server.AppApiServer <port, 0 = any free one> <data.json>; prints the port.
package api.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppApiServer {
    /** A request the server received: method, path with query as sent, and its Cookie header. */
    public static final class Received {
        public final String method;
        public final String target;
        /** The Cookie header, or null when the request had none. */
        public final String cookie;

        Received(String method, String target, String cookie) {
            this.method = method;
            this.target = target;
            this.cookie = cookie;
        }
    }

    private static final Map<String, String> LISTS = Map.of(
        "/messages/notifications", "messageNotifications",
        "/messages/threads", "threads",
        "/secure-messages/notifications", "secureMessageNotifications",
        "/notifications", "notifications");

    private final HttpServer server;
    private final JSONArray accounts;
    private final List<String> refreshTokens = new ArrayList<>();
    private final Map<String, Integer> accessTokens = new LinkedHashMap<>();
    private final List<Received> received = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private AppApiServer(int port, String dataJson) throws IOException {
        try {
            accounts = new JSONObject(dataJson).optJSONArray("accounts");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                refreshTokens.add(accounts.getJSONObject(i).optString("refreshToken", null));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad data JSON: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AppApiServer start(int port, String dataJson) throws IOException {
        return new AppApiServer(port, dataJson);
    }

    public static AppApiServer start(int port, Path dataFile) throws IOException {
        return new AppApiServer(port, Files.readString(dataFile, StandardCharsets.UTF_8));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The URL to set as the app's apiBase. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Each account's current refresh token, in data-file order. */
    public synchronized List<String> refreshTokens() {
        return new ArrayList<>(refreshTokens);
    }

    /** The access tokens issued so far, oldest first, each with its account's index. */
    public synchronized Map<String, Integer> accessTokens() {
        return new LinkedHashMap<>(accessTokens);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            received.add(new Received(method, exchange.getRequestURI().toString(),
                exchange.getRequestHeaders().getFirst("Cookie")));
            Map<String, String> cookies = cookies(exchange);
            String list = method.equals("GET") ? LISTS.get(path) : null;
            if (method.equals("POST") && path.equals("/auth/refresh")) {
                String presented = cookies.get("refresh_token");
                int account = presented == null ? -1 : refreshTokens.indexOf(presented);
                if (account < 0) {
                    send(exchange, 401, "{\"detail\":\"invalid refresh token\"}");
                    return;
                }
                String access = newToken();
                String refresh = newToken();
                accessTokens.put(access, account);
                refreshTokens.set(account, refresh);
                exchange.getResponseHeaders().add("Set-Cookie", "access_token=" + access + "; Path=/; HttpOnly");
                exchange.getResponseHeaders().add("Set-Cookie", "refresh_token=" + refresh + "; Path=/; HttpOnly");
                send(exchange, 200, "{}");
            } else if (list == null) {
                send(exchange, 404, "{\"detail\":\"not found\"}");
            } else if (!accessTokens.containsKey(cookies.get("access_token"))) {
                send(exchange, 401, "{\"detail\":\"not authenticated\"}");
            } else {
                JSONObject account = accounts.getJSONObject(accessTokens.get(cookies.get("access_token")));
                send(exchange, 200, items(account.optJSONArray(list), query(exchange)));
            }
        } catch (JSONException | RuntimeException e) {
            // A limit that is not a number, or an item in the data that is not an object.
            send(exchange, 400, "{\"detail\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        } finally {
            exchange.close();
        }
    }

    private static String items(JSONArray all, Map<String, String> query) throws JSONException {
        String scope = query.get("scope");
        boolean unreadOnly = "true".equals(query.get("unread_only"));
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
        JSONArray out = new JSONArray();
        for (int i = 0; all != null && i < all.length() && out.length() < limit; i++) {
            JSONObject item = all.getJSONObject(i);
            if (scope != null && !scope.equals(item.optString("scope", null))) continue;
            if (unreadOnly && item.optBoolean("read", false)) continue;
            out.put(item);
        }
        return new JSONObject().put("items", out).toString();
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> out = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2) out.putIfAbsent(nameValue[0].trim(), nameValue[1].trim());
            }
        }
        return out;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> out = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            out.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: AppApiServer <port, 0 = any free one> <data.json>");
            System.exit(2);
        }
        AppApiServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println(server.port());
    }
}
