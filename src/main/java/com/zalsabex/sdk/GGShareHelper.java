package com.zalsabex.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.zalsabex.sdk.helper.Helper;
import com.garena.pay.android.GGErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands shared content to the target app: an Intent to that app's package, with a file attached
 * through GarenaFileProvider, then the report to the caller.
 */
final class GGShareHelper {
    static final String PLATFORM_APP = "com.garena.gas";
    static final String FACEBOOK_APP = "com.facebook.katana";
    static final String MESSENGER_APP = "com.facebook.orca";
    static final String LINE_APP = "jp.naver.line.android";
    /** Files shared go here first; the paths resource of GarenaFileProvider serves this folder. */
    static final String SHARE_FOLDER = "garena-share";

    interface Reporter {
        void report(int flag, String message, String target);
    }

    private GGShareHelper() {
    }

    /** The app of a platform type, null for one without an app. */
    static String appOf(int platform) {
        switch (GGLoginSession.SessionProvider.obtainFromPlatformType(platform)) {
            case GARENA:
                return PLATFORM_APP;
            case FACEBOOK:
                return FACEBOOK_APP;
            case LINE:
                return LINE_APP;
            default:
                return null;
        }
    }

    static Intent intent(String app, String type) {
        return new Intent(Intent.ACTION_SEND).setPackage(app).setType(type);
    }

    /**
     * On the main thread: attaches the file (the bytes as a PNG, or a copy of the file at path;
     * both null attach nothing), starts the target app and reports.
     */
    static void send(Activity activity, Intent intent, String path, byte[] data, Reporter reporter) {
        activity.runOnUiThread(() -> {
            String target = intent.getPackage();
            if (!Helper.isPackageInstalled(target, activity)) {
                reporter.report(GGErrorCode.APP_NOT_INSTALLED.getCode(), target + " is not installed", target);
                return;
            }
            try {
                if (path != null || data != null) {
                    File file = data != null ? save(activity, data) : copy(activity, new File(path));
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".garena.fileprovider", file))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                activity.startActivity(intent);
                reporter.report(GGErrorCode.SUCCESS.getCode(), "sent to " + target, target);
            } catch (IOException e) {
                reporter.report(GGErrorCode.ERROR_IN_PARAMS.getCode(), "can't attach the file: " + e.getMessage(), target);
            } catch (ActivityNotFoundException e) {
                reporter.report(GGErrorCode.APP_NOT_INSTALLED.getCode(), e.getMessage(), target);
            }
        });
    }

    private static File folder(Activity activity) throws IOException {
        File folder = new File(activity.getFilesDir(), SHARE_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can't make " + folder);
        }
        return folder;
    }

    private static File save(Activity activity, byte[] data) throws IOException {
        File file = new File(folder(activity), System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The file itself when it is in the share folder already, else a copy there. */
    private static File copy(Activity activity, File source) throws IOException {
        File folder = folder(activity);
        if (folder.equals(source.getParentFile())) {
            return source;
        }
        File file = new File(folder, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }
}
