package com.zalsabex.sdk;

import android.content.Context;

import com.zalsabex.sdk.cache.SharedPrefStorage;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.facebook.FBClient;
import com.zalsabex.sdk.helper.Helper;
import com.garena.pay.android.GGErrorCode;

/**
 * A login with one provider: its status, error code and token. The current session is the one
 * that GGPlatform.login opens; its token is kept in the app's storage (see SharedPrefStorage).
 */
public class GGLoginSession {

    /** The login platforms; the value is the platform type of the servers and tokens. */
    public enum SessionProvider {
        GARENA(1),
        FACEBOOK(3),
        GUEST(4),
        GOOGLE(8),
        EMAIL(11),
        LINE(13),
        /** A platform type this SDK does not know. */
        UNKNOWN(-1);

        private final int value;

        SessionProvider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SessionProvider obtainFromPlatformType(int platformType) {
            for (SessionProvider provider : values()) {
                if (provider.value == platformType) {
                    return provider;
                }
            }
            return UNKNOWN;
        }
    }

    public interface SessionCallback {
        /** Called with the session once its status changed; exception is set when the call itself failed. */
        void onSessionProcessed(GGLoginSession session, Exception exception);
    }

    public interface ClearSessionCallback {
        void onComplete();
    }

    private static GGLoginSession currentSession;
    private static GGLoginSession currentSwapSession;

    private final SessionProvider provider;
    private final String applicationId;
    private final String applicationKey;
    private final int requestCode;
    private final SharedPrefStorage cache;
    private SessionStatus status = SessionStatus.OPENING;
    private int errorCode = GGErrorCode.SUCCESS.getCode();
    private AuthToken tokenValue;
    private boolean forceInspectToken;
    private long inspectIntervalInSeconds = 3600;
    private int loginScenario = AuthRequest.SCENARIO_LOGIN;

    private GGLoginSession(Builder builder) {
        provider = builder.provider;
        applicationId = builder.applicationId;
        applicationKey = builder.applicationKey;
        requestCode = builder.requestCode;
        cache = SharedPrefStorage.create(builder.context);
    }

    public static class Builder {
        private final Context context;
        private SessionProvider provider = SessionProvider.UNKNOWN;
        private String applicationId = "";
        private String applicationKey = "";
        private AuthMode authMode = AuthMode.LEGACY_ENABLED;
        private int requestCode;

        /** A builder on the context GGPlatform was initialized with. */
        public Builder() {
            this(GGPlatform.getApplicationContext());
        }

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationKey(String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        public Builder setAuthMode(AuthMode authMode) {
            this.authMode = authMode;
            return this;
        }

        public Builder setSessionProvider(SessionProvider provider) {
            this.provider = provider;
            return this;
        }

        /** Logs in through the sign-in page, started for result under this code. */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public GGLoginSession build() {
            return new GGLoginSession(this);
        }
    }

    public static GGLoginSession getCurrentSession() {
        return currentSession;
    }

    static void setCurrentSession(GGLoginSession session) {
        currentSession = session;
    }

    /** The session a swap of accounts starts from, or null. */
    public static void setCurrentSwapSession(GGLoginSession session) {
        currentSwapSession = session;
    }

    static GGLoginSession getCurrentSwapSession() {
        return currentSwapSession;
    }

    public static boolean checkSessionValidity() {
        return checkSessionValidity(currentSession);
    }

    /** Logged in: the token is available and not expired. */
    public static boolean checkSessionValidity(GGLoginSession session) {
        return session != null
                && session.status == SessionStatus.TOKEN_AVAILABLE
                && session.tokenValue != null
                && !session.tokenValue.getAuthToken().isEmpty()
                && session.tokenValue.getExpiryTimestamp() > Helper.getTimeNow();
    }

    /** Logs out: the third-party logins, then the platform's session and stored token. */
    public static void clearSession(ClearSessionCallback callback) {
        clearThirdPartySession(null);
        clearSessionInternal(callback);
    }

    /** Forgets the current and swap sessions and the stored token; callback may be null. */
    public static void clearSessionInternal(ClearSessionCallback callback) {
        SharedPrefStorage.create().removeToken();
        currentSession = null;
        currentSwapSession = null;
        complete(callback);
    }

    /** Logs out of the third-party providers only; the platform's session stays. */
    public static void clearThirdPartySession(ClearSessionCallback callback) {
        FBClient.clearSession(GGPlatform.getApplicationContext());
        complete(callback);
    }

    /** Forgets the session of an earlier app-platform bind. */
    public static void clearAppPlatformBindSession(ClearSessionCallback callback) {
        GGPlatform.initializeForAppPlatformBind(null);
        complete(callback);
    }

    private static void complete(ClearSessionCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public Integer getPlatform() {
        return provider.getValue();
    }

    public SessionProvider getSessionProvider() {
        return provider;
    }

    public SessionStatus getSessionStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GGLoginSession setSessionStatusAndError(SessionStatus status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
        return this;
    }

    public String getOpenId() {
        return tokenValue == null ? "" : tokenValue.getOpenId();
    }

    public AuthToken getTokenValue() {
        return tokenValue;
    }

    void setTokenValue(AuthToken tokenValue) {
        this.tokenValue = tokenValue;
    }

    public SharedPrefStorage getCache() {
        return cache;
    }

    /** Drops the token from the session and from the app's storage. */
    public void removeToken() {
        cache.removeToken();
        tokenValue = null;
    }

    /**
     * Drops the token from the session, and from the app's storage while it is the stored one;
     * a token stored since then stays.
     */
    public void invalidateCache() {
        AuthToken stored = cache.getToken();
        if (stored != null && tokenValue != null && stored.getAuthToken().equals(tokenValue.getAuthToken())) {
            cache.removeToken();
        }
        tokenValue = null;
    }

    /** Whether the next login asks the server about the token even inside the inspection interval. */
    public boolean getForceInspectToken() {
        return forceInspectToken;
    }

    void setForceInspectToken(boolean forceInspectToken) {
        this.forceInspectToken = forceInspectToken;
    }

    /** A token inspected this long ago or less is taken as is. */
    public long getInspectIntervalInSeconds() {
        return inspectIntervalInSeconds;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getLoginScenario() {
        return loginScenario;
    }

    void setLoginScenario(int loginScenario) {
        this.loginScenario = loginScenario;
    }
}
