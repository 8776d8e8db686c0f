/*
 * Shows a captcha page in a WebView and reports outcomes as local broadcasts with action
 * "co.ixbenia.sdk.CAPTCHA_RESULT". onCreate reads the cookie, extra cookie headers, SFCC flag, URL
 * and back behaviour from the launching intent, seeds CookieManager for that URL, then loads it
 * with JavaScript and a bridge named "android". A solved cookie from the bridge sends -1 with that
 * cookie and closes the activity. Leaving through back or pausing sends 0, and each finished page
 * load sends 1 unless isSfcc is set.
 */
package co.ixbenia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class CaptchaActivity extends Activity {

    /**
     * Static, so it is shared by every instance: each onCreate overwrites it from the intent, and
     * resultClient reads it on every page finish.
     */
    static public Boolean isSfcc = false;
    private WebView captchaView;
    private String captchaUrl;
    /**
     * The default is replaced in onCreate by the intent's "backBehaviour" extra.
     */
    private IxbeNiaSDK.BackBehaviour backBehaviour = IxbeNiaSDK.BackBehaviour.GO_BACKGROUND;

    private final WebViewClient resultClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Intent intent = new Intent();
            intent.setAction("co.ixbenia.sdk.CAPTCHA_RESULT");
            // With isSfcc set, the broadcast carries only the action and no captcha_result extra.
            if (!isSfcc) {
                intent.putExtra("captcha_result", 1);
            }
            LocalBroadcastManager.getInstance(CaptchaActivity.this).sendBroadcast(intent);
        }
    };

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and backBehaviour decides only once there is no
        // earlier page.
        if (captchaView.canGoBack()) {
            captchaView.goBack();
        } else {
            switch (backBehaviour) {
                case GO_BACKGROUND:
                    // The task moves behind others while this activity stays alive and unfinished.
                    moveTaskToBack(true);
                    break;
                case GO_BACK:
                    try {
                        // Stopping the load and dropping resultClient before broadcasting 0 keeps
                        // a late page-finished broadcast from following it.
                        captchaView.stopLoading();
                        captchaView.setWebViewClient(null);
                        Intent noCaptcha = new Intent();
                        noCaptcha.setAction("co.ixbenia.sdk.CAPTCHA_RESULT");
                        noCaptcha.putExtra("captcha_result", 0);
                        noCaptcha.putExtra("captcha_url", this.captchaUrl);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(noCaptcha);
                    } catch (Exception ignored) {
                    } finally {
                        // The finally block makes the activity finish even if the broadcast
                        // throws.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String ixbeniaCookie = intent.getStringExtra("cookie");
        ArrayList<String> cookieHeaders = intent.getStringArrayListExtra("cookieHeaders");
        isSfcc = intent.getBooleanExtra("isSfcc", false);
        this.captchaUrl = intent.getStringExtra("captcha_url");

        // allowThreadDiskWrites returns the previous policy, and the finally block restores it, so
        // disk writes are allowed only while the layout inflates.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        backBehaviour = (IxbeNiaSDK.BackBehaviour) intent.getSerializableExtra("backBehaviour");

        try {
            setContentView(R.layout.activity_captcha);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Add cookie in webview
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setCookie(captchaUrl, ixbeniaCookie);

        // The extra cookies are set for the same URL after the main cookie, in list order.
        if (cookieHeaders != null && cookieHeaders.size() > 0) {
            for (String cookie : cookieHeaders) {
                CookieManager.getInstance().setCookie(captchaUrl, cookie);
            }
        }

        captchaView = findViewById(R.id.captcha_view);
        // The client and JavaScript are set before loadUrl so the first page load already reports
        // through resultClient.
        captchaView.setWebViewClient(resultClient);
        captchaView.setWebChromeClient(new WebChromeClient());
        captchaView.getSettings().setJavaScriptEnabled(true);

        // Load captcha page
        captchaView.loadUrl(captchaUrl);
        Logger.log("Loading captcha url: " + captchaUrl);

        // Page script calls this bridge with a cookie, and the lambda broadcasts -1 and finishes
        // only when the check below passes.
        captchaView.addJavascriptInterface(new JavascriptBridge(cookie -> {
            Logger.log("Captcha challenge resolved and got cookie: " + cookie);

            // Only a non-empty cookie that differs from the one passed in and starts with
            // "ixbenia=" counts as solved. The same cookie reported again does not close the
            // activity.
            if (!cookie.isEmpty() && !ixbeniaCookie.equals(cookie) && cookie.startsWith("ixbenia=")) {
                Intent resultIntent = new Intent();
                resultIntent.setAction("co.ixbenia.sdk.CAPTCHA_RESULT");
                resultIntent.putExtra("captcha_result", -1);
                resultIntent.putExtra("cookie", cookie);
                resultIntent.putExtra("captcha_url", captchaUrl);
                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
                finish();
            }
        }), "android");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // finish() also leads here, so a -1 or back-button result is followed by a second
        // broadcast with result 0 for the same URL.
        ResponseHandler.resetHandlingResponseInProgress();
        Intent intent = new Intent();
        intent.setAction("co.ixbenia.sdk.CAPTCHA_RESULT");
        intent.putExtra("captcha_result", 0);
        intent.putExtra("captcha_url", captchaUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
