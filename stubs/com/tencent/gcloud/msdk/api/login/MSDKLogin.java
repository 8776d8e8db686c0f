/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.api.login;

public class MSDKLogin {
    private static MSDKLoginRet loginRet;

    /** The result of the last successful login, or null. */
    public static MSDKLoginRet getLoginRet() {
        return loginRet;
    }

    /** The host keeps a plug-in's login (109) as the login result; a logout (null) forgets it. */
    public static void setLoginRet(MSDKLoginPluginInfo info) {
        if (info == null) {
            loginRet = null;
            return;
        }
        MSDKLoginRet ret = new MSDKLoginRet(info.methodNameID, 0, 0, "");
        ret.channelInfo = info.pluginData;
        loginRet = ret;
    }
}
