package com.zalsabex.sdk.networking

import com.google.gson.Gson

object HttpRequestTask {
    /** The one Gson of the SDK, for requests, responses and what it stores. */
    @JvmField
    val GLOBAL_GSON: Gson = Gson()
}
