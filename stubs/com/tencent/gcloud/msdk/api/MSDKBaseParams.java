/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.api;

public class MSDKBaseParams {
    public String seqID;
    public int methodID;
    public String subChannel;
    public String extraJson;
}
