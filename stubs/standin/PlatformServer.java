/*
 * STAND-IN for the platform's servers (auth and tokens, security verifier, registration
 * requirements). They are the maker's
 * servers and can't be had, so this small HTTP server on loopback keeps their state in memory and
 * answers from it: accounts, guest accounts, third-party identities and the tokens it issued, with
 * their expiry; the OTPs it sent, the security verifier bound to each account, pending requests,
 * verifier, identity and swap verifications; which regions require the registration form
 * (TH does, as a 20+ region that lets the user skip it) and where each account stands with it.
 * The example and the tests start it and point the SDK's root URL setting at rootUrl(); a few
 * public methods let them play what happens on the server's side (a token revoked, a shorter
 * token lifetime, the lock period of requests) or read what it sent (the last OTP of a recipient).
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

    /** The security verifier of an account, with a pending rebind or unbind request. */
    private static class Verifier {
        String recipient = "";
        String password = "";
        String request = "";
        String requestRecipient = "";
        long requestEffectiveTime;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    /** "platform:key" of a guest uid, a device or a third-party token, to the account's open id. */
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> guestPasswords = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Integer> accountPlatforms = new HashMap<>();
    private long nextGuestUid = 100001;
    private long tokenLifetimeSeconds = 7 * 24 * 3600;
    private final Map<String, Verifier> verifiers = new HashMap<>();
    /** Recipient ("email:..." or "phone:...") to the OTP last sent to it. */
    private final Map<String, String> otps = new HashMap<>();
    /** Verifier token to "openId recipient"; identity token to open id; open ids verified for a swap. */
    private final Map<String, String> verifierTokens = new HashMap<>();
    private final Map<String, String> identityTokens = new HashMap<>();
    private final Map<String, Boolean> swapVerified = new HashMap<>();
    private long lockPeriodSeconds = 7 * 24 * 3600;
    /** Region to {game min age, government min age, skippable (1 or 0)} where the form is required. */
    private final Map<String, int[]> requiredRegions = new HashMap<>(Map.of("TH", new int[] {18, 20, 1}));
    private final Map<String, Boolean> identifiedUsers = new HashMap<>();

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
        String security = "/api/v1/security";
        routes.put(security + "/bind/otp", p -> account(p, (openId, v) -> sendOtp(recipient(p))));
        routes.put(security + "/bind/otp/verify", p -> account(p, (openId, v) -> {
            if (!checkOtp(p)) {
                return error("error_otp");
            }
            String token = UUID.randomUUID().toString();
            verifierTokens.put(token, openId + " " + recipient(p));
            return ok().put("verifier_token", token);
        }));
        routes.put(security + "/bind/create", p -> account(p, (openId, v) -> {
            if (!v.recipient.isEmpty()) {
                return error("error_bind_state");
            } else if (!verified(p, openId)) {
                return error("error_verifier_token");
            }
            v.recipient = recipient(p);
            v.password = p.get("secondary_password");
            return ok();
        }));
        routes.put(security + "/identity/verify", p -> account(p, (openId, v) -> {
            if (v.recipient.isEmpty()) {
                return error("error_bind_state");
            } else if (p.containsKey("otp") ? !(v.recipient.equals(recipient(p)) && checkOtp(p))
                    : !v.password.equals(p.get("secondary_password"))) {
                return error(p.containsKey("otp") ? "error_otp" : "error_password");
            }
            String token = UUID.randomUUID().toString();
            identityTokens.put(token, openId);
            return ok().put("identity_token", token);
        }));
        routes.put(security + "/rebind/create", p -> request(p, "rebind"));
        routes.put(security + "/unbind/create", p -> request(p, "unbind"));
        routes.put(security + "/request/cancel", p -> account(p, (openId, v) -> {
            if (v.request.isEmpty()) {
                return error("error_bind_state");
            }
            v.request = "";
            return ok();
        }));
        routes.put(security + "/bind/info", p -> account(p, (openId, v) -> ok()
                .put("bound", !v.recipient.isEmpty())
                .put("email", v.recipient.startsWith("email:") ? v.recipient.substring(6) : "")
                .put("phone", v.recipient.startsWith("phone:") ? v.recipient.substring(6) : "")
                .put("request", v.request).put("request_effective_time", v.requestEffectiveTime)));
        routes.put(security + "/swap/otp", p -> boundAccount(recipient(p)) == null
                ? error("error_bind_state") : sendOtp(recipient(p)));
        routes.put(security + "/swap/otp/verify", p -> {
            String openId = boundAccount(recipient(p));
            if (openId == null || !checkOtp(p)) {
                return error("error_otp");
            }
            swapVerified.put(openId, true);
            return ok().put("open_id", openId);
        });
        routes.put("/api/v1/game/local-requirement", p -> {
            if (p.get("app_id") == null || p.get("region") == null) {
                return dataError(1, "error_params");
            }
            int[] required = requiredRegions.get(p.get("region"));
            JSONObject data = new JSONObject().put("is_required", required != null);
            if (required != null) {
                data.put("game_min_age", required[0]).put("government_min_age", required[1])
                        .put("is_skippable", required[2] == 1).put("web_url", rootUrl() + "/registration/form");
            }
            return new JSONObject().put("code", 0).put("data", data);
        });
        routes.put("/api/v1/game/local-requirement/user-info", p -> {
            Token token = valid(p.get("access_token"));
            if (token == null) {
                return dataError(2, "invalid_token");
            }
            boolean identified = identifiedUsers.containsKey(token.openId + " " + p.get("region"));
            return new JSONObject().put("code", 0).put("data", new JSONObject()
                    .put("has_skipped", false).put("has_identified", identified));
        });
        routes.put(security + "/swap/token/exchange", p -> {
            String openId = p.get("open_id");
            if (valid(p.get("access_token")) == null) {
                return error("invalid_token");
            } else if (swapVerified.remove(openId) == null) {
                return error("error_otp");
            }
            return issue(openId, accountPlatforms.get(openId)).put("result", 0);
        });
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

    /** The OTP last sent to the e-mail address or phone number, or null. */
    public synchronized String lastOtp(String emailOrPhone) {
        String otp = otps.get("email:" + emailOrPhone);
        return otp != null ? otp : otps.get("phone:" + emailOrPhone);
    }

    /** The account has gone through the registration form of the region. */
    public synchronized void markIdentified(String openId, String region) {
        identifiedUsers.put(openId + " " + region, true);
    }

    /** Rebind and unbind requests made from now on take effect after this many seconds. */
    public synchronized void setLockPeriod(long seconds) {
        lockPeriodSeconds = seconds;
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
        return identities.computeIfAbsent(identity, key -> {
            String openId = UUID.randomUUID().toString().replace("-", "");
            accountPlatforms.put(openId, Integer.parseInt(key.substring(0, key.indexOf(':'))));
            return openId;
        });
    }

    /** A security verifier call of an account. */
    interface AccountRoute {
        JSONObject handle(String openId, Verifier verifier) throws JSONException;
    }

    static JSONObject dataError(int code, String error) throws JSONException {
        return new JSONObject().put("code", code).put("error", error).put("error_detail", error);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", 0);
    }

    /** Runs the call for the account of the request's access token; a due request takes effect first. */
    private JSONObject account(Map<String, String> params, AccountRoute route) throws JSONException {
        Token token = valid(params.get("access_token"));
        if (token == null) {
            return error("invalid_token");
        }
        Verifier verifier = verifiers.computeIfAbsent(token.openId, key -> new Verifier());
        if (!verifier.request.isEmpty() && verifier.requestEffectiveTime <= now()) {
            verifier.recipient = verifier.requestRecipient;
            verifier.request = "";
        }
        return route.handle(token.openId, verifier);
    }

    private static String recipient(Map<String, String> params) {
        return params.containsKey("email") ? "email:" + params.get("email") : "phone:" + params.get("phone");
    }

    private String boundAccount(String recipient) {
        for (Map.Entry<String, Verifier> entry : verifiers.entrySet()) {
            if (entry.getValue().recipient.equals(recipient)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private JSONObject sendOtp(String recipient) throws JSONException {
        otps.put(recipient, String.format("%06d", new java.util.Random().nextInt(1000000)));
        return ok();
    }

    /** Whether the request's OTP is the one sent to its recipient; an OTP is good once. */
    private boolean checkOtp(Map<String, String> params) {
        String otp = params.get("otp");
        return otp != null && otps.remove(recipient(params), otp);
    }

    /** Whether the request's verifier token verified its recipient for this account. */
    private boolean verified(Map<String, String> params, String openId) {
        String holder = verifierTokens.get(params.get("verifier_token"));
        return (openId + " " + recipient(params)).equals(holder);
    }

    private JSONObject request(Map<String, String> params, String type) throws JSONException {
        return account(params, (openId, v) -> {
            if (v.recipient.isEmpty() || !v.request.isEmpty()) {
                return error("error_bind_state");
            } else if (!openId.equals(identityTokens.get(params.get("identity_token")))) {
                return error("error_verifier_token");
            } else if (type.equals("rebind") && !verified(params, openId)) {
                return error("error_verifier_token");
            }
            v.request = type;
            v.requestRecipient = type.equals("rebind") ? recipient(params) : "";
            v.requestEffectiveTime = now() + lockPeriodSeconds;
            return ok();
        });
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
