package com.zalsabex.sdk.networking

import com.garena.pay.android.GGErrorCode

/** Maps the "error" of the auth server's responses to the SDK's codes. */
object ResponseErrorMapping {
    @JvmStatic
    fun getError(error: String): GGErrorCode = when (error) {
        "invalid_grant" -> GGErrorCode.ACCESS_TOKEN_INVALID_GRANT
        "invalid_token" -> GGErrorCode.ERROR_TOKEN_SESSION
        "invalid_request" -> GGErrorCode.ERROR_IN_PARAMS
        "server_error" -> GGErrorCode.GOP_ERROR_SERVER
        else -> GGErrorCode.UNKNOWN_ERROR
    }
}
