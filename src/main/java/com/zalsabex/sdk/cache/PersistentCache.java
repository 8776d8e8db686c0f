package com.zalsabex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsabex.sdk.GGPlatform;

/**
 * Where earlier SDK versions kept the guest account; it is only read, so that
 * AccountManagerHelper can take the account over.
 */
public class PersistentCache {
    private static final String FILE = "com.zalsabex.sdk.persistent";

    private final SharedPreferences preferences;

    private PersistentCache(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static PersistentCache getInstance() {
        return new PersistentCache(GGPlatform.getApplicationContext());
    }

    public String getGuestUID() {
        return preferences.getString("guest_uid", "");
    }

    public String getGuestPassword() {
        return preferences.getString("guest_password", "");
    }
}
