/*
 * Exercises the platform's login and its check of a stored token when the app starts again,
 * against a local PlatformServer whose token lifetime, revocations and availability each test
 * sets. login() configures the platform with a session builder and logs in, driving the
 * SignInActivity page when a request code is given. restart() re-initializes from the activity
 * alone, which must find the stored login, and then logs that in. The tests compare the restored
 * session's status, open ID and token with the first login's and check whether the stored login is
 * kept, refreshed or dropped.
 */
package com.zalsabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.garena.pay.android.GGErrorCode;
import com.zalsabex.sdk.cache.AccountManagerHelper;
import com.zalsabex.sdk.helper.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.PlatformServer;
import standin.SignInActivity;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTokenCheckTest {
    private PlatformServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        activity = Host.start(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private GGLoginSession login(GGLoginSession.SessionProvider provider, int requestCode) {
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId(Host.APP_ID)
                .setApplicationKey(Host.APP_KEY).setSessionProvider(provider).setRequestCode(requestCode).build());
        Host.Sessions sessions = new Host.Sessions();
        GGPlatform.login(activity, sessions);
        // With request code 0 the helper expects no sign-in page and just waits for the login to
        // finish.
        if (requestCode == 0) {
            return sessions.awaitDone();
        }
        // The platform must have started the sign-in page for a result under the builder's request
        // code; the page is built from that intent and signed in, and its result is handed back
        // through handleActivityResult as an activity would forward it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        page.signIn.performClick();
        GGPlatform.handleActivityResult(activity, started.requestCode, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        return sessions.awaitDone();
    }

    /** A new start of the app: the stored login is restored and logged in. */
    private GGLoginSession restart() {
        GGPlatform.initialize(activity);
        // Fails the test if initializing did not find a stored login.
        assertTrue(GGPlatform.getLastLoginSession(activity));
        Host.Sessions sessions = new Host.Sessions();
        GGPlatform.login(activity, sessions);
        return sessions.awaitDone();
    }

    @Test
    public void guestLoginIsRestoredAndInspectedOnTheNextStart() {
        GGLoginSession guest = login(GGLoginSession.SessionProvider.GUEST, 0);
        assertEquals(SessionStatus.TOKEN_AVAILABLE, guest.getSessionStatus());
        assertFalse(guest.getOpenId().isEmpty());

        GGLoginSession restored = restart();
        // Restart builds a new session object but restores the same open ID and token, and
        // checkSessionValidity then holds.
        assertNotSame(guest, restored);
        assertEquals(SessionStatus.TOKEN_AVAILABLE, restored.getSessionStatus());
        assertEquals(guest.getOpenId(), restored.getOpenId());
        assertEquals(guest.getTokenValue().getAuthToken(), restored.getTokenValue().getAuthToken());
        assertTrue(GGLoginSession.checkSessionValidity());
    }

    @Test
    public void insideTheInspectionIntervalTheServerIsNotAsked() {
        GGLoginSession guest = login(GGLoginSession.SessionProvider.GUEST, 0);
        // With the server stopped right after login, the current session is still the object from
        // login and logging in again still yields a token, so this login succeeds without the
        // server.
        server.stop();
        assertTrue(GGPlatform.getLastLoginSession(activity));
        assertSame(guest, GGLoginSession.getCurrentSession());
        Host.Sessions sessions = new Host.Sessions();
        GGPlatform.login(activity, sessions);
        assertEquals(SessionStatus.TOKEN_AVAILABLE, sessions.awaitDone().getSessionStatus());
    }

    @Test
    public void tokenNearExpiryIsRefreshed() {
        // The first token lives one hour (3600 s) and later ones 30 days, so the refreshed token
        // must expire more than 7 days (604800 s) from now.
        server.setTokenLifetime(3600);
        GGLoginSession guest = login(GGLoginSession.SessionProvider.GUEST, 0);
        server.setTokenLifetime(30 * 24 * 3600);

        GGLoginSession refreshed = restart();
        assertEquals(SessionStatus.TOKEN_AVAILABLE, refreshed.getSessionStatus());
        assertNotEquals(guest.getTokenValue().getAuthToken(), refreshed.getTokenValue().getAuthToken());
        assertTrue(refreshed.getTokenValue().getExpiryTimestamp() > Helper.getTimeNow() + 7 * 24 * 3600);
        // The refreshed token is also written to the session's cache, and a further restart still
        // restores it as a guest login.
        assertEquals(refreshed.getTokenValue().getAuthToken(), refreshed.getCache().getToken().getAuthToken());
        assertEquals(GGLoginSession.SessionProvider.GUEST, restart().getSessionProvider());
    }

    @Test
    public void invalidGrantIsRefreshedOnceMoreAndDroppedWhenThatFails() {
        GGLoginSession guest = login(GGLoginSession.SessionProvider.GUEST, 0);
        // Revoking with false leaves the refresh working, so the restart yields a new token.
        server.revoke(guest.getTokenValue().getAuthToken(), false);
        GGLoginSession refreshed = restart();
        assertEquals(SessionStatus.TOKEN_AVAILABLE, refreshed.getSessionStatus());
        assertNotEquals(guest.getTokenValue().getAuthToken(), refreshed.getTokenValue().getAuthToken());

        // Revoking with true refuses the refresh too, so the session closes with
        // ACCESS_TOKEN_INVALID_GRANT and the stored login is removed.
        server.revoke(refreshed.getTokenValue().getAuthToken(), true);
        GGLoginSession dropped = restart();
        assertEquals(SessionStatus.CLOSED_WITH_ERROR, dropped.getSessionStatus());
        assertEquals(GGErrorCode.ACCESS_TOKEN_INVALID_GRANT.getCode(), dropped.getErrorCode());
        assertFalse(GGPlatform.getLastLoginSession(activity));
    }

    @Test
    public void networkFailureKeepsAnUnexpiredToken() {
        login(GGLoginSession.SessionProvider.GARENA, 0);
        // An unreachable server makes the restart fail with NETWORK_EXCEPTION, yet the stored
        // login of the unexpired token is kept.
        server.stop();
        GGLoginSession failed = restart();
        assertEquals(SessionStatus.CLOSED_WITH_ERROR, failed.getSessionStatus());
        assertEquals(GGErrorCode.NETWORK_EXCEPTION.getCode(), failed.getErrorCode());
        assertTrue(GGPlatform.getLastLoginSession(activity));
    }

    @Test
    public void networkFailureDropsAnExpiredToken() {
        // A lifetime of -60 issues a token already expired when given out, so the same network
        // failure now also removes the stored login.
        server.setTokenLifetime(-60);
        login(GGLoginSession.SessionProvider.GUEST, 0);
        server.stop();
        assertEquals(GGErrorCode.NETWORK_EXCEPTION.getCode(), restart().getErrorCode());
        assertFalse(GGPlatform.getLastLoginSession(activity));
    }

    @Test
    public void facebookTokenIsExchangedNearExpiryAndInspectedWithoutIt() {
        server.setTokenLifetime(3600);
        GGLoginSession facebook = login(GGLoginSession.SessionProvider.FACEBOOK, 56227);
        assertEquals(SessionStatus.TOKEN_AVAILABLE, facebook.getSessionStatus());
        // The Facebook sign-in also leaves "player" as the current Facebook AccessToken.
        assertEquals("player", AccessToken.getCurrentAccessToken().getToken());
        server.setTokenLifetime(30 * 24 * 3600);

        // Near expiry the platform token is exchanged on restart: same open ID, new token.
        GGLoginSession exchanged = restart();
        assertEquals(SessionStatus.TOKEN_AVAILABLE, exchanged.getSessionStatus());
        assertEquals(facebook.getOpenId(), exchanged.getOpenId());
        assertNotEquals(facebook.getTokenValue().getAuthToken(), exchanged.getTokenValue().getAuthToken());

        server.setTokenLifetime(3600);
        GGLoginSession shortLived = login(GGLoginSession.SessionProvider.FACEBOOK, 56227);
        // With the third-party session cleared, the restart still succeeds but keeps the
        // short-lived token unchanged instead of exchanging it.
        GGLoginSession.clearThirdPartySession(null);
        GGLoginSession inspected = restart();
        assertEquals(SessionStatus.TOKEN_AVAILABLE, inspected.getSessionStatus());
        assertEquals(shortLived.getTokenValue().getAuthToken(), inspected.getTokenValue().getAuthToken());
    }

    @Test
    public void cancelOnTheSignInPageGivesUserCancelled() {
        // No application key is set here; the login still gets as far as starting the sign-in
        // page.
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId(Host.APP_ID)
                .setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK).setRequestCode(56227).build());
        Host.Sessions sessions = new Host.Sessions();
        GGPlatform.login(activity, sessions);
        // The first report arrives while the page is open and carries OPENING.
        assertEquals(SessionStatus.OPENING, sessions.reported.get(0).getSessionStatus());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        page.cancel.performClick();
        // An activity result under another request code is ignored, so there is still only the one
        // report.
        GGPlatform.handleActivityResult(activity, 56230, Activity.RESULT_CANCELED, null);
        assertEquals(1, sessions.reported.size());
        // The cancelled page's own result code, with no intent, closes the session with
        // USER_CANCELLED.
        GGPlatform.handleActivityResult(activity, started.requestCode, shadowOf(page).getResultCode(), null);
        GGLoginSession cancelled = sessions.awaitDone();
        assertEquals(SessionStatus.CLOSED_WITH_ERROR, cancelled.getSessionStatus());
        assertEquals(GGErrorCode.USER_CANCELLED.getCode(), cancelled.getErrorCode());
    }

    @Test
    public void legacyGuestAccountIsTakenOverOnInspect() {
        login(GGLoginSession.SessionProvider.GUEST, 0);
        // Clearing the accounts preferences and writing guest_uid and guest_password into the
        // persistent preferences leaves the guest credentials only there; after the restart
        // AccountManagerHelper must give them back.
        activity.getSharedPreferences("com.zalsabex.sdk.accounts", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("com.zalsabex.sdk.persistent", Context.MODE_PRIVATE).edit()
                .putString("guest_uid", "900001").putString("guest_password", "legacy").commit();
        restart();
        assertEquals("900001", AccountManagerHelper.getInstance().getGuestUID());
        assertEquals("legacy", AccountManagerHelper.getInstance().getGuestPassword());
    }
}
