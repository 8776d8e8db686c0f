/*
 * Checks whether a login session's token is still valid, using a Bolts Task chain. If the token
 * was inspected within the session's interval, the cached token is returned with no network call.
 * A token within two days of expiry, or already past it, is refreshed through its login platform
 * first. Otherwise, or when that refresh does not succeed, the token is inspected through
 * AuthService. An invalid-grant failure gets one more refresh attempt. A successful result is
 * written to session.cache, while an expired token or a failure with certain error codes removes
 * the session's token, so callers should treat session.tokenValue as changed after the task
 * completes.
 */
@file:JvmName("GGLoginSessionInspectTokenHelper")

package com.zalsabex.sdk

import android.text.TextUtils
import com.zalsabex.sdk.cache.AccountManagerHelper
import com.zalsabex.sdk.cache.PersistentCache
import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.exts.isSucceeded
import com.zalsabex.sdk.helper.Helper
import com.zalsabex.sdk.networking.ResponseErrorMapping
import com.zalsabex.sdk.networking.service.AuthService
import com.facebook.bolts.Task
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Returns a task carrying the validated or refreshed AuthToken. A session with no token fails at
 * once with ERROR_IN_PARAMS and nothing else runs.
 */
internal fun inspectToken(session: GGLoginSession, authRequest: AuthRequest): Task<AuthToken> {
    val tokenValue = session.tokenValue
    if (tokenValue == null) {
        return Task.forError(GGException(GGErrorCode.ERROR_IN_PARAMS, "tokenValue is null"))
    }

    // Migration runs before the interval check, so it happens on every call, including those
    // answered from cache.
    migrateGuestUserData(tokenValue)
    if (stillInInspectionInterval(session, tokenValue)) {
        /**
         * Still in the inspection interval, do not contact the server
         */
        return Task.forResult(tokenValue)
    }

    // Worked example: the threshold is 2 days, or 172800 seconds. A token that expires in 1 day is
    // refreshed, while one that expires in 3 days gets a cancelled task so that the next step
    // inspects it instead.
    var prepare = if (expiresIn(tokenValue, TimeUnit.DAYS.toSeconds(2))) {
        refreshToken(authRequest, session)
    } else {
        Task.cancelled()
    }

    prepare = prepare
            .continueWithTask {
                // Both a faulted and a cancelled refresh fall through to inspecting the original
                // token, so a refresh that does not succeed never ends the chain by itself.
                if (it.isSucceeded) {

                    /**
                     * When token is refreshed successfully, then simply return the token
                     */
                    Task.forResult(it.result)
                } else {

                    /**
                     * Perform the inspection token task
                     */
                    performInspectToken(tokenValue)
                }
            }
            .continueWithTask {

                /**
                 * When the access token is invalid, do the 2nd round of data
                 * refresh of session token
                 */
                if (it.isFaulted) {
                    // Only the invalid-grant case is retried. Any other fault, such as a wrapped
                    // network error, passes through unchanged.
                    trySecondRoundRefresh(it, authRequest, session)
                } else {
                    it
                }
            }
            .continueWithTask {
                when {
                    // A successful token is cached, which also records the result of a refresh or
                    // an inspection for later interval checks.
                    it.isSucceeded -> session.cache.putToken(it.result!!)
                    it.isFaulted -> {
                        val error = it.error
                        // An expired token is removed whatever the error. An unexpired one is
                        // removed only for invalid-grant or token-session errors, so for example a
                        // NETWORK_EXCEPTION keeps it.
                        if (getHasExpired(tokenValue)) {
                            session.removeToken()
                        } else if (error is GGException) {
                            if (error.errorCode == GGErrorCode.ACCESS_TOKEN_INVALID_GRANT ||
                                    error.errorCode == GGErrorCode.ERROR_TOKEN_SESSION) {
                                session.removeToken()
                            }
                        }
                    }
                }
                // The same task is returned, so the caller sees the original result or error after
                // the side effects above.
                it
            }

    return prepare
}

private fun trySecondRoundRefresh(it: Task<AuthToken>, authRequest: AuthRequest,
                                  session: GGLoginSession): Task<AuthToken> {
    val error = it.error

    // Second-round refresh: an invalid-grant error triggers a new refresh, and every other fault,
    // including a non-GGException, is returned as is.
    return if (error is GGException && error.errorCode == GGErrorCode.ACCESS_TOKEN_INVALID_GRANT) {
        /**
         * Perform the 2nd round of token refresh and
         * ultimately update the session token
         */
        secondRoundRefreshToken(authRequest, session)
    } else it
}

private fun refreshToken(authRequest: AuthRequest, session: GGLoginSession): Task<AuthToken> {
    // A session without a token is refreshed through Facebook as well.
    return when (session.tokenValue?.loginPlatform) {
        null,
        GGLoginSession.SessionProvider.FACEBOOK.value -> {
            refreshFacebook(authRequest, session)
        }
        GGLoginSession.SessionProvider.GARENA.value,
        GGLoginSession.SessionProvider.GUEST.value -> {
            refreshGarenaToken(session)
        }
        else -> {
            Task.cancelled<AuthToken>()
        }
    }
}

private fun secondRoundRefreshToken(authRequest: AuthRequest, session: GGLoginSession)
        : Task<AuthToken> = refreshToken(authRequest, session).continueWithTask {
            // Any non-success, including cancellation, becomes ACCESS_TOKEN_INVALID_GRANT, which
            // makes the final step in inspectToken remove the token.
            if (!it.isSucceeded) {
                Task.forError(GGException(GGErrorCode.ACCESS_TOKEN_INVALID_GRANT))
            } else {
                it
            }
        }

private fun performInspectToken(tokenValue: AuthToken): Task<AuthToken> {
    val accessToken = tokenValue.authToken
    when (accessToken.length) {
        // An empty access token fails before any background work or network call.
        0 -> return Task.forError(GGException(GGErrorCode.ERROR_IN_PARAMS, "access token is empty"))
    }

    return Task.callInBackground {
        AuthService.inspectTokenSync(accessToken)
    }.continueWithTask {
        when {
            // A fault from the network call is wrapped as NETWORK_EXCEPTION with its message, so
            // its original error type is no longer visible to later steps. A cancelled call
            // becomes UNKNOWN_ERROR.
            it.isFaulted -> {
                Task.forError<AuthToken>(GGException(GGErrorCode.NETWORK_EXCEPTION,
                        it.error?.message ?: ""))
            }
            it.isCancelled -> {
                Task.forError<AuthToken>(GGException(GGErrorCode.UNKNOWN_ERROR))
            }
            else -> handleInspectTokenResult(it.result as JSONObject, tokenValue)
        }
    }
}

private fun handleInspectTokenResult(json: JSONObject, tokenValue: AuthToken)
        : Task<AuthToken> {
    val error = json.optString("error", "")

    return when {
        // A non-empty "error" field in the reply is mapped to a GGErrorCode, with the raw string
        // kept as the message. Otherwise the token is updated from the JSON through cloneFrom.
        error.isNotEmpty() -> {
            Task.forError(GGException(ResponseErrorMapping.getError(error), error))
        }
        else -> {
            Task.forResult(tokenValue.cloneFrom(json))
        }
    }
}

private fun getHasExpired(authToken: AuthToken)
        = authToken.expiryTimestamp < Helper.getTimeNow()

private fun expiresIn(authToken: AuthToken, thresholdTimeInSeconds: Long): Boolean {
    // The threshold is given in seconds and compared with this difference, so the expiry timestamp
    // and Helper.getTimeNow() are used in seconds here.
    val behindExpiryTime = authToken.expiryTimestamp - Helper.getTimeNow()

    return when {
        behindExpiryTime < 0 -> true
        else -> (behindExpiryTime < thresholdTimeInSeconds)
    }
}

/**
 * Example: with an interval of 3600 and a current time of 10000, a lastInspectTime of 6400 is
 * within the interval (6400 <= 6400) but 6399 is not. Setting forceInspectToken always bypasses
 * this check.
 */
private fun stillInInspectionInterval(session: GGLoginSession, tokenValue: AuthToken): Boolean = (
        !session.forceInspectToken
                && Helper.getTimeNow() - session.inspectIntervalInSeconds <= tokenValue.lastInspectTime)

private fun migrateGuestUserData(tokenValue: AuthToken) {
    // Guest credentials are copied from PersistentCache into AccountManagerHelper only for guest
    // logins that have no UID stored there yet, and only when both the UID and the password are
    // non-empty.
    if (tokenValue.loginPlatform == GGLoginSession.SessionProvider.GUEST.value &&
            TextUtils.isEmpty(AccountManagerHelper.getInstance().getGuestUID())) {
        val guestUID = PersistentCache.getInstance().getGuestUID()
        val guestPassword = PersistentCache.getInstance().getGuestPassword()

        if (!TextUtils.isEmpty(guestUID) && !TextUtils.isEmpty(guestPassword)) {
            try {
                AccountManagerHelper.getInstance().putGuestInfo(
                        guestUID,
                        guestPassword)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }
}
