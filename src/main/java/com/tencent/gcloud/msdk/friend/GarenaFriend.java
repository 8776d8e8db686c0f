/*
 * Routes share and send-message requests to the GGPlatform plugin for the Garena, Facebook and
 * Line sub-channels. Friend queries, game-center sends and add-friend requests are answered at
 * once with code 7. Each public entry reads the subChannel key from reqInfo.extraJson, and a
 * private helper then switches on reqInfo.type, checks the fields that type needs and calls the
 * matching GGPlatform method. Image payloads are loaded first through
 * GarenaUtil.queryAndCompressBitmap or IT.queryBitmap, and their callbacks carry the flow on.
 * Outcomes reach the caller through IT.onPluginRetCallback, tagged with the seqID: directly when a
 * check fails, or through MSDKGarenaFriendCallback, which maps the plugin's result.
 */
package com.tencent.gcloud.msdk.friend;

import android.graphics.Bitmap;
import android.net.Uri;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPhotoShare;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.GGTextShare;
import com.zalsabex.sdk.facebook.FBPostItem;
import com.zalsabex.sdk.line.LinePostItem;
import com.zalsabex.sdk.ndk.ShareRet;
import com.zalsabex.sdk.plugin.GGPluginCallback;
import com.zalsabex.sdk.plugin.PluginResult;
import com.garena.pay.android.GGErrorCode;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.common.GarenaConst;
import com.tencent.gcloud.msdk.common.GarenaConst.Channel;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; every request carries its own seqID and observer ID, and these are
 * passed down to whichever callback reports the outcome, so concurrent requests do not share
 * per-request state here.
 */
public class GarenaFriend implements IFriend {
    /**
     * Adapts the plugin's PluginResult to an MSDKRet. A fresh instance is created for each plugin
     * call and remembers where to deliver the result and which method ID to report: 211 from the
     * share paths, 212 from the send paths, or whatever methodID shareOrSendToLine received.
     */
    private class MSDKGarenaFriendCallback implements GGPluginCallback<PluginResult> {
        /**
         * These three values are set once by the constructor and only read in onPluginResult, so
         * one instance must not be reused for a request with a different observer or seqID.
         */
        int mObserverID;
        String mSeqID;
        int mMethodID;

        MSDKGarenaFriendCallback(final int observerID, final String seqID, final int methodID) {
            this.mObserverID = observerID;
            this.mSeqID = seqID;
            this.mMethodID = methodID;
        }

        /**
         * SUCCESS gives code 0 with no extra detail, USER_CANCELLED gives code 2, and any other
         * flag gives 9999. The last two keep the plugin's raw flag and message as the third and
         * fourth MSDKRet arguments. For example, a flag equal to USER_CANCELLED.getCode() with
         * message m becomes MSDKRet(mMethodID, 2, flag, m).
         */
        @Override
        public void onPluginResult(final PluginResult result) {
            final MSDKRet msdkRet;

            if (result != null) {
                MSDKLog.d("[ " + this.mSeqID + " ] onPluginResult: status = " +
                        result.status + ", message = " +
                        result.message + ", flag = " +
                        result.flag + ", source = " +
                        result.source);

                if (result.flag == GGErrorCode.SUCCESS.getCode()) {
                    msdkRet = new MSDKRet(this.mMethodID, 0);
                } else if (result.flag == GGErrorCode.USER_CANCELLED.getCode()) {
                    msdkRet = new MSDKRet(this.mMethodID, 2, result.flag, result.message);
                } else {
                    msdkRet = new MSDKRet(this.mMethodID, 9999, result.flag, result.message);
                }
            } else {
                // A null result cannot be classified, so it becomes code 9999 with third-party
                // code 19 and a fixed message, and the caller still receives a result for this
                // call.
                final String errMsg = "Garena Plugin Result is null";
                MSDKLog.e("[ " + this.mSeqID + " ] " + errMsg);

                msdkRet = new MSDKRet(this.mMethodID,
                        9999,
                        19,
                        errMsg);
            }

            // Delivery sits after both branches, so every case, the null one included, reaches the
            // observer exactly once each time this method runs.
            IT.onPluginRetCallback(this.mObserverID, msdkRet, this.mSeqID);
        }
    }

    /****************************         Interface APIs         ************************************/
    @Override
    public void share(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
        // reqInfo.toString() runs before any check, so a null reqInfo throws NullPointerException
        // here rather than producing a result. After that, a missing or empty subChannel stops the
        // request with code 11 under method ID 211.
        MSDKLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString() + " observerId:" + observerId);
        String subChannel = IT.getJsonString(reqInfo.extraJson, GarenaConst.SUB_CHANNEL_NAME);
        // This early return matters for the switch below: switching on a null String throws
        // NullPointerException, so anything IT.isEmpty rejects must not reach it.
        if (IT.isEmpty(subChannel)) {
            final String errMsg = "need to assign subChannel in reqInfo.extraJson";
            MSDKLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerId, new MSDKRet(211,
                            11,
                            11,
                            errMsg),
                    seqID);
            return;
        }

        // A String switch compares with equals, so matching is case-sensitive: a value that
        // differs from a Channel constant only in letter case falls to default and is refused with
        // code 7.
        switch (subChannel) {
            case Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK:
                shareToFacebook(reqInfo, seqID, observerId);
                break;
            case Channel.MSDK_GARENA_SUB_CHANNEL_LINE:
                // Line share and Line send go through the same helper. The 211 passed here is the
                // only thing that separates the two, and every result that helper reports carries
                // it.
                shareOrSendToLine(reqInfo, seqID, observerId, 211);
                break;
            // Garena and game-friend shares are refused with exactly the same code 7 result and
            // message format as the default branch; no plugin call is made for either.
            case Channel.MSDK_GARENA_SUB_CHANNEL_GARENA:
            case Channel.MSDK_GARENA_SUB_CHANNEL_GAME_FRIEND:
                MSDKLog.e("[ " + seqID + " ] not support share type : " + subChannel);
                IT.onPluginRetCallback(observerId, new MSDKRet(211,
                                7,
                                7,
                                "not support share type : " + subChannel),
                        seqID);
                break;
            default:
                MSDKLog.e("[ " + seqID + " ] not support share type : " + subChannel);
                IT.onPluginRetCallback(observerId, new MSDKRet(211,
                                7,
                                7,
                                "not support share type : " + subChannel),
                        seqID);
                break;
        }
    }

    @Override
    public void sendMessage(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
        // Follows the same steps as share, but every result is tagged with method ID 212 and the
        // accepted sub-channels differ. Garena is accepted here, and Facebook goes to
        // sendToFacebook (Messenger and game requests) rather than the feed-share helper.
        MSDKLog.d("[ " + seqID + " ] with args reqInfo = " + reqInfo.toString() + " observerId:" + observerId);
        String subChannel = IT.getJsonString(reqInfo.extraJson, GarenaConst.SUB_CHANNEL_NAME);
        // As in share, this guard keeps a null or empty subChannel out of the String switch and
        // reports code 11 instead.
        if (IT.isEmpty(subChannel)) {
            final String errMsg = "need to assign subChannel in reqInfo.extraJson";
            MSDKLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerId, new MSDKRet(212,
                            11,
                            11,
                            errMsg),
                    seqID);
            return;
        }

        switch (subChannel) {
            case Channel.MSDK_GARENA_SUB_CHANNEL_GARENA:
                sendToGarena(reqInfo, seqID, observerId);
                break;
            case Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK:
                sendToFacebook(reqInfo, seqID, observerId);
                break;
            case Channel.MSDK_GARENA_SUB_CHANNEL_LINE:
                shareOrSendToLine(reqInfo, seqID, observerId, 212);
                break;
            // Any other value, game-friend included, is refused with code 7 under 212, and the
            // message names the sub-channel.
            default:
                MSDKLog.e("[ " + seqID + " ] not support sendMessage type : " + subChannel);
                IT.onPluginRetCallback(observerId, new MSDKRet(212,
                                7,
                                7,
                                "not support sendMessage type : " + subChannel),
                        seqID);
                break;
        }
    }

    @Override
    public void sendToGameCenter(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
        // Always refuses: no plugin call is made, and the two-argument MSDKRet carries only method
        // ID 215 and code 7, with no third-party code or message.
        final String errMsg = "not support sendToGameCenter";
        MSDKLog.e("[ " + seqID + " ] " + errMsg);
        IT.onPluginRetCallback(observerId, new MSDKRet(215,
                        7),
                seqID);
    }

    @Override
    public void addFriend(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
        // Always refuses with method ID 214 and code 7; reqInfo is not read at all, so even a null
        // request gets the same answer.
        final String errMsg = "not support addFriend";
        MSDKLog.e("[ " + seqID + " ] " + errMsg);
        IT.onPluginRetCallback(observerId, new MSDKRet(214,
                        7),
                seqID);
    }

    @Override
    public void queryFriends(final String subChannel, final int page, final int count,
                             final boolean isInGame, final String seqID, final String extra) {
        // Builds an empty MSDKFriendRet and stamps code 7, the message IT.getRetMsg gives for that
        // code, and method ID 213. The result goes to observer ID 202, because this signature has
        // no observer parameter to use.
        final String errMsg = "not support queryFriends";
        MSDKLog.e("[ " + seqID + " ] " + errMsg);

        MSDKFriendRet ret = null;
        // MSDKFriendRet's JSONObject constructor declares JSONException, so construction is
        // wrapped here and a failure is only logged.
        try {
            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] queryFriends json exception");
        }

        IT.onPluginRetCallback(202, ret, seqID);
    }

    /**
     * Returns false for every methodID, type and seqID, without reading any of them.
     */
    @Override
    public boolean isBackendSupported(final int methodID, final int type, final String seqID) {
        return false;
    }

    /**
     * Returns false for any methodID and request, without reading reqInfo.
     */
    @Override
    public boolean needOpenid2Uid(final int methodID, final MSDKFriendReqInfo reqInfo, final String seqID) {
        return false;
    }

    /**
     * GarenaUtil.initialize runs once per instance, here, before any request method can be called
     * on that instance; the seqID only labels the log lines for this setup.
     */
    public GarenaFriend(final String seqID) {
        MSDKLog.d("[ " + seqID + "]  Garena Friend initialize start ");
        GarenaUtil.initialize(seqID);
    }

    /****************************          Private APIs          ************************************/
    private void sendToGarena(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
        // Three checks run in order before any type-specific work: the Garena app must be
        // installed (code 15), the current login session must be a Garena session (code 7), and
        // extraJson must carry mediaTagName (code 11). The first failing check reports and
        // returns, so a missing app is reported even when the session is also wrong.
        if (!GGPlatform.GGIsPlatformInstalled(MSDKPlatform.getActivity(), GGLoginSession.SessionProvider.GARENA.getValue())) {
            final String errMsg = "garena app is not installed";
            MSDKLog.e("[ " + seqID + " ] " + errMsg);

            IT.onPluginRetCallback(observerId, new MSDKRet(212,
                            15,
                            15,
                            errMsg),
                    seqID);
            return;
        }

        // isCurrentSession is false both when there is no session and when the session belongs to
        // another provider, such as a Facebook login; the two cases report the same message.
        if (!isCurrentSession(GGLoginSession.SessionProvider.GARENA)) {
            final String errMsg = "current login session is not garena";
            MSDKLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerId, new MSDKRet(212,
                            7,
                            7,
                            errMsg),
                    seqID);
            return;
        }

        // mediaTagName is passed to every send type below (text builder, link call and photo
        // builder), which is why it is checked once before the type switch.
        final String mediaTagName = IT.getJsonString(reqInfo.extraJson, "mediaTagName");
        if (IT.isEmpty(mediaTagName)) {
            final String errMsg = "need to assign mediaTagName in reqInfo.extraJson";
            MSDKLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerId, new MSDKRet(212,
                            11,
                            11,
                            errMsg),
                    seqID);
            return;
        }

        switch (reqInfo.type) {
            case 10000: // text
                // Even a text send loads and compresses reqInfo.thumbPath first, because
                // GGTextShare.Builder takes the compressed bytes as its first argument. onResult
                // forwards GarenaUtil's MSDKRet unchanged; 212 was already handed to
                // queryAndCompressBitmap as the method ID.
                GarenaUtil.queryAndCompressBitmap(reqInfo.thumbPath,
                        212,
                        seqID,
                        new MSDKInnerCallback<byte[]>() {
                            @Override
                            public void onResult(final MSDKRet ret) {
                                IT.onPluginRetCallback(observerId, ret, seqID);
                            }

                            @Override
                            public void onNotify(final byte[] data) {
                                try {
                                    // Integer.valueOf parses the app ID string from
                                    // GarenaUtil.getGarenaAppID, and a non-numeric ID throws
                                    // NumberFormatException, which becomes code -1 below. An empty
                                    // reqInfo.link is replaced by
                                    // GarenaConst.GARENA_OFFICIAL_SITE, so the built share always
                                    // has a URL.
                                    final GGTextShare.Builder builder =
                                            new GGTextShare.Builder(data, Integer.valueOf(GarenaUtil.getGarenaAppID()))
                                                    .setTitle(reqInfo.title)
                                                    .setScene(0)
                                                    .setDesc(reqInfo.desc)
                                                    .setMediaTag(mediaTagName)
                                                    .setUrl(IT.isEmpty(reqInfo.link) ?
                                                            GarenaConst.GARENA_OFFICIAL_SITE :
                                                            reqInfo.link);

                                    GGPlatform.GGSendGameToSession(MSDKPlatform.getActivity(),
                                            builder.build(),
                                            new MSDKGarenaFriendCallback(observerId, seqID,
                                                    212));
                                } catch (NumberFormatException e) {
                                    final String errMsg = "Garena AppID is not a num";
                                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                                    IT.onPluginRetCallback(observerId, new MSDKRet(
                                                    212,
                                                    -1, -1, errMsg),
                                            seqID);
                                }
                            }
                        });
                break;
            case 10001: // link
                // caption is required only for the link type in this method; the text and image
                // sends never read it.
                final String caption = IT.getJsonString(reqInfo.extraJson, "caption");
                if (IT.isEmpty(caption)) {
                    final String errMsg = "need to assign caption in reqInfo.extraJson";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);

                    IT.onPluginRetCallback(observerId, new MSDKRet(212,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                // The link format is checked after caption, so a request that lacks both reports
                // the caption error first. The message states the rule: the link must start with
                // http or https.
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link)) {
                    final String errMsg = "info.link must start with http or https";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerId, new MSDKRet(212,
                            11,
                            11,
                            errMsg), seqID);
                    return;
                }


                // Unlike the other sends, this call takes a GGPlatform.ShareCallback, because the
                // plugin answers with a ShareRet (desc and flag) instead of a PluginResult.
                // reqInfo.thumbPath is passed as a path and is not loaded or compressed here.
                GGPlatform.GGSendLinkToSession(MSDKPlatform.getActivity(),
                        0,
                        mediaTagName,
                        reqInfo.link,
                        reqInfo.title,
                        caption,
                        reqInfo.desc,
                        reqInfo.thumbPath,
                        new GGPlatform.ShareCallback() {
                            @Override
                            public void onPluginResult(final ShareRet shareRet) {
                                final MSDKRet msdkRet;
                                // The mapping matches MSDKGarenaFriendCallback: SUCCESS gives 0,
                                // USER_CANCELLED gives 2 and any other flag gives 9999 with the
                                // flag and desc kept. The one difference is that a null ShareRet
                                // carries third-party code -1 instead of 19.
                                if (shareRet != null) {
                                    MSDKLog.d("[ " + seqID + " ] desc = " + shareRet.desc +
                                            ", flag = " + shareRet.flag);
                                    if (shareRet.flag == GGErrorCode.SUCCESS.getCode()) {
                                        msdkRet = new MSDKRet(212,
                                                0);
                                    } else if (shareRet.flag == GGErrorCode.USER_CANCELLED.getCode()) {
                                        msdkRet = new MSDKRet(212,
                                                2,
                                                shareRet.flag,
                                                shareRet.desc);
                                    } else {
                                        msdkRet = new MSDKRet(212,
                                                9999,
                                                shareRet.flag,
                                                shareRet.desc);
                                    }
                                } else {
                                    final String errMsg = "Garena Plugin Result is null";
                                    MSDKLog.e("[ " + seqID + " ] " + errMsg);

                                    msdkRet = new MSDKRet(212,
                                            9999,
                                            -1,
                                            errMsg);
                                }
                                IT.onPluginRetCallback(observerId, msdkRet, seqID);
                            }
                        });
                break;
            case 10002: // image
                // imagePath must be non-empty because IT.queryBitmap is asked for that path and
                // its result map is looked up with the same string in onNotify.
                if (IT.isEmpty(reqInfo.imagePath)) {
                    final String errMsg = "reqInfo.imagePath is empty";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerId, new MSDKRet(212,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                // IT.queryBitmap is given only the seqID and the path, not a method ID, so
                // onResult rewrites methodNameID to 212 before forwarding the MSDKRet it receives.
                IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>(seqID) {
                    @Override
                    public void onResult(final MSDKRet ret) {
                        MSDKLog.e("[ " + seqID + " ] queryBitmap onResult : " + ret.toString());
                        ret.methodNameID = 212;
                        IT.onPluginRetCallback(observerId, ret, seqID);
                    }

                    @Override
                    public void onNotify(final HashMap<String, Bitmap> bitmapHashMap) {
                        FileOutputStream fos = null;

                        // An empty map and a map with no Bitmap under reqInfo.imagePath both fall
                        // to the else branch, which reports code 11 with the path in the message.
                        if (!IT.isEmpty(bitmapHashMap) &&
                                bitmapHashMap.get(reqInfo.imagePath) != null) {
                            try {
                                Bitmap finalBitmap = bitmapHashMap.get(reqInfo.imagePath);

                                // The bitmap is written to a PNG file in a garena-share storage
                                // directory because GGPhotoShare.Builder takes a file path rather
                                // than bytes. A null directory stops with code 3 and third-party
                                // code -1 before any file is opened.
                                final File myDir = IT.getStoragePath(MSDKPlatform.getActivity(),
                                        "garena-share");
                                if (myDir == null) {
                                    final String errMsg = "failed to save image";
                                    MSDKLog.e("[ " + seqID + " ] " + errMsg + " : " + reqInfo.imagePath);
                                    IT.onPluginRetCallback(observerId, new MSDKRet(
                                                    212,
                                                    3,
                                                    -1,
                                                    errMsg),
                                            seqID);
                                    return;
                                }

                                // Each file is named after the current time in milliseconds, so
                                // consecutive image sends write separate files unless two of them
                                // fall in the same millisecond.
                                final File file = new File(myDir, (System.currentTimeMillis() + ".png"));
                                fos = new FileOutputStream(file);
                                // For PNG the quality argument of Bitmap.compress is ignored, as
                                // PNG is lossless. A false return means the write failed, and it
                                // is reported as code 3 with the message "save bitmap fail".
                                if (finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                    try {
                                        // The app ID is parsed here again, inside its own try, so
                                        // a non-numeric ID gives code -1 rather than the code 3
                                        // that the outer catch would give. The message action is
                                        // set to an empty string and the description goes into the
                                        // message extension.
                                        final GGPhotoShare.Builder builder = new GGPhotoShare.Builder(
                                                0,
                                                file.getAbsolutePath(), Integer.valueOf(GarenaUtil.getGarenaAppID()));

                                        builder.setMediaTag(mediaTagName);
                                        builder.setMessageAction("");
                                        builder.setMessageExt(reqInfo.desc);

                                        GGPlatform.GGSendMediaToSession(MSDKPlatform.getActivity(),
                                                builder.build(),
                                                new MSDKGarenaFriendCallback(observerId, seqID,
                                                        212));
                                        // This log only means the request reached the plugin; the
                                        // actual outcome arrives later through
                                        // MSDKGarenaFriendCallback with method ID 212.
                                        MSDKLog.d("[ " + seqID + " ] garena share with image success");
                                    } catch (NumberFormatException e) {
                                        final String errMsg = "Garena AppID is not a num";
                                        MSDKLog.e("[ " + seqID + " ] " + errMsg);
                                        IT.onPluginRetCallback(observerId, new MSDKRet(
                                                        212,
                                                        -1, -1, errMsg),
                                                seqID);
                                    }
                                } else {
                                    final String errMsg = "save bitmap fail";
                                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                                    IT.onPluginRetCallback(observerId, new MSDKRet(
                                                    212, 3,
                                                    -1,
                                                    errMsg),
                                            seqID);
                                }
                            } catch (Exception e) {
                                // Any other exception from the storage lookup, file creation or
                                // compression ends here with code 3 and third-party code -1. A
                                // FileNotFoundException from the FileOutputStream constructor is
                                // one such case.
                                final String errMsg = "compress bitmap fail";
                                MSDKLog.e("[ " + seqID + " ] " + errMsg + " : " + e.getMessage());
                                IT.onPluginRetCallback(observerId, new MSDKRet(
                                                212, 3,
                                                -1,
                                                errMsg),
                                        seqID);
                            } finally {
                                // The finally block closes the stream on every path, including
                                // after a successful hand-off. On the early return for a null
                                // directory, fos is still null, so nothing is closed. A failure to
                                // close is only logged and sends no second result.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (Exception e) {
                                        MSDKLog.e("[ " + seqID + "] close output stream error : " + e.getMessage());
                                    }

                                }
                            }
                        } else {
                            final String errMsg = "failed to get image:" + reqInfo.imagePath;
                            MSDKLog.e("[ " + seqID + " ] " + errMsg);
                            IT.onPluginRetCallback(observerId, new MSDKRet(212,
                                            11,
                                            11,
                                            errMsg),
                                    seqID);
                        }
                    }
                }, reqInfo.imagePath);
                break;
            default:
                // Types other than text, link and image are refused with code 7, and reqInfo.type
                // is appended to the message.
                final String errMsg = "not support send type to Garana: " + reqInfo.type;
                MSDKLog.e("[ " + seqID + " ] " + errMsg);
                IT.onPluginRetCallback(observerId, new MSDKRet(212,
                                7,
                                7,
                                errMsg),
                        seqID);
                break;
        }
    }

    /**
     * Every Facebook share type, video included, needs caption in extraJson, and this is checked
     * before the type switch. So a video request without a caption fails with code 11 even though
     * the video call never receives caption.
     */
    private void shareToFacebook(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
        final String caption = IT.getJsonString(reqInfo.extraJson, "caption");
        if (IT.isEmpty(caption)) {
            final String errMsg = "need to assign caption in reqInfo.extraJson";
            MSDKLog.e("[ " + seqID + " ] " + errMsg);

            IT.onPluginRetCallback(observerId, new MSDKRet(211,
                            11,
                            11,
                            errMsg),
                    seqID);
            return;
        }

        switch (reqInfo.type) {
            case 10001: // link
                // Only the link case checks the link format; the image case below passes
                // reqInfo.link into FBPostItem without checking it.
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link)) {
                    final String errMsg = "info.link must start with http or https";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(211,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                // reqInfo.imagePath goes into the post item exactly as given; no bitmap is loaded
                // for a link share.
                final FBPostItem linkinfo = new FBPostItem(reqInfo.title, caption, reqInfo.desc, reqInfo.link, reqInfo.imagePath);
                GGPlatform.GGSendLinkToFacebook(
                        MSDKPlatform.getActivity(),
                        linkinfo,
                        new MSDKGarenaFriendCallback(observerId, seqID, 211));
                break;
            case 10002: // image
                // The image path is loaded and compressed under method ID 211. onNotify builds the
                // same kind of FBPostItem as the link case and attaches the bytes through its data
                // field.
                GarenaUtil.queryAndCompressBitmap(reqInfo.imagePath,
                        211,
                        seqID,
                        new MSDKInnerCallback<byte[]>() {
                            @Override
                            public void onResult(final MSDKRet ret) {
                                IT.onPluginRetCallback(observerId, ret, seqID);
                            }

                            @Override
                            public void onNotify(final byte[] data) {
                                final FBPostItem imageinfo = new FBPostItem(reqInfo.title, caption, reqInfo.desc, reqInfo.link, reqInfo.imagePath);
                                imageinfo.data = data;
                                GGPlatform.GGShareToFacebook(MSDKPlatform.getActivity(),
                                        imageinfo,
                                        new MSDKGarenaFriendCallback(observerId, seqID, 211));
                            }
                        });
                break;
            case 10005: // video
                // A video share needs the Facebook app, a valid login session and a non-empty
                // mediaPath, checked in that order. thumbPath is optional.
                if (!GGPlatform.GGIsPlatformInstalled(MSDKPlatform.getActivity(), GGLoginSession.SessionProvider.FACEBOOK.getValue())) {
                    final String errMsg = "facebook app is not installed";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);

                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(211,
                                    15,
                                    15,
                                    errMsg),
                            seqID);
                    return;
                }

                if (!GGLoginSession.checkSessionValidity()) {
                    final String errMsg = "share video to facebookReels need login first!";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);

                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(211,
                                    10,
                                    10,
                                    errMsg),
                            seqID);
                    return;
                }

                // For example, a null or empty thumbPath becomes "", so the plugin always receives
                // a non-null string; mediaPath gets no such default and fails with code 11
                // instead.
                final String thumbPath = IT.isNonEmpty(reqInfo.thumbPath) ? reqInfo.thumbPath : "";
                if (!IT.isNonEmpty(reqInfo.mediaPath)) {
                    final String errMsg = "the mediaPath could not be null";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);

                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(211,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                GGPlatform.GGShareVideoToFacebookReels(
                        MSDKPlatform.getActivity(),
                        thumbPath,
                        reqInfo.mediaPath,
                        new MSDKGarenaFriendCallback(observerId, seqID, 211));
                break;
            default:
                // Types other than link, image and video are refused with code 7 under 211, with
                // the type number in the message.
                final String errMsg = "not support share type to Facebook: " + reqInfo.type;
                MSDKLog.e("[ " + seqID + " ] " + errMsg);
                IT.onPluginRetCallback(observerId, new MSDKRet(211,
                                7,
                                7,
                                errMsg),
                        seqID);
                break;
        }
    }

    /**
     * Unlike shareToFacebook, this method has no caption requirement. Link and image sends each
     * check for the Messenger app first (code 15), while game requests check for no app at all.
     */
    private void sendToFacebook(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
        switch (reqInfo.type) {
            case 10001: // link
                if (!GarenaUtil.checkFBMessengerInstalled()) {
                    final String errMsg = "FB Messenger app is not installed";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);

                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(212,
                                    15,
                                    15,
                                    errMsg),
                            seqID);
                    return;
                }

                // The Messenger check comes before the link format check, so a bad link on a
                // device without Messenger reports code 15.
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link)) {
                    final String errMsg = "info.link must start with http or https";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(212,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                // reqInfo.imagePath is forwarded as a plain string next to the link; nothing is
                // loaded or checked for it.
                GGPlatform.GGSendMessageToFacebook(MSDKPlatform.getActivity(),
                        reqInfo.title,
                        reqInfo.desc,
                        reqInfo.link,
                        reqInfo.imagePath,
                        new MSDKGarenaFriendCallback(observerId, seqID, 212));
                break;
            case 10002: // image
                if (!GarenaUtil.checkFBMessengerInstalled()) {
                    final String errMsg = "FB Messenger app is not installed";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);

                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(212,
                                    15,
                                    15,
                                    errMsg),
                            seqID);
                    return;
                }

                // The compressed bytes from GarenaUtil go straight to GGSendImageToFBMessenger.
                // Failures in loading or compression come back through onResult, already tagged
                // with 212.
                GarenaUtil.queryAndCompressBitmap(reqInfo.imagePath,
                        212,
                        seqID,
                        new MSDKInnerCallback<byte[]>() {
                            @Override
                            public void onResult(final MSDKRet ret) {
                                IT.onPluginRetCallback(observerId, ret, seqID);
                            }

                            @Override
                            public void onNotify(final byte[] data) {
                                GGPlatform.GGSendImageToFBMessenger(MSDKPlatform.getActivity(),
                                        data,
                                        new MSDKGarenaFriendCallback(observerId, seqID, 212));
                            }
                        });
                break;
            case 10003: // game request / invitation
                // desc is the one required field for a game request; title is passed through
                // unchecked and may be empty.
                if (IT.isEmpty(reqInfo.desc)) {
                    final String errMsg = "reqInfo.desc is empty";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(212,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                // When a target user is given, the request goes to that user; otherwise
                // GGSendRequestInvitationToFacebook is called with only title and desc. A
                // NumberFormatException from the targeted call is reported as code 3 with
                // third-party code 11, and reqInfo.user is named in the log.
                if (IT.isNonEmpty(reqInfo.user)) {
                    try {
                        GGPlatform.GGSendGameRequestToFacebookUser(MSDKPlatform.getActivity(),
                                reqInfo.user,
                                reqInfo.title,
                                reqInfo.desc,
                                "",
                                new MSDKGarenaFriendCallback(observerId, seqID, 212));
                    } catch (NumberFormatException e) {
                        final String errMsg = "reqInfo.user is not a num";
                        MSDKLog.e("[ " + seqID + " ] invalid Facebook userId format : " + reqInfo.user);
                        IT.onPluginRetCallback(observerId,
                                new MSDKRet(212,
                                        3,
                                        11,
                                        errMsg),
                                seqID);
                    }
                } else {
                    GGPlatform.GGSendRequestInvitationToFacebook(MSDKPlatform.getActivity(),
                            reqInfo.title,
                            reqInfo.desc,
                            new MSDKGarenaFriendCallback(observerId, seqID, 212));
                }
                break;
            default:
                // Types other than link, image and game request are refused with code 7 under 212.
                final String errMsg = "not support send type to Facebook: " + reqInfo.type;
                MSDKLog.e("[ " + seqID + " ] " + errMsg);
                IT.onPluginRetCallback(observerId,
                        new MSDKRet(212,
                                7,
                                7,
                                errMsg),
                        seqID);
                break;
        }
    }

    /**
     * Serves both share (211) and sendMessage (212); methodID only tags the results, so the checks
     * and the plugin call are the same for both. Line must be installed (code 15) before the type
     * is examined. Each case that does not return assigns lineinfo, which lets the single
     * GGShareToLine call after the switch use it.
     */
    private void shareOrSendToLine(final MSDKFriendReqInfo reqInfo,
                                   final String seqID, final int observerId, final int methodID) {
        if (!GGPlatform.GGCheckLineInstalled(MSDKPlatform.getActivity())) {
            final String errMsg = "Line app is not installed";
            MSDKLog.e("[ " + seqID + " ] " + errMsg);
            IT.onPluginRetCallback(observerId, new MSDKRet(methodID,
                            15,
                            15,
                            errMsg),
                    seqID);
            return;
        }

        final LinePostItem lineinfo;

        switch (reqInfo.type) {
            case 10001: // link
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link)) {
                    final String errMsg = "info.link must start with http or https";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(methodID,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                // A Line link post carries only desc as its message plus the link; reqInfo.title
                // is not used.
                lineinfo = new LinePostItem.Builder(LinePostItem.PostType.TEXT_LINK)
                        .message(reqInfo.desc)
                        .link(reqInfo.link)
                        .build();
                break;
            case 10002: // image
                // An empty imagePath is rejected with code 11 before any file or URI handling.
                if (IT.isEmpty(reqInfo.imagePath)) {
                    final String errMsg = "reqInfo.imagePath is empty";
                    MSDKLog.e("[ " + seqID + " ] " + errMsg);
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(methodID,
                                    11,
                                    11,
                                    errMsg),
                            seqID);
                    return;
                }

                // When imagePath names no existing file, it is parsed as a Uri and replaced by
                // what GarenaUtil.handleImageOnKitKat returns. This writes into the caller's
                // reqInfo, so the caller's object holds the resolved path after this call.
                if (!FileUtils.isFileExist(reqInfo.imagePath) &&
                        IT.isNonEmpty(reqInfo.imagePath) &&
                        Uri.parse(reqInfo.imagePath) != null) {
                    reqInfo.imagePath = GarenaUtil.handleImageOnKitKat(Uri.parse(reqInfo.imagePath));
                }

                lineinfo = new LinePostItem.Builder(LinePostItem.PostType.IMAGE)
                        .imagePath(reqInfo.imagePath)
                        .build();
                break;
            default:
                final String errMsg = "not support send or share type to Line: " + reqInfo.type;
                MSDKLog.e("[ " + seqID + " ] " + errMsg);
                IT.onPluginRetCallback(observerId, new MSDKRet(methodID,
                                7,
                                7,
                                errMsg),
                        seqID);
                // The default case returns instead of breaking, so GGShareToLine is never reached
                // for an unsupported type and lineinfo is never read unassigned.
                return;
        }

        GGPlatform.GGShareToLine(
                MSDKPlatform.getActivity(),
                lineinfo,
                new MSDKGarenaFriendCallback(observerId, seqID, methodID));
    }

    /**
     * The first getCurrentSession call is checked for null before the second one is used.
     * SessionProvider values are enum constants, so == compares identity, and a session from any
     * other provider yields false.
     */
    private boolean isCurrentSession(final GGLoginSession.SessionProvider type) {
        return GGLoginSession.getCurrentSession() != null &&
                GGLoginSession.getCurrentSession().getSessionProvider() == type;
    }
}
