/*
 * Stand-in for the SDK's back end and for the Facebook, Google and Instagram sign-in services,
 * which can't be had here. A JDK HTTP server on a loopback port that keeps everything in memory
 * and prints each request it serves:
 *   POST /files/{name}      stores the body under a new name, answers {name, url}; GET serves it
 *   POST /login             finds or creates the user by {"authData": {service: {id, ...}}}
 *   PUT  /users/{id}        links (service: {...}) or unlinks (service: null) with the session token
 *   GET  /users/{id}        the user
 *   POST /analytics         keeps {"events": [...]}; POST /marketing keeps one event
 *   /{service}/...          plain OAuth 2: authorize redirects with a code, token checks the
 *                           client's id and secret, profile gives the signed-in account's id
 * Start: BackendServer [port [clientId:clientSecret ...]]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    public final HttpServer server;

    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    public final List<JSONObject> analytics = Collections.synchronizedList(new ArrayList<JSONObject>());

    public final List<JSONObject> marketing = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final Map<String, String> clients = new HashMap<>();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();

    /** Codes and access tokens, each to "clientId account". */
    private final Map<String, String> grants = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        String[] clients = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, clients);
        System.out.println("Back end stand-in on " + backend.getUrl());
    }

    /**
     * Starts on 127.0.0.1 at the port (0 for a free one), knowing the sign-in clients given as
     * "clientId:clientSecret".
     */
    public BackendServer(int port, String... clients) throws IOException {
        for (String client : clients) {
            this.clients.put(client.split(":")[0], client.split(":")[1]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/files/", this::files);
        route("/login", this::login);
        route("/users/", this::users);
        route("/analytics", ex -> keep(analytics, body(ex).getJSONArray("events"), ex));
        route("/marketing", ex -> keep(marketing, new JSONArray().put(body(ex)), ex));
        service("facebook", "/oauth/authorize", "/oauth/access_token", "/me");
        service("google", "/o/oauth2/auth", "/o/oauth2/token", "/oauth2/v1/userinfo");
        service("instagram", "/oauth/authorize", "/oauth/access_token", "/v1/users/self");
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(1);
    }

    public interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Serves the path, printing each request and answering 500 with the message of a failure. */
    public void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        });
    }

    private void files(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        if ("POST".equals(ex.getRequestMethod())) {
            String stored = UUID.randomUUID() + "-" + name;
            files.put(stored, read(ex.getRequestBody()));
            fileTypes.put(stored, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            json(ex, 201, new JSONObject().put("name", stored)
                    .put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + stored));
        } else if (files.containsKey(name)) {
            send(ex, 200, fileTypes.get(name), files.get(name));
        } else {
            json(ex, 404, new JSONObject().put("error", "no file " + name));
        }
    }

    private void login(HttpExchange ex) throws Exception {
        JSONObject authData = body(ex).getJSONObject("authData");
        String service = authData.keys().next();
        String id = authData.getJSONObject(service).getString("id");
        for (JSONObject user : users.values()) {
            JSONObject linked = user.getJSONObject("authData").optJSONObject(service);
            if (linked != null && id.equals(linked.optString("id"))) {
                user.getJSONObject("authData").put(service, authData.get(service));
                json(ex, 200, user);
                return;
            }
        }
        JSONObject user = new JSONObject().put("objectId", UUID.randomUUID().toString())
                .put("sessionToken", UUID.randomUUID().toString()).put("authData", authData);
        users.put(user.getString("objectId"), user);
        json(ex, 201, user);
    }

    private void users(HttpExchange ex) throws Exception {
        JSONObject user = users.get(ex.getRequestURI().getPath().substring("/users/".length()));
        if (user == null) {
            json(ex, 404, new JSONObject().put("error", "no such user"));
        } else if ("GET".equals(ex.getRequestMethod())) {
            json(ex, 200, user);
        } else if (!user.getString("sessionToken").equals(ex.getRequestHeaders().getFirst("X-LAS-Session-Token"))) {
            json(ex, 403, new JSONObject().put("error", "wrong session token"));
        } else {
            JSONObject changes = body(ex).getJSONObject("authData");
            for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String service = keys.next();
                if (changes.isNull(service)) {
                    user.getJSONObject("authData").remove(service);
                } else {
                    user.getJSONObject("authData").put(service, changes.get(service));
                }
            }
            json(ex, 200, user);
        }
    }

    private void keep(List<JSONObject> list, JSONArray events, HttpExchange ex) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            System.out.println("  " + events.get(i));
            list.add(events.getJSONObject(i));
        }
        json(ex, 201, new JSONObject().put("count", events.length()));
    }

    /** The plain OAuth 2 sign-in of one service. */
    private void service(String service, String authorize, String token, String profile) {
        // Unlike the real providers' authorize pages, this one shows no sign-in or consent screen.
        // It redirects at once and signs in the "login" query value, or "demo" when there is none.
        route("/" + service + authorize, ex -> {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (!clients.containsKey(query.get("client_id"))) {
                json(ex, 400, new JSONObject().put("error", "unknown client_id"));
                return;
            }
            String code = UUID.randomUUID().toString();
            String account = query.containsKey("login") ? query.get("login") : "demo";
            grants.put(code, query.get("client_id") + " " + account);
            // Only the code is added to redirect_uri. A "state" parameter from the request is not
            // passed back, which OAuth 2 requires the real services to do.
            ex.getResponseHeaders().add("Location", query.get("redirect_uri") + "?code=" + code);
            send(ex, 302, "text/plain", new byte[0]);
        });
        route("/" + service + token, ex -> {
            // The exchange reads only code, client_id and client_secret. The grant_type and
            // redirect_uri that OAuth 2 requires of this request are not checked.
            Map<String, String> form = form(new String(read(ex.getRequestBody()), "UTF-8"));
            String grant = grants.remove(String.valueOf(form.get("code")));
            String clientId = form.get("client_id");
            if (grant == null || !grant.startsWith(clientId + " ")
                    || !clients.get(clientId).equals(form.get("client_secret"))) {
                json(ex, 401, new JSONObject().put("error", "invalid_client"));
                return;
            }
            String accessToken = UUID.randomUUID().toString();
            grants.put(accessToken, grant);
            json(ex, 200, new JSONObject().put("access_token", accessToken).put("expires_in", 3600));
        });
        route("/" + service + profile, ex -> {
            String grant = grants.get(String.valueOf(form(ex.getRequestURI().getRawQuery()).get("access_token")));
            if (grant == null) {
                json(ex, 401, new JSONObject().put("error", "invalid_token"));
            } else {
                // The profile holds only the account id, where the real Facebook, Google and
                // Instagram profile endpoints answer with further fields.
                json(ex, 200, new JSONObject().put("id", grant.substring(grant.indexOf(' ') + 1)));
            }
        });
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return values;
    }

    private static JSONObject body(HttpExchange ex) throws Exception {
        return new JSONObject(new String(read(ex.getRequestBody()), "UTF-8"));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json", body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
