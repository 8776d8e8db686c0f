/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to queryFriends, read from the JSON the plug-in gives. */
public class MSDKFriendRet extends MSDKRet {

    public MSDKFriendRet(JSONObject json) throws JSONException {
        methodNameID = json.optInt("methodNameID");
        retCode = json.optInt("retCode");
        retMsg = json.optString("retMsg");
    }
}
