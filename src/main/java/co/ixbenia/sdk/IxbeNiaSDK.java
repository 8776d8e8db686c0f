package co.ixbenia.sdk;

public final class IxbeNiaSDK {

    private IxbeNiaSDK() {
    }

    /**
     * What CaptchaActivity does on back once the captcha page has no history left.
     */
    public enum BackBehaviour {
        /** Broadcasts result 0 and closes the captcha screen. */
        GO_BACK,
        /** Moves the task to the background and keeps the captcha screen. */
        GO_BACKGROUND
    }
}
