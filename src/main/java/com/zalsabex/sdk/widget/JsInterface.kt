package com.zalsabex.sdk.widget

/** An object a page reaches under [name]; its @JavascriptInterface methods are what the page can call. */
interface JsInterface {
    val name: String
}
