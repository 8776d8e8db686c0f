package com.zalsabex.sdk.exts

import android.webkit.WebView
import com.zalsabex.sdk.widget.JsInterface

/** Lets the page call the interface under its name. */
fun WebView.registerJsInterface(jsInterface: JsInterface) = addJavascriptInterface(jsInterface, jsInterface.name)
