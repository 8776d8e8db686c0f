/*
 * Sets up GGPlatform from MSDK config and supplies conversion helpers for login, images and links.
 * initialize skips all work once isInited is set. Otherwise, when MSDKPlatform has an activity, it
 * reports the plugin, initializes GGPlatform, then applies the app id, login title, environment,
 * debug log and app key read from config before marking itself done. Two switches map sub-channel
 * names to GGLoginSession providers and GGPlatform platform types to channel ids.
 * queryAndCompressBitmap chains IT.queryBitmap with a PNG encode on a worker thread, and
 * handleImageOnKitKat with getImagePath turns a picked image Uri into a file path.
 */
package com.tencent.gcloud.msdk.common;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.helper.Helper;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.common.GarenaConst.Channel;
import com.tencent.gcloud.msdk.common.GarenaConst.Config;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class GarenaUtil {

    /**
     * These hold the last values read by the getters below; initialize's summary log reads them
     * after the getters have run.
     */
    private static String mGarenaAppKey;
    private static String mGarenaAppId;
    /**
     * Set only at the end of a run that found an activity; an empty app id or key still counts as
     * initialized, so those are not retried.
     */
    private static boolean isInited;

    public static String getGarenaAppID() {
        // Re-reads config on every call; an unset key yields the empty default.
        mGarenaAppId = IT.getConfig(Config.MSDK_GARENA_APP_SDK_ASSIGN_ID, Config.MSDK_GARENA_DEFAULT_LOGIN_TITLE);
        return mGarenaAppId;
    }

    public static String getGarenaAppKey() {
        mGarenaAppKey = IT.getConfig(Config.MSDK_GARENA_APP_SDK_KEY, Config.MSDK_GARENA_DEFAULT_LOGIN_TITLE);
        return mGarenaAppKey;
    }

    public static void initialize(final String seqID) {
        if (!isInited) {
            // Without an activity nothing is set up and isInited stays false, so the next call,
            // e.g. from onCreate, tries again.
            if (MSDKPlatform.getActivity() != null) {
                String gasdkVersion = GGPlatform.GGGetSDKVersion();
                IT.reportPlugin("5.36.003", Channel.MSDK_GARENA_CHANNEL, gasdkVersion, seqID, null);

                GGPlatform.initialize(MSDKPlatform.getActivity());

                String garenaAppId = getGarenaAppID();

                // An empty id is logged and skipped, but setup continues.
                if (IT.isEmpty(garenaAppId)){
                    MSDKLog.e("[ " + seqID + "] config GARENA_APP_SDK_ASSIGN_ID is empty !");
                } else {
                    GGPlatform.setAppId(garenaAppId);
                }

                String loginTitle = IT.getConfig(Config.MSDK_GARENA_LOGIN_TITLE,
                        Config.MSDK_GARENA_DEFAULT_LOGIN_TITLE);

                if (!IT.isEmpty(loginTitle)) {
                    GGPlatform.setGarenaLoginTitle(loginTitle);
                }

                // The debug config picks the TEST environment; the debug log below needs both
                // flags, e.g. debug on with log off gives TEST without debug logging.
                boolean isDebug = IT.getDebugConfig(Config.MSDK_GARENA_DEBUG, false);
                GGPlatform.GGSetEnvironment(isDebug ? SDKConstants.GGEnvironment.TEST : SDKConstants.GGEnvironment.PRODUCTION);

                boolean debugLog = IT.getConfig(Config.MSDK_GARENA_DEBUG_LOG_ENABLE, false);

                if (isDebug && debugLog) {
                    MSDKLog.d("[ " + seqID + "] GARENA_DEBUG_LOG_ENABLE : " + debugLog);
                    GGPlatform.GGEnableDebugLog();
                }

                String appKey = getGarenaAppKey();

                if (IT.isEmpty(appKey)){
                    MSDKLog.e("[ " + seqID + "]config GARENA_APP_SDK_KEY is empty !");
                } else {
                    GGPlatform.setAppKey(appKey);
                }
                // The app key is masked as *** when set and shown as empty otherwise.
                MSDKLog.d("[ " + seqID + "] Garena app id " + mGarenaAppId + "isDebug : " + isDebug +
                        ", app key : " + (IT.isEmpty(mGarenaAppKey) ? "empty" : "***") + ", login title : " + loginTitle);
                isInited = true;
            } else {
                MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !!!");
            }
        }
    }

    /**
     * A switch on a String throws NullPointerException for a null channel. Names not listed here
     * (GameFriends, ZalsaBex, Email) fall through to the default branch.
     */
    public static GGLoginSession.SessionProvider getLoginPlatformByChannel(
            final String channel) {
        GGLoginSession.SessionProvider provider;
        // Matching is case-sensitive: "guest" does not match "Guest" and goes to the default
        // branch.
        switch (channel) {
            case Channel.MSDK_GARENA_SUB_CHANNEL_GARENA:
                provider = GGLoginSession.SessionProvider.GARENA;
                break;
            case Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK:
                provider = GGLoginSession.SessionProvider.FACEBOOK;
                break;
            case Channel.MSDK_GARENA_SUB_CHANNEL_LINE:
                provider = GGLoginSession.SessionProvider.LINE;
                break;
            case Channel.MSDK_GARENA_SUB_CHANNEL_GOOGLE:
                provider = GGLoginSession.SessionProvider.GOOGLE;
                break;
            case Channel.MSDK_GARENA_SUB_CHANNEL_GUEST:
                provider = GGLoginSession.SessionProvider.GUEST;
                break;
            default:
                provider = GGLoginSession.SessionProvider.obtainFromPlatformType(-1);
                break;
        }

        return provider;
    }

    // Maps a GGPlatform login platform type to the MSDK channel id
    public static int GetChannelFromGGPlatform(int platform) {
        int channel;
        // Example: type 3 gives MSDK_GARENA_SUB_CHANNEL_FACEBOOK_ID (4), type 1 gives
        // MSDK_GARENA_CHANNEL_ID (10), and an unlisted type such as 2 gives -1.
        switch (platform) {
            case 1:
                channel = Channel.MSDK_GARENA_CHANNEL_ID;
                break;
            case 6:
                channel = 14;
                break;
            case 14:
                channel = 5;
                break;
            case 8:
                channel = 6;
                break;
            case 3:
                channel = Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK_ID;
                break;
            case 10:
                channel = 15;
                break;
            case 4:
                channel = 3;
                break;
            case 11:
                channel = 9;
                break;
            case 13:
                channel = 11;
                break;
            default:
                channel = -1;
                break;
        }

        return channel;
    }

    /**
     * Loads the bitmap for imagePath through IT.queryBitmap, then encodes it as PNG and hands the
     * bytes to callback.onNotify. Failures go to callback.onResult with methodNameID set to
     * methodID: an empty path gives an MSDKRet built with 11 and 11, and a missing or null bitmap
     * gives one built with 3 and -1. Query or compression errors are forwarded with their own
     * codes.
     */
    public static void queryAndCompressBitmap(final String imagePath, final int methodID,
                                              final String seqID, final MSDKInnerCallback<byte[]> callback) {

        if (IT.isEmpty(imagePath)) {
            MSDKLog.e("[ " + seqID + " ] imagePath is empty");
            callback.onResult(new MSDKRet(methodID, 11, 11, "imagePath is empty"));
            return;
        }

        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmaps) {
                // A key present with a null value is treated like a missing key.
                if (bitmaps != null && bitmaps.containsKey(imagePath) && bitmaps.get(imagePath) != null) {
                    compressBitmap(bitmaps.get(imagePath), new MSDKInnerCallback<byte[]>() {
                        @Override
                        public void onNotify(byte[] bytes) {
                            // Runs on the worker thread started by compressBitmap, not on the
                            // caller's thread.
                            callback.onNotify(bytes);
                        }

                        @Override
                        public void onResult(MSDKRet msdkRet) {
                            MSDKLog.e("[ " + seqID + " ] bitmap compress onResult, imagePath: " + imagePath + " ,message: " + msdkRet.thirdMsg);
                            // compressBitmap builds its MSDKRet without a method id, so
                            // methodNameID is overwritten here and the caller sees its own method.
                            msdkRet.methodNameID = methodID;
                            callback.onResult(msdkRet);
                        }
                    }, seqID);
                } else {
                    MSDKLog.e("[ " + seqID + " ] query bitmap onNotify: can't find imagePath: " + imagePath);
                    callback.onResult(new MSDKRet(methodID, 3, -1,
                            "query bitmap onNotify: can't find imagePath: " + imagePath));
                }
            }

            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.e("[ " + seqID + " ] query bitmap onResult, imagePath: " + imagePath + " ,message: " + msdkRet.thirdMsg);
                // Query failures are retagged with methodID in the same way.
                msdkRet.methodNameID = methodID;
                callback.onResult(msdkRet);
            }
        }, imagePath);
    }

    private static void compressBitmap(final Bitmap bitmap,
                                       final MSDKInnerCallback<byte[]> callback, final String seqID) {
        try {
            // Encoding runs on a new thread for each call, so the caller returns before the bytes
            // exist.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    callback.onNotify(byteArray);
                }
            }).start();
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + "] unknown error " + e.getMessage());
            // Built without a method id; queryAndCompressBitmap fills in methodNameID.
            callback.onResult(new MSDKRet(3, -1, e.getMessage()));
        }
    }

    public static boolean checkFBMessengerInstalled() {
        // Checks for the package named by MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE, using the
        // current MSDKPlatform activity.
        return Helper.isPackageInstalled(Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE, MSDKPlatform.getActivity());
    }

    /**
     * Resolves a picked-image Uri to a file path. Returns null for document Uris from other
     * authorities, for downloads ids that are not numbers, for other schemes, and when the
     * provider gives no DATA column.
     */
    public static String handleImageOnKitKat(Uri uri) {
        // Both the SDK level check and isDocumentUri must pass; on older releases every Uri goes
        // to the scheme checks.
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(MSDKPlatform.getActivity(), uri)) {
            // 如果是document类型的uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media docId such as "image:42" gives the id "42" and the selection "_id=42".
                String id = docId.split(":")[1];
                // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        selection);
            } else if ("com.android.providers.downloads.documents".equals(uri
                    .getAuthority())) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    // A downloads docId that is not a number, such as "msf:42", gives no path.
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri,直接获取图片对应的路径
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Queries all columns, reads the MediaStore DATA column from the first row and closes the
     * cursor. Returns null when there is no cursor, no rows or no such column. Needs MSDKPlatform
     * to have an activity.
     */
    private static String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = MSDKPlatform.getActivity().getContentResolver()
                .query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider has no DATA column.
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return path;
    }

    public static boolean isLinkFormCorrect(String link) {
        return !IT.isEmpty(link) && (link.startsWith("https") || link.startsWith("http"));
    }

}
