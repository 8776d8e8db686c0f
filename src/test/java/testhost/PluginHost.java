package testhost;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gcloud.msdk.GarenaLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.tools.IT;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;
import standin.SignInActivity;

/** What the game (the plug-in's host) does for the tests: MSDKPlatform, the lifecycle observer, the result observer. */
public final class PluginHost {
    public final Activity activity;
    public final GarenaLifeCycleObserver observer = new GarenaLifeCycleObserver();
    /** Each plug-in result as {observerId, ret}. */
    public final List<Object[]> results = new ArrayList<>();

    public PluginHost(PlatformServer server) throws Exception {
        activity = Host.start(server);
        MSDKPlatform.initialize(activity);
        // A new process: GarenaUtil sets the platform up once per process.
        java.lang.reflect.Field inited = GarenaUtil.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        IT.setPluginRetObserver((observerId, ret, seqID) -> results.add(new Object[] {observerId, ret}));
        observer.onCreate(null);
    }

    /** Waits for the next result after the first skip ones and gives it. */
    public Object[] awaitResult(int skip) {
        Host.await(() -> results.size() > skip);
        return results.get(skip);
    }

    /** Runs the sign-in page that the plug-in started and hands its result back through the observer. */
    public int answerSignIn(boolean signIn) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        (signIn ? page.signIn : page.cancel).performClick();
        Intent data = org.robolectric.Shadows.shadowOf(page).getResultIntent();
        observer.onActivityResult(started.requestCode, org.robolectric.Shadows.shadowOf(page).getResultCode(), data);
        return started.requestCode;
    }
}
