/*
 * Connects the registration web page to the native dialog. The page asks for the requirement JSON,
 * which comes back through a JS callback tied to the given message id. On exit the page reports
 * skip, identify and error values, which go to the Kotlin callback before the web view window
 * closes.
 */
package com.zalsabex.sdk.registration

import android.webkit.JavascriptInterface
import com.zalsabex.sdk.widget.InternalWebView
import com.zalsabex.sdk.widget.JsCallback
import com.zalsabex.sdk.widget.JsInterface

class RegistrationFormJsInterface(
    private val webView: InternalWebView,
    private val requirementJson: String,
    private val callback: (RegistrationFormWebDialog.UserInteractionResult) -> Unit
) : JsInterface {
    override val name = "msdkRegistrationForm"

    @JavascriptInterface
    fun getRequirement(messageId: String, callbackFunctionName: String) {
        JsCallback(webView, callbackFunctionName, messageId)
            .onResult(requirementJson)
    }


    @JavascriptInterface
    fun onExit(hasSkipped: Boolean, hasIdentified: Boolean, errorMsg: String) {
        callback(
            RegistrationFormWebDialog.UserInteractionResult(
                hasSkipped, hasIdentified, errorMsg
            )
        )
        // Closes only after the callback has stored the result.
        webView.closeWindow()
    }
}
