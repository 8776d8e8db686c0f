package testhost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** What the host app does for the tests: settings, the Facebook SDK, the server stand-in, an activity. */
public final class Host {
    public static final String APP_ID = "100067";
    public static final String APP_KEY = "app-key";

    private Host() {
    }

    /** Starts the server stand-in and the SDK on a new activity of the host. */
    public static Activity start(PlatformServer server) throws IOException {
        return start(server, Activity.class);
    }

    /** The same, on a new activity of the given class. */
    public static <T extends Activity> T start(PlatformServer server, Class<T> activityClass) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("com.zalsabex.sdk.ApplicationId", APP_ID);
        info.metaData.putString("com.zalsabex.sdk.RootUrl.PRODUCTION", server.rootUrl());
        info.metaData.putString("com.zalsabex.sdk.RootUrl.TEST", server.rootUrl());
        FacebookSdk.setApplicationId("1000001");
        FacebookSdk.setClientToken("client-token");
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(app);
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        GGPlatform.initialize(activity);
        GGLoginSession.clearSession(null);
        return activity;
    }

    /** Runs the main looper until done holds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what a login reports. */
    public static class Sessions implements GGLoginSession.SessionCallback {
        public final List<GGLoginSession> reported = new ArrayList<>();

        @Override
        public void onSessionProcessed(GGLoginSession session, Exception exception) {
            reported.add(session);
        }

        /** Waits for a status other than OPENING and gives that session. */
        public GGLoginSession awaitDone() {
            await(() -> !reported.isEmpty() && reported.get(reported.size() - 1).getSessionStatus()
                    != com.zalsabex.sdk.SessionStatus.OPENING);
            return reported.get(reported.size() - 1);
        }
    }
}
