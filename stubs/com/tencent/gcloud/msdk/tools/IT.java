/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, doing their work for real: the config is read from the app's
 * MSDKConfig.ini asset, bitmaps are decoded from their path, results go to the observer that the
 * host's caller registers. See the README.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class IT {
    /** The config file the app ships in its assets; lines "KEY = value", debug keys under "[debug]". */
    public static final String CONFIG_FILE = "MSDKConfig.ini";

    /** What the host's caller registers to get the plug-in's results. */
    public interface PluginRetObserver {
        void onPluginRet(int observerId, Object ret, String seqID);
    }

    private static final AtomicLong sequence = new AtomicLong();
    private static PluginRetObserver observer;
    private static Map<String, String> config;

    public static void setPluginRetObserver(PluginRetObserver retObserver) {
        observer = retObserver;
    }

    /** Hands a plug-in result to the registered observer; a login (109) or logout (108) also sets the login result. */
    public static void onPluginRetCallback(int observerId, Object ret, String seqID) {
        if (observerId == 109 && ret instanceof MSDKLoginPluginInfo) {
            MSDKLogin.setLoginRet((MSDKLoginPluginInfo) ret);
        } else if (observerId == 108) {
            MSDKLogin.setLoginRet(null);
        }
        if (observer != null) {
            observer.onPluginRet(observerId, ret, seqID);
        }
    }

    public static String createSequenceId() {
        return "seq-" + sequence.incrementAndGet();
    }

    public static void reportPlugin(String pluginVersion, String channel, String sdkVersion, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] plugin " + channel + " " + pluginVersion + ", sdk " + sdkVersion);
    }

    private static synchronized Map<String, String> config() {
        if (config == null) {
            config = new HashMap<>();
            String section = "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    MSDKPlatform.getActivity().getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    int split = line.indexOf('=');
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).trim() + ".";
                    } else if (split > 0 && !line.startsWith("#")) {
                        config.put(section + line.substring(0, split).trim(), line.substring(split + 1).trim());
                    }
                }
            } catch (IOException e) {
                MSDKLog.e("no " + CONFIG_FILE + ": " + e.getMessage());
            }
        }
        return config;
    }

    public static String getConfig(String key, String defaultValue) {
        String value = config().get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        return toBoolean(config().get(key), defaultValue);
    }

    public static boolean getDebugConfig(String key, boolean defaultValue) {
        return toBoolean(config().get("debug." + key), defaultValue);
    }

    private static boolean toBoolean(String value, boolean defaultValue) {
        return value == null ? defaultValue : value.equals("1") || value.equalsIgnoreCase("true");
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNonEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** The string field of the JSON, or "" when it is missing or the JSON is not valid. */
    public static String getJsonString(String json, String key) {
        try {
            return isEmpty(json) ? "" : new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Decodes the image at the path, off the caller's thread; the map holds it under its path. */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String path) {
        new Thread(() -> {
            HashMap<String, Bitmap> bitmaps = new HashMap<>();
            Bitmap bitmap = isEmpty(path) ? null : BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                bitmaps.put(path, bitmap);
            }
            callback.onNotify(bitmaps);
        }).start();
    }

    /** The app's folder of that name, made if missing; null when it can't be made. */
    public static File getStoragePath(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        return folder.isDirectory() || folder.mkdirs() ? folder : null;
    }

    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "SUCCESS";
            case 2: return "CANCEL";
            case 3: return "SYSTEM_ERROR";
            case 4: return "NETWORK_ERROR";
            case 7: return "NOT_SUPPORT";
            case 10: return "NEED_LOGIN";
            case 11: return "INVALID_ARGUMENT";
            case 15: return "APP_NOT_INSTALL";
            case 9999: return "THIRD_ERROR";
            default: return "ERROR_" + retCode;
        }
    }
}
