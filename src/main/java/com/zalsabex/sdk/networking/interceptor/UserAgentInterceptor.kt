/*
 * Acts as an OkHttp interceptor that adds the configured agent text to every request's User-Agent
 * header, after whatever value the request already had.
 */
package com.zalsabex.sdk.networking.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(
    private val userAgent: String
): Interceptor {
    companion object {
        private const val USER_AGENT_HEADER = "User-Agent"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // A missing header reads as empty and trim drops the leading space, so an existing 'A'
        // with agent 'B' gives 'A B', while no header gives just 'B'.
        val updatedUserAgent = "${request.header(USER_AGENT_HEADER).orEmpty()} $userAgent".trim()

        val modifiedRequest = request.newBuilder()
            .header(USER_AGENT_HEADER, updatedUserAgent)
            .build()

        return chain.proceed(modifiedRequest)
    }
}
