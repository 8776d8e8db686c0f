/*
 * Produces a fresh AuthToken for a Facebook-based session in two stages, bridged from callbacks
 * into Bolts tasks through TaskCompletionSource. The first stage gets a usable Facebook access
 * token: the current one if it has not expired, an asynchronous refresh if it has, and a cancelled
 * task if there is none. The second stage exchanges that token with AuthService on a background
 * thread, using the session's application id and key. If any stage faults, the current Facebook
 * access token is cleared.
 */
package com.zalsabex.sdk

import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.helper.BBLogger
import com.zalsabex.sdk.networking.service.AuthService
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException

/**
 * Refreshes and exchanges token
 */
internal fun refreshFacebook(authRequest: AuthRequest, session: GGLoginSession): Task<AuthToken> {
    // The exchange runs only when the first stage succeeded. A cancelled first stage (no Facebook
    // token) stays cancelled, so it is not faulted and the Facebook token is left alone.
    return performFacebookTokenRefresh()
            .onSuccessTask {
                exchangeFacebookToken(it.result!!, authRequest, session)
            }
            .continueWithTask {
                if (it.isFaulted) {
                    AccessToken.setCurrentAccessToken(null)
                }
                it
            }
}

private fun performFacebookTokenRefresh(): Task<AccessToken> {
    val taskCompletion = TaskCompletionSource<AccessToken>()
    val currentAccessToken = AccessToken.getCurrentAccessToken()

    if (currentAccessToken == null) {
        // Having no Facebook token cancels the task rather than failing it, which inspectToken
        // treats as a cue to inspect the existing token.
        taskCompletion.setCancelled()
    } else if (!currentAccessToken.isExpired) {
        taskCompletion.setResult(currentAccessToken)
    } else {
        // The task completes later, in whichever refresh callback fires.
        AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
            override fun OnTokenRefreshed(accessToken: AccessToken?) {
                BBLogger.d("facebook token refreshed")
                if (accessToken == null) {
                    taskCompletion.setError(GGException(GGErrorCode.UNKNOWN_ERROR,
                            "AccessToken is null"))
                } else {
                    taskCompletion.setResult(accessToken)
                }
            }

            override fun OnTokenRefreshFailed(exception: FacebookException?) {
                if (exception != null) {
                    BBLogger.d("facebook token refresh failed:${exception.message}")
                }
                // A failed refresh is reported as REFRESH_TOKEN_FAILED, with an empty message when
                // Facebook supplies no exception.
                taskCompletion.setError(GGException(GGErrorCode.REFRESH_TOKEN_FAILED,
                        exception?.message ?: ""))
            }
        })
    }

    return taskCompletion.task
}

private fun exchangeFacebookToken(token: AccessToken, authRequest: AuthRequest,
                                  session: GGLoginSession): Task<AuthToken> {
    val taskCompletion = TaskCompletionSource<AuthToken>()

    Task.callInBackground {
        AuthService.exchangeFacebookTokenSync(
                token.token,
                "gop" + session.applicationId + "://auth/",
                session.applicationId,
                session.applicationKey,
                true,
                authRequest.loginScenario)
    }.continueWith {
        when {
            it.isFaulted -> {
                // An exception from the exchange call passes through as is, so it may not be a
                // GGException.
                taskCompletion.setError(it.error)
            }
            it.isCancelled -> {
                taskCompletion.setError(GGException(GGErrorCode.UNKNOWN_ERROR))
            }
            else -> {
                val result = it.result!!
                // A reply without a token is turned into a GGException, using the error code and
                // message that the reply carries.
                if (result.token != null) {
                    taskCompletion.setResult(result.token)
                } else {
                    taskCompletion.setError(GGException(
                            GGErrorCode.getErrorFromCode(result.errorCode),
                            result.errorMessage))
                }
            }
        }
    }

    return taskCompletion.task
}
