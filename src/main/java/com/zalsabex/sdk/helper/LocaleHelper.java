/*
 * Reads the JVM default locale on every call, so a change to it shows on the next call.
 */
package com.zalsabex.sdk.helper;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /** The device's ISO 3166-1 country code, e.g. "US". */
    public static String getDefaultDeviceCountry() {
        // Empty when the default locale has no country.
        return Locale.getDefault().getCountry();
    }
}
