package com.zalsabex.sdk.networking

/** The "result" field of the platform's API responses. */
enum class ResultCode(val code: Int) {
    SUCCESS(0)
}
