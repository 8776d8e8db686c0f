package com.zalsabex.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebView

/** The SDK's WebView for its own pages: JavaScript on, and a window the page can close. */
@SuppressLint("SetJavaScriptEnabled")
class InternalWebView(context: Context) : WebView(context) {
    private var onWindowClose: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) = closeWindow()
        }
    }

    fun setOnWindowCloseListener(listener: () -> Unit) {
        onWindowClose = listener
    }

    /** The page is done with its window; the listener runs on the main thread. */
    fun closeWindow() {
        Handler(Looper.getMainLooper()).post { onWindowClose?.invoke() }
    }
}
