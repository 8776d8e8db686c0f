/*
 * Hands a plug-in's result of type T back to the caller.
 */
package com.zalsabex.sdk.plugin;

public interface GGPluginCallback<T> {
    void onPluginResult(T result);
}
