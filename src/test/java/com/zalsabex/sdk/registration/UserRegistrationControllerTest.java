package com.zalsabex.sdk.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.ViewGroup;

import com.garena.android.model.Result;
import com.garena.pay.android.GGErrorCode;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.registration.model.RegistrationFormResult;
import com.zalsabex.sdk.widget.InternalWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        UserRegistrationController.closeForm();
        server.stop();
    }

    private Result<RegistrationFormResult> open(String region) {
        UserRegistrationController.openForm(activity, region, "en_US", results::add);
        Host.await(() -> !results.isEmpty() || dialog() != null);
        return results.isEmpty() ? null : results.get(0);
    }

    private Fragment dialog() {
        return activity.getFragmentManager().findFragmentByTag("UserRegistrationDialog");
    }

    private RegistrationFormJsInterface page() {
        InternalWebView web = (InternalWebView) ((ViewGroup) dialog().getView()).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.rootUrl() + "/registration/form?access_token=" + session.getTokenValue().getAuthToken()
                + "&region=TH&app_id=100067&locale=en_US", url);
        return (RegistrationFormJsInterface) shadowOf(web).getJavascriptInterface("msdkRegistrationForm");
    }

    @Test
    public void formShowsThePageAndReportsItsExit() {
        assertNull(open("th"));
        RegistrationFormJsInterface page = page();
        page.getRequirement("7", "onRequirement");
        Host.await(() -> shadowOf((InternalWebView) ((ViewGroup) dialog().getView()).getChildAt(0))
                .getLastEvaluatedJavascript() != null);
        String js = shadowOf((InternalWebView) ((ViewGroup) dialog().getView()).getChildAt(0)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("onRequirement('7', '{\"game\":{\"is_required\":true,\"game_min_age\":18,"
                + "\"government_min_age\":20,\"is_skippable\":true},\"user\":{\"has_skipped\":false,\"has_identified\":false}}')"));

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
        page().onExit(true, false, "form failed");
        Host.await(() -> !results.isEmpty());
        assertEquals(GGErrorCode.JAVASCRIPT_ERROR, results.get(0).getErrorCode());
        assertEquals("form failed", results.get(0).getMessage());
    }

    @Test
    public void identifiedUserGetsTheResultWithoutTheForm() {
        server.markIdentified(session.getOpenId(), "TH");
        RegistrationFormResult result = open("TH").getValue();
        assertTrue(result.getHasIdentified());
        assertFalse(result.getWasFormDisplayed());
        assertNull(dialog());
    }

    @Test
    public void unsupportedRegionOrNoSessionFails() {
        assertEquals(GGErrorCode.UNSUPPORTED_API, open("SG").getErrorCode());
        results.clear();
        GGLoginSession.clearSession(null);
        assertEquals(GGErrorCode.GOP_ERROR_TOKEN, open("TH").getErrorCode());
    }

    @Test
    public void closeFormDismissesTheForm() {
        open("TH");
        UserRegistrationController.closeForm();
        Host.await(() -> dialog() == null);
        assertEquals(1, results.size());
    }
}
