/*
 * Tests the registration form flow: opening the form for a region, the web page it loads in a
 * dialog fragment, the calls the page makes through its JavaScript interface, and the single
 * result delivered to the callback. Each test logs in as a guest first, and the form URL carries
 * that session's token. open() returns the first result when one arrives before any dialog, and
 * null when the dialog was shown. page() checks the loaded URL and hands back the interface object
 * the page would call, so the tests can act as the page.
 */
package com.zalsabex.sdk.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;

import com.garena.android.model.Result;
import com.garena.pay.android.GGErrorCode;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.registration.model.RegistrationFormResult;
import com.zalsabex.sdk.widget.InternalWebView;
import com.zalsabex.sdk.widget.JsCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class UserRegistrationControllerTest {
    private PlatformServer server;
    private Activity activity;
    private GGLoginSession session;
    private final List<Result<RegistrationFormResult>> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        activity = Host.start(server);
        GGPlatform.initialize(new GGLoginSession.Builder(activity).setApplicationId(Host.APP_ID)
                .setApplicationKey(Host.APP_KEY).setSessionProvider(GGLoginSession.SessionProvider.GUEST).build());
        Host.Sessions sessions = new Host.Sessions();
        GGPlatform.login(activity, sessions);
        session = sessions.awaitDone();
    }

    @After
    public void stop() {
        // A form left open by a test is closed before the server stops.
        UserRegistrationController.closeForm();
        server.stop();
    }

    private Result<RegistrationFormResult> open(String region) {
        UserRegistrationController.openForm(activity, region, "en_US", results::add);
        // Waits for whichever comes first, a result or the dialog; results is shared by every open
        // in a test, which is why some tests clear it.
        Host.await(() -> !results.isEmpty() || dialog() != null);
        return results.isEmpty() ? null : results.get(0);
    }

    private Fragment dialog() {
        return activity.getFragmentManager().findFragmentByTag("UserRegistrationDialog");
    }

    private InternalWebView web() {
        // The web view is the first child of the dialog's view.
        return (InternalWebView) ((ViewGroup) dialog().getView()).getChildAt(0);
    }

    private RegistrationFormJsInterface page() {
        InternalWebView web = web();
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the session's current token, the region upper-cased (open("th") still
        // gives TH) and the locale passed to openForm.
        assertEquals(server.rootUrl() + "/registration/form?access_token=" + session.getTokenValue().getAuthToken()
                + "&region=TH&app_id=100067&locale=en_US", url);
        return (RegistrationFormJsInterface) shadowOf(web).getJavascriptInterface("msdkRegistrationForm");
    }

    @Test
    public void formShowsThePageAndReportsItsExit() {
        assertNull(open("th"));
        RegistrationFormJsInterface page = page();
        // The page asks for the requirement with a callback ID and a function name; the answer is
        // evaluated as a call of that function with the ID and the requirement JSON.
        page.getRequirement("7", "onRequirement");
        Host.await(() -> shadowOf(web()).getLastEvaluatedJavascript() != null);
        String js = shadowOf(web()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("onRequirement('7', '{\"game\":{\"is_required\":true,\"game_min_age\":18,"
                + "\"government_min_age\":20,\"is_skippable\":true},\"user\":{\"has_skipped\":false,\"has_identified\":false}}')"));

        // An exit without error and with identified true closes the dialog and reports one result,
        // whose minimum age 18 matches game_min_age in the requirement.
        page.onExit(false, true, "");
        Host.await(() -> !results.isEmpty());
        RegistrationFormResult result = results.get(0).getValue();
        assertTrue(result.getHasIdentified());
        assertFalse(result.getHasSkipped());
        assertTrue(result.getWasFormDisplayed());
        assertEquals(18, result.getGameMinAge());
        assertNull(dialog());
    }

    @Test
    public void pageErrorGivesJavascriptError() {
        open("TH");
        // An exit with the error flag set gives JAVASCRIPT_ERROR carrying the page's message.
        page().onExit(true, false, "form failed");
        Host.await(() -> !results.isEmpty());
        assertEquals(GGErrorCode.JAVASCRIPT_ERROR, results.get(0).getErrorCode());
        assertEquals("form failed", results.get(0).getMessage());
    }

    @Test
    public void identifiedUserGetsTheResultWithoutTheForm() {
        // Once the server marks the user identified for the region, the result arrives without a
        // dialog and says the form was not displayed.
        server.markIdentified(session.getOpenId(), "TH");
        RegistrationFormResult result = open("TH").getValue();
        assertTrue(result.getHasIdentified());
        assertFalse(result.getWasFormDisplayed());
        assertNull(dialog());
    }

    @Test
    public void unsupportedRegionOrNoSessionFails() {
        assertEquals(GGErrorCode.UNSUPPORTED_API, open("SG").getErrorCode());
        // Cleared so that open reads this call's result and not the first one.
        results.clear();
        GGLoginSession.clearSession(null);
        assertEquals(GGErrorCode.GOP_ERROR_TOKEN, open("TH").getErrorCode());
    }

    @Test
    public void aSecondFormIsRefusedAndTheFirstCanStillBeClosed() {
        // This form's callback must never run, even when the form is closed before it shows; a
        // second open meanwhile is refused with UNKNOWN_ERROR.
        UserRegistrationController.openForm(activity, "TH", "en_US", r -> fail("closed before it was shown"));
        assertEquals(GGErrorCode.UNKNOWN_ERROR, open("TH").getErrorCode());
        UserRegistrationController.closeForm();
        // Waits a full second so that a late dialog would have time to appear.
        long end = System.currentTimeMillis() + 1000;
        Host.await(() -> System.currentTimeMillis() > end);
        assertNull(dialog());
    }

    @Test
    public void aFormStaysOpenAcrossARotation() {
        ActivityController<Activity> rotating = Robolectric.buildActivity(Activity.class).setup();
        // Uses its own activity controller so that the activity can be recreated; the field is
        // switched to the recreated activity so that dialog() and page() look there.
        activity = rotating.get();
        assertNull(open("TH"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity = rotating.configurationChange(landscape).get();
        // Idling the main looper lets the recreation finish before the page is looked up; the form
        // must survive it and report exactly one result.
        shadowOf(Looper.getMainLooper()).idle();
        page().onExit(false, true, "");
        Host.await(() -> !results.isEmpty());
        assertEquals(1, results.size());
        assertTrue(results.get(0).getValue().getHasIdentified());
    }

    @Test
    public void aFormThatCannotBeShownFails() {
        // A finished activity cannot show the dialog, so the open fails with ERROR.
        activity.finish();
        assertEquals(GGErrorCode.ERROR, open("TH").getErrorCode());
    }

    @Test
    public void pageResultsKeepTheirLineBreaksEscaped() {
        InternalWebView web = new InternalWebView(activity);
        // The carriage return and line feed in a result must reach the evaluated script as the
        // escapes \r\n, which keeps the string literal on one line.
        new JsCallback(web, "onResult", "1").onResult("line one\r\nline two", null);
        Host.await(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("onResult('1', 'line one\\r\\nline two');"));
    }

    @Test
    public void closeFormDismissesTheForm() {
        open("TH");
        UserRegistrationController.closeForm();
        Host.await(() -> dialog() == null);
        // Closing removes the dialog and reports exactly one result.
        assertEquals(1, results.size());
    }
}
