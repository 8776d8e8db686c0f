/*
 * A static entry point that logs sessions in and sends shares to other apps. login and both bind
 * entry points go through open, which either inspects the session's token, starts the sign-in page
 * and parks the login in pendingSignIn until handleActivityResult, or asks the auth server for a
 * new token. Each token task ends in complete, which updates the session on the main thread and
 * calls the callback. The share methods build an intent with game or post and hand it to
 * GGShareHelper.send, with reporter turning the outcome into a PluginResult.
 */
package com.zalsabex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalsabex.sdk.cache.SharedPrefStorage;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.facebook.FBPostItem;
import com.zalsabex.sdk.helper.BBLogger;
import com.zalsabex.sdk.helper.Helper;
import com.zalsabex.sdk.line.LinePostItem;
import com.zalsabex.sdk.ndk.ShareRet;
import com.zalsabex.sdk.plugin.GGPluginCallback;
import com.zalsabex.sdk.plugin.PluginResult;
import com.facebook.bolts.Task;
import com.garena.pay.android.GGErrorCode;
import com.garena.pay.android.exception.GGException;

import java.util.ArrayList;

import standin.SignInActivity;

/**
 * The platform SDK's entry point. Call initialize(Activity) first; a login then runs on the
 * current session (initialize(GGLoginSession), or the stored one from getLastLoginSession).
 */
public final class GGPlatform {
    private static final String SDK_VERSION = "4.2.0";

    /**
     * Set by initialize(Activity), which must run before the no-argument GGLoginSession.Builder or
     * clearThirdPartySession, since both read this context.
     */
    private static Context applicationContext;
    /**
     * Only getLastLoginSession reads appId and appKey, to build the restored session; sessions the
     * app builds carry their own id and key.
     */
    private static String appId = "";
    private static String appKey = "";
    private static String loginTitle = "";
    /**
     * These sessions are kept apart from the current session. GGGetSessionForBind and
     * GGGetSessionForAppPlatformBind open them and send the current session's token as the bind
     * token.
     */
    private static GGLoginSession bindSession;
    private static GGLoginSession appPlatformBindSession;
    /**
     * Holds one waiting login at a time. Starting another sign-in replaces it, and
     * handleActivityResult matches only the latest one, by request code.
     */
    private static PendingSignIn pendingSignIn;

    public interface Callback<T> {
        void onPluginResult(T result);
    }

    public interface ShareCallback {
        void onPluginResult(ShareRet shareRet);
    }

    /** A login waiting for the result of the sign-in page. */
    private static class PendingSignIn {
        final GGLoginSession session;
        final GGLoginSession.SessionCallback callback;
        /**
         * This is the current session's token at the time the bind started, or null for a plain
         * login. It goes with the exchange so the signed-in account is bound to it.
         */
        final String bindToken;

        PendingSignIn(GGLoginSession session, GGLoginSession.SessionCallback callback, String bindToken) {
            this.session = session;
            this.callback = callback;
            this.bindToken = bindToken;
        }
    }

    private GGPlatform() {
    }

    /** Starts the SDK in the app; no session is current until one is initialized or restored. */
    public static void initialize(Activity activity) {
        // Because the current session is cleared, a login after this fails with
        // ERROR_TOKEN_SESSION until initialize(GGLoginSession) or getLastLoginSession sets one.
        applicationContext = activity.getApplicationContext();
        GGLoginSession.setCurrentSession(null);
    }

    /** Makes the session the current one, for the next login. */
    public static void initialize(GGLoginSession session) {
        GGLoginSession.setCurrentSession(session);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /** The title the sign-in page shows. */
    public static void setGarenaLoginTitle(String title) {
        loginTitle = title;
    }

    public static void GGSetEnvironment(SDKConstants.GGEnvironment environment) {
        SDKConstants.setEnvironment(environment);
    }

    public static void GGEnableDebugLog() {
        BBLogger.setDebug(true);
    }

    public static String GGGetSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Makes the stored login the current session, unless the current session already holds its
     * token. A restored session is inspected by the server on its first login. False when no
     * login is stored.
     */
    public static boolean getLastLoginSession(Activity activity) {
        AuthToken stored = SharedPrefStorage.create(activity).getToken();
        if (stored == null) {
            return false;
        }
        // Equal auth token strings mean the current session already is the stored login, so it is
        // kept as is.
        if (stored.getAuthToken().equals(currentToken())) {
            return true;
        }
        // A missing platform becomes -1, which obtainFromPlatformType maps to UNKNOWN; for
        // example, a stored 3 gives FACEBOOK.
        Integer platform = stored.getLoginPlatform();
        // The restored session has request code 0 and holds a token, so open inspects it and never
        // shows the sign-in page for it.
        GGLoginSession restored = new GGLoginSession.Builder(activity)
                .setApplicationId(appId)
                .setApplicationKey(appKey)
                .setSessionProvider(GGLoginSession.SessionProvider.obtainFromPlatformType(platform == null ? -1 : platform))
                .build();
        restored.setTokenValue(stored);
        // The first login checks the stored token with the server even inside the inspection
        // interval; complete clears this flag on success.
        restored.setForceInspectToken(true);
        GGLoginSession.setCurrentSession(restored);
        return true;
    }

    /**
     * Opens the current session: a stored token is inspected (and refreshed when near expiry), a
     * session with a request code signs in through the sign-in page, any other gets its token
     * from the auth server. The callback gets the session once it is TOKEN_AVAILABLE or
     * CLOSED_WITH_ERROR, and OPENING while the sign-in page is up.
     */
    public static void login(Activity activity, GGLoginSession.SessionCallback callback) {
        GGLoginSession session = GGLoginSession.getCurrentSession();
        // A missing session is reported as an exception with a null session rather than through a
        // session status.
        if (session == null) {
            callback.onSessionProcessed(null, new GGException(GGErrorCode.ERROR_TOKEN_SESSION, "no session to log in"));
            return;
        }
        // A plain login sends no bind token.
        open(activity, session, callback, null);
    }

    /** Sets up the session that binds the current guest account to another provider. */
    public static void initializeForBind(GGLoginSession session) {
        // The scenario is stored on the session, so open passes SCENARIO_BIND both to inspection
        // and to the sign-in exchange.
        session.setLoginScenario(AuthRequest.SCENARIO_BIND);
        bindSession = session;
    }

    public static void GGGetSessionForBind(Activity activity, GGLoginSession.SessionCallback callback) {
        // bindSession must be set by initializeForBind first. The bind token is the current
        // session's token at call time, or null when there is none.
        open(activity, bindSession, callback, currentToken());
    }

    /** Sets up the session that binds another provider to the current account; null forgets it. */
    public static void initializeForAppPlatformBind(GGLoginSession session) {
        // Null forgets the app-platform bind session; clearAppPlatformBindSession relies on this.
        if (session != null) {
            session.setLoginScenario(AuthRequest.SCENARIO_APP_PLATFORM_BIND);
        }
        appPlatformBindSession = session;
    }

    public static void GGGetSessionForAppPlatformBind(Activity activity, GGLoginSession.SessionCallback callback) {
        open(activity, appPlatformBindSession, callback, currentToken());
    }

    /** The session an account swap started from, or null. */
    public static GGLoginSession restoreSwapSession() {
        return GGLoginSession.getCurrentSwapSession();
    }

    /** Completes a login waiting for the sign-in page; other results are not the platform's. */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PendingSignIn pending = pendingSignIn;
        // If no login is waiting, or the request code differs, the result is left to the app.
        if (pending == null || pending.session.getRequestCode() != requestCode) {
            return;
        }
        // The pending login is cleared before any callback, so a second result with the same code
        // is ignored.
        pendingSignIn = null;
        // Any result other than RESULT_OK, including RESULT_CANCELED from the back button, closes
        // the session with USER_CANCELLED and calls back without an exception.
        if (resultCode != Activity.RESULT_OK) {
            pending.session.setSessionStatusAndError(SessionStatus.CLOSED_WITH_ERROR, GGErrorCode.USER_CANCELLED.getCode());
            pending.callback.onSessionProcessed(pending.session, null);
            return;
        }
        // A missing intent or extra becomes an empty sign-in token, so the exchange still runs and
        // any error comes back through complete.
        String token = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCESS_TOKEN);
        complete(pending.session, GGLoginSessionGrantTokenHelper.exchangeSignInToken(pending.session,
                token == null ? "" : token, pending.bindToken), pending.callback);
    }

    /** Whether the app of the platform type (1 the platform's, 3 Facebook, 13 LINE) is installed. */
    public static boolean GGIsPlatformInstalled(Activity activity, int platform) {
        // appOf gives null for a platform type it has no app for, and that counts as not
        // installed.
        String app = GGShareHelper.appOf(platform);
        return app != null && Helper.isPackageInstalled(app, activity);
    }

    public static boolean GGCheckLineInstalled(Activity activity) {
        return Helper.isPackageInstalled(GGShareHelper.LINE_APP, activity);
    }

    /** A game message, with its thumbnail, to a session of the platform's app. */
    public static void GGSendGameToSession(Activity activity, GGTextShare share, GGPluginCallback<PluginResult> callback) {
        // The share's data goes in the byte slot of send with no file path, and the outcome comes
        // back through reporter.
        GGShareHelper.send(activity, game(share.scene, share.mediaTag, "image/png")
                .putExtra(EXTRA_APP_ID, share.appId)
                .putExtra(Intent.EXTRA_TITLE, share.title)
                .putExtra(Intent.EXTRA_TEXT, share.desc)
                .putExtra(EXTRA_URL, share.url), null, share.data, reporter(callback));
    }

    public static void GGSendLinkToSession(Activity activity, int scene, String mediaTag, String link, String title,
                                           String caption, String desc, String thumbPath, ShareCallback callback) {
        // Unlike the other share methods, this one reports to a ShareCallback as a ShareRet of
        // flag and message, and the target is dropped.
        GGShareHelper.send(activity, game(scene, mediaTag, "text/plain")
                        .putExtra(Intent.EXTRA_TITLE, title)
                        .putExtra(Intent.EXTRA_SUBJECT, caption)
                        .putExtra(Intent.EXTRA_TEXT, desc)
                        .putExtra(EXTRA_URL, link), thumbPath, null,
                (flag, message, target) -> callback.onPluginResult(new ShareRet(flag, message)));
    }

    /** An image, saved at imagePath, to a session of the platform's app. */
    public static void GGSendMediaToSession(Activity activity, GGPhotoShare share, GGPluginCallback<PluginResult> callback) {
        // messageAction and messageExt are put as extras even when the builder left them null.
        GGShareHelper.send(activity, game(share.scene, share.mediaTag, "image/png")
                .putExtra(EXTRA_APP_ID, share.appId)
                .putExtra(EXTRA_MESSAGE_ACTION, share.messageAction)
                .putExtra(Intent.EXTRA_TEXT, share.messageExt), share.imagePath, null, reporter(callback));
    }

    public static void GGSendLinkToFacebook(Activity activity, FBPostItem item, GGPluginCallback<PluginResult> callback) {
        GGShareHelper.send(activity, post(GGShareHelper.FACEBOOK_APP, "text/plain", item.title, item.caption, item.desc)
                .putExtra(EXTRA_URL, item.link), null, null, reporter(callback));
    }

    /** An image post; item.data holds the image. */
    public static void GGShareToFacebook(Activity activity, FBPostItem item, GGPluginCallback<PluginResult> callback) {
        GGShareHelper.send(activity, post(GGShareHelper.FACEBOOK_APP, "image/png", item.title, item.caption, item.desc)
                .putExtra(EXTRA_URL, item.link), null, item.data, reporter(callback));
    }

    public static void GGShareVideoToFacebookReels(Activity activity, String thumbPath, String mediaPath,
                                                   GGPluginCallback<PluginResult> callback) {
        GGShareHelper.send(activity, GGShareHelper.intent(GGShareHelper.FACEBOOK_APP, "video/*")
                .setAction(ACTION_SHARE_TO_REEL)
                .putExtra(EXTRA_THUMBNAIL, thumbPath), mediaPath, null, reporter(callback));
    }

    public static void GGSendMessageToFacebook(Activity activity, String title, String desc, String link,
                                               String imagePath, GGPluginCallback<PluginResult> callback) {
        // An empty image path is passed as null, the same as no image.
        GGShareHelper.send(activity, post(GGShareHelper.MESSENGER_APP, "text/plain", title, null, desc)
                .putExtra(EXTRA_URL, link), imagePath == null || imagePath.isEmpty() ? null : imagePath, null,
                reporter(callback));
    }

    public static void GGSendImageToFBMessenger(Activity activity, byte[] data, GGPluginCallback<PluginResult> callback) {
        GGShareHelper.send(activity, GGShareHelper.intent(GGShareHelper.MESSENGER_APP, "image/png"), null, data,
                reporter(callback));
    }

    /** @throws NumberFormatException when user is not a Facebook user id */
    public static void GGSendGameRequestToFacebookUser(Activity activity, String user, String title, String desc,
                                                       String data, GGPluginCallback<PluginResult> callback) {
        // The id is parsed before anything is sent. For example, "123" gives 123L, while a
        // malformed id throws before any intent starts or any callback runs.
        long userId = Long.parseLong(user);
        // This request has no caption, so post puts a null subject extra.
        GGShareHelper.send(activity, post(GGShareHelper.FACEBOOK_APP, "text/plain", title, null, desc)
                .setAction(ACTION_GAME_REQUEST)
                .putExtra(EXTRA_TO, userId)
                .putExtra(EXTRA_DATA, data), null, null, reporter(callback));
    }

    public static void GGSendRequestInvitationToFacebook(Activity activity, String title, String desc,
                                                         GGPluginCallback<PluginResult> callback) {
        // This uses the same game-request action as GGSendGameRequestToFacebookUser, but with no
        // recipient or data extras.
        GGShareHelper.send(activity, post(GGShareHelper.FACEBOOK_APP, "text/plain", title, null, desc)
                .setAction(ACTION_GAME_REQUEST), null, null, reporter(callback));
    }

    public static void GGShareToLine(Activity activity, LinePostItem item, GGPluginCallback<PluginResult> callback) {
        // Only IMAGE posts pass a file path. Every other type sends the message and link as one
        // text separated by a newline: message "Play" with link "L" gives "Play\nL".
        if (item.type == LinePostItem.PostType.IMAGE) {
            GGShareHelper.send(activity, GGShareHelper.intent(GGShareHelper.LINE_APP, "image/*"),
                    item.imagePath == null ? "" : item.imagePath, null, reporter(callback));
        } else {
            GGShareHelper.send(activity, GGShareHelper.intent(GGShareHelper.LINE_APP, "text/plain")
                    .putExtra(Intent.EXTRA_TEXT, item.message + "\n" + item.link), null, null, reporter(callback));
        }
    }

    /**
     * These are the keys of the extras and actions put on share intents; the receiving app has to
     * read the same strings.
     */
    private static final String EXTRA_URL = "com.zalsabex.sdk.extra.URL";
    private static final String EXTRA_MEDIA_TAG = "com.zalsabex.sdk.extra.MEDIA_TAG";
    private static final String EXTRA_SCENE = "com.zalsabex.sdk.extra.SCENE";
    private static final String EXTRA_APP_ID = "com.zalsabex.sdk.extra.APP_ID";
    private static final String EXTRA_MESSAGE_ACTION = "com.zalsabex.sdk.extra.MESSAGE_ACTION";
    private static final String EXTRA_THUMBNAIL = "com.zalsabex.sdk.extra.THUMBNAIL";
    private static final String EXTRA_TO = "com.zalsabex.sdk.extra.TO";
    private static final String EXTRA_DATA = "com.zalsabex.sdk.extra.DATA";
    private static final String ACTION_SHARE_TO_REEL = "com.facebook.reels.SHARE_TO_REEL";
    private static final String ACTION_GAME_REQUEST = "com.zalsabex.sdk.action.GAME_REQUEST";

    /**
     * The base intent for the platform's own app: every game share carries the scene and media
     * tag, with the MIME type chosen by the caller.
     */
    private static Intent game(int scene, String mediaTag, String type) {
        return GGShareHelper.intent(GGShareHelper.PLATFORM_APP, type)
                .putExtra(EXTRA_SCENE, scene)
                .putExtra(EXTRA_MEDIA_TAG, mediaTag);
    }

    /**
     * Title, caption and description go into the standard title, subject and text extras; a null
     * caption is put as a null subject.
     */
    private static Intent post(String app, String type, String title, String caption, String desc) {
        return GGShareHelper.intent(app, type)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_SUBJECT, caption)
                .putExtra(Intent.EXTRA_TEXT, desc);
    }

    private static GGShareHelper.Reporter reporter(GGPluginCallback<PluginResult> callback) {
        // Only a flag equal to SUCCESS's code reports "success". Any other flag reports "failed"
        // and is kept as the code, and message and target pass through unchanged.
        return (flag, message, target) -> callback.onPluginResult(new PluginResult(
                flag == GGErrorCode.SUCCESS.getCode() ? "success" : "failed", message, flag, target));
    }

    private static String currentToken() {
        // Returns null when there is no current session or it holds no token; the two bind entry
        // points use this as the bind token.
        GGLoginSession current = GGLoginSession.getCurrentSession();
        return current == null || current.getTokenValue() == null ? null : current.getTokenValue().getAuthToken();
    }

    private static void open(Activity activity, GGLoginSession session, GGLoginSession.SessionCallback callback,
                             String bindToken) {
        Task<AuthToken> task;
        // A session that holds a token is inspected rather than signed in again, whatever its
        // request code; sessions restored by getLastLoginSession always take this branch.
        if (session.getTokenValue() != null) {
            task = GGLoginSessionInspectTokenHelper.inspectToken(session, new AuthRequest(session.getLoginScenario()));
        } else if (session.getRequestCode() != 0) {
            // The login is stored before the page starts, so handleActivityResult can find it by
            // its request code.
            pendingSignIn = new PendingSignIn(session, callback, bindToken);
            // The status is reset to OPENING with SUCCESS, so the early callback below shows no
            // error left over from an earlier attempt.
            session.setSessionStatusAndError(SessionStatus.OPENING, GGErrorCode.SUCCESS.getCode());
            // The page gets the platform type, the title from setGarenaLoginTitle and the Facebook
            // login permissions, and returns its result under the session's request code.
            activity.startActivityForResult(new Intent(activity, SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_PLATFORM, session.getPlatform().intValue())
                    .putExtra(SignInActivity.EXTRA_TITLE, loginTitle)
                    .putStringArrayListExtra(SignInActivity.EXTRA_PERMISSIONS,
                            new ArrayList<>(SDKConstants.getFacebookLoginPermissions())), session.getRequestCode());
            // This early callback reports OPENING; the final result comes later from
            // handleActivityResult through complete.
            callback.onSessionProcessed(session, null);
            return;
        } else {
            // With no token and no request code, the token comes from the auth server: the
            // device's guest account, or the provider's account of this device.
            task = GGLoginSessionGrantTokenHelper.grantToken(session);
        }
        complete(session, task, callback);
    }

    /** On the main thread: the session gets the token and becomes the current one, or the error. */
    private static void complete(GGLoginSession session, Task<AuthToken> task, GGLoginSession.SessionCallback callback) {
        // The continuation runs on the main thread whatever thread the task finished on, so the
        // callback can touch the UI.
        task.continueWith(result -> {
            if (result.isFaulted() || result.isCancelled()) {
                Exception error = result.getError();
                // A GGException keeps its own code, and a task without an error, such as a
                // cancelled one, gets UNKNOWN_ERROR. Any other exception counts as
                // NETWORK_EXCEPTION.
                GGErrorCode code = error instanceof GGException ? ((GGException) error).getErrorCode()
                        : error == null ? GGErrorCode.UNKNOWN_ERROR : GGErrorCode.NETWORK_EXCEPTION;
                BBLogger.e("login failed: " + code + (error == null ? "" : " " + error.getMessage()));
                // On failure the session keeps any token it held and does not become current.
                session.setSessionStatusAndError(SessionStatus.CLOSED_WITH_ERROR, code.getCode());
            } else {
                session.setTokenValue(result.getResult());
                // The token is also written to the app's storage, which is where
                // getLastLoginSession restores it from.
                session.getCache().putToken(result.getResult());
                // With the flag cleared, the next login inspects with the server only outside the
                // inspection interval.
                session.setForceInspectToken(false);
                session.setSessionStatusAndError(SessionStatus.TOKEN_AVAILABLE, GGErrorCode.SUCCESS.getCode());
                // Only a successful login replaces the current session, so a successful bind
                // session becomes the current one.
                GGLoginSession.setCurrentSession(session);
                BBLogger.d("logged in, platform " + session.getPlatform() + ", open id " + session.getOpenId());
            }
            // The exception passed here is always null; callers read success or failure from the
            // session's status and error code.
            callback.onSessionProcessed(session, null);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
