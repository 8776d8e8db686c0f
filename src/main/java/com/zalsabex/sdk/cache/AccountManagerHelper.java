package com.zalsabex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsabex.sdk.GGPlatform;

/**
 * Keeps the guest account of this device (its numeric uid and password); logging out leaves it,
 * so the same guest comes back.
 */
public class AccountManagerHelper {
    private static final String FILE = "com.zalsabex.sdk.accounts";
    private static final String KEY_UID = "guest_uid";
    private static final String KEY_PASSWORD = "guest_password";

    private final SharedPreferences preferences;

    private AccountManagerHelper(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static AccountManagerHelper getInstance() {
        return new AccountManagerHelper(GGPlatform.getApplicationContext());
    }

    public String getGuestUID() {
        return preferences.getString(KEY_UID, "");
    }

    public String getGuestPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    /** @throws NumberFormatException when the uid is not a number */
    public void putGuestInfo(String uid, String password) {
        preferences.edit()
                .putString(KEY_UID, String.valueOf(Long.parseLong(uid)))
                .putString(KEY_PASSWORD, password)
                .apply();
    }
}
