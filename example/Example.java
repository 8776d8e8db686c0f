import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.ixbenia.sdk.CaptchaActivity;
import co.ixbenia.sdk.IxbeNiaSDK;
import co.ixbenia.sdk.JavascriptBridge;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The README's example: plays the host app under Robolectric (the Android host here) and prints
 * what each job gives back. Run it with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captchaScreen() {
        Application app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("  broadcast " + intent.getAction() + ": captcha_result="
                        + intent.getExtras().get("captcha_result") + " cookie=" + intent.getStringExtra("cookie"));
            }
        }, new IntentFilter("co.ixbenia.sdk.CAPTCHA_RESULT"));

        System.out.println("J1 captcha screen");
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
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        idle();
        JavascriptBridge bridge = (JavascriptBridge) page.getJavascriptInterface("android");
        System.out.println("  page reports the same cookie:");
        bridge.onCookie("ixbenia=first");
        idle();
        System.out.println("  page reports a solved cookie:");
        bridge.onCookie("ixbenia=solved");
        idle();
        System.out.println("  finishing: " + activity.isFinishing());

        CaptchaActivity second = Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();
        System.out.println("  back on a page without history (GO_BACK):");
        second.onBackPressed();
        idle();
        System.out.println("  finishing: " + second.isFinishing());
    }
}
