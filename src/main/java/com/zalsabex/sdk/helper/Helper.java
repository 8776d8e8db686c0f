package com.zalsabex.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalsabex.sdk.GGPlatform;

public final class Helper {
    /** The app declares its platform app id as meta-data under this name. */
    public static final String APP_ID_META_DATA = "com.zalsabex.sdk.ApplicationId";

    private Helper() {
    }

    /** Seconds since the epoch, the unit of every token time. */
    public static long getTimeNow() {
        return System.currentTimeMillis() / 1000;
    }

    /** The meta-data value as a string (a numeric value in the manifest is read as its digits). */
    public static String getMetaDataString(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaDataAppId(Context context) {
        return getMetaDataString(context, APP_ID_META_DATA);
    }

    /** 0 when the app id is missing or not a number. */
    public static int getIntegerAppId(Context context) {
        try {
            return Integer.parseInt(getMetaDataAppId(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) GGPlatform.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Lets the window of the view shrink above the soft keyboard. */
    public static void adjustInputResize(Window window, View view) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static boolean isTablet() {
        return GGPlatform.getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
