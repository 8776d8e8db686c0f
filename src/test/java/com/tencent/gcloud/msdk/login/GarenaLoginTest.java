/*
 * Drives the login plug-in against a local PlatformServer and checks the reports it hands to the
 * test host. Each test calls login, autoLogin or logout on one plug-in and reads host.results, a
 * list of reports whose first element is an int code and whose second is a payload. The helpers
 * loggedIn and failure wait for a report by its index and cast its payload for the code they
 * expect. Sign-in pages are answered through the host, and the platform's current session is
 * compared with what the plug-in reports. Setup gives every test a fresh server, host and plug-in.
 */
package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import testhost.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class GarenaLoginTest {
    private PlatformServer server;
    private PluginHost host;
    private GarenaLogin login;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        host = new PluginHost(server);
        // The sequence ID given here matches the seqID that every params() call sets.
        login = new GarenaLogin("seq");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static MSDKLoginParams params(int methodID, String subChannel) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = "seq";
        params.methodID = methodID;
        params.subChannel = subChannel;
        return params;
    }

    /** Logs in and gives the plug-in info of the 109 result. */
    private MSDKLoginPluginInfo loggedIn(MSDKLoginParams params) {
        // The number of reports before the call is the index the new report will take, so it is
        // what awaitResult waits on.
        int before = host.results.size();
        login.login(params);
        Object[] result = host.awaitResult(before);
        assertEquals(109, result[0]);
        return (MSDKLoginPluginInfo) result[1];
    }

    /**
     * skip is the index of the awaited report, that is, how many reports the test has already
     * caused; a report with any code other than 101 fails the assertion.
     */
    private MSDKRet failure(int skip) {
        Object[] result = host.awaitResult(skip);
        assertEquals(101, result[0]);
        return (MSDKRet) result[1];
    }

    @Test
    public void guestLoginGivesTokenAndUid() throws Exception {
        MSDKLoginPluginInfo info = loggedIn(params(112, "Guest"));
        JSONObject data = new JSONObject(info.pluginData);
        // The plug-in data carries the platform session's own auth token, and its uid equals the
        // open ID in the plug-in info.
        assertEquals(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(), data.getString("token"));
        assertEquals(info.channelOpenID, data.getString("uid"));
        assertEquals("Guest", new JSONObject(info.extraJson).getString("subChannel"));
        assertEquals(10, info.channelID);
    }

    @Test
    public void signInProvidersUseTheirRequestCodesAndCancelGivesCode2() {
        String[] channels = {"Facebook", "Email", "Google"};
        // Request codes paired by position with the channels above: Facebook must start its
        // sign-in page with 56227, Email with 56233 and Google with 56230.
        int[] codes = {56227, 56233, 56230};
        for (int i = 0; i < channels.length; i++) {
            login.login(params(112, channels[i]));
            // answerSignIn(false) cancels the page it finds and gives back the request code that
            // page was started with.
            assertEquals(codes[i], host.answerSignIn(false));
            // Each pass adds exactly one report, so the cancellation of pass i sits at index i; it
            // is mapped to retCode 2, and the platform's USER_CANCELLED code is kept as thirdCode.
            MSDKRet cancelled = failure(i);
            assertEquals(2, cancelled.retCode);
            assertEquals(com.garena.pay.android.GGErrorCode.USER_CANCELLED.getCode(), cancelled.thirdCode);
        }
    }

    @Test
    public void unknownSubChannelGivesCode11() {
        // A sub-channel the plug-in does not handle is reported as 101 with retCode 11.
        login.login(params(112, "Myspace"));
        assertEquals(11, failure(0).retCode);
    }

    @Test
    public void sameSubChannelReusesTheStoredSession() throws Exception {
        String token = new JSONObject(loggedIn(params(112, "Guest")).pluginData).getString("token");
        GGLoginSession session = GGLoginSession.getCurrentSession();
        // A second Guest login gives the same token and leaves the very same session object
        // current, so the stored session is reused.
        assertEquals(token, new JSONObject(loggedIn(params(112, "Guest")).pluginData).getString("token"));
        assertTrue(session == GGLoginSession.getCurrentSession());

        // Switching to another sub-channel replaces the current session.
        loggedIn(params(112, "Line"));
        assertFalse(session == GGLoginSession.getCurrentSession());
    }

    @Test
    public void bindUpgradesTheGuestOrBindsToTheAppAccount() throws Exception {
        MSDKLoginPluginInfo guest = loggedIn(params(112, "Guest"));
        String guestToken = new JSONObject(guest.pluginData).getString("token");

        // Method ID 113 with the Guest sub-channel is refused with retCode 11; this is the report
        // at index 1, after the guest login at 0.
        login.login(params(113, "Guest"));
        assertEquals(11, failure(1).retCode);

        login.login(params(113, "Facebook"));
        // The Facebook bind starts its sign-in page with 56300, not the 56227 used for login, and
        // answerSignIn(true) completes it.
        assertEquals(56300, host.answerSignIn(true));
        assertEquals(109, host.awaitResult(2)[0]);
        JSONObject bound = new JSONObject(((MSDKLoginPluginInfo) host.results.get(2)[1]).pluginData);
        // This bind keeps the guest's open ID as the SNS open ID and reports is_sns_bind false,
        // while the SNS token is the current session's token.
        assertEquals(guest.channelOpenID, bound.getString("garena_guest_openid"));
        assertEquals(guestToken, bound.getString("garena_guest_token"));
        assertFalse(bound.getBoolean("is_sns_bind"));
        assertEquals(guest.channelOpenID, bound.getString("garena_sns_openid"));
        assertEquals(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(), bound.getString("garena_sns_token"));

        // Binding Google next, with request code 56301, reports is_sns_bind true.
        login.login(params(113, "Google"));
        assertEquals(56301, host.answerSignIn(true));
        assertEquals(109, host.awaitResult(3)[0]);
        assertTrue(new JSONObject(((MSDKLoginPluginInfo) host.results.get(3)[1]).pluginData).getBoolean("is_sns_bind"));
    }

    @Test
    public void autoLoginNeedsAStoredSessionAndFlagsAnUnchangedLogin() throws Exception {
        // With no stored session yet, autoLogin fails with retCode 10.
        login.autoLogin(params(111, "Guest"));
        assertEquals(10, failure(0).retCode);

        loggedIn(params(112, "Guest"));
        // An empty sub-channel fails the same way even though a Guest session now exists.
        login.autoLogin(params(111, ""));
        assertEquals(10, failure(2).retCode);
        login.autoLogin(params(111, "Guest"));
        assertEquals(109, host.awaitResult(3)[0]);
        // Restoring the stored guest login as it is sets autoLoginFlags to true.
        assertTrue(new JSONObject(((MSDKLoginPluginInfo) host.results.get(3)[1]).extraJson).getBoolean("autoLoginFlags"));

        // Next start with a token the server no longer takes: refreshed, so the login changed.
        server.revoke(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(), false);
        // Re-initializing the platform from the activity acts as a new start of the app, so
        // autoLogin has to restore the stored login.
        GGPlatform.initialize(host.activity);
        login.autoLogin(params(111, "Guest"));
        assertEquals(109, host.awaitResult(4)[0]);
        assertFalse(new JSONObject(((MSDKLoginPluginInfo) host.results.get(4)[1]).extraJson).getBoolean("autoLoginFlags"));
    }

    @Test
    public void loginFailuresAreMappedToResultCodes() throws Exception {
        loggedIn(params(112, "Guest"));
        // Revoking with true makes the refresh fail as well, so the restored login is dropped and
        // autoLogin reports retCode 10 at index 1.
        server.revoke(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(), true);
        GGPlatform.initialize(host.activity);
        login.autoLogin(params(111, "Guest"));
        assertEquals(10, failure(1).retCode);

        loggedIn(params(112, "Guest"));
        // With the server down, both the restored autoLogin and a fresh Line login are reported
        // with retCode 4.
        server.stop();
        GGPlatform.initialize(host.activity);
        login.autoLogin(params(111, "Guest"));
        assertEquals(4, failure(3).retCode);

        login.login(params(112, "Line"));
        assertEquals(4, failure(4).retCode);
    }

    @Test
    public void logoutWithSubChannelKeepsThePlatformSession() {
        loggedIn(params(112, "Guest"));
        MSDKBaseParams logout = new MSDKBaseParams();
        logout.seqID = "seq";
        logout.subChannel = "Guest";
        // Logging out of one sub-channel reports 108 but leaves the stored platform login in
        // place.
        login.logout(logout);
        // The report is read without waiting, so logout must have recorded it before returning.
        assertEquals(108, host.results.get(1)[0]);
        assertTrue(GGPlatform.getLastLoginSession(host.activity));

        // Without a sub-channel the logout also ends the platform session: nothing stays stored,
        // no session stays current, and the report carries methodNameID 117.
        logout.subChannel = null;
        login.logout(logout);
        assertEquals(108, host.results.get(2)[0]);
        assertEquals(117, ((MSDKRet) host.results.get(2)[1]).methodNameID);
        assertFalse(GGPlatform.getLastLoginSession(host.activity));
        assertTrue(GGLoginSession.getCurrentSession() == null);
    }
}
