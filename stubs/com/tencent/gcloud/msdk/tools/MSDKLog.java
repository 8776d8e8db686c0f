/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

public class MSDKLog {
    private static final String TAG = "MSDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
