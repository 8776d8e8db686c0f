/*
 * Drives GarenaFriend's share and sendMessage on a device where only the apps a test installs
 * exist, and checks the MSDKRet each call reports. The codes are 0 with an intent to the right
 * app, 15 for a missing app, 11 for missing or malformed input, 7 for unsupported channels, types
 * or calls, and 10 without a login. Setup writes a small PNG whose path tests attach, and call
 * ties each report to its call by the list size beforehand.
 */
package com.tencent.gcloud.msdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.login.GarenaLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.PlatformServer;
import testhost.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class GarenaFriendTest {
    /**
     * These are the package names the sent intents target; a target app is present once install
     * adds it to the shadow package manager.
     */
    private static final String PLATFORM = "com.garena.gas";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String MESSENGER = "com.facebook.orca";
    private static final String LINE = "jp.naver.line.android";

    private PlatformServer server;
    private PluginHost host;
    private GarenaFriend friend;
    private String image;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        host = new PluginHost(server);
        friend = new GarenaFriend("seq");
        // A real 4x4 PNG is written to disk, so the paths the tests attach point at an existing
        // file.
        File file = new File(host.activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getAbsolutePath();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Without this step, target apps are absent, which missingTargetAppGives15 relies on.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(host.activity.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Leaves a session of the platform's own sub-channel and clears the results, so the next
     * call's report is at index 0.
     */
    private void loginGarena() {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = "seq";
        params.methodID = 112;
        params.subChannel = "Garena";
        new GarenaLogin("seq").login(params);
        host.awaitResult(0);
        host.results.clear();
    }

    /**
     * Title, description and a link with a scheme are always set; tests change the type, extraJson
     * or one field to reach each check.
     */
    private static MSDKFriendReqInfo req(int type, String extraJson) {
        MSDKFriendReqInfo req = new MSDKFriendReqInfo();
        req.type = type;
        req.title = "title";
        req.desc = "desc";
        req.link = "https://game.test/invite";
        req.extraJson = extraJson;
        return req;
    }

    /** Shares (211) or sends (212) and gives the result it reports. */
    private MSDKRet call(boolean share, MSDKFriendReqInfo req) {
        // This call's report is the first one added after this count, so older results in the list
        // are never read.
        int before = host.results.size();
        if (share) {
            friend.share(req, "seq", 900);
        } else {
            friend.sendMessage(req, "seq", 900);
        }
        Object[] result = host.awaitResult(before);
        // The id 900 passed in must come back as the first element.
        assertEquals(900, result[0]);
        MSDKRet ret = (MSDKRet) result[1];
        assertEquals(share ? 211 : 212, ret.methodNameID);
        return ret;
    }

    @Test
    public void eachShareAndSendReachesItsTargetApp() {
        install(PLATFORM, FACEBOOK, MESSENGER, LINE);
        loginGarena();
        String facebook = "{\"subChannel\":\"Facebook\",\"caption\":\"cap\"}";
        String line = "{\"subChannel\":\"Line\"}";
        String garena = "{\"subChannel\":\"Garena\",\"mediaTagName\":\"tag\",\"caption\":\"cap\"}";
        // Each row holds share or send, type, extraJson, expected target package, and whether a
        // file stream must be attached. Facebook sends go to Messenger for types 10001 and 10002
        // but to Facebook itself for 10003.
        Object[][] cases = {
                {true, 10001, facebook, FACEBOOK, false}, {true, 10002, facebook, FACEBOOK, true},
                {true, 10005, facebook, FACEBOOK, true}, {true, 10001, line, LINE, false},
                {true, 10002, line, LINE, true}, {false, 10000, garena, PLATFORM, true},
                {false, 10001, garena, PLATFORM, true}, {false, 10002, garena, PLATFORM, true},
                {false, 10001, facebook, MESSENGER, true}, {false, 10002, facebook, MESSENGER, true},
                {false, 10003, facebook, FACEBOOK, false}, {false, 10001, line, LINE, false},
        };
        for (Object[] c : cases) {
            MSDKFriendReqInfo req = req((Integer) c[1], (String) c[2]);
            // All three paths point at the image in every row, so a missing stream means that type
            // leaves the file out.
            req.imagePath = image;
            req.thumbPath = image;
            req.mediaPath = image;
            assertEquals(0, call((Boolean) c[0], req).retCode);
            Intent sent = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(c[3], sent.getPackage());
            Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(c[4], file != null);
            if (file != null) {
                // An attached file is a content URI of the SDK's file provider, not the raw path.
                assertEquals("co.ixbenia.sdk.garena.fileprovider", file.getAuthority());
            }
            // For these three types the shared text begins with the description.
            if ((Integer) c[1] == 10000 || (Integer) c[1] == 10001 || (Integer) c[1] == 10003) {
                assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(req.desc));
            }
        }
        MSDKFriendReqInfo request = req(10003, "{\"subChannel\":\"Facebook\"}");
        // A numeric user is passed on as a long extra; missingOrBadInputGives11 covers a
        // non-numeric one.
        request.user = "1234";
        assertEquals(0, call(false, request).retCode);
        assertEquals(1234L, shadowOf(host.activity).getNextStartedActivity().getLongExtra("com.zalsabex.sdk.extra.TO", 0));
    }

    @Test
    public void missingTargetAppGives15() {
        loginGarena();
        String facebook = "{\"subChannel\":\"Facebook\",\"caption\":\"cap\"}";
        // Nothing is installed, so each call below finds its target app absent.
        assertEquals(15, call(false, req(10000, "{\"subChannel\":\"Garena\"}")).retCode);
        assertEquals(15, call(true, req(10005, facebook)).retCode);
        assertEquals(15, call(false, req(10001, facebook)).retCode);
        assertEquals(15, call(false, req(10002, facebook)).retCode);
        // A type no other case uses still gives 15 on Line rather than 7, so for Line the missing
        // app is reported before the type is judged.
        assertEquals(15, call(true, req(10099, "{\"subChannel\":\"Line\"}")).retCode);
        // Facebook's own link share has no check in the plug-in: the platform reports the missing app.
        MSDKRet link = call(true, req(10001, facebook));
        assertEquals(9999, link.retCode);
        assertEquals(com.garena.pay.android.GGErrorCode.APP_NOT_INSTALLED.getCode(), link.thirdCode);
    }

    @Test
    public void missingOrBadInputGives11() {
        install(PLATFORM, FACEBOOK, MESSENGER, LINE);
        loginGarena();
        // Empty JSON lacks a subChannel and a null extraJson has no JSON at all; both count as bad
        // input.
        assertEquals(11, call(true, req(10001, "{}")).retCode);
        assertEquals(11, call(false, req(10001, null)).retCode);
        assertEquals(11, call(true, req(10005, "{\"subChannel\":\"Facebook\"}")).retCode);
        // The platform's own sends need mediaTagName. Even with it, 10001 and 10002 fail here
        // because req sets no image path, unlike the first test.
        assertEquals(11, call(false, req(10001, "{\"subChannel\":\"Garena\"}")).retCode);
        assertEquals(11, call(false, req(10001, "{\"subChannel\":\"Garena\",\"mediaTagName\":\"t\"}")).retCode);
        assertEquals(11, call(false, req(10002, "{\"subChannel\":\"Garena\",\"mediaTagName\":\"t\"}")).retCode);
        assertEquals(11, call(true, req(10002, "{\"subChannel\":\"Line\"}")).retCode);
        MSDKFriendReqInfo badLink = req(10001, "{\"subChannel\":\"Line\"}");
        // A link without a scheme is rejected by Line and Facebook shares and by sends.
        badLink.link = "game.test";
        assertEquals(11, call(true, badLink).retCode);
        badLink.extraJson = "{\"subChannel\":\"Facebook\",\"caption\":\"cap\"}";
        assertEquals(11, call(true, badLink).retCode);
        assertEquals(11, call(false, badLink).retCode);
        MSDKFriendReqInfo noDesc = req(10003, "{\"subChannel\":\"Facebook\"}");
        noDesc.desc = "";
        assertEquals(11, call(false, noDesc).retCode);
        MSDKFriendReqInfo badUser = req(10003, "{\"subChannel\":\"Facebook\"}");
        badUser.user = "someone";
        MSDKRet ret = call(false, badUser);
        // A non-numeric user gets its own code 3, with 11 as the third code.
        assertEquals(3, ret.retCode);
        assertEquals(11, ret.thirdCode);
    }

    @Test
    public void anImageFromDownloadsWithoutANumericIdIsNotShared() {
        install(LINE);
        // Registers the downloads documents provider so that the content URI below resolves to a
        // known authority.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads.ui";
        downloads.name = "DownloadStorageProvider";
        shadowOf(host.activity.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName,
                downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        MSDKFriendReqInfo req = req(10002, "{\"subChannel\":\"Line\"}");
        // This document id is not a number, so the share reports 9999 with ERROR_IN_PARAMS as
        // third code; no login is needed to get this far.
        req.imagePath = "content://com.android.providers.downloads.documents/document/msf%3A42";
        MSDKRet ret = call(true, req);
        assertEquals(9999, ret.retCode);
        assertEquals(com.garena.pay.android.GGErrorCode.ERROR_IN_PARAMS.getCode(), ret.thirdCode);
    }

    @Test
    public void unsupportedTypesChannelsAndCallsGive7() {
        install(PLATFORM, FACEBOOK, MESSENGER, LINE);
        // Before any login, a share on the platform's own sub-channel gives 7, and so do unknown
        // sub-channels for share or send.
        assertEquals(7, call(true, req(10001, "{\"subChannel\":\"Garena\"}")).retCode);
        assertEquals(7, call(true, req(10001, "{\"subChannel\":\"GameFriends\"}")).retCode);
        assertEquals(7, call(false, req(10001, "{\"subChannel\":\"Discord\"}")).retCode);
        // Known sub-channels also give 7 for types they don't handle.
        assertEquals(7, call(true, req(10000, "{\"subChannel\":\"Facebook\",\"caption\":\"c\"}")).retCode);
        assertEquals(7, call(false, req(10005, "{\"subChannel\":\"Facebook\"}")).retCode);
        assertEquals(7, call(true, req(10000, "{\"subChannel\":\"Line\"}")).retCode);
        // Sending to the platform's app needs a session of the platform.
        assertEquals(7, call(false, req(10000, "{\"subChannel\":\"Garena\",\"mediaTagName\":\"t\"}")).retCode);
        loginGarena();
        // With a session, type 10003 is still unsupported for the platform's own send.
        assertEquals(7, call(false, req(10003, "{\"subChannel\":\"Garena\",\"mediaTagName\":\"t\"}")).retCode);

        // These three calls are read without awaitResult, so their results must already be listed
        // when the calls return: index 0 is the send above, then indexes 1 to 3 follow in call
        // order.
        friend.sendToGameCenter(req(10001, null), "seq", 900);
        friend.addFriend(req(10001, null), "seq", 900);
        friend.queryFriends("Facebook", 0, 10, true, "seq", "");
        assertEquals(215, ((MSDKRet) host.results.get(1)[1]).methodNameID);
        assertEquals(7, ((MSDKRet) host.results.get(1)[1]).retCode);
        assertEquals(7, ((MSDKRet) host.results.get(2)[1]).retCode);
        // queryFriends gets no method id, and its result carries 202 as the first element.
        assertEquals(202, host.results.get(3)[0]);
        assertEquals(7, ((MSDKRet) host.results.get(3)[1]).retCode);
    }

    @Test
    public void videoNeedsALogin() {
        install(FACEBOOK);
        MSDKFriendReqInfo video = req(10005, "{\"subChannel\":\"Facebook\",\"caption\":\"cap\"}");
        video.mediaPath = image;
        // With the app installed and a caption and media path set, the share still gives 10 with
        // no login.
        assertEquals(10, call(true, video).retCode);
    }
}
