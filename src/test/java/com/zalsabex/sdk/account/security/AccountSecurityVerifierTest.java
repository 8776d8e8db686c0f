/*
 * Tests the account security verifier calls against a local PlatformServer: binding an email or
 * phone to the logged-in account, verifying identity, pending unbind and rebind requests, and
 * swapping to the bound account. Each test starts with the verifier storage reset and a fresh
 * guest login. Every call goes through call(), which passes a callback and waits until it delivers
 * a Result. OTPs are read back from the server with lastOtp, so a test can go from requesting an
 * OTP to verifying it and then creating a request. That order matters because createBindRequest is
 * refused without a verifier token in AccountSecurityVerifierStorage, and createUnbindRequest is
 * refused without a verified identity.
 */
package com.zalsabex.sdk.account.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garena.android.model.Result;
import com.garena.pay.android.GGErrorCode;
import com.zalsabex.sdk.AccountSecurityVerifierManager;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SessionStatus;
import com.zalsabex.sdk.account.security.model.Credential;
import com.zalsabex.sdk.account.security.model.OTPRecipient;
import com.zalsabex.sdk.account.security.model.SecurityVerifierBindInfo;
import com.zalsabex.sdk.account.security.model.SwapTokenInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import standin.PlatformServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class AccountSecurityVerifierTest {
    private static final OTPRecipient EMAIL = new OTPRecipient.EmailOTPRecipient("player@mail.test");
    private static final OTPRecipient PHONE = new OTPRecipient.PhoneOTPRecipient("+6591234567");
    private PlatformServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        activity = Host.start(server);
        // AccountSecurityVerifierStorage.INSTANCE is static and outlives a test, so it is reset
        // first so that no token from an earlier test carries over.
        AccountSecurityVerifierStorage.INSTANCE.reset();
        AccountSecurityVerifierStorage.INSTANCE.setSwapOpenId("");
        login(GGLoginSession.SessionProvider.GUEST);
    }

    @After
    public void stop() {
        server.stop();
    }

    private GGLoginSession login(GGLoginSession.SessionProvider provider) {
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId(Host.APP_ID)
                .setApplicationKey(Host.APP_KEY).setSessionProvider(provider).build());
        Host.Sessions sessions = new Host.Sessions();
        GGPlatform.login(activity, sessions);
        return sessions.awaitDone();
    }

    /** Makes the call and waits for the result its callback gets. */
    private static Result call(Consumer<GGPlatform.Callback> request) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals; Host.await then waits until the callback has filled it.
        Result[] result = new Result[1];
        request.accept(r -> result[0] = (Result) r);
        Host.await(() -> result[0] != null);
        return result[0];
    }

    private static void assertFails(GGErrorCode code, Result<?> result) {
        // The whole result is the assertion message, so a mismatch shows what the server answered.
        assertEquals(result.toString(), code, result.getErrorCode());
    }

    private SecurityVerifierBindInfo bindInfo() {
        Result<SecurityVerifierBindInfo> info = call(cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb));
        assertTrue(info.toString(), info.isSuccess());
        return info.getValue();
    }

    /** Gets the OTP to the recipient sent, and gives it. */
    private String otp(OTPRecipient recipient, String address) {
        // The request must succeed before the server has an OTP to give back for that address.
        assertTrue(call(cb -> AccountSecurityVerifierManager.getBindAccountOTP(activity, "SG", null, recipient, cb)).isSuccess());
        return server.lastOtp(address);
    }

    private void bindEmail() {
        String otp = otp(EMAIL, "player@mail.test");
        assertTrue(call(cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity, otp, EMAIL, cb)).isSuccess());
        assertTrue(call(cb -> AccountSecurityVerifierManager.createBindRequest(activity, EMAIL, "secret1", cb)).isSuccess());
    }

    @Test
    public void bindingTheEmailShowsInTheBindInfo() {
        assertFalse(bindInfo().isBound());
        bindEmail();
        SecurityVerifierBindInfo info = bindInfo();
        assertTrue(info.isBound());
        assertEquals("player@mail.test", info.getEmail());
        // After the bind request the verifier token is cleared from storage.
        assertEquals("", AccountSecurityVerifierStorage.INSTANCE.getVerifierToken());
    }

    @Test
    public void wrongOtpFailsWithTheServersError() {
        String otp = otp(EMAIL, "player@mail.test");
        // One more than the sent OTP, wrapped and padded to six digits, always differs from it:
        // 999999 becomes 000000 and 012345 becomes 012346.
        String wrong = String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000);
        Result result = call(cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity, wrong, EMAIL, cb));
        assertFails(GGErrorCode.SECURITY_VERIFIER_OTP_INVALID, result);
        // The server's error text is passed through as the result message.
        assertEquals("error_otp", result.getMessage());
    }

    @Test
    public void verifiedIdentityCreatesAndCancelsRequests() {
        bindEmail();
        // A wrong password is refused; the right one verifies identity and lets the unbind request
        // be created, which then shows as pending.
        assertFails(GGErrorCode.SECURITY_VERIFIER_PASSWORD_INVALID, call(cb ->
                AccountSecurityVerifierManager.verifyIdentityByPassword(activity, new Credential.Password("wrong-1"), cb)));
        assertTrue(call(cb -> AccountSecurityVerifierManager.verifyIdentityByPassword(activity,
                new Credential.Password("secret1"), cb)).isSuccess());
        assertTrue(call(cb -> AccountSecurityVerifierManager.createUnbindRequest(activity, cb)).isSuccess());
        assertEquals("unbind", bindInfo().getPendingRequest());
        assertTrue(call(cb -> AccountSecurityVerifierManager.cancelRequest(activity, cb)).isSuccess());
        assertEquals("", bindInfo().getPendingRequest());
        // Cancelling with nothing pending fails with SECURITY_VERIFIER_BIND_STATE.
        assertFails(GGErrorCode.SECURITY_VERIFIER_BIND_STATE, call(cb -> AccountSecurityVerifierManager.cancelRequest(activity, cb)));

        // With the lock period at 0, identity is verified by an email OTP and the phone passes its
        // bind OTP; the rebind then shows at once, with the phone in the bind info and the
        // identity token cleared.
        server.setLockPeriod(0);
        String emailOtp = otp(EMAIL, "player@mail.test");
        assertTrue(call(cb -> AccountSecurityVerifierManager.verifyIdentityByOTP(activity,
                new Credential.OTP(emailOtp), EMAIL, cb)).isSuccess());
        String phoneOtp = otp(PHONE, "+6591234567");
        assertTrue(call(cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity, phoneOtp, PHONE, cb)).isSuccess());
        assertTrue(call(cb -> AccountSecurityVerifierManager.createRebindRequest(activity, PHONE, cb)).isSuccess());
        assertEquals("+6591234567", bindInfo().getPhone());
        assertEquals("", AccountSecurityVerifierStorage.INSTANCE.getIdentityToken());
    }

    @Test
    public void swapLogsTheBoundAccountIn() {
        bindEmail();
        String boundOpenId = GGLoginSession.getCurrentSession().getOpenId();
        // Logging in with another provider gives a different open ID, so the swap has another
        // account to move to.
        GGLoginSession other = login(GGLoginSession.SessionProvider.GARENA);
        assertFalse(boundOpenId.equals(other.getOpenId()));

        // The swap OTP goes to the email bound earlier, and verifying it names the bound account's
        // open ID.
        assertTrue(call(cb -> AccountSecurityVerifierManager.getSwapAccountOTP(activity, "", null, EMAIL, cb)).isSuccess());
        String otp = server.lastOtp("player@mail.test");
        Result<SwapTokenInfo> swap = (Result<SwapTokenInfo>) call(cb -> AccountSecurityVerifierManager.verifySwapOTP(activity, otp, EMAIL, cb));
        assertEquals(boundOpenId, swap.getValue().getOpenId());
        Host.Sessions sessions = new Host.Sessions();
        // onSwapComplete logs that account in and reports a session with its open ID.
        AccountSecurityVerifierManager.onSwapComplete(activity, sessions);
        GGLoginSession swapped = sessions.awaitDone();
        assertEquals(SessionStatus.TOKEN_AVAILABLE, swapped.getSessionStatus());
        assertEquals(boundOpenId, swapped.getOpenId());

        // The session swapped from has given up its token.
        Host.Sessions again = new Host.Sessions();
        AccountSecurityVerifierManager.onSwapComplete(activity, again);
        assertEquals(GGErrorCode.ERROR_TOKEN_SESSION.getCode(), again.awaitDone().getErrorCode());
    }

    @Test
    public void callsNeedAValidSession() {
        // A revoked token gives ERROR_TOKEN_SESSION; with no session at all the error is
        // GOP_ERROR_TOKEN instead.
        server.revoke(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(), true);
        assertFails(GGErrorCode.ERROR_TOKEN_SESSION, call(cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb)));
        GGLoginSession.clearSession(null);
        assertFails(GGErrorCode.GOP_ERROR_TOKEN, call(cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb)));
    }

    @Test
    public void invalidInputFailsBeforeAnyRequest() {
        // Each case is refused with ERROR_IN_PARAMS: an empty OTP, an email without an @, and a
        // malformed phone number.
        assertFails(GGErrorCode.ERROR_IN_PARAMS, call(cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity, "", EMAIL, cb)));
        assertFails(GGErrorCode.ERROR_IN_PARAMS, call(cb -> AccountSecurityVerifierManager.getBindAccountOTP(activity, "", null,
                new OTPRecipient.EmailOTPRecipient("player.mail.test"), cb)));
        assertFails(GGErrorCode.ERROR_IN_PARAMS, call(cb -> AccountSecurityVerifierManager.verifySwapOTP(activity, "123456",
                new OTPRecipient.PhoneOTPRecipient("12-34"), cb)));
        // Storage was reset in setup, so there is no verifier token yet; once one is set, the
        // password "short" is refused instead, while "secret1" passes elsewhere.
        assertFails(GGErrorCode.ERROR_IN_PARAMS, call(cb -> AccountSecurityVerifierManager.createBindRequest(activity, EMAIL, "secret1", cb)));
        AccountSecurityVerifierStorage.INSTANCE.setVerifierToken("token");
        assertFails(GGErrorCode.ERROR_IN_PARAMS, call(cb -> AccountSecurityVerifierManager.createBindRequest(activity, EMAIL, "short", cb)));
        // No identity was verified, so unbind is refused too.
        assertFails(GGErrorCode.ERROR_IN_PARAMS, call(cb -> AccountSecurityVerifierManager.createUnbindRequest(activity, cb)));
        // Removing the ApplicationId meta-data from the app's package info makes even getBindInfo
        // fail with ERROR_IN_PARAMS.
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.zalsabex.sdk.ApplicationId");
        assertFails(GGErrorCode.ERROR_IN_PARAMS, call(cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb)));
    }
}
