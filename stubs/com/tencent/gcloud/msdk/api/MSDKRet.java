/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.api;

/** A plug-in's result: the method it answers, the host's code and the third party's code. */
public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg = "";
    public int thirdCode;
    public String thirdMsg = "";

    public MSDKRet() {
    }

    public MSDKRet(int methodNameID, int retCode) {
        this(methodNameID, retCode, 0, "");
    }

    public MSDKRet(int retCode, int thirdCode, String thirdMsg) {
        this(0, retCode, thirdCode, thirdMsg);
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = com.tencent.gcloud.msdk.tools.IT.getRetMsg(retCode);
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{methodNameID=" + methodNameID + ", retCode=" + retCode + ", retMsg='"
                + retMsg + "', thirdCode=" + thirdCode + ", thirdMsg='" + thirdMsg + "'}";
    }
}
