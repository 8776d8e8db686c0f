/*
 * Keeps one AuthToken as Gson JSON under a single key in a private preferences file. putToken
 * overwrites it, getToken parses it back, and removeToken deletes it. Writes use apply, so they
 * reach disk later, but reads in the same process see them at once.
 */
package com.zalsabex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.networking.HttpRequestTask;

/**
 * The app's store of the last login token; it outlives the process.
 */
public class SharedPrefStorage {
    private static final String FILE = "com.zalsabex.sdk.session";
    private static final String KEY_TOKEN = "auth_token";

    private final SharedPreferences preferences;

    private SharedPrefStorage(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SharedPrefStorage create() {
        return create(GGPlatform.getApplicationContext());
    }

    /**
     * Each call makes a new wrapper over the same file, so a token put through one instance is
     * read by any other.
     */
    public static SharedPrefStorage create(Context context) {
        return new SharedPrefStorage(context);
    }

    public void putToken(AuthToken token) {
        preferences.edit().putString(KEY_TOKEN, HttpRequestTask.GLOBAL_GSON.toJson(token)).apply();
    }

    public AuthToken getToken() {
        String json = preferences.getString(KEY_TOKEN, null);
        // null when nothing was stored or after removeToken.
        return json == null ? null : HttpRequestTask.GLOBAL_GSON.fromJson(json, AuthToken.class);
    }

    public void removeToken() {
        preferences.edit().remove(KEY_TOKEN).apply();
    }
}
