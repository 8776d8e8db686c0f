/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/** The host hands its activity's lifecycle to the plug-in's observer. */
public interface ILifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
