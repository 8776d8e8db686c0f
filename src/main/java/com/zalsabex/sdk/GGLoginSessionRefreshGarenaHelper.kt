/*
 * Refreshes a Garena or guest session token on a background thread by sending the stored refresh
 * token to AuthService. The JSON reply becomes an AuthToken, and any failure becomes a thrown
 * GGException that faults the task.
 */
package com.zalsabex.sdk

import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.networking.ResponseErrorMapping
import com.zalsabex.sdk.networking.service.AuthService
import com.facebook.bolts.Task
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException
import org.json.JSONObject

internal fun refreshGarenaToken(session: GGLoginSession): Task<AuthToken> {
    val tokenValue = session.tokenValue
    if (tokenValue == null) {
        // A session with no token fails at once, without a network call.
        return Task.forError(GGException(GGErrorCode.ERROR_IN_PARAMS, "tokenValue is null"))
    }

    return Task.callInBackground {
        // Any exception from the call, or a reply that is not a JSONObject, is reported as
        // NETWORK_EXCEPTION.
        val response = kotlin.runCatching {
            AuthService.refreshTokenSync(tokenValue.refreshToken)
        }.getOrNull() as? JSONObject
                ?: throw GGException(GGErrorCode.NETWORK_EXCEPTION)

        val error = response.optString("error", "")

        when {
            error.isNotEmpty() -> {
                val result = ResponseErrorMapping.getError(error).let {
                    // An unrecognised server error string is reported as REFRESH_TOKEN_FAILED
                    // instead of UNKNOWN_ERROR.
                    if (it == GGErrorCode.UNKNOWN_ERROR) {
                        GGErrorCode.REFRESH_TOKEN_FAILED
                    } else {
                        it
                    }
                }
                throw GGException(result, error)
            }
            else -> {
                // The reply is parsed with the GARENA provider value even when the session was a
                // guest login.
                AuthToken.parseExchangeResponse(
                        GGLoginSession.SessionProvider.GARENA.value,
                        response)
            }
        }
    }
}
