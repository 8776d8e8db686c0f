/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.api;

import android.app.Activity;

public class MSDKPlatform {
    private static Activity activity;

    /** The host calls this with its game activity before any plug-in runs. */
    public static void initialize(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
