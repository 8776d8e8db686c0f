package com.zalsabex.sdk.facebook;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

public final class FBClient {
    private FBClient() {
    }

    /** Forgets the Facebook login of the app, if the Facebook SDK has been set up. */
    public static void clearSession(Context context) {
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
