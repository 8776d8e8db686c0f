package com.zalsabex.sdk.helper;

import android.util.Log;

/** The SDK's log; debug lines show only once GGPlatform.GGEnableDebugLog has been called. */
public final class BBLogger {
    private static final String TAG = "GGPlatform";
    private static volatile boolean debug;

    private BBLogger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
