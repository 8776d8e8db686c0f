/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package co.ixbenia.sdk;

import android.util.Log;

public final class Logger {
    private static final String TAG = "IxbeNiaSDK";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
