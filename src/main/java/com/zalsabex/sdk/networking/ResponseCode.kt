/*
 * Maps a DataResponse code to a GGErrorCode: codes 0 to 3 each get their own error, and any other
 * code, negative or unknown, is read as a server error.
 */
package com.zalsabex.sdk.networking

import com.garena.pay.android.GGErrorCode

/** The codes of [DataResponse]; 0 is success. */
object ResponseCode {
    const val SUCCESS = 0
    const val INVALID_PARAMS = 1
    const val INVALID_TOKEN = 2
    const val UNSUPPORTED = 3

    @JvmStatic
    fun toError(code: Int): GGErrorCode = when (code) {
        SUCCESS -> GGErrorCode.SUCCESS
        INVALID_PARAMS -> GGErrorCode.ERROR_IN_PARAMS
        INVALID_TOKEN -> GGErrorCode.GOP_ERROR_TOKEN
        UNSUPPORTED -> GGErrorCode.UNSUPPORTED_API
        else -> GGErrorCode.GOP_ERROR_SERVER
    }
}
