package com.zalsabex.sdk.networking

import android.os.Build
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.networking.interceptor.UserAgentInterceptor
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The SDK's HTTP client; every request carries the SDK's user agent.
 */
class SimpleNetworkClient private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(UserAgentInterceptor(getUserAgent()))
        .build()

    fun getUserAgent(): String =
        "GGPlatformSDK/${GGPlatform.GGGetSDKVersion()} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /**
     * The body of the answer, or null when the request fails; an answer with an error status
     * gives its body only with [acceptErrorBody].
     */
    fun makeGetRequest(url: String, params: Map<String, String>, acceptErrorBody: Boolean): String? {
        val httpUrl = HttpUrl.parse(url)?.newBuilder() ?: return null
        params.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
        return execute(Request.Builder().url(httpUrl.build()).build(), acceptErrorBody)
    }

    /** A form POST; like [makeGetRequest] with acceptErrorBody. */
    fun makePostRequest(url: String, params: Map<String, String>): String? {
        val body = FormBody.Builder()
        params.forEach { (key, value) -> body.add(key, value) }
        val request = try {
            Request.Builder().url(url).post(body.build()).build()
        } catch (e: IllegalArgumentException) {
            return null
        }
        return execute(request, true)
    }

    private fun execute(request: Request, acceptErrorBody: Boolean): String? = try {
        client.newCall(request).execute().use { response ->
            if (response.isSuccessful || acceptErrorBody) response.body()?.string() else null
        }
    } catch (e: IOException) {
        null
    }

    companion object {
        private val client by lazy { SimpleNetworkClient() }

        @JvmStatic
        fun getInstance(): SimpleNetworkClient = client
    }
}
