package co.ixbenia.sdk;

/**
 * Tracks whether a captcha response is being handled; the captcha screen clears the flag when it
 * pauses, so the next blocked response may open it again.
 */
public final class ResponseHandler {
    private static volatile boolean handlingResponseInProgress;

    private ResponseHandler() {
    }

    public static void resetHandlingResponseInProgress() {
        handlingResponseInProgress = false;
    }
}
