/*
 * Checks with Robolectric how CaptchaActivity reports a captcha. Each outcome arrives as a local
 * broadcast on the CAPTCHA_RESULT action, and the receiver that listen registers before every test
 * collects it. start launches the activity with the challenge URL, an old cookie, extra cookie
 * headers, the SFCC flag and a back behaviour. Tests then drive its WebView through the shadow and
 * through the bridge it registers as "android", and read broadcasts through received.
 */
package co.ixbenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptchaActivityTest {
    private static final String URL = "https://captcha.example.test/challenge";
    /**
     * Holds broadcasts in order of delivery; JUnit makes a new test instance, and so a new list,
     * for each test.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("co.ixbenia.sdk.CAPTCHA_RESULT"));
    }

    private ActivityController<CaptchaActivity> start(boolean isSfcc, IxbeNiaSDK.BackBehaviour back) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptchaActivity.class)
                .putExtra("captcha_url", URL)
                .putExtra("cookie", "ixbenia=old")
                .putStringArrayListExtra("cookieHeaders", new ArrayList<>(Arrays.asList("session=abc")))
                .putExtra("isSfcc", isSfcc)
                .putExtra("backBehaviour", back);
        // setup runs the activity through resume and makes it visible, so the page is loaded and
        // the bridge registered before a test touches them.
        return Robolectric.buildActivity(CaptchaActivity.class, intent).setup();
    }

    private static ShadowWebView web(CaptchaActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.captcha_view));
    }

    private List<Intent> received() {
        // LocalBroadcastManager delivers on the main looper, so queued broadcasts only reach
        // results once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void solvedCookieIsBroadcastAndClosesTheScreen() {
        CaptchaActivity activity = start(false, IxbeNiaSDK.BackBehaviour.GO_BACK).get();
        assertEquals(URL, web(activity).getLastLoadedUrl());
        // Before the page loads, the cookie extra and each cookieHeaders entry must be set in
        // CookieManager for the challenge URL.
        String cookies = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookies, cookies.contains("ixbenia=old") && cookies.contains("session=abc"));

        ((JavascriptBridge) web(activity).getJavascriptInterface("android")).onCookie("ixbenia=new");

        Intent result = received().get(0);
        // -1 is Activity.RESULT_OK; the default 0 would show that the extra is missing.
        assertEquals(-1, result.getIntExtra("captcha_result", 0));
        assertEquals("ixbenia=new", result.getStringExtra("cookie"));
        assertEquals(URL, result.getStringExtra("captcha_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameOrForeignCookieIsIgnored() {
        CaptchaActivity activity = start(false, IxbeNiaSDK.BackBehaviour.GO_BACK).get();
        JavascriptBridge bridge = (JavascriptBridge) web(activity).getJavascriptInterface("android");
        // The cookie value passed in, a cookie of another name and an empty string each leave the
        // screen open and send nothing.
        bridge.onCookie("ixbenia=old");
        bridge.onCookie("other=new");
        bridge.onCookie("");
        assertTrue(received().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishedPageBroadcastsOneButNoResultWithSfcc() {
        CaptchaActivity activity = start(false, IxbeNiaSDK.BackBehaviour.GO_BACK).get();
        WebView view = activity.findViewById(R.id.captcha_view);
        web(activity).getWebViewClient().onPageFinished(view, URL);
        assertEquals(1, received().get(0).getIntExtra("captcha_result", 0));

        // This is a second activity in the same test, so its broadcast is the second entry; with
        // isSfcc the broadcast is still sent but has no captcha_result.
        CaptchaActivity sfcc = start(true, IxbeNiaSDK.BackBehaviour.GO_BACK).get();
        WebView sfccView = sfcc.findViewById(R.id.captcha_view);
        web(sfcc).getWebViewClient().onPageFinished(sfccView, URL);
        assertFalse(received().get(1).hasExtra("captcha_result"));
    }

    @Test
    public void pauseBroadcastsZero() {
        start(false, IxbeNiaSDK.BackBehaviour.GO_BACKGROUND).pause();
        Intent result = received().get(0);
        // The default -1 makes sure 0 was really sent and is not just the fallback.
        assertEquals(0, result.getIntExtra("captcha_result", -1));
        assertEquals(URL, result.getStringExtra("captcha_url"));
    }

    @Test
    public void backWalksHistoryThenAppliesBehaviour() {
        CaptchaActivity goBack = start(false, IxbeNiaSDK.BackBehaviour.GO_BACK).get();
        // With history, back steps the page back once and sends nothing.
        web(goBack).setCanGoBack(true);
        goBack.onBackPressed();
        assertEquals(1, web(goBack).getGoBackInvocations());
        assertTrue(received().isEmpty());

        // Without history, GO_BACK reports 0 and finishes, while GO_BACKGROUND moves the task back
        // and keeps the activity alive.
        web(goBack).setCanGoBack(false);
        goBack.onBackPressed();
        assertEquals(0, received().get(0).getIntExtra("captcha_result", -1));
        assertTrue(goBack.isFinishing());

        CaptchaActivity background = start(false, IxbeNiaSDK.BackBehaviour.GO_BACKGROUND).get();
        web(background).setCanGoBack(false);
        background.onBackPressed();
        assertTrue(shadowOf(background).isTaskMovedToBack());
        assertFalse(background.isFinishing());
    }
}
