/*
 * STAND-IN for the platform's servers (auth and tokens). They are the maker's servers and can't
 * be had, so this small HTTP server on loopback keeps their state in memory and answers from it:
 * accounts, guest accounts, third-party identities and the tokens it issued, with their expiry.
 * The example and the tests start it and point the SDK's root URL setting at rootUrl(); a few
 * public methods let them play what happens on the server's side (a token revoked, a shorter
 * token lifetime).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {
    private static final int GUEST = 4;

    /** A route answers the request's parameters with a JSON body. */
    interface Route {
        JSONObject handle(Map<String, String> params) throws JSONException;
    }

    private static class Token {
        final String openId;
        final int platform;
        final long expiry;
        final String accessToken;
        final String refreshToken;

        Token(String openId, int platform, long expiry, String accessToken, String refreshToken) {
            this.openId = openId;
            this.platform = platform;
            this.expiry = expiry;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    /** "platform:key" of a guest uid, a device or a third-party token, to the account's open id. */
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> guestPasswords = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private long nextGuestUid = 100001;
    private long tokenLifetimeSeconds = 7 * 24 * 3600;

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        routes.put("/oauth/guest/register", this::registerGuest);
        routes.put("/oauth/guest/token/grant", this::grantGuestToken);
        routes.put("/oauth/token/grant", p -> issue(account(p.get("platform") + ":" + p.get("device_id")),
                Integer.parseInt(p.get("platform"))));
        routes.put("/oauth/token/exchange", this::exchange);
        routes.put("/oauth/token/inspect", this::inspect);
        routes.put("/oauth/token/refresh", this::refresh);
    }

    public static PlatformServer start() throws IOException {
        PlatformServer platformServer = new PlatformServer();
        platformServer.server.start();
        return platformServer;
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Tokens issued from now on expire this many seconds after they are issued. */
    public synchronized void setTokenLifetime(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** The access token is no longer valid; with refreshToo its refresh token neither. */
    public synchronized void revoke(String accessToken, boolean refreshToo) {
        Token token = tokens.remove(accessToken);
        if (token != null && refreshToo) {
            refreshTokens.remove(token.refreshToken);
        }
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        JSONObject body;
        try {
            Route route = routes.get(exchange.getRequestURI().getPath());
            body = route == null ? error("not_found") : route.handle(params(exchange));
        } catch (JSONException | RuntimeException e) {
            body = error("invalid_request");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String form = (query == null ? "" : query) + "&" + body.toString(StandardCharsets.UTF_8.name());
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                params.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8.name()),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8.name()));
            }
        }
        return params;
    }

    static JSONObject error(String error) {
        return new JSONObject(Map.of("error", error));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The open id of the identity, a new account's the first time. */
    private String account(String identity) {
        return identities.computeIfAbsent(identity, key -> UUID.randomUUID().toString().replace("-", ""));
    }

    /** The token's entry while it is valid, else null. */
    Token valid(String accessToken) {
        Token token = accessToken == null ? null : tokens.get(accessToken);
        return token == null || token.expiry <= now() ? null : token;
    }

    private JSONObject issue(String openId, int platform) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long expiry = now() + tokenLifetimeSeconds;
        Token token = new Token(openId, platform, expiry, access, refresh);
        tokens.put(access, token);
        refreshTokens.put(refresh, token);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("open_id", openId).put("platform", platform).put("expiry_time", expiry);
    }

    private JSONObject registerGuest(Map<String, String> params) throws JSONException {
        String uid = String.valueOf(nextGuestUid++);
        String password = UUID.randomUUID().toString();
        guestPasswords.put(uid, password);
        account(GUEST + ":" + uid);
        return new JSONObject().put("uid", uid).put("password", password);
    }

    private JSONObject grantGuestToken(Map<String, String> params) throws JSONException {
        String uid = params.get("uid");
        String password = guestPasswords.get(uid);
        if (password == null || !password.equals(params.get("password"))) {
            return error("invalid_grant");
        }
        return issue(account(GUEST + ":" + uid), GUEST);
    }

    /** A third-party token for a platform token; with bind_token it binds to that token's account. */
    private JSONObject exchange(Map<String, String> params) throws JSONException {
        int platform = Integer.parseInt(params.get("platform"));
        String thirdPartyToken = params.get("token");
        if (thirdPartyToken == null || thirdPartyToken.isEmpty()) {
            return error("invalid_request");
        }
        String identity = platform + ":" + thirdPartyToken;
        if (params.containsKey("bind_token")) {
            Token target = valid(params.get("bind_token"));
            if (target == null) {
                return error("invalid_token");
            }
            identities.put(identity, target.openId);
        }
        return issue(account(identity), platform);
    }

    private JSONObject inspect(Map<String, String> params) throws JSONException {
        Token token = valid(params.get("token"));
        if (token == null) {
            return error("invalid_grant");
        }
        return new JSONObject().put("open_id", token.openId).put("platform", token.platform)
                .put("expiry_time", token.expiry);
    }

    private JSONObject refresh(Map<String, String> params) throws JSONException {
        Token old = refreshTokens.remove(params.get("refresh_token"));
        if (old == null) {
            return error("invalid_grant");
        }
        tokens.remove(old.accessToken);
        return issue(old.openId, old.platform);
    }
}
