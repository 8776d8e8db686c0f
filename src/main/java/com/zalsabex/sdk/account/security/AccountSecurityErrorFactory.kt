/*
 * Turns a failed security verifier response into a GGException. checkResultCode decides whether a
 * response failed, and createException maps the response's error string to an error code.
 */
package com.zalsabex.sdk.account.security

import com.zalsabex.sdk.networking.model.CommonResponse
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException

/** The exception for a failed security verifier response, from its "error". */
object AccountSecurityErrorFactory {
    /**
     * Any error string not listed falls to GOP_ERROR_SERVER, and the raw error string always
     * becomes the exception's message.
     */
    fun createException(response: CommonResponse) = GGException(
        when (response.error) {
            "invalid_token" -> GGErrorCode.ERROR_TOKEN_SESSION
            "error_params" -> GGErrorCode.ERROR_IN_PARAMS
            "error_otp" -> GGErrorCode.SECURITY_VERIFIER_OTP_INVALID
            "error_password" -> GGErrorCode.SECURITY_VERIFIER_PASSWORD_INVALID
            "error_verifier_token" -> GGErrorCode.SECURITY_VERIFIER_TOKEN_INVALID
            "error_bind_state" -> GGErrorCode.SECURITY_VERIFIER_BIND_STATE
            else -> GGErrorCode.GOP_ERROR_SERVER
        },
        response.error
    )
}

/** "Success" for a successful response; else the response's error as an exception. */
internal fun checkResultCode(response: CommonResponse): String {
    // A non-empty error is checked first, so a response with both an error and a success flag
    // still throws the mapped code.
    if (response.error.isNotEmpty()) {
        throw AccountSecurityErrorFactory.createException(response)
    } else if (!response.isSuccessResponse) {
        // Reached only with an empty error, so this exception carries the generic server code and
        // an empty message.
        throw GGException(GGErrorCode.GOP_ERROR_SERVER, response.error)
    }
    return "Success"
}
