/*
 * Runs the login plug-in and the lifecycle observer against a local platform server and a host
 * activity, and checks the codes they report: 109 after each login here and 107 for a wake-up
 * launch. Each test gets a fresh server and host, and the server is stopped afterwards.
 * awaitResult(n) gives the n-th reported result as an array that holds a code and then a payload.
 */
package com.tencent.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.login.GarenaLogin;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;
import standin.SignInActivity;
import testhost.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class GarenaLifeCycleObserverTest {
    private PlatformServer server;
    private PluginHost host;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        host = new PluginHost(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Only the sub-channel changes between the logins below.
     */
    private static MSDKLoginParams params(String subChannel) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = "seq";
        params.methodID = 112;
        params.subChannel = subChannel;
        return params;
    }

    @Test
    public void onCreateSetsThePlatformUpFromTheConfig() {
        // The config enables the debug environment: only the TEST root URL reaches the server.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.remove("com.zalsabex.sdk.RootUrl.PRODUCTION");
        // Clearing the log first means only this login's lines can match "logged in".
        ShadowLog.clear();
        new GarenaLogin("seq").login(params("Garena"));
        assertEquals(109, host.awaitResult(0)[0]);
        assertTrue(ShadowLog.getLogsForTag("GGPlatform").stream().anyMatch(log -> log.msg.startsWith("logged in")));

        // After that login, initialize and getLastLoginSession bring back a session whose app id
        // and key are the configured values.
        GGPlatform.initialize(host.activity);
        assertTrue(GGPlatform.getLastLoginSession(host.activity));
        assertEquals("100067", GGLoginSession.getCurrentSession().getApplicationId());
        assertEquals("app-key", GGLoginSession.getCurrentSession().getApplicationKey());

        new GarenaLogin("seq").login(params("Google"));
        // The Google sub-channel instead starts a page for result, whose title extra must read
        // "Sign in to play".
        Intent page = shadowOf(host.activity).peekNextStartedActivityForResult().intent;
        assertEquals("Sign in to play", page.getStringExtra(SignInActivity.EXTRA_TITLE));
    }

    @Test
    public void activityResultsGoToPaymentOrToThePendingSignIn() {
        new GarenaLogin("seq").login(params("Facebook"));
        // An activity result with this request code goes to payment: it writes one GGPayment log
        // and no plug-in result, so the Facebook sign-in started above stays pending.
        host.observer.onActivityResult(0x1232, Activity.RESULT_OK, new Intent());
        assertEquals(1, ShadowLog.getLogsForTag("GGPayment").size());
        assertTrue(host.results.isEmpty());
        // answerSignIn answers that pending sign-in and returns 56227; only then does the login's
        // 109 arrive.
        assertEquals(56227, host.answerSignIn(true));
        assertEquals(109, host.awaitResult(0)[0]);
    }

    @Test
    public void wakeupWithTheLaunchBundleGives107() throws Exception {
        // An intent without the launch bundle and a null intent both report nothing.
        host.observer.notifyReceiveIntent(new Intent());
        host.observer.notifyReceiveIntent(null);
        assertTrue(host.results.isEmpty());

        Bundle launch = new Bundle();
        launch.putString("com.garena.msdk.game_launch_media_tag", "tag");
        launch.putString("com.garena.msdk.game_launch_open_id", "open");
        launch.putString("com.garena.msdk.game_launch_open_id_source", "source");
        host.observer.notifyReceiveIntent(new Intent().putExtra("com.garena.msdk.game_launch_bundle", launch));
        Object[] result = host.awaitResult(0);
        assertEquals(107, result[0]);
        MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) result[1];
        assertEquals(10, info.channelID);
        JSONObject extra = new JSONObject(info.extraJson);
        assertEquals("tag", extra.getString("game_data"));
        // params is a JSON string inside extraJson, so it is parsed a second time; the source
        // extra becomes from_open_id, and platform is "0".
        JSONObject params = new JSONObject(extra.getString("params"));
        assertEquals("open", params.getString("open_id"));
        assertEquals("source", params.getString("from_open_id"));
        assertEquals("0", params.getString("platform"));

        // An empty bundle still reports, as the second result, with no game_data and with params
        // holding only the platform.
        host.observer.notifyReceiveIntent(new Intent().putExtra("com.garena.msdk.game_launch_bundle", new Bundle()));
        JSONObject bare = new JSONObject(((MSDKLoginPluginInfo) host.awaitResult(1)[1]).extraJson);
        assertNull(bare.opt("game_data"));
        assertEquals("{\"platform\":\"0\"}", bare.getString("params"));
    }
}
