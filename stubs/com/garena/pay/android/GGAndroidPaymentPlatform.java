/*
 * STAND-IN for the payment platform (a billing service): not rebuilt. It takes the result of a
 * purchase flow and always answers unpaid; nothing here can mark a purchase paid.
 */
package com.garena.pay.android;

import android.content.Intent;
import android.util.Log;

public class GGAndroidPaymentPlatform {
    public static final String UNPAID = "UNPAID";
    private static String lastResult;

    /** Takes the result of the purchase flow (request code 0x1232); the answer is always unpaid. */
    public static void onActivityResult(Intent data) {
        lastResult = UNPAID;
        Log.d("GGPayment", "purchase result " + data + ": " + UNPAID);
    }

    /** The answer to the last purchase result, or null when none came. */
    public static String getLastResult() {
        return lastResult;
    }
}
