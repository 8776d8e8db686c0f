package co.ixbenia.sdk;

import android.webkit.JavascriptInterface;

/**
 * Registered on the captcha page as "android"; the page calls android.onCookie(cookie) with the
 * cookie it got once the challenge is solved.
 */
public class JavascriptBridge {

    public interface CookieListener {
        void onCookie(String cookie);
    }

    private final CookieListener listener;

    public JavascriptBridge(CookieListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onCookie(String cookie) {
        listener.onCookie(cookie);
    }
}
