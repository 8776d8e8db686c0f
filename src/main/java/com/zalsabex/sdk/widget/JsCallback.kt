/*
 * Delivers a result to a JavaScript callback in a WebView. It builds a script that calls the named
 * function with the quoted message id and the encoded result, wrapped in a host check. The check
 * is "true" unless hostWhiteList is called before onResult.
 */
package com.zalsabex.sdk.widget

import android.webkit.ValueCallback
import android.webkit.WebView

import com.zalsabex.sdk.networking.HttpRequestTask
import com.facebook.bolts.Task

@Suppress("unused")
class JsCallback(
    private val webViewCore: WebView,
    private val callbackFunctionName: String,
    private val messageId: String
) {
    private var condition: String = "true"

    /**
     * Strings become quoted JS literals and numbers and booleans are inserted as-is. Anything else
     * is serialized to JSON and then serialized again, so the page receives a string holding JSON,
     * for example a map {a=1} arrives as "{\"a\":1}".
     */
    private fun resultPart(result: Any?): String {
        return when (result) {
            is String -> {
                quoted(result)
            }
            is Number, is Boolean -> {
                result.toString()
            }
            else -> {
                HttpRequestTask.GLOBAL_GSON.toJson(HttpRequestTask.GLOBAL_GSON.toJson(result))
            }
        }
    }

    private fun messageIdPart(): String {
        return quoted(messageId)
    }

    /**
     * Backslashes are escaped first so that the backslashes added by later replacements are not
     * doubled; it's becomes 'it\'s'.
     */
    private fun quoted(value: String): String {
        return "'${value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}'"
    }

    fun hostWhiteList(vararg whiteListUrl: String): JsCallback {
        if (whiteListUrl.isNotEmpty()) {
            // Each host matches exactly or as a suffix, so "example.com" also accepts
            // "a.example.com". Calling with no arguments keeps the earlier condition.
            condition =
                whiteListUrl.joinToString(" || ") {
                    val host = it.replace("'", "\\'")
                    "window.location.host == '$host' || window.location.host.endsWith('.$host')"
                }
        }
        return this
    }

    fun onResult(result: Any, resultCallback: ValueCallback<String>? = null) {
        // An empty function name means the page registered no callback, so no script is run.
        if (callbackFunctionName.isEmpty()) {
            // callback not set
            return
        }
        val resultStr = resultPart(result)
        val messageIdStr = messageIdPart()
        val js = """
            if ($condition) {
                $callbackFunctionName($messageIdStr, $resultStr);
            }
        """.trimIndent()

        // evaluateJavascript has to run on the UI thread, so the call is posted to the Bolts UI
        // executor.
        Task.call({
            webViewCore.evaluateJavascript(js, resultCallback)
        }, Task.UI_THREAD_EXECUTOR)
    }
}
