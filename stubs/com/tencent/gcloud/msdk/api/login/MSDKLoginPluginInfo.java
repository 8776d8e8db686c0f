/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.api.login;

/** What a login plug-in hands the host on success (109) or on a wakeup (107). */
public class MSDKLoginPluginInfo {
    public int methodNameID;
    public String seqID;
    public String channel;
    public int channelID;
    public String channelOpenID;
    public String pluginData;
    public String extraJson;

    public MSDKLoginPluginInfo() {
    }

    public MSDKLoginPluginInfo(int methodNameID) {
        this.methodNameID = methodNameID;
    }

    @Override
    public String toString() {
        return "MSDKLoginPluginInfo{methodNameID=" + methodNameID + ", channel='" + channel + "', channelID="
                + channelID + ", channelOpenID='" + channelOpenID + "', pluginData=" + pluginData
                + ", extraJson=" + extraJson + "}";
    }
}
