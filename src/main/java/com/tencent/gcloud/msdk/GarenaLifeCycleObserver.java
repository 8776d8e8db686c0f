/*
 * Connects host activity lifecycle and wakeup events to the GGPlatform SDK and the MSDK plugin
 * callback. onCreate runs GarenaUtil.initialize. onActivityResult sends results carrying the
 * payment request code to GGAndroidPaymentPlatform and every other result to GGPlatform.
 * notifyReceiveIntent turns a launch bundle carried by an incoming intent into an
 * MSDKLoginPluginInfo and reports it through IT.onPluginRetCallback. The remaining lifecycle hooks
 * do nothing.
 */
package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;

import com.zalsabex.sdk.GGPlatform;
import com.garena.pay.android.GGAndroidPaymentPlatform;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.common.GarenaConst;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.core.interfaces.IWakeup;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GarenaLifeCycleObserver implements ILifeCycle, IWakeup {
    /**
     * Key under which the wakeup parameters are stored, as an encoded JSON string, inside
     * extraJson.
     */
    public static final String PARAMS = "params";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The seqID is null here, so initialization logs show it as null; if MSDKPlatform has no
        // activity yet, setup is skipped and a later call can retry it.
        GarenaUtil.initialize(null);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by request code alone; the payment branch does not look at
        // resultCode.
        if (requestCode == GarenaConst.GARENA_PAY_RESULT_CODE) {
            GGAndroidPaymentPlatform.onActivityResult(data);
        } else {
            // Without an activity the result is dropped, with only an error log.
            if (MSDKPlatform.getActivity() != null) {
                GGPlatform.handleActivityResult(MSDKPlatform.getActivity(), requestCode, resultCode, data);
            } else {
                MSDKLog.e("MSDKPlatform not initialized !");
            }
        }
    }

    @Override
    public void notifyReceiveIntent(Intent intent) {
        MSDKLog.d("notifyReceiveIntent start");
        try {
            if (intent != null) {
                // Intents without this bundle extra are ignored with no log and no callback.
                Bundle launchBundle = intent.getBundleExtra("com.garena.msdk.game_launch_bundle");
                if (launchBundle != null) {
                    String mediaTag = launchBundle.getString("com.garena.msdk.game_launch_media_tag");
                    String openId = launchBundle.getString("com.garena.msdk.game_launch_open_id");
                    String fromOpenId = launchBundle.getString("com.garena.msdk.game_launch_open_id_source");
                    MSDKLog.d("Garena wakeup media_tag_name : " + mediaTag + ", open_id : " + openId + ", fromOpenid : " + fromOpenId);
                    MSDKLoginPluginInfo pluginInfo = new MSDKLoginPluginInfo();
                    pluginInfo.seqID = IT.createSequenceId();
                    pluginInfo.channel = GarenaConst.Channel.MSDK_GARENA_CHANNEL;
                    pluginInfo.channelID = GarenaConst.Channel.MSDK_GARENA_CHANNEL_ID;
                    JSONObject params = new JSONObject();
                    // An empty or missing id leaves its key out, while platform is always "0".
                    if (IT.isNonEmpty(openId)) {
                        params.put("open_id", openId);
                    }
                    if (IT.isNonEmpty(fromOpenId)) {
                        params.put("from_open_id", fromOpenId);
                    }

                    params.put("platform", "0");
                    JSONObject extraJson = new JSONObject();
                    // params is stored as a string, so the result nests escaped JSON, e.g.
                    // {"params":"{\"open_id\":\"a\",\"platform\":\"0\"}","game_data":"t"}.
                    extraJson.put(PARAMS, params.toString());
                    // A null mediaTag leaves game_data out, because org.json put with a null value
                    // removes the key.
                    extraJson.put(GarenaConst.EXTRA_KEY_GAME_DATA, mediaTag);
                    pluginInfo.extraJson = extraJson.toString();
                    // 107: plugin info delivered from an internal wakeup
                    IT.onPluginRetCallback(107, pluginInfo, pluginInfo.seqID);
                }
            } else {
                MSDKLog.e("Garena notifyReceiveIntent is null ");
            }
        } catch (JSONException e) {
            MSDKLog.e("Garena notifyReceiveIntent json op error : " + e.getMessage());
        }
    }
}
