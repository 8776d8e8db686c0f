/*
 * Holds the SDK's global settings in static fields. The environment picks which manifest meta-data
 * entry getRootUrl reads, and the Facebook login permission list is kept until replaced.
 */
package com.zalsabex.sdk;

import com.zalsabex.sdk.helper.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SDKConstants {

    public enum GGEnvironment {
        TEST,
        PRODUCTION
    }

    /**
     * The platform's root URL is a setting of the app: the meta-data entry of this name plus the
     * environment, e.g. "com.zalsabex.sdk.RootUrl.PRODUCTION".
     */
    public static final String ROOT_URL_META_DATA = "com.zalsabex.sdk.RootUrl.";

    /**
     * Stays PRODUCTION until setEnvironment runs; getRootUrl reads it on every call, so a change
     * applies from the next call on.
     */
    private static GGEnvironment environment = GGEnvironment.PRODUCTION;
    private static List<String> facebookLoginPermissions = Collections.singletonList("public_profile");

    private SDKConstants() {
    }

    static void setEnvironment(GGEnvironment env) {
        environment = env;
    }

    public static String getRootUrl() {
        // With TEST the key is "com.zalsabex.sdk.RootUrl.TEST"; a missing entry gives "", so a
        // path appended to it has no host.
        String url = Helper.getMetaDataString(GGPlatform.getApplicationContext(), ROOT_URL_META_DATA + environment.name());
        return url == null ? "" : url;
    }

    public static void setFacebookLoginPermissions(List<String> permissions) {
        // Copies the list, so later changes to the caller's list don't reach this setting; a null
        // list throws.
        facebookLoginPermissions = new ArrayList<>(permissions);
    }

    public static List<String> getFacebookLoginPermissions() {
        return facebookLoginPermissions;
    }
}
