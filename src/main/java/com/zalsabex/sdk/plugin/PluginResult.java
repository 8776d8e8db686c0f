package com.zalsabex.sdk.plugin;

/**
 * The outcome of a share or send: flag is a GGErrorCode code (SUCCESS once the content was handed
 * to the target app), source the target app's package.
 */
public class PluginResult {
    public String status;
    public String message;
    public int flag;
    public String source;

    public PluginResult(String status, String message, int flag, String source) {
        this.status = status;
        this.message = message;
        this.flag = flag;
        this.source = source;
    }
}
