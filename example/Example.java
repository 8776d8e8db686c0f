/*
 * Drives the SDK classes as a host app would, under Robolectric, and prints what each call gives
 * back. main runs the JUnit tests in name order. Most tests start a new PlatformServer through
 * startHost and keep it in the static server field, so later steps can read OTPs from it or change
 * it. SDK callbacks land in one-element arrays or in the shared pluginResults list, and await
 * pumps the main looper until they arrive. Sign-in pages are driven by taking the started intent
 * from the Robolectric shadow, building that activity, clicking a button and handing its result
 * back by hand.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.ixbenia.sdk.CaptchaActivity;
import co.ixbenia.sdk.IxbeNiaSDK;
import co.ixbenia.sdk.JavascriptBridge;
import com.garena.pay.android.GGAndroidPaymentPlatform;
import com.garena.pay.android.GGErrorCode;
import com.garena.android.model.Result;
import com.zalsabex.sdk.AccountSecurityVerifierManager;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.account.security.model.Credential;
import com.zalsabex.sdk.account.security.model.OTPRecipient;
import com.zalsabex.sdk.registration.RegistrationFormJsInterface;
import com.zalsabex.sdk.registration.UserRegistrationController;
import com.zalsabex.sdk.registration.model.RegistrationFormResult;
import com.zalsabex.sdk.widget.InternalWebView;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SessionStatus;
import com.tencent.gcloud.msdk.GarenaLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.friend.GarenaFriend;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.login.GarenaLogin;
import com.tencent.gcloud.msdk.tools.IT;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.PlatformServer;
import standin.SignInActivity;
import testhost.Host;

/**
 * The README's example: plays the host app under Robolectric (the Android host here) and prints
 * what each job gives back. Run it with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Example {

    /**
     * JUnitCore honours the RunWith annotation, so each test still runs under Robolectric when
     * started from main; the exit code is 0 only when every test passed, so a script can check it.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Main-thread work that the SDK posts, such as callbacks, runs when this idles the main
     * looper, which is why the waiting helpers call it in a loop.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; says so when it gives up after 15 seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 3000 rounds of 5 ms sleep give the 15 s limit (3000 × 5 ms = 15000 ms); the sleep lets
        // work on other threads move on between idles, and only sleep time counts, so a slow idle
        // makes the real wait longer.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(5);
        }
        // Giving up does not throw: the caller goes on, and any value it captured may still be
        // null or in its last state.
        if (!done.getAsBoolean()) {
            System.out.println("    (gave up waiting after 15 s)");
        }
    }

    /**
     * Replaced on each startHost call and read by later steps of the same test (lastOtp,
     * setLockPeriod, markIdentified, revoke, stop).
     */
    static PlatformServer server;

    /**
     * The host's set-up: the app's settings (its platform app id and the root URL, pointed at the
     * server stand-in), the Facebook SDK, an activity, and GGPlatform started on it.
     */
    static Activity startHost() throws Exception {
        return startHost(Activity.class);
    }

    /**
     * The server is started first because Host.start takes it; the class parameter lets startGame
     * get a GameActivity back with its own onActivityResult.
     */
    static <T extends Activity> T startHost(Class<T> activityClass) throws Exception {
        server = PlatformServer.start();
        return Host.start(server, activityClass);
    }

    /**
     * Error sessions show the status and the error name, so an int code with no constant prints
     * UNKNOWN_ERROR; other sessions show open id and auth token, which assumes a non-error session
     * has a token value.
     */
    static String describe(GGLoginSession session) {
        return session.getSessionStatus() + (session.getSessionStatus().isError()
                ? " " + GGErrorCode.getErrorStringFromCode(session.getErrorCode())
                : " open_id=" + session.getOpenId() + " token=" + session.getTokenValue().getAuthToken());
    }

    /** GGPlatform.login on the current session; gives the session once it is no longer OPENING. */
    static GGLoginSession login(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda store the session; the callback can report an
        // OPENING session before the final one, each call overwrites the slot, and the wait ends
        // once the stored session has left OPENING; the error argument is ignored.
        GGLoginSession[] last = new GGLoginSession[1];
        GGPlatform.login(activity, (session, e) -> last[0] = session);
        await(() -> last[0] != null && last[0].getSessionStatus() != SessionStatus.OPENING);
        return last[0];
    }

    /** A new start of the app: GGPlatform restores the stored login and logs in with it. */
    static GGLoginSession restart(Activity activity) throws InterruptedException {
        GGPlatform.initialize(activity);
        // The stored login is printed before login runs, so the output shows what the new start
        // found before login used it.
        System.out.print("    stored login: " + GGPlatform.getLastLoginSession(activity) + ", login: ");
        GGLoginSession session = login(activity);
        System.out.println(describe(session));
        return session;
    }

    /** The game's activity: it hands its activity results to the plug-in's lifecycle observer. */
    public static class GameActivity extends Activity {
        /**
         * Must be set before any activity result arrives, since onActivityResult calls through it;
         * startGame sets it right after the activity is built.
         */
        GarenaLifeCycleObserver observer;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // super is not called: every result, whatever its request code, goes to the observer,
            // which is how results from signInPage reach the plug-in.
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared by all tests in the process and never cleared, so awaitPluginResult compares with the
     * size before the call instead of an absolute count.
     */
    static final List<Object> pluginResults = new ArrayList<>();

    /** Makes the call and waits for the plug-in result that it brings (printed by the observer). */
    static void awaitPluginResult(Runnable call) throws InterruptedException {
        int count = pluginResults.size();
        call.run();
        // Any new result ends the wait, not only one from this call; if the call reports none,
        // await gives up after 15 s.
        await(() -> pluginResults.size() > count);
    }

    /**
     * The tests pass 112 with login, 113 where they print bind, 111 with autoLogin and 117 with
     * logout; each params object gets a fresh sequence id from IT.
     */
    static MSDKLoginParams loginParams(int methodID, String subChannel) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = IT.createSequenceId();
        params.methodID = methodID;
        params.subChannel = subChannel;
        return params;
    }

    /** The sign-in page that the plug-in started: signs in or cancels; its result goes back to the game activity. */
    static void signInPage(GameActivity game, boolean signIn) {
        // Takes the next pending started-for-result intent off the shadow, so the plug-in call
        // must already have started the page; without one this is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The page is built from the exact intent the plug-in sent and taken through setup, so its
        // views and buttons exist before the click.
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        System.out.println("    sign-in page under request code " + started.requestCode + ": " + (signIn ? "Sign in" : "Cancel"));
        (signIn ? page.signIn : page.cancel).performClick();
        // The page and the game activity are not linked, so the result is handed over by hand
        // under the original request code; it lands in GameActivity.onActivityResult and from
        // there in the observer.
        shadowOf(game).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** The game's part: its activity and MSDKPlatform, an observer that prints every plug-in result, the lifecycle observer. */
    static GameActivity startGame() throws Exception {
        // MSDKPlatform is initialised and the result observer installed before the lifecycle
        // observer's onCreate, so anything onCreate reports is already printed and counted.
        GameActivity game = startHost(GameActivity.class);
        MSDKPlatform.initialize(game);
        IT.setPluginRetObserver((observerId, ret, seqID) -> {
            System.out.println("    plug-in result " + observerId + ": " + ret);
            // Every result is recorded, whatever its observer id or sequence id, so
            // awaitPluginResult counts them all.
            pluginResults.add(ret);
        });
        game.observer = new GarenaLifeCycleObserver();
        // onCreate gets a null saved state, as on a first start.
        game.observer.onCreate(null);
        return game;
    }

    /**
     * Feeds the lifecycle observer an activity result and two wake-up intents, then takes one
     * GarenaLogin through guest login, reuse of the stored session, a cancelled sign-in, an
     * unknown subChannel, two binds, auto login and logout.
     */
    @Test
    public void pluginLifecycleAndLogin() throws Exception {
        System.out.println("Plug-in lifecycle");
        GameActivity game = startGame();
        System.out.println("  onCreate: platform set up from " + IT.CONFIG_FILE);
        // The test reads GGAndroidPaymentPlatform.getLastResult right after, to show what the
        // result under request code 0x1232 reached.
        game.observer.onActivityResult(0x1232, Activity.RESULT_OK, new Intent());
        System.out.println("  result under 0x1232: payment stand-in answers " + GGAndroidPaymentPlatform.getLastResult());
        Bundle launch = new Bundle();
        launch.putString("com.garena.msdk.game_launch_media_tag", "invite-42");
        launch.putString("com.garena.msdk.game_launch_open_id", "friend-open-id");
        System.out.println("  wakeup intent with the launch bundle:");
        // The launch bundle, with a media tag and an open id, is nested under one extra key; the
        // next call sends an intent without that key to compare.
        game.observer.notifyReceiveIntent(new Intent().putExtra("com.garena.msdk.game_launch_bundle", launch));
        // The count is printed before the intent without the bundle is sent, so anything that call
        // reports shows after this line.
        System.out.println("  wakeup intent without it: " + pluginResults.size() + " result(s) so far");
        game.observer.notifyReceiveIntent(new Intent());

        System.out.println("Plug-in login");
        // All calls below go through this one instance, and the later ones run on the session the
        // earlier ones left.
        GarenaLogin login = new GarenaLogin(IT.createSequenceId());
        System.out.println("  login Guest:");
        awaitPluginResult(() -> login.login(loginParams(112, "Guest")));
        System.out.println("  login Guest again (the stored session is reused):");
        awaitPluginResult(() -> login.login(loginParams(112, "Guest")));
        System.out.println("  login Facebook:");
        // The sign-in page is acted on inside the same runnable, so the count is taken before both
        // the login and the page; the cancel's result comes back through the game activity.
        awaitPluginResult(() -> {
            login.login(loginParams(112, "Facebook"));
            signInPage(game, false);
        });
        System.out.println("  login with an unknown subChannel:");
        // Not wrapped in awaitPluginResult, so nothing waits here; a result reported during the
        // call is still printed and recorded.
        login.login(loginParams(112, "Myspace"));
        System.out.println("  bind (113) Guest on the guest session:");
        // Also not awaited; it binds the same subChannel the session was made with.
        login.login(loginParams(113, "Guest"));
        System.out.println("  bind (113) Facebook on the guest session:");
        awaitPluginResult(() -> {
            login.login(loginParams(113, "Facebook"));
            signInPage(game, true);
        });
        System.out.println("  autoLogin:");
        // autoLogin is awaited, so it must report a result or cost the full 15 s.
        awaitPluginResult(() -> login.autoLogin(loginParams(111, "Facebook")));
        MSDKBaseParams logout = loginParams(117, "Facebook");
        System.out.println("  logout Facebook, then logout:");
        login.logout(logout);
        // The same params object is reused: first with its subChannel set, then with the
        // subChannel cleared to null.
        logout.subChannel = null;
        login.logout(logout);
        System.out.println("  autoLogin after logout:");
        // Not awaited; runs after both logouts.
        login.autoLogin(loginParams(111, "Guest"));
        System.out.println("  isSetNoNeedLogoutBeforeAction 113: " + login.isSetNoNeedLogoutBeforeAction(113, "seq"));
    }

    /**
     * Fixed title, description and link; one image path fills image, thumb and media. extraJson
     * carries the subChannel and, in some calls, a caption or mediaTagName.
     */
    static MSDKFriendReqInfo friendReq(int type, String extraJson, String image) {
        MSDKFriendReqInfo req = new MSDKFriendReqInfo();
        req.type = type;
        req.title = "Join my squad";
        req.desc = "Room 42 is open";
        req.link = "https://game.example.test/room/42";
        req.imagePath = image;
        req.thumbPath = image;
        req.mediaPath = image;
        req.extraJson = extraJson;
        return req;
    }

    /** Shares or sends, waits for the plug-in's result, and shows what reached the target app. */
    static void shareOrSend(GameActivity game, GarenaFriend friend, boolean share, MSDKFriendReqInfo req)
            throws InterruptedException {
        System.out.println("  " + (share ? "share" : "sendMessage") + " type " + req.type + " " + req.extraJson + ":");
        // Each call gets a fresh sequence id and 900 as its last argument; a call that reports no
        // plug-in result costs the full 15 s wait.
        awaitPluginResult(() -> {
            if (share) {
                friend.share(req, IT.createSequenceId(), 900);
            } else {
                friend.sendMessage(req, IT.createSequenceId(), 900);
            }
        });
        // The next activity the game started, if any; when no app was launched, for example before
        // any target package is installed, this is null and nothing is printed.
        Intent sent = shadowOf(game).getNextStartedActivity();
        if (sent != null) {
            System.out.println("    reached " + sent.getPackage() + ": " + sent.getExtras());
        }
    }

    /**
     * Makes share and send calls across request types and subChannels, first with no target app
     * installed, then with the apps installed and a plug-in login, printing each result and what
     * intent reached an app.
     */
    @Test
    public void pluginShareAndSend() throws Exception {
        System.out.println("Plug-in share and send");
        GameActivity game = startGame();
        // A real 8×8 PNG is written into the cache directory, so every image path in the requests
        // points at an existing file.
        File picture = new File(game.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String image = picture.getAbsolutePath();
        GarenaFriend friend = new GarenaFriend(IT.createSequenceId());
        String facebook = "{\"subChannel\":\"Facebook\",\"caption\":\"Squad up\"}";
        String line = "{\"subChannel\":\"Line\"}";
        String garena = "{\"subChannel\":\"Garena\",\"mediaTagName\":\"room-42\",\"caption\":\"Squad up\"}";

        System.out.println("  (no target app installed)");
        shareOrSend(game, friend, true, friendReq(10001, line, image));
        shareOrSend(game, friend, false, friendReq(10002, facebook, image));
        // Registering the packages with the shadow package manager makes them show as installed;
        // the two calls above ran without them.
        for (String app : new String[] {"com.garena.gas", "com.facebook.katana", "com.facebook.orca", "jp.naver.line.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        System.out.println("  (the platform's app, Facebook, Messenger and LINE installed; logged in with Garena)");
        // A plug-in login (methodID 112) runs and is awaited before the calls below, so they run
        // with a session.
        awaitPluginResult(() -> new GarenaLogin(IT.createSequenceId()).login(loginParams(112, "Garena")));
        shareOrSend(game, friend, true, friendReq(10001, facebook, image));
        shareOrSend(game, friend, true, friendReq(10002, facebook, image));
        shareOrSend(game, friend, true, friendReq(10005, facebook, image));
        shareOrSend(game, friend, true, friendReq(10001, line, image));
        shareOrSend(game, friend, true, friendReq(10002, line, image));
        shareOrSend(game, friend, false, friendReq(10000, garena, image));
        shareOrSend(game, friend, false, friendReq(10001, garena, image));
        shareOrSend(game, friend, false, friendReq(10002, garena, image));
        shareOrSend(game, friend, false, friendReq(10001, facebook, image));
        shareOrSend(game, friend, false, friendReq(10002, facebook, image));
        MSDKFriendReqInfo request = friendReq(10003, facebook, image);
        // user is set only on this 10003 send; the next call repeats the type without it, to
        // compare.
        request.user = "100004";
        shareOrSend(game, friend, false, request);
        shareOrSend(game, friend, false, friendReq(10003, facebook, image));
        shareOrSend(game, friend, false, friendReq(10001, line, image));
        // The first has no caption; the second uses a subChannel that appears nowhere else in the
        // test.
        shareOrSend(game, friend, true, friendReq(10001, "{\"subChannel\":\"Facebook\"}", image));
        shareOrSend(game, friend, true, friendReq(10001, "{\"subChannel\":\"GameFriends\"}", image));
        System.out.println("  sendToGameCenter, addFriend, queryFriends:");
        // These three are not awaited and nothing idles the looper after them, so only results
        // reported during the calls are printed.
        friend.sendToGameCenter(friendReq(10001, line, image), IT.createSequenceId(), 900);
        friend.addFriend(friendReq(10001, line, image), IT.createSequenceId(), 900);
        friend.queryFriends("Facebook", 0, 20, true, IT.createSequenceId(), "");
    }

    /** Makes an account security call, waits for its result and prints it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Result securityCall(String what, Consumer<GGPlatform.Callback> call) throws InterruptedException {
        // The callback type is raw, so its value is cast to Result here, hence the suppressed
        // warnings; a value of another type would throw ClassCastException inside the lambda.
        Result[] result = new Result[1];
        call.accept(r -> result[0] = (Result) r);
        // If no result comes within 15 s, null is printed and returned.
        await(() -> result[0] != null);
        System.out.println("  " + what + ": " + result[0]);
        return result[0];
    }

    /**
     * Takes the account security calls through the server: bind an e-mail with OTP and password,
     * unbind and cancel, then with lock period 0 rebind to a phone, and finally let a second
     * account swap to the phone-bound one.
     */
    @Test
    public void accountSecurityVerifier() throws Exception {
        System.out.println("Account security verifier");
        Activity activity = startHost();
        OTPRecipient email = new OTPRecipient.EmailOTPRecipient("player@mail.test");
        OTPRecipient phone = new OTPRecipient.PhoneOTPRecipient("+6591234567");
        // Runs before any initialize or login, to show the result without a session.
        securityCall("getBindInfo without a session", cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb));
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId("100067")
                .setApplicationKey("app-key").setSessionProvider(GGLoginSession.SessionProvider.GUEST).build());
        GGLoginSession guest = login(activity);
        System.out.println("  guest login: " + describe(guest));
        securityCall("getBindInfo", cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb));
        securityCall("getBindAccountOTP " + "player@mail.test",
                cb -> AccountSecurityVerifierManager.getBindAccountOTP(activity, "SG", null, email, cb));
        // The OTP is read back from the server, keyed by the recipient's address.
        String otp = server.lastOtp("player@mail.test");
        System.out.println("  (the server sent the OTP " + otp + ")");
        securityCall("verifyBindAccountOTP with an empty OTP", cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity, "", email, cb));
        // The wrong OTP is chosen to differ from the real one: 000000, or 111111 when the server
        // sent 000000.
        securityCall("verifyBindAccountOTP with a wrong OTP", cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity,
                otp.equals("000000") ? "111111" : "000000", email, cb));
        securityCall("verifyBindAccountOTP " + otp, cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity, otp, email, cb));
        securityCall("createBindRequest", cb -> AccountSecurityVerifierManager.createBindRequest(activity, email, "secret1", cb));
        securityCall("getBindInfo", cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb));
        securityCall("verifyIdentityByPassword", cb -> AccountSecurityVerifierManager.verifyIdentityByPassword(activity,
                new Credential.Password("secret1"), cb));
        securityCall("createUnbindRequest", cb -> AccountSecurityVerifierManager.createUnbindRequest(activity, cb));
        securityCall("getBindInfo", cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb));
        securityCall("cancelRequest", cb -> AccountSecurityVerifierManager.cancelRequest(activity, cb));
        securityCall("getBindInfo", cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb));
        System.out.println("  (requests take effect at once from now on)");
        server.setLockPeriod(0);
        securityCall("getBindAccountOTP to the bound e-mail", cb -> AccountSecurityVerifierManager.getBindAccountOTP(activity, "SG", null, email, cb));
        // Each lastOtp read comes right after the matching OTP request, so it gets the code for
        // that step.
        String identityOtp = server.lastOtp("player@mail.test");
        securityCall("verifyIdentityByOTP", cb -> AccountSecurityVerifierManager.verifyIdentityByOTP(activity,
                new Credential.OTP(identityOtp), email, cb));
        securityCall("getBindAccountOTP to the new phone", cb -> AccountSecurityVerifierManager.getBindAccountOTP(activity, "SG", null, phone, cb));
        String phoneOtp = server.lastOtp("+6591234567");
        securityCall("verifyBindAccountOTP", cb -> AccountSecurityVerifierManager.verifyBindAccountOTP(activity, phoneOtp, phone, cb));
        securityCall("createRebindRequest", cb -> AccountSecurityVerifierManager.createRebindRequest(activity, phone, cb));
        securityCall("getBindInfo", cb -> AccountSecurityVerifierManager.getBindInfo(activity, cb));

        // Initialising with another session provider logs in a second account; the guest session
        // from before is kept only to print its open id at the end.
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId("100067")
                .setApplicationKey("app-key").setSessionProvider(GGLoginSession.SessionProvider.GARENA).build());
        System.out.println("  another account logs in: " + describe(login(activity)));
        // The swap OTP request passes an empty region string, where the bind requests pass SG.
        securityCall("getSwapAccountOTP to the phone", cb -> AccountSecurityVerifierManager.getSwapAccountOTP(activity, "", null, phone, cb));
        String swapOtp = server.lastOtp("+6591234567");
        securityCall("verifySwapOTP", cb -> AccountSecurityVerifierManager.verifySwapOTP(activity, swapOtp, phone, cb));
        GGLoginSession[] swapped = new GGLoginSession[1];
        // onSwapComplete reports through a session callback like login, so it is awaited the same
        // way, until the session has left OPENING.
        AccountSecurityVerifierManager.onSwapComplete(activity, (session, e) -> swapped[0] = session);
        await(() -> swapped[0] != null && swapped[0].getSessionStatus() != SessionStatus.OPENING);
        System.out.println("  onSwapComplete: " + describe(swapped[0]) + " (the guest's open id: " + guest.getOpenId() + ")");
    }

    /** The form's web view, while the form is up. */
    static InternalWebView formPage(Activity activity) {
        // The dialog fragment is found by its tag; its web view is taken as the first child of the
        // fragment's root view, so another first child would fail the cast. Without the fragment
        // this gives null.
        Fragment form = activity.getFragmentManager().findFragmentByTag("UserRegistrationDialog");
        return form == null ? null : (InternalWebView) ((ViewGroup) form.getView()).getChildAt(0);
    }

    /**
     * Returns once the callback fires or the form is up, whichever comes first, so it serves calls
     * that answer at once and calls that show the form.
     */
    static void openForm(Activity activity, String region, List<Object> results) throws InterruptedException {
        int before = results.size();
        UserRegistrationController.openForm(activity, region, "en_US", result -> {
            // On success the value is a RegistrationFormResult, printed by the describe overload
            // below.
            System.out.println("    callback: " + result + (result.isSuccess() ? " " + describe(result.getValue()) : ""));
            results.add(result);
        });
        await(() -> results.size() > before || formPage(activity) != null);
    }

    static String describe(RegistrationFormResult result) {
        return "hasSkipped=" + result.getHasSkipped() + " hasIdentified=" + result.getHasIdentified()
                + " wasFormDisplayed=" + result.getWasFormDisplayed();
    }

    /**
     * Opens the registration form without a session, after a guest login in two regions, then
     * drives the page: a requirement query and an exit, an exit with an error, closeForm, and a
     * region the server marks as identified.
     */
    @Test
    public void userRegistrationForm() throws Exception {
        System.out.println("User registration form");
        Activity activity = startHost();
        List<Object> results = new ArrayList<>();
        System.out.println("  openForm TH without a session:");
        openForm(activity, "TH", results);
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId("100067")
                .setApplicationKey("app-key").setSessionProvider(GGLoginSession.SessionProvider.GUEST).build());
        GGLoginSession session = login(activity);
        System.out.println("  guest login: " + describe(session));
        System.out.println("  openForm SG:");
        openForm(activity, "SG", results);
        System.out.println("  openForm TH:");
        openForm(activity, "TH", results);
        // The second TH call left the form up, so the page is there to drive.
        InternalWebView page = formPage(activity);
        System.out.println("    dialog shows " + shadowOf(page).getLastLoadedUrl());
        // The object registered on the page under msdkRegistrationForm is called directly, as the
        // page's script would.
        RegistrationFormJsInterface form = (RegistrationFormJsInterface) shadowOf(page).getJavascriptInterface("msdkRegistrationForm");
        form.getRequirement("1", "onRequirement");
        // The answer comes back as JavaScript evaluated on the web view, so the test waits for
        // that instead of a callback.
        await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        System.out.println("    page calls msdkRegistrationForm.getRequirement, gets back: " + shadowOf(page).getLastEvaluatedJavascript());
        System.out.println("    page calls onExit(skipped=false, identified=true, '')");
        // The count is taken before onExit, so the wait ends on the callback that this exit
        // brings.
        int count = results.size();
        form.onExit(false, true, "");
        await(() -> results.size() > count);
        System.out.println("    form up: " + (formPage(activity) != null));
        System.out.println("  openForm TH, the page fails:");
        openForm(activity, "TH", results);
        int before = results.size();
        ((RegistrationFormJsInterface) shadowOf(formPage(activity)).getJavascriptInterface("msdkRegistrationForm"))
                .onExit(false, false, "camera unavailable");
        await(() -> results.size() > before);
        System.out.println("  openForm TH, then closeForm:");
        openForm(activity, "TH", results);
        UserRegistrationController.closeForm();
        // closeForm's effect is checked only after the main looper has run.
        idle();
        System.out.println("    form up: " + (formPage(activity) != null));
        // The server marks this session's open id as identified for TH, so the last call shows
        // openForm's answer in that case.
        server.markIdentified(session.getOpenId(), "TH");
        System.out.println("  openForm TH once the server has the user identified:");
        openForm(activity, "TH", results);
    }

    /**
     * Takes a guest token through refresh, keep, revoke and an unreachable server across restarts,
     * then cancels a login on a sign-in page and passes that result to handleActivityResult.
     */
    @Test
    public void sessionTokenCheck() throws Exception {
        System.out.println("Session token check");
        Activity activity = startHost();
        // Lifetime in seconds: 3600 is one hour; it is then raised to 7 × 24 × 3600 = 604800, a
        // week, for tokens issued later.
        server.setTokenLifetime(3600);
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId("100067")
                .setApplicationKey("app-key").setSessionProvider(GGLoginSession.SessionProvider.GUEST).build());
        System.out.println("  guest login (its token expires in an hour): " + describe(login(activity)));
        server.setTokenLifetime(7 * 24 * 3600);
        System.out.println("  next start, token near expiry, refreshed:");
        // session holds the token after this refresh; that token is the one revoked below.
        GGLoginSession session = restart(activity);
        System.out.println("  next start, token inspected and kept:");
        restart(activity);
        System.out.println("  server revokes the access token; next start refreshes once more:");
        // The boolean picks the revocation: false for the access token alone, true for the refresh
        // token as well, as the printed steps say.
        server.revoke(session.getTokenValue().getAuthToken(), false);
        // session is replaced with the token from this refresh, which the next revoke targets.
        session = restart(activity);
        System.out.println("  server revokes access and refresh token; next start drops the token:");
        server.revoke(session.getTokenValue().getAuthToken(), true);
        restart(activity);
        System.out.println("    stored login after that: " + GGPlatform.getLastLoginSession(activity));
        // A new guest login, since the previous restart dropped the stored token.
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId("100067")
                .setApplicationKey("app-key").setSessionProvider(GGLoginSession.SessionProvider.GUEST).build());
        System.out.println("  guest login again: " + describe(login(activity)));
        // The server stays stopped for the rest of the test.
        server.stop();
        System.out.println("  server unreachable; next start keeps the unexpired token:");
        restart(activity);
        System.out.println("    stored login after that: " + GGPlatform.getLastLoginSession(activity));

        System.out.println("  Facebook login, cancelled on the sign-in page:");
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId("100067")
                .setApplicationKey("app-key").setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK)
                .setRequestCode(56227).build());
        GGLoginSession[] last = new GGLoginSession[1];
        // last[0] is read right after login returns, so this relies on the callback having fired
        // during the call.
        GGPlatform.login(activity, (s, e) -> last[0] = s);
        System.out.println("    " + last[0].getSessionStatus());
        // The page is started under the request code set on the builder (56227).
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        System.out.println("    sign-in page up under request code " + started.requestCode + "; Cancel");
        page.cancel.performClick();
        // activity is a plain Activity with no onActivityResult override, so the page's result is
        // handed to GGPlatform.handleActivityResult directly.
        GGPlatform.handleActivityResult(activity, started.requestCode, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        System.out.println("    " + describe(last[0]));
    }

    /**
     * Runs the captcha activity on its own: no host or server is started.
     */
    @Test
    public void captchaScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity starts, so every result broadcast during the test is
        // printed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // captcha_result is read with get so that an extra of any type prints.
                System.out.println("  broadcast " + intent.getAction() + ": captcha_result="
                        + intent.getExtras().get("captcha_result") + " cookie=" + intent.getStringExtra("cookie"));
            }
        }, new IntentFilter("co.ixbenia.sdk.CAPTCHA_RESULT"));

        System.out.println("Captcha screen");
        // The extras give the page URL, the starting cookie, extra cookie headers, isSfcc off and
        // GO_BACK as the back behaviour.
        Intent intent = new Intent(app, CaptchaActivity.class)
                .putExtra("captcha_url", "https://captcha.example.test/")
                .putExtra("cookie", "ixbenia=first")
                .putStringArrayListExtra("cookieHeaders", new ArrayList<>(Arrays.asList("lang=en")))
                .putExtra("isSfcc", false)
                .putExtra("backBehaviour", IxbeNiaSDK.BackBehaviour.GO_BACK);
        CaptchaActivity activity = Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();
        WebView view = activity.findViewById(co.ixbenia.sdk.R.id.captcha_view);
        ShadowWebView page = shadowOf(view);
        System.out.println("  page loaded: " + page.getLastLoadedUrl() + " with cookies "
                + android.webkit.CookieManager.getInstance().getCookie("https://captcha.example.test/"));
        // onPageFinished is called by hand with the loaded URL, since the shadow web view loads
        // nothing.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        idle();
        // The object the activity registered as "android" is called directly, as the page's script
        // would.
        JavascriptBridge bridge = (JavascriptBridge) page.getJavascriptInterface("android");
        System.out.println("  page reports the same cookie:");
        // First the same cookie the intent carried, then a different one.
        bridge.onCookie("ixbenia=first");
        idle();
        System.out.println("  page reports a solved cookie:");
        bridge.onCookie("ixbenia=solved");
        idle();
        System.out.println("  finishing: " + activity.isFinishing());

        // The same intent builds a new activity whose page has no history, so back takes the
        // GO_BACK path.
        CaptchaActivity second = Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();
        System.out.println("  back on a page without history (GO_BACK):");
        second.onBackPressed();
        idle();
        System.out.println("  finishing: " + second.isFinishing());
    }
}
